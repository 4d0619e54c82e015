/*
 * Requests a playback URL from a remote DRM service and delivers the answer on a looper thread.
 * Setters store request values in fields. MakeUrl saves the token, type, params and callback, then
 * binds the service; onServiceConnected then runs startToMakeUrl, which copies the stored fields
 * to the service and sends the request. Results and service errors arrive on binder threads and
 * are posted to EventHandler, which calls ICallback or DrmErrorListener on the looper picked at
 * construction. shutDown ends the remote session and unbinds.
 */
package yunos.media.adodrm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.yunos.adodrm.aidl.IDrmCallback;
import com.yunos.adodrm.aidl.MediaSourceParams;
import com.yunos.adodrm.aidl.RemoteAdoDrm;

import yunos.media.AdoLog;
import yunos.media.AdoUtils;

public class DrmManagerClient {
	private final static String TAG = DrmManagerClient.class.getSimpleName();
	/**
	 * These are message codes for EventHandler. Code 1 carries a MakeUrl result, with the URL in
	 * obj and the status in arg1. Code 2 carries a service error as what, extra and URL.
	 */
	private final static int MSG_FROM_SERVICE_CALLBACK = 1;
	private final static int MSG_FROM_SERVICE_ERROR = 2;

	private RemoteAdoDrm mRemoteAdoDrm;
	private String mToken;
	private int mMediaSourceType;
	private MediaSourceParams mediaSourceParams;
	private ICallback mICallback;
	private DrmErrorListener mDrmErrorListener;
	private EventHandler mEventHandler;
	private String mVideoPath;
	private String mOperatorId;
	private String mTokenType;
	private boolean mSingleFile;
	private Context mContext;

	public DrmManagerClient(Context context) {
		// A null, empty or unrecognised property value leaves logging at debug level, through
		// AdoUtils.setLogcatLevel.
		String level = AdoUtils.getStringSystemProperties(AdoLog.DEBUG_SYSTEM_PROPERTIES_KEY);
		AdoUtils.setLogcatLevel(level);
		this.mContext = context;
		initEventHandler();
	}

	/**
	 * Prefers the calling thread's looper, so callbacks return to the thread that built the
	 * client. Otherwise it falls back to the main looper.
	 */
	private void initEventHandler(){
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
	}

