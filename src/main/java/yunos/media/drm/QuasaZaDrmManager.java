/*
 * Turns a protected video path into a playable local URL through the Wasabi runtime and its
 * PlaylistProxy, then secures a license so the proxy can serve the content. makeUrl posts message
 * 6 to a Handler on the creating thread's looper. A worker thread then reads a content id through
 * DrmManagerUtils and posts message 5, which starts HandleWasabiProcess on another thread. That
 * worker reports the URL to the ICallBack as message 1, checks or acquires a license, and reports
 * later failures to the DrmErrorListener as message 2. The runtime's init flag is static and
 * guarded by the class lock, while shutDown stops only this instance.
 */
package yunos.media.drm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.FrameLayout;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.Runtime;
import com.quasaza.wasabi.drm.Engine;
import com.quasaza.wasabi.licensestore.License;
import com.quasaza.wasabi.licensestore.LicenseStore;
import com.quasaza.wasabi.media.PlaylistProxy;
import com.quasaza.wasabi.media.PlaylistProxy.Flags;
import com.quasaza.wasabi.media.PlaylistProxy.MediaSourceParams;
import com.quasaza.wasabi.media.PlaylistProxy.MediaSourceType;

import java.util.EnumSet;

import yunos.media.drm.interfc.DrmManager;
import yunos.media.drm.utils.DrmManagerUtils;
import yunos.media.drm.utils.DrmUtils;

public class QuasaZaDrmManager implements DrmManager {

	private static final String TAG = QuasaZaDrmManager.class
			.getSimpleName();
	private Context mContext;
	private String mContentId;
	private String mToken;
	private String mVideoPath;
	private EventHandler mEventHandler;
	/**
	 * Shared by every instance and both static methods, and written only under the class lock. It
	 * is set once Runtime.initialize has been attempted, so that shutDownWasabi knows whether to
	 * call Runtime.shutdown.
	 */
	private static boolean mInitFlag = false;
	/**
	 * Volatile because the worker thread replaces the proxy while shutDown may stop it from the
	 * caller's thread.
	 */
	private volatile PlaylistProxy playerProxy;
	private PlaylistProxy.MediaSourceParams mediaSourceParams;
	private PlaylistProxy.MediaSourceType mediaSourceType;
	private ICallBack mCallBack;
	/**
	 * Volatile so that worker threads and the handler see a shutDown made on another thread. Once
	 * set it is never cleared, so a shut-down instance cannot be reused.
	 */
	private volatile boolean mShutDownFlag = false;
	DrmErrorListener onErrorListener;

	/**
	 * The handler is bound to the constructing thread's looper, falling back to the main looper,
	 * so ICallBack and DrmErrorListener calls arrive on that thread. With neither looper the
	 * handler is null, and every posted message is logged and dropped.
	 */
	public QuasaZaDrmManager(Context context) {
		mContext = context;
		Looper looper;
		if ((looper = Looper.myLooper()) != null)
			mEventHandler = new EventHandler(looper);
		else if ((looper = Looper.getMainLooper()) != null)
			mEventHandler = new EventHandler(looper);
		else
			mEventHandler = null;
	}

	/**
	 * Exceptions from Runtime.initialize are only printed, and mInitFlag is still set afterwards,
	 * so a later shutDownWasabi calls Runtime.shutdown even when initialization failed.
	 */
	static public void initializeWasabi(Context context) {
		synchronized (QuasaZaDrmManager.class) {
			if (context == null) {
				DrmLog.e(TAG, "initializeWasabi,context == null");
				return;
			}

			try {
				Runtime.initialize(context.getDir(
						"wasabi", Context.MODE_PRIVATE).getAbsolutePath());
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			} catch (ErrorCodeException e) {
				e.printStackTrace();
			}
			mInitFlag = true;
		}
	}

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// After shutDown, every queued or newly arriving message is ignored, so no callback
			// reaches the caller.
			if (mShutDownFlag) {
				DrmLog.e(TAG,
						"ShutDown flag is true  "
								+ "---exit handle wasabi process");
				return;
			}

