package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnPreparedListener {
    void onPrepared(RemoteAdoPlayer player);
}
