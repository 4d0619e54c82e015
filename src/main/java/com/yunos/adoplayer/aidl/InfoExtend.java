/*
 * Carries one immutable flag across Binder: whether the audio is DTS. It travels as an int, 1 for
 * true and 0 for false, and CREATOR takes any non-zero int as true.
 */
package com.yunos.adoplayer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extended information the AdoPlayer service sends with an info-extend event.
 */
public class InfoExtend implements Parcelable {

	private boolean mDtsAudio;

	public InfoExtend(boolean dtsAudio) {
		mDtsAudio = dtsAudio;
	}

	public boolean isDtsAudio() {
		return mDtsAudio;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mDtsAudio ? 1 : 0);
	}

	public static final Creator<InfoExtend> CREATOR = new Creator<InfoExtend>() {
		public InfoExtend createFromParcel(Parcel source) {
			return new InfoExtend(source.readInt() != 0);
		}

		public InfoExtend[] newArray(int size) {
			return new InfoExtend[size];
		}
	};
}
