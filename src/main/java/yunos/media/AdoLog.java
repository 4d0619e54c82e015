/*
 * Gates each call to android.util.Log behind a static flag, so d, e, i and w print only when their
 * flag is on. setLogLevel sets all four flags together from one level.
 */
package yunos.media;

import android.util.Log;

/**
 * This AdoLog class manage log level in the current APK.
 * 
 */

public class AdoLog {

	public enum LogLevel {
		error,
		warning, 
		debug, 
		info, 
	}
	
	public static final String DEBUG_SYSTEM_PROPERTIES_KEY = "debug.adoplayer.log.level";
	public static boolean enagleError    = false;
	public static boolean enagleWarning  = false;
	public static boolean enableDebug    = false;
	public static boolean enagleInfo     = false;
	public static boolean isManualDebug  = false;
	
	public static void d(String tag, String msg){
		if(enableDebug)
			Log.d(tag, msg);
	}
	
	public static void e(String tag, String msg){
		if(enagleError)
			Log.e(tag, msg);
	}
	
	public static void i(String tag, String msg){
		if(enagleInfo)
			Log.i(tag, msg);
	}
	
	/**
	 * Clears every flag first, then turns on a cumulative set: error enables only errors, warning
	 * adds warnings, and debug adds debug output. Info enables all four, so it is the widest level
	 * despite its place in the enum.
	 */
	public static void setLogLevel(LogLevel level){
		enagleError    = false;
		enagleWarning  = false;
		enableDebug    = false;
		enagleInfo     = false;
		switch (level) {
		case error:
			enagleError    = true;
			break;
		case warning:
			enagleWarning  = true;
			enagleError    = true;
			break;
		case debug:
		   enableDebug    = true;
		   enagleError    = true;
		   enagleWarning  = true;
		   break;
		case info:
			enableDebug    = true;
			enagleError    = true;
			enagleWarning  = true;
			enagleInfo     = true;
			break;
		default:
			enagleError    = true;
			enagleWarning  = true;
			enableDebug    = true;
			break;
		}
	}
	
	/**
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg){
		if(enagleWarning)
		   Log.w(tag, msg);
	}
}
