/*
 * Immutable answer to a parameter query, moved across Binder: current video bitrate, video URL,
 * display width and height, and the URL's response header. All five travel on every transfer,
 * whatever key was asked, in a fixed order: long, string, int, int, string.
 */
package com.yunos.adoplayer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service's answer to getParcelParameter; AdoPlayer reads the field that the key asks for.
 */
public class OutputParameterParcel implements Parcelable {

	private long mVideoCurBitrate;
	private String mVideoUrl;
	private int mDarWidth;
	private int mDarHeight;
	private String mUrlResponseHeader;

	public OutputParameterParcel(long videoCurBitrate, String videoUrl, int darWidth,
			int darHeight, String urlResponseHeader) {
		mVideoCurBitrate = videoCurBitrate;
		mVideoUrl = videoUrl;
		mDarWidth = darWidth;
		mDarHeight = darHeight;
		mUrlResponseHeader = urlResponseHeader;
	}

	public long getVideoCurBitrate() {
		return mVideoCurBitrate;
	}

	public String getVideoUrl() {
		return mVideoUrl;
	}

	public int getDarWidth() {
		return mDarWidth;
	}

	public int getDarHeight() {
		return mDarHeight;
	}

	public String getUrlResponseHeader() {
		return mUrlResponseHeader;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mVideoCurBitrate);
		dest.writeString(mVideoUrl);
		dest.writeInt(mDarWidth);
		dest.writeInt(mDarHeight);
		dest.writeString(mUrlResponseHeader);
	}

	public static final Creator<OutputParameterParcel> CREATOR = new Creator<OutputParameterParcel>() {
		public OutputParameterParcel createFromParcel(Parcel source) {
			// The constructor's parameters follow the write order, and arguments are evaluated
			// left to right, so each read lands in its own field; swapping the two readInt calls
			// would swap width and height.
			return new OutputParameterParcel(source.readLong(), source.readString(),
					source.readInt(), source.readInt(), source.readString());
		}

		public OutputParameterParcel[] newArray(int size) {
			return new OutputParameterParcel[size];
		}
	};
}
