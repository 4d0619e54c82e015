package com.yunos.adodrm.aidl;

parcelable MediaSourceParams;
