/*
 * Lets DRM code follow the player's logging level and clock by going through AdoUtils.
 */
package yunos.media.drm.utils;

import yunos.media.AdoUtils;
import yunos.media.drm.DrmLog;

/**
 * Log level and time helpers for the DRM side.
 */
public class DrmUtils {

	/**
	 * Sets DrmLog's level as AdoUtils.setLogcatLevel sets AdoLog's: null, empty and unknown
	 * strings all select debug.
	 */
	public static void setLogcatLevel(String level) {
		// The literal comes first, so a null level cannot throw and falls through to debug.
		if ("error".equals(level)) {
			DrmLog.setLogLevel(DrmLog.LogLevel.error);
		} else if ("warning".equals(level)) {
			DrmLog.setLogLevel(DrmLog.LogLevel.warning);
		} else if ("info".equals(level)) {
			DrmLog.setLogLevel(DrmLog.LogLevel.info);
		} else {
			DrmLog.setLogLevel(DrmLog.LogLevel.debug);
		}
	}

	/**
	 * Delegates to AdoUtils so that player and DRM logs show the same clock format.
	 */
	public static String getCurrentSystemTime() {
		return AdoUtils.getCurrentSystemTime();
	}
}
