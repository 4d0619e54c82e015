package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(RemoteAdoPlayer player, int width, int height);
}
