package yunos.media.drm;

import android.content.Context;
import android.os.SystemProperties;

import yunos.media.drm.interfc.DrmManager;
import yunos.media.drm.utils.DrmManagerUtils;
import yunos.media.drm.utils.DrmUtils;

public class DrmManagerCreator {

	private final static String TAG = DrmManagerCreator.class.getSimpleName();
	private Context mContext;
	private String mVideoPath;
	private DrmManager mDrmManager;

	/**
	 * The log level is re-read from the system property on every construction, so logging follows
	 * the current device setting.
	 */
	public DrmManagerCreator(String videoPath, Context context) {
		String currentLevel = SystemProperties.get(DrmLog.DEBUG_SYSTEM_PROPERTIES_KEY);
		DrmUtils.setLogcatLevel(currentLevel);
		DrmLog.d(TAG, "Quasaza Production SDK ,2015-1-16");
		mVideoPath = videoPath;
		mContext = context;
	}

	static public void initializeDRMRuntime(Context context) {
		QuasaZaDrmManager.initializeWasabi(context);
	}

	static public void terminateDRMRuntime() {
		QuasaZaDrmManager.shutDownWasabi();
	}

	/**
	 * Returns null when no video path was given. QuasaZa and Shuyu paths are checked before VC,
	 * so a path matching both gets an QuasaZa manager, as does any path matching neither.
	 */
	public DrmManager createDrmManager() {

		if (mVideoPath == null) {
			DrmLog.e(TAG, "Video path == null,creat drm manager fail!");
			return null;
		}

		if (DrmManagerUtils.isQuasaZaDrmUrl(mVideoPath)
				|| DrmManagerUtils.isALIShuyuDrmUrl(mVideoPath)) {

			mDrmManager = new QuasaZaDrmManager(mContext);

		} else if (DrmManagerUtils.isVCDrmUrl(mVideoPath)) {

			mDrmManager = new WapperVCDrmManager(mContext);
		} else {
			mDrmManager = new QuasaZaDrmManager(mContext);
		}
		// The chosen manager receives the same path this creator was built with.
		mDrmManager.setVideoPath(mVideoPath);

		return mDrmManager;
	}

}