			switch (msg.what) {
			// do call back to user
			case 1: {
				if (mCallBack != null) {
					// On success obj is the proxy URL and arg1 is 0. A null obj carries a negative
					// code in arg1, such as -100063 from the content-id step or -20802 from proxy
					// creation.
					if (msg.obj != null) {
						String url = (String) msg.obj;
						DrmLog.d(TAG, "Make url completed ,url:" + url);
						mCallBack.onComplete(Uri.parse(url), msg.arg1);
					} else {
						DrmLog.e(TAG, "Make url fail!!!");
						mCallBack.onComplete(null, msg.arg1);
					}
				}
				break; 
			}
			// do call error call back to user
			case 2: {
				// The code arrives in arg1, and arg2 and obj pass through unchanged; the senders
				// here always use 0 and null.
				if(onErrorListener != null){
					onErrorListener.onErrorListener(QuasaZaDrmManager.this, msg.arg1, msg.arg2, msg.obj);
				}else{
					DrmLog.d(TAG, "onErrorListener ==null");
				}
				
				break; 
			}
			// bind service -adoCacheService
			case 3: {
				Intent it = new Intent("com.yunos.adocache.service.action");
				mContext.bindService(it, new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
						DrmLog.d(TAG, "Bind adoCacheSerive success~!");
						// Message 4 has an empty case, so a successful bind triggers nothing
						// further.
						sendMessageToHandler(4, 0, 0, null);
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						DrmLog.d(TAG, "Bind adoCacheSerive fail~!");
					}
				}, Context.BIND_AUTO_CREATE);
				break;
			}

			case 4: {

				break;
			}

			// handle wasabi process of drm
			case 5: {
				// Runs on a fresh thread so the handler's looper thread is not held while the
				// runtime, proxy and license work proceeds.
				Thread handleThread = new Thread(new HandleWasabiProcess());
				handleThread.start();

				break;
			}
			// get contentId from m3u8 file
			case 6: {
				// On success this thread chains to message 5. On failure it reports -100063
				// through the URL callback and stops.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						DrmLog.i(TAG, "Save drm url for get content id");
						boolean result = DrmManagerUtils.saveProxyM3u8ToDataFile(
								TAG, mContext, mVideoPath, "proxyM3U8");
						DrmLog.i(TAG, "Parse drm url for get content id");
						if (result) {
							// Overwrites any id given through setContentId, so on the makeUrl path
							// the license check uses whatever this call returns, null included.
							mContentId = DrmManagerUtils.getM3u8FromDataDir(
									TAG, mContext, "proxyM3U8");
							DrmLog.d(TAG, "has readed content id form  m3u8 file ");
							sendMessageToHandler(5, 0,
									0, null);
						} else {
							DrmLog.e(TAG, "Parse drm url failed");
							sendMessageToHandler(1,
									-100063, 0, null);
						}

					}
				});
				thread.start();
			}
			}
		}
	}

	/**
	 * Works in three ordered stages: runtime setup, then proxy and URL, then license. The proxy is
	 * built with BLOCK_FOR_LICENSE_EXPLICIT and is unblocked only at the end, once a license is
	 * found or acquired. Failures before the URL is sent arrive as message 1, and failures after
	 * it arrive as message 2.
	 */
	private class HandleWasabiProcess implements Runnable {
		@Override
		public void run() {
			int errorCode = 0;
			String url = null;
			boolean token = false;
			Engine m_engine = null;
			try {
				DrmLog.d(TAG,
						"Start Wasabi Runtiem initialize in:"
								+ DrmUtils.getCurrentSystemTime());
				int isRooted = 0;
				try {
					isRooted = SystemProperties.getInt(
							"debug.drm.rooted.ok", 0);
				} catch (Exception e) {
					DrmLog.e(TAG, "Get system property failed");
				}

				// Only the exact value 1 sets ROOTED_OK; a missing property or a failed read
				// leaves 0.
				if (isRooted == 1) {
					Runtime.setProperty(Runtime.Property.ROOTED_OK, true);
				}

				// Takes the class lock shared with initializeWasabi and shutDownWasabi, so setup
				// and shutdown of the process-wide runtime cannot interleave. It also records
				// mInitFlag so the runtime is later shut down.
				synchronized (QuasaZaDrmManager.class) {
					Runtime.initialize(mContext.getDir("wasabi", Context.MODE_PRIVATE)
							.getAbsolutePath());
					mInitFlag = true;
				}
				DrmLog.d(TAG,
						"PROXY_DASH_CONTENT_LENGTH :"
								+ Runtime
										.getProperty(Runtime.Property.PROXY_DASH_CONTENT_LENGTH));
				m_engine = new Engine();
				// Personalization runs only when the engine reports it is not yet personalized, so
				// later runs skip it.
				if (!m_engine.isPersonalized()) {
					long startTime = System.currentTimeMillis();
					m_engine.personalize(null);
					long endTime = System.currentTimeMillis();
					DrmLog.d(TAG,
							"Wasabi successfully personalized in (ms): "
									+ (endTime - startTime));
				}

				DrmLog.d(TAG,
						"End Wasabi Runtiem initialize in:"
								+ DrmUtils.getCurrentSystemTime());
				m_engine.destroy();

			} catch (ErrorCodeException e) {
				e.printStackTrace();
				if (m_engine != null)
					m_engine.destroy();
				Log.e(TAG, "Wasabi failed personalization - exiting,errorCode:"
						+ e.getErrorCode());
				// Runtime or personalization errors reach the ICallBack as a null URL with
				// -100626, and any other exception with -55100. In both cases the worker stops
				// before building a proxy.
				sendMessageToHandler(1,
						-100626, 0, null);
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
				if (m_engine != null)
					m_engine.destroy();
				Log.e(TAG, "Wasabi failed personalization - exiting");
				sendMessageToHandler(1,
						-55100, 0, null);
				return;
			}

			try {
				DrmLog.d(TAG, "Start construt proxy in:"
						+ DrmUtils.getCurrentSystemTime());
				EnumSet<Flags> flags = EnumSet.noneOf(Flags.class);
				flags.add(Flags.BLOCK_FOR_LICENSE_EXPLICIT);
				// A later makeUrl replaces the proxy of an earlier one, so that one is stopped.
				if (playerProxy != null) {
					playerProxy.stop();
				}
				playerProxy = new PlaylistProxy(flags);
				DrmLog.d(TAG, "End construt proxy in:"
						+ DrmUtils.getCurrentSystemTime());
				playerProxy.start();
				// shutDown may have run before the proxy existed, so it stops here.
				if (mShutDownFlag) {
					playerProxy.stop();
					return;
				}
				DrmLog.d(TAG, "Start make url by proxy in:"
						+ DrmUtils.getCurrentSystemTime());
				// Uses mVideoPath together with the type and params saved by makeUrl. The URL
				// reaches onComplete with code 0 at once, before any license work below.
				url = playerProxy.makeUrl(mVideoPath, mediaSourceType,
						mediaSourceParams);
				DrmLog.d(TAG, "End make url by proxy in:"
						+ DrmUtils.getCurrentSystemTime());

				DrmLog.d(TAG, "clear url:" + url);
				sendMessageToHandler(1, 0, 0, url);

			} catch (Exception e) {
				Log.e(TAG, "Failed to create PlaylistProxy URL - exiting");
				e.printStackTrace();
				// Any failure while building or starting the proxy or making the URL reports
				// -20802 and skips the license stages.
				sendMessageToHandler(1, -20802,
						0, null);
				return;
			}

			//check license by contentId
			if (mContentId != null && mContentId.length() > 0) {
				try {
					long startTime = System.currentTimeMillis();
					// Runs only for a non-empty content id. Success marks a license as present and
					// skips token processing, while a failure only logs and falls through to the
					// token path.
					Runtime.checkLicense(mContentId);
					token = true;
					DrmLog.d(TAG, "Check license success! Token valid~~");
					long endTime = System.currentTimeMillis();
					DrmLog.d(TAG,
							"successfully check license in (ms): "
									+ (endTime - startTime));
				} catch (ErrorCodeException e) {
					e.printStackTrace();
					token = false;
					Log.e(TAG,
							"Failed to Check license,"
									+ "Error code:"
									+ e.getErrorCode());

				}
			}
			
			//check token to get license
			if (!token) {
				// With no license and no token, the listener gets -100605 and the proxy stays
				// blocked. For example, a null content id and an empty token yield onComplete(url,
				// 0) followed by an error carrying -100605.
				if (mToken == null || mToken.length() == 0) {
					errorCode = -100605;
					token = false;
					Log.e(TAG,
							"HandleWasabiProcess ,input parameter "
									+ "token ==null, exiting");
					sendMessageToHandler(
							2, errorCode,
							0, null);
					return;
				} else {
					long startTime = System.currentTimeMillis();
					// processToken returns false on any engine error, which leads to -100605
					// below.
					token = processToken(mToken);
					long endTime = System.currentTimeMillis();
					DrmLog.d(TAG, "License successfully acquired in (ms): "
							+ (endTime - startTime));

				}
			}

			// Checked after the token step so that a shutDown made meanwhile ends the worker
			// without reporting or unblocking the proxy.
			if(mShutDownFlag){
				DrmLog.d(TAG,
						"ShutDown flag is true  "
								+ "---exiting handle wasabi process");
				return;
			}
			if (!token) {

				DrmLog.e(TAG,
						"Could not acquire license from "
								+ "the license acquisition token - exiting");
				errorCode = -100605;
				sendMessageToHandler(2,
						errorCode, 0, null);
				return;
			}

			try {
				DrmLog.d(TAG, "Start unblockForLicense");
				// A failure here forwards the engine's own error code to the listener.
				playerProxy.unblockForLicense();
				DrmLog.d(TAG, "End unblockForLicense");
			} catch (ErrorCodeException e) {
				e.printStackTrace();
				errorCode = e.getErrorCode();
				sendMessageToHandler(2,
						errorCode, 0, null);
			}

		}
	}

	/**
	 * Shuts the runtime down only when an initialization was recorded, and clears the flag, so
	 * repeated calls after the first only log.
	 */
	static public void shutDownWasabi() {
		synchronized (QuasaZaDrmManager.class) {

			if (mInitFlag) {
				DrmLog.i(TAG, "Start to shutdown Runtime");
				try {
					Runtime.shutdown();
				} catch (ErrorCodeException e) {
					e.printStackTrace();
				}
				mInitFlag = false;
				DrmLog.i(TAG, "Completed shutdown Runtime");
			} else {
				DrmLog.i(TAG,"Shut down ,But do'nt init wasabi environment!");
			}
		}
	}

	private void sendMessageToHandler(int what, int arg1, int arg2, Object obj) {
		// Read once: shutDown may clear the field from another thread.
		EventHandler handler = mEventHandler;
		// After shutDown nulls mEventHandler, messages from still-running workers are logged and
		// dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			handler.sendMessage(msg);
		} else {
			DrmLog.e(TAG, "mEventHandler == NULL,Send message fail! ");
		}
	}

	@Override
	public void setContentId(String id) {

		mContentId = id;
	}

	/**
	 * Returns true only when creating the engine and processing the token raise no
	 * ErrorCodeException. The transaction listener is given this manager's handler.
	 */
	protected boolean processToken(final String serviceToken) {
		// Process license acquisition token and allow the engine to
		// update the license

		MarlinBroadbandTransactionListener mTransactionListener = new MarlinBroadbandTransactionListener();
		mTransactionListener.setHandler(mEventHandler);
		Engine mEngine;
		try {
			mEngine = new Engine();
			mEngine.addTransactionListener(mTransactionListener);
			mEngine.processServiceToken(serviceToken);
			mEngine.destroy();
		} catch (ErrorCodeException ex) {
			return false;
		}
		return true;

	}

	/**
	 * Expired licenses are expunged before the query. Any store error yields null rather than an
	 * empty array, and once opened the store is closed on every path, with close errors ignored.
	 */
	@Override
	public License[] findLicensesByContentIds(String contentId) {
		LicenseStore store;
		try {
			store = new LicenseStore();
		} catch (ErrorCodeException e) {
			return null;
		}
		License[] licenses = null;
		try {
			// Expunge expired licenses
			store.expungeExpiredLicenses();

			// Query the license store for one or more possible user authorized
			// licenses using the content ID
			licenses = store.findLicensesByContentIds(new String[] { contentId });
		} catch (ErrorCodeException e) {
			return null;

		} finally {
			if (store != null) {
				try {
					store.close();
				} catch (ErrorCodeException e) {
					// ignore
				}
			}
		}
		return licenses;
	}

	/**
	 * Left empty, like the other empty overrides here, so these calls have no effect on this
	 * manager.
	 */
	@Override
	public void startToPlay(String videoPath, String token, String contentId,
			String tokenType, boolean seekAble, FrameLayout frame,
			String operatorId, int channelId, int productId, int providerId,
			ICallBack callBack) {

	}

	@Override
	public void setOperatorsId(String id) {

	}

	/**
	 * makeUrl overwrites this value with its mergePath argument, so the token that reaches
	 * processToken is the one passed to makeUrl.
	 */
	@Override
	public void setToken(String token) {

		mToken = token;
	}

	@Override
	public void setTokenType(String tokenType) {

	}

	/**
	 * Must be set before makeUrl, because both the content-id thread and the proxy's makeUrl read
	 * it.
	 */
	@Override
	public void setVideoPath(String videoPath) {

		mVideoPath = videoPath;
	}

	@Override
	public void setSingleFile(boolean b) {

	}

	/**
	 * Saves its arguments even after shutdown, then posts message 6, which leads to
	 * HandleWasabiProcess. mergePath serves as the license token, not as the media path.
	 */
	@Override
	public void makeUrl(String mergePath, MediaSourceType type,
			MediaSourceParams params, ICallBack callBack) {

		mCallBack = callBack;

		mToken = mergePath;
		mediaSourceType = type;
		mediaSourceParams = params;
		if (mShutDownFlag) {
			DrmLog.e(TAG,
					"ShutDown flag is true  "
							+ "---do'nt start handle wasabi process");
			return;
		}
		sendMessageToHandler(6, 0, 0,
				null);
	}

	@Override
	public void vStart(ICallBack callBack) {

	}

	/**
	 * The flag is set first so that running workers and queued messages stop. Pending messages are
	 * then removed before the handler is dropped, and the static runtime stays up until
	 * shutDownWasabi.
	 */
	@Override
	public void shutDown() {
		mShutDownFlag = true;
		try {
			if (playerProxy != null) {
				DrmLog.i(TAG, "Start to stop playerProxy");
				playerProxy.stop();
				DrmLog.i(TAG, "Completed stop playerProxy");
			}
		} catch (ErrorCodeException ex) {

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mEventHandler != null) {
				mEventHandler.removeMessages(1);
				mEventHandler.removeMessages(2);
				mEventHandler.removeMessages(3);
				mEventHandler.removeMessages(5);
				mEventHandler.removeMessages(6);
				mEventHandler = null;
			}
		}
	}

	@Override
	public void addWatermarkView(FrameLayout frame, String id,
			int interval_time, int display_time, int x) {

	}

	/**
	 * The listener receives each message-2 error on the handler's thread; while it is null, those
	 * errors are only logged.
	 */
	@Override
	public void setOnDrmErrorListener(DrmErrorListener listener) {
		onErrorListener = listener;
	}

}
