/*
 * Moves the DRM library's transaction callbacks onto an Android Handler, so a failure is handled
 * on that handler's looper and not on the thread that ran the callback.
 */
package yunos.media.drm;

import android.os.Handler;

import com.quasaza.wasabi.drm.TransactionListener;
import com.quasaza.wasabi.drm.TransactionType;

/**
 * Follows a Wasabi transaction for QuasaZaDrmManager. A transaction that ends with a non-zero
 * error code reaches the manager's handler as message 2 with the code in arg1; the other events
 * are only logged.
 */
public class MarlinBroadbandTransactionListener implements TransactionListener {

	private static final String TAG = MarlinBroadbandTransactionListener.class.getSimpleName();
	private Handler mHandler;

	/**
	 * Until this runs, or when it is given null, failures are only logged; the handler can be
	 * replaced at any time.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onLicenseDataReceived(byte[] data) {
		// data must not be null, since its length is read for the log line.
		DrmLog.d(TAG, "License data received, " + data.length + " bytes");
	}

	@Override
	public void onTransactionBegin(TransactionType transactionType) {
		DrmLog.d(TAG, "BEGIN transaction of type " + transactionType);
	}

	@Override
	public void onTransactionEnd(TransactionType transactionType, int errorCode,
			String errorMessage, String domainName) {
		DrmLog.d(TAG, "END transaction of type " + transactionType + ", result code "
				+ errorCode + ", result string " + errorMessage);
		// Zero means success, so only failures are forwarded.
		if (errorCode != 0 && mHandler != null) {
			// The message fields are what 2, arg1 the error code, arg2 0 and obj the message; a
			// failure with code -7 arrives as what 2, arg1 -7.
			mHandler.sendMessage(mHandler.obtainMessage(2, errorCode, 0, errorMessage));
		}
	}

	@Override
	public void onTransactionProgress(TransactionType transactionType, int total, int progress) {
		DrmLog.d(TAG, "PROGRESS transaction of type " + transactionType + ", " + progress
				+ " of " + total);
	}
}
