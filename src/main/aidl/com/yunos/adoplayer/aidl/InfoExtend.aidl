package com.yunos.adoplayer.aidl;

parcelable InfoExtend;
