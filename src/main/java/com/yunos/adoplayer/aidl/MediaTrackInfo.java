/*
 * Immutable pair of a track type and a language that crosses Binder as an int followed by a
 * string.
 */
package com.yunos.adoplayer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track the service lists: its type (AdoPlayer.TrackInfo's MEDIA_TRACK_TYPE_*) and language.
 */
public class MediaTrackInfo implements Parcelable {

	private int mTrackType;
	private String mLanguage;

	public MediaTrackInfo(int trackType, String language) {
		mTrackType = trackType;
		mLanguage = language;
	}

	public int getTrackType() {
		return mTrackType;
	}

	public String getLanguage() {
		return mLanguage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTrackType);
		dest.writeString(mLanguage);
	}

	public static final Creator<MediaTrackInfo> CREATOR = new Creator<MediaTrackInfo>() {
		public MediaTrackInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so readInt runs before readString and each
			// value matches its write.
			return new MediaTrackInfo(source.readInt(), source.readString());
		}

		public MediaTrackInfo[] newArray(int size) {
			return new MediaTrackInfo[size];
		}
	};
}
