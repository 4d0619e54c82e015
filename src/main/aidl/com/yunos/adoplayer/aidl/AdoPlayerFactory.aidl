package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface AdoPlayerFactory {
    RemoteAdoPlayer crateAdoPlayer();
}
