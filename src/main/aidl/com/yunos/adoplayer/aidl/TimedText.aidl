package com.yunos.adoplayer.aidl;

parcelable TimedText;
