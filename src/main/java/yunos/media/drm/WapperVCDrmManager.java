/*
 * Holds URL building back until a token is known. A non-empty mergePath goes straight to the
 * parent. Otherwise a new thread reads the token from the stored video path and then calls the
 * parent's makeUrl, so setVideoPath must run before makeUrl is called with an empty path.
 */
package yunos.media.drm;

import android.content.Context;

import com.quasaza.wasabi.media.PlaylistProxy.MediaSourceParams;
import com.quasaza.wasabi.media.PlaylistProxy.MediaSourceType;

import yunos.media.drm.utils.DrmManagerUtils;

/**
 * The DRM manager for VC playlists, which carry their DRM token on their cid:marlin line. Given no
 * token, makeUrl reads it from the video path off the caller's thread; the rest is
 * QuasaZaDrmManager's flow.
 */
public class WapperVCDrmManager extends QuasaZaDrmManager {

	private static final String TAG = WapperVCDrmManager.class.getSimpleName();
	/**
	 * Read on the worker thread that makeUrl starts; only setVideoPath writes it.
	 */
	private String mVideoPath;

	public WapperVCDrmManager(Context context) {
		super(context);
	}

	@Override
	public void setVideoPath(String videoPath) {
		mVideoPath = videoPath;
		super.setVideoPath(videoPath);
	}

	@Override
	public void makeUrl(String mergePath, final MediaSourceType type,
			final MediaSourceParams params, final ICallBack callBack) {
		// The path is treated as the token; null and empty both mean "read it from the playlist".
		if (mergePath != null && mergePath.length() > 0) {
			super.makeUrl(mergePath, type, params, callBack);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = DrmManagerUtils.getVCDrmToken(TAG, mVideoPath);
				DrmLog.d(TAG, "VC drm token read from the playlist: " + token);
				// The token is passed on unchanged, even if null, and the parent decides what that
				// means.
				WapperVCDrmManager.super.makeUrl(token, type, params, callBack);
			}
		}).start();
	}
}
