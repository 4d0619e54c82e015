/*
 * A subtitle's text plus an optional byte array, moved across Binder. The text is fixed at
 * construction, and the bytes stay null until setData runs.
 */
package com.yunos.adoplayer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subtitle the service sends: its text, and the bytes AdoPlayer copies from that text.
 */
public class SubtitleData implements Parcelable {

	private String mSubtitleText;
	private byte[] mData;

	public SubtitleData(String subtitleText) {
		mSubtitleText = subtitleText;
	}

	public String getSubtitleText() {
		return mSubtitleText;
	}

	public byte[] getData() {
		return mData;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSubtitleText);
		// writeByteArray accepts null and createByteArray returns null for it, so data that was
		// never set is still null after the round trip.
		dest.writeByteArray(mData);
	}

	public static final Creator<SubtitleData> CREATOR = new Creator<SubtitleData>() {
		public SubtitleData createFromParcel(Parcel source) {
			SubtitleData data = new SubtitleData(source.readString());
			data.setData(source.createByteArray());
			return data;
		}

		public SubtitleData[] newArray(int size) {
			return new SubtitleData[size];
		}
	};
}
