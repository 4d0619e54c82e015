/*
 * An event without a payload: the writer writes nothing and CREATOR reads nothing, so only its
 * arrival means anything.
 */
package com.yunos.adoplayer.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A timed-text event the service sends; AdoPlayer hands it to the app as it is.
 */
public class TimedText implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any field added here needs a matching read in CREATOR.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator<TimedText> CREATOR = new Creator<TimedText>() {
		public TimedText createFromParcel(Parcel source) {
			return new TimedText();
		}

		public TimedText[] newArray(int size) {
			return new TimedText[size];
		}
	};
}
