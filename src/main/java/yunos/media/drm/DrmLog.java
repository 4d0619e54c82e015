/*
 * Gates logcat output behind four static switches, one per severity. Each of d, e, i and w
 * forwards to the matching android.util.Log call only while its switch is true, and setLogLevel
 * rewrites all four switches together.
 */
package yunos.media.drm;

import android.util.Log;

public class DrmLog {
	 public static final String TAG = "AdoDrmManager";
	 public static final String DEBUG_SYSTEM_PROPERTIES_KEY = "debug.adoplayer.log.level";
	 public static boolean enagleError = false;
	 public static boolean enagleWarning = false;
	 public static boolean enableDebug = false;
	 public static boolean enagleInfo =false;
	 public static boolean isManualDebug = false;
	 public static void d(String TAG,String info){
		 if(enableDebug)
			 Log.d(TAG, info);
	 }
	 public static void e(String TAG,String info){
		 if(enagleError)
			 Log.e(TAG, info);
	 }
	 public static void i(String TAG,String info){
		 if(enagleInfo)
			 Log.i(TAG, info);
	 }
	 public static void w(String TAG,String info){
		 if(enagleWarning)
			 Log.w(TAG, info);
	 }
	 
	 public static enum LogLevel{
		error, warning, debug, info	
	}
	 /**
	  * All four switches are cleared before the fall-through, so choosing a lower level after a
	  * higher one turns the extra switches off. For example, warning leaves enagleWarning and
	  * enagleError true and the other two false.
	  */
	 public static void setLogLevel(LogLevel level){
		 enagleInfo = false;
		 enagleError = false;
		 enagleWarning = false;
		 enableDebug = false;
		 // each level also enables every less verbose level
		 switch(level){
		 case info:
			 enagleInfo = true;
		 case debug: 
			 enableDebug =true;
		 case warning: 
			 enagleWarning =true;
		 case error:
			enagleError = true;
			break;
		default:
			enagleError = true;
			enagleWarning =true;
			enableDebug=true;
			break;
		 }
	 }
}