	/**
	 * Static so that binder-thread stubs can hand events over. When no handler exists, the event
	 * is dropped without notice.
	 */
	private static void postEventFromService(DrmManagerClient d,
			int what, int arg1, int arg2, Object obj) {
		if (d == null) {
			return;
		}
		if (d.mEventHandler !=null) {
			Message m = d.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			d.mEventHandler.sendMessage(m);
		}
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AdoLog.d(TAG, "onServiceConnected");
			// If the binder converts to null, no URL request is made and the callback is never
			// invoked.
			mRemoteAdoDrm = RemoteAdoDrm.Stub.asInterface(service);
			if(mRemoteAdoDrm == null){
				AdoLog.e(TAG, "mRemoteAdoDrm == null");
				return;
			}
			startToMakeUrl();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			AdoLog.e(TAG, "onServiceDisconnected");
		}

	};

	private class EventHandler extends Handler {
		private DrmManagerClient mDrmManagerClient;

		public EventHandler(DrmManagerClient c, Looper looper) {
			super(looper);
			this.mDrmManagerClient = c;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs on the handler's looper. mICallback is the one passed to MakeUrl, and
			// mDrmErrorListener must already be set through setDrmErrorListener before an error
			// message arrives.
			case MSG_FROM_SERVICE_CALLBACK: {
				String url = (String) msg.obj;
				int status = msg.arg1;
				mICallback.onComplete(url, status);
			}
				break;
			case MSG_FROM_SERVICE_ERROR:
				mDrmErrorListener.omDrmError(
						this.mDrmManagerClient, msg.arg1, msg.arg2, msg.obj);
				break;
			default:
				Log.e(TAG, "Unknown message type " + msg.what);
			}
		}
	}

	private void binderAdoDrmService() {
		Intent i = new Intent();
		i.setAction("com.yunos.adodrm.service.action");
		i.setPackage("com.yunos.adodrm.service");
		mContext.bindService(i, conn, Context.BIND_AUTO_CREATE);
	}

	private void startToMakeUrl() {
		AdoLog.d(TAG, "startToMakeUrl");
		try {
			// Every stored parameter is pushed before the remote MakeUrl call. A failure ends the
			// request through the callback with a null URL and -20802, the code for a URL that
			// could not be made, and the error listener below is still registered.
			mRemoteAdoDrm.setVideoPath(mVideoPath);
			mRemoteAdoDrm.setToken(mToken);
			mRemoteAdoDrm.setOperatorsId(mOperatorId);
			mRemoteAdoDrm.setTokenType(mTokenType);
			mRemoteAdoDrm.setSingleFile(mSingleFile);
			mRemoteAdoDrm.setMediaSourceType(mMediaSourceType);

			mRemoteAdoDrm.MakeUrl(mToken, mMediaSourceType, mediaSourceParams,
					new IDrmCallback.Stub() {
						@Override
						public void onComplete(String url, int state)
								throws RemoteException {
							postEventFromService(DrmManagerClient.this, MSG_FROM_SERVICE_CALLBACK, state, 0, url);
						}
					});
		} catch (Exception e) {
			AdoLog.e(TAG, "MakeUrl fail ..." + e);
			postEventFromService(this, MSG_FROM_SERVICE_CALLBACK, -20802, 0, null);
		}

		// Registered only after the request is sent, even when that request failed. Exceptions
		// from registration are ignored.
		try {
			mRemoteAdoDrm
					.setDrmErrorListener(new com.yunos.adodrm.aidl.DrmErrorListener.Stub() {
						@Override
						public void onError(RemoteAdoDrm mp, int what,
								int extra, String url) throws RemoteException {
							postEventFromService(DrmManagerClient.this,
									MSG_FROM_SERVICE_ERROR, what, extra, url);
						}
					});
		} catch (RemoteException e) {
		} catch (Exception e) {
		}
	}

	public void shutDown() throws RemoteException{
		// This does nothing until the service has connected; then it also unbinds.
		if (mRemoteAdoDrm != null) {
			mRemoteAdoDrm.shutDown();
			mContext.unbindService(conn);
			mRemoteAdoDrm = null;
		}
	}

	/**
	 * Only stores the request and binds the service; the remote call waits until
	 * onServiceConnected. Setters called before the connection therefore still take effect. The
	 * type here overwrites any value from setMediaSourceType.
	 */
	public void MakeUrl(String token, int type, MediaSourceParams mediaSourceParams,
			ICallback iCallBack) {
		this.mMediaSourceType = type;
		this.mToken = token;
		this.mediaSourceParams = mediaSourceParams;
		this.mICallback = iCallBack;
		binderAdoDrmService();
	}

	public void setSingleFile(boolean singleFile) {
		this.mSingleFile = singleFile;
	}

	public void setDrmErrorListener(DrmErrorListener drmErrorListener) {
		this.mDrmErrorListener = drmErrorListener;
	}

	public void setTokenType(String tokenType) {
		this.mTokenType = tokenType;
	}

	public void setMediaSourceType(int mediaSourceType) {
		this.mMediaSourceType = mediaSourceType;
	}

	public void setOperatorsId(String operatorsId) {
		this.mOperatorId = operatorsId;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public void setVidePath(String videoPath) {
		this.mVideoPath = videoPath;
	}

	public interface DrmErrorListener {
		public void omDrmError(DrmManagerClient mp, int what, int extra,
				Object url);
	}

	public interface ICallback {
		public void onComplete(String url, int status);
	}
}
