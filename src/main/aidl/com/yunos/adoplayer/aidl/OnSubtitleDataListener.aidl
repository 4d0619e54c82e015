package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.SubtitleData;
import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnSubtitleDataListener {
    void onSubtitleData(RemoteAdoPlayer player, in SubtitleData data);
}
