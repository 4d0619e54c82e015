package com.yunos.adodrm.aidl;

interface IDrmCallback {
    void onComplete(String url, int state);
}
