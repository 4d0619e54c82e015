package com.yunos.adoplayer.aidl;

parcelable OutputParameterParcel;
