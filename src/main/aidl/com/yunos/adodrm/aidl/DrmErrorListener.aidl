package com.yunos.adodrm.aidl;

import com.yunos.adodrm.aidl.RemoteAdoDrm;

interface DrmErrorListener {
    void onError(RemoteAdoDrm drm, int what, int extra, String url);
}
