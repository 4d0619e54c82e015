package com.yunos.adoplayer.aidl;

parcelable InputParameterParcel;
