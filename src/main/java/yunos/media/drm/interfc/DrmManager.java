/*
 * The contract between the player side and a DRM manager. Callers set the token, IDs and video
 * path first, then ask for a playable URL through makeUrl or startToPlay and get it back on
 * ICallBack. Errors raised after that go to the DrmErrorListener, and shutDown ends the session.
 * WapperVCDrmManager reads the path given by setVideoPath during a later makeUrl, so setters
 * belong before the URL request.
 */
package yunos.media.drm.interfc;

import android.net.Uri;
import android.widget.FrameLayout;

import com.quasaza.wasabi.licensestore.License;
import com.quasaza.wasabi.media.PlaylistProxy.MediaSourceParams;
import com.quasaza.wasabi.media.PlaylistProxy.MediaSourceType;

/**
 * A DRM manager that turns a protected video path into a playable URL. DrmManagerCreator picks
 * the implementation for the path.
 */
public interface DrmManager {

	/**
	 * Receives the playable URL, or null, with 0 or a negative error code.
	 */
	public interface ICallBack {
		public void onComplete(Uri uri, int status);
	}

	/**
	 * Receives the DRM errors that come after the URL was handed out.
	 */
	public interface DrmErrorListener {
		/**
		 * manager is the source of the error, so one listener can serve several managers; what and
		 * extra carry the codes and obj any detail.
		 */
		public void onErrorListener(DrmManager manager, int what, int extra, Object obj);
	}

	public void setContentId(String id);

	public License[] findLicensesByContentIds(String contentId);

	public void startToPlay(String videoPath, String token, String contentId,
			String tokenType, boolean seekAble, FrameLayout frame,
			String operatorId, int channelId, int productId, int providerId,
			ICallBack callBack);

	public void setOperatorsId(String id);

	public void setToken(String token);

	public void setTokenType(String tokenType);

	public void setVideoPath(String videoPath);

	public void setSingleFile(boolean b);

	/**
	 * WapperVCDrmManager treats mergePath as the token, and takes null or empty to mean the token
	 * must be read from the video path.
	 */
	public void makeUrl(String mergePath, MediaSourceType type,
			MediaSourceParams params, ICallBack callBack);

	public void vStart(ICallBack callBack);

	public void shutDown();

	public void addWatermarkView(FrameLayout frame, String id,
			int interval_time, int display_time, int x);

	public void setOnDrmErrorListener(DrmErrorListener listener);
}
