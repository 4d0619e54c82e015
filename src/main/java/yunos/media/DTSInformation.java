/*
 * Holds DTS audio values as plain fields with getters and setters. AdoUtils.parseDTSInfo fills the
 * stream type, presentation count and HPS hint, each from a single digit.
 */
package yunos.media;

import java.util.Arrays;

/**
 * The object is used to save DTS audio information.
 *
 */
class DTSInformation {

	/**
	 * Every int field starts at -1, so a getter returning -1 means that value was never set.
	 * mApreArray starts null.
	 */
	private int         mStreamType     = -1;
	private int         mTotalApre      = -1;
	private int         mMulAssetHint   = -1;
	private int[]       mApreArray;
	private int         mHPS_hint       = -1;

	public int[] getApreArray() {
		return mApreArray;
	}

	public int getHPS_hint() {
		return mHPS_hint;
	}

	public int getMulAssetHint() {
		return mMulAssetHint;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public int getTotalApre() {
		return mTotalApre;
	}

	public void setApreArray(int[] apreArray) {
		this.mApreArray = apreArray;
	}

	public void setHPS_hint(int hPS_hint) {
		this.mHPS_hint = hPS_hint;
	}

	public void setMulAssetHint(int mulAssetHint) {
		this.mMulAssetHint = mulAssetHint;
	}

	public void setStreamType(int streamType) {
		this.mStreamType = streamType;
	}

	public void setTotalApre(int totalApre) {
		this.mTotalApre = totalApre;
	}

	@Override
	public String toString() {
		return "DTSInformation [mStreamType=" + mStreamType + ", mTotalApre="
				+ mTotalApre + ", mMulAssetHint=" + mMulAssetHint
				+ ", mHPS_hint=" + mHPS_hint + ", mApreArray="
				+ Arrays.toString(mApreArray) + "]";
	}
	
}
