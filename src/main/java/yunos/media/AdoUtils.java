package yunos.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class is frame common tool.
 *
 */
public class AdoUtils {
    private static final String TAG = AdoUtils.class.getSimpleName();
    private static ThreadPoolExecutor threadPool = null;

    /**
     * Create a thread pool object.
     *
     * @return thread pool
     */
    public static ThreadPoolExecutor createThreadPoolObject() {
        if (threadPool == null) {
            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
            // Because the work queue is unbounded, tasks wait in it once 3 threads are busy. The
            // pool never grows to 4 threads, and AbortPolicy rejects tasks only after shutdown.
            threadPool = new ThreadPoolExecutor(3, 4, 5, TimeUnit.SECONDS, workQueue, new ThreadPoolExecutor.AbortPolicy());
            return threadPool;
        }
        return threadPool;
    }

    /**
     * Get current APK package name.
     *
     * @param context The application environment
     * @return APK package name
     */
    public static String getAppPackageName(Context context) {
        if (context == null) {
            AdoLog.e(TAG, "getAppPackageName fail ,context == null");
            return null;
        }
        return context.getPackageName();
    }

    /**
     * Get the current system time (YYYY-MM-DD hh:mm:ss:SSS).
     *
     * @return
     *		Current system time
     */
    public static String getCurrentSystemTime() {
        // Three spaces separate the date and the time. hh is the 12-hour field with no AM/PM
        // marker, so 14:05 prints as 02:05.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss:SSS");
        return formatter.format(new Date());
    }

    /**
     * Get system property value.
     *
     * @param key
     *		The name of system property
     * @return
     *		System property value
     */
    public static int getIntSystemProperties(String key) {
        // Returns 0 both when the property is unset (0 is the default passed to getInt) and when
        // the reflective call fails.
        int ret = 0;
        try {
            // SystemProperties is reached through reflection. The static method ignores the
            // receiver passed to invoke.
            Class<?> clsSystemProperties = Class.forName("android.os.SystemProperties");
            Class<?>[] parTypes = {String.class, int.class};
            Method getInt = clsSystemProperties.getMethod("getInt", parTypes);
            Object[] parameterValues = {key, 0};
            ret = (Integer) getInt.invoke(clsSystemProperties, parameterValues);
        } catch (Exception e) {
            AdoLog.e(TAG, "Get system property fail :" + e.getMessage());
        }
        return ret;
    }

    /**
     * Get system property value.
     *
     * @param key The name of system property
     * @return System property value
     */
    public static String getStringSystemProperties(String key) {
        // null is returned only when the reflective call fails.
        String ret = null;
        try {
            Class<?> clsSystemProperties = Class.forName("android.os.SystemProperties");
            Class<?>[] parTypes = {String.class};
            Method getString = clsSystemProperties.getMethod("get", parTypes);
            Object[] parameterValues = {key};
            ret = (String) getString.invoke(clsSystemProperties, parameterValues);
        } catch (Exception e) {
            AdoLog.e(TAG, "Get system property fail :" + e.getMessage());
            return null;
        }
        return ret;
    }

    /**
     * Determine the application of the event can not be supported, the 146
     * platform
     *
     * @param event Media playback events
     * @return true support
     */
    public static boolean judgeAdoService146SpportEvent(int event) {
        if (event == 1200
                || event == 1500
                || event == 1501
                || event == 1505
                || event == 1506
                || event == 1507) {
            return true;
        }
        return false;
    }

    /**
     * Determine the application of the event can not be supported, the 166
     * platform
     *
     * @param event Media playback event
     * @return true support
     */
    public static boolean judgeAdoService166SpportEvent(int event) {
        // Every event accepted for 146 is also accepted here, plus five more codes.
        if (judgeAdoService146SpportEvent(event)
                || event == 65537
                || event == 65538
                || event == 65539
                || event == 65540
                || event == 65544) {
            return true;
        }
        return false;
    }

