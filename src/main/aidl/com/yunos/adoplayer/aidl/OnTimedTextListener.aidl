package com.yunos.adoplayer.aidl;

import com.yunos.adoplayer.aidl.TimedText;
import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnTimedTextListener {
    void onTimedText(RemoteAdoPlayer player, in TimedText text);
}
