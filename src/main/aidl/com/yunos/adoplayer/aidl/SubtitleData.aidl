package com.yunos.adoplayer.aidl;

parcelable SubtitleData;