    /**
     * Judge current AdoPlayer service version code.
     * installed on the system.
     *
     * @param context The application environment
     * @return The service version code, or a default when it can't be read
     */
    public static int judgeAdoServiceVersion(Context context) {
        // This default is returned when context is null, the package is not installed, or the
        // lookup throws. Callers cannot tell it from a real version code.
        int versionCode = 2100104600;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo("com.yunos.adoplayer.service", PackageManager.GET_ACTIVITIES);
                versionCode = pi.versionCode;
                AdoLog.d(TAG, "The current adoPlayer service version code:" + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                AdoLog.e(TAG, "Get AdoPlayer service version code exception :" + e.getMessage());
            } catch (Exception e) {
                AdoLog.e(TAG, "Get AdoPlayer service version code exception :" + e.getMessage());
            }
        }
        return versionCode;
    }

    /**
     * Parse system running DTS information.
     *
     * @param filepath Dts audio information file stored path
     * @return The parsed DTS information, or null when the file is missing or can't be opened.
     */
    public static DTSInformation parseDTSInfo(final String filepath) {
        DTSInformation info = null;
        int count = 0;
        InputStream inputStream = null;
        if (filepath == null) {
            AdoLog.e(TAG, "Input parameter is null ,can'nt get DTS information");
            return null;
        }
        File file = new File(filepath);
        if (!file.exists()) {
            AdoLog.e(TAG, "DTS information file disexists~");
            return null;
        }
        // An open failure still returns null. Once the file is open the result is never null, and
        // fields whose key is never seen stay -1.
        info = new DTSInformation();
        try {
            inputStream = new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (inputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String receiveString;
            try {
                while ((receiveString = bufferedReader.readLine()) != null) {
                    if (receiveString == null)
                        continue;
                    if (receiveString.contains("StreamType")) {
                        int position = receiveString.indexOf("StreamType");
                        // Only the single character after the key is read. "StreamType" is 10
                        // characters, so in "StreamType3" position+10 gives "3". For a multi-digit
                        // value only the first digit is kept. A non-digit, or a key at line end,
                        // throws; the catch below ends parsing and keeps the fields already set.
                        String str = receiveString.substring(position + 10, position + 11);
                        AdoLog.i(TAG, "DTS audio Streamtype :" + str);
                        info.setStreamType(Integer.valueOf(str));
                        count++;
                    }
                    if (receiveString.contains("ApreCnt")) {
                        int position = receiveString.indexOf("ApreCnt");
                        // "ApreCnt" and "HPSHint" are 7 characters, so position+7 is the digit
                        // right after the key, e.g. "HPSHint1" gives 1.
                        String str = receiveString.substring(position + 7, position + 8);
                        AdoLog.i(TAG, "DTS audio presention count :" + str);
                        info.setTotalApre(Integer.valueOf(str));
                        count++;
                    }
                    if (receiveString.contains("HPSHint")) {
                        int position = receiveString.indexOf("HPSHint");
                        String str = receiveString.substring(position + 7, position + 8);
                        AdoLog.i(TAG, "DTS audio HPSHint :" + str);
                        info.setHPS_hint(Integer.valueOf(str));
                        count++;
                    }
                    // This counts matches, not distinct keys. A key seen twice counts twice and
                    // overwrites its earlier value, so reading can stop before all three keys are
                    // found.
                    if (count == 3) {
                        break;
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                AdoLog.e(TAG, "Parse dts file fail!" + e2.getMessage());
            } finally {
                // Close failures are ignored because the parsed result is already complete.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return info;
    }

    /**
     * Print the SDK compile time.
     *
     * @param d The date
     */
    public static void printSDKBulidTime(String d){
        AdoLog.d(TAG, "AdoPlayer service-sdk jar bulid time:" + d);
    }

    /**
     * Set logcat printing level.
     *
     * @param level SDK logcat printing level
     */
    public static void setLogcatLevel(String level){
        // Android Log is used directly, so this line appears whatever the AdoLog flags currently
        // are.
        Log.d(TAG, "The level is: " + level);
        // Null, empty and unrecognized strings all select debug. Matching is case-sensitive, so
        // "ERROR" also selects debug.
        if(null == level || level.equals("")){
            AdoLog.setLogLevel(AdoLog.LogLevel.debug);
            Log.d(TAG, "Current log level is debug model");
            return;
        }
        if(level.equals("error")){
            AdoLog.setLogLevel(AdoLog.LogLevel.error);
        }
        else if(level.equals("warning")){
            AdoLog.setLogLevel(AdoLog.LogLevel.warning);
        }
        else if(level.equals("debug")){
            AdoLog.setLogLevel(AdoLog.LogLevel.debug);
        }
        else if(level.equals("info")){
            AdoLog.setLogLevel(AdoLog.LogLevel.info);
        }
        else{
            AdoLog.setLogLevel(AdoLog.LogLevel.debug);
            Log.d(TAG, "Current log level is debug model");
        }
    }
}
