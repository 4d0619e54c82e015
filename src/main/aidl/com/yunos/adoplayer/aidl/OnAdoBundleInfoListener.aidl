package com.yunos.adoplayer.aidl;

import android.os.Bundle;
import com.yunos.adoplayer.aidl.RemoteAdoPlayer;

interface OnAdoBundleInfoListener {
    boolean onAdoBundleInfo(RemoteAdoPlayer player, int what, int extra, in Bundle bundle);
}
