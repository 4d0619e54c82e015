package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.InfoExtend;
import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnInfoExtendListener {
    boolean onInfoExtend(RemoteAdoPlayer player, int what, int extra, in InfoExtend obj);
}
