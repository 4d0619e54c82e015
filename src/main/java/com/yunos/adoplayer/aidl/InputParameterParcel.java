/*
 * Holds the two ints of the player's network-timeout parameter and moves them across Binder.
 * writeToParcel writes the retry time and then the timeout, and CREATOR reads them back through
 * the setters in that same order. A Parcel built by hand, such as AdoPlayerTest's 3 then 5000,
 * must keep that order.
 */
package com.yunos.adoplayer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The network-timeout parameter AdoPlayer hands the service: retry time, then timeout time.
 */
public class InputParameterParcel implements Parcelable {

	private int mRetryTime;
	private int mTimeOutTime;

	/**
	 * Both fields stay 0 until their setters run.
	 */
	public InputParameterParcel() {
	}

	public int getRetryTime() {
		return mRetryTime;
	}

	public void setRetryTime(int retryTime) {
		mRetryTime = retryTime;
	}

	public int getTimeOutTime() {
		return mTimeOutTime;
	}

	public void setTimeOutTime(int timeOutTime) {
		mTimeOutTime = timeOutTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mRetryTime);
		dest.writeInt(mTimeOutTime);
	}

	public static final Creator<InputParameterParcel> CREATOR = new Creator<InputParameterParcel>() {
		public InputParameterParcel createFromParcel(Parcel source) {
			InputParameterParcel parcel = new InputParameterParcel();
			parcel.setRetryTime(source.readInt());
			parcel.setTimeOutTime(source.readInt());
			return parcel;
		}

		public InputParameterParcel[] newArray(int size) {
			return new InputParameterParcel[size];
		}
	};
}
