package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnErrorListener {
    boolean onError(RemoteAdoPlayer player, int what, int extra);
}
