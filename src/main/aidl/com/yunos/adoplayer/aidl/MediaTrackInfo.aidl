package com.yunos.adoplayer.aidl;

parcelable MediaTrackInfo;
