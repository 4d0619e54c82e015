package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnSeekCompleteListener {
    void onSeekComplete(RemoteAdoPlayer player);
}
