/*
 * Moves one string, the source content type, across Binder. writeToParcel writes it and CREATOR
 * reads it back into a new instance, so any field added later must be written and read in the same
 * order.
 */
package com.yunos.adodrm.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The media source parameters DrmManagerClient hands the AdoDrm service: the source's content
 * type, as in the Wasabi PlaylistProxy.MediaSourceParams.
 */
public class MediaSourceParams implements Parcelable {

	/**
	 * May be null; Parcel writes a null string and reads it back as null.
	 */
	public String sourceContentType;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sourceContentType);
	}

	public static final Creator<MediaSourceParams> CREATOR = new Creator<MediaSourceParams>() {
		public MediaSourceParams createFromParcel(Parcel source) {
			MediaSourceParams params = new MediaSourceParams();
			params.sourceContentType = source.readString();
			return params;
		}

		public MediaSourceParams[] newArray(int size) {
			return new MediaSourceParams[size];
		}
	};
}
