package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnInfoListener {
    boolean onInfo(RemoteAdoPlayer player, int what, int extra);
}
