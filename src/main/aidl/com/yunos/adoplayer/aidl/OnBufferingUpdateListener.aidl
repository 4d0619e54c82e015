package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnBufferingUpdateListener {
    void onBufferingUpdate(RemoteAdoPlayer player, int percent);
}
