package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnCompletionListener {
    void onCompletion(RemoteAdoPlayer player);
}
