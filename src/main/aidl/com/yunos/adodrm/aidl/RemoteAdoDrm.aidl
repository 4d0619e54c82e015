package com.yunos.adodrm.aidl;

import com.yunos.adodrm.aidl.DrmErrorListener;
import com.yunos.adodrm.aidl.IDrmCallback;
import com.yunos.adodrm.aidl.MediaSourceParams;

interface RemoteAdoDrm {
    void setVideoPath(String videoPath);
    void setToken(String token);
    void setOperatorsId(String operatorsId);
    void setTokenType(String tokenType);
    void setSingleFile(boolean singleFile);
    void setMediaSourceType(int mediaSourceType);
    void MakeUrl(String token, int type, in MediaSourceParams params, IDrmCallback callback);
    void setDrmErrorListener(DrmErrorListener listener);
    void shutDown();
}
