/*
 * Wraps a player that lives in a separately bound service and forwards each call over binder. The
 * data source, surface, parameter parcel, bundle parameters and listeners are kept locally until
 * prepare or prepareAsync binds the service. onServiceConnected then creates the remote player,
 * and startToPlay replays all of them in a fixed order before preparing. Remote callbacks pass
 * through postEventFromService into an EventHandler, so listeners run on the constructing thread's
 * looper or on the main one. Service loss is caught by binderDied, a broadcast receiver and
 * onServiceDisconnected, with flags that stop repeat error reports; release tears everything down.
 */
package yunos.media;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IBinder.DeathRecipient;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.Parcelable.Creator;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.yunos.adoplayer.aidl.AdoPlayerFactory;
import com.yunos.adoplayer.aidl.InfoExtend;
import com.yunos.adoplayer.aidl.InputParameterParcel;
import com.yunos.adoplayer.aidl.MediaTrackInfo;
import com.yunos.adoplayer.aidl.OutputParameterParcel;
import com.yunos.adoplayer.aidl.RemoteAdoPlayer;
import com.yunos.adoplayer.aidl.SubtitleData;
import com.yunos.adoplayer.aidl.TimedText;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Acting as the death recipient lets the service binder report its death through binderDied. The
 * link is made in onServiceConnected and removed in unbindAdoPlayerService.
 */
public class AdoPlayer implements DeathRecipient {

    /**
     * Each listener setter called before the remote player exists queues one of these. startToPlay
     * runs every queued entry once the service is connected and the remote player has been
     * created.
     */
    public static interface BindServiceCompletedCallback {
        public void callBack();
    }

    /**
     * The action, bundle key and two entry keys below build the intent that EventHandler sends
     * with startService for timeout, source and server-died errors.
     */
    private static final String ACTION_UPLOAD_ERROR_LOG = "com.yunos.adoplayer.upload.action";

    private static final String KEY_TO_UPLOADSERVICE_BUNDLE = "to_upload_service";

    private static final String KEY_TO_UPLOADSERVICE_APPNAME = "appName";

    private static final String KEY_TO_UPLOADSERVICE_ERRORCODE = "errorCode";

    /**
     * Public error and info codes arrive as arg1 of a MEDIA_ERROR or MEDIA_INFO message and are
     * handed to the listeners unchanged.
     */
    public final static int MEDIA_ERROR_UNKNOWN = 1;

    public final static int MEDIA_ERROR_SERVER_DIED = 100;

    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    public static final int MEDIA_ERROR_SOURCE = 300;

    public final static int MEDIA_ERROR_TIMED_OUT = -110;

    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    public final static int MEDIA_ERROR_IO = -1004;

    public final static int MEDIA_ERROR_MALFORMED = -1007;

    public final static int MEDIA_ERROR_UNSUPPORTED = -1010;

    public final static int MEDIA_INFO_UNKNOWN = 1;

    public final static int MEDIA_INFO_STARTED_AS_NEXT = 2;

    /**
     * These keys are accepted by getParcelParameter and setParameter(int, Parcel); each key
     * decides how many values are written to or read from the parcel.
     */
    public final static int KEY_PARAMETER_DISPLAY_ASPECT_RATIO = 1506;

    public final static int KEY_PARAMETER_NETSOURCE_URL = 1501;

    public final static int KEY_PARAMETER_NETWORK_TIMEOUT = 1505;

    public final static int KEY_PARAMETER_NETSOURCE_URL_RESPHEADER = 1507;

    public final static int KEY_PARAMETER_SOURCE_BITRATE = 1500;

    public final static int KEY_BUNDLE_PARAMETER_DRM_TOKEN = 2001;

    /**
     * The private codes from here on are Message.what values for EventHandler. They form a
     * separate number space from the public codes carried in arg1, so MEDIA_ERROR sharing the
     * value 100 with MEDIA_ERROR_SERVER_DIED does not clash.
     */
    private final static int MEDIA_NOP = 0;

    private final static int MEDIA_PREPARED = 1;

    private final static int MEDIA_PLAYBACK_COMPLETE = 2;

    private final static int MEDIA_BUFFERING_UPDATE = 3;

    private final static int MEDIA_SEEK_COMPLETE = 4;

    private final static int MEDIA_SET_VIDEO_SIZE = 5;

    public final static int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    public static final int MEDIA_INFO_BUFFERING_START = 701;

    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;

    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    /**
     * ParseDTSConfigFile sends this as an info code, with the parsed stream type as extra, or -1
     * when the DTS file could not be parsed.
     */
    public static final int MEDIA_INFO_DTS_HD_STREAM_TYPE = 2000;

    private static final int MEDIA_ERROR = 100;

    private static final int MEDIA_INFO = 200;

    private static final int MEDIA_INFO_EXTEND = 300;

    private static final int MEDIA_SUBTITLE_DATA = 201;

    private static final int MEDIA_TIMED_TEXT = 99;

    private static final int MEDIA_ADO_BUNDLE_INFO = 400;

    /**
     * A local-only message that drives the repeating DTS parse. The service never posts it, and
     * releaseEventHandler's removeCallbacksAndMessages clears it.
     */
    private static final int MEDIA_PARSE_DTS_FILE = 404;

    /**
     * _setDataSource looks up these header keys. Their values are remembered and copied into the
     * error upload bundle under the same names.
     */
    private static final String KEY_VIDEO_ID = "video-id";

    private static final String KEY_VIDEO_NAME = "video-name";

    /**
     * Runs on the AdoUtils thread pool, not on the looper, so its results come back through
     * postEventFromService like service events. The bundle is posted with 302 and 413 as its
     * arguments, the same pair that EventHandler checks on MEDIA_INFO_EXTEND.
     */
    private class ParseDTSConfigFile implements Runnable {

        private AdoPlayer adoPlayer = null;

        public ParseDTSConfigFile(AdoPlayer adoPlayer) {
            this.adoPlayer = adoPlayer;
        }

        @Override
        public void run() {
            // A null result from parseDTSInfo leaves streamType at -1.
            DTSInformation dtsInfo = AdoUtils.parseDTSInfo(DTS_INFO_FILE_PATH);
            int streamType = -1;
            if (dtsInfo != null) {
                streamType = dtsInfo.getStreamType();
            }

            // Without information only the stream type below is reported.
            if (dtsInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("audio_stream_type", dtsInfo.getStreamType());
                bundle.putInt("total_presention_count", dtsInfo.getTotalApre());
                bundle.putInt("HPS_hint", dtsInfo.getHPS_hint());

                // The count is cached so getBundleParameter can answer EVENT_GET_DTS_PRESENTION
                // without a remote call. It keeps the last parsed count, or 0 before any parse.
                mSavePresentionCount = dtsInfo.getTotalApre();

                postEventFromService(adoPlayer, MEDIA_ADO_BUNDLE_INFO, 302, 413, bundle);
            }
            // The stream type is posted even when parsing failed, as -1, so a listener learns on
            // each round whether the file gave an answer.
            postEventFromService(adoPlayer, MEDIA_INFO, MEDIA_INFO_DTS_HD_STREAM_TYPE, streamType,
                    null);

        }
    }

    private Context mContext = null;

    /**
     * prepare sets this to false and prepareAsync sets it to true. startToPlay uses it to choose
     * between prepareAsync and prepare plus start, and start only forwards when it is true.
     */
    private boolean mIsAsyncPrepare;

    /**
     * A descriptor source sets this to true and a path source sets it to false. The last setter
     * wins and picks which remote setDataSource call startToPlay makes.
     */
    private boolean mLocalFile;

    private String mVideoPath;

    /**
     * _setNextDataSource stores the next source here. It is forwarded right away only when the
     * remote player already exists.
     */
    private String mNextVideoPath;

    private String[] mNextPathHeader;

    private String[] mNextPathKey;

    private String[] mPathHeader;

    private String[] mPathKey;

    /**
     * Both remote references stay null until onServiceConnected. Binder death, the low-memory
     * broadcast or release clears them again. Every forwarding method checks mRemoteAdoPlayer
     * first and does nothing while it is null.
     */
    private AdoPlayerFactory mAdoPlayerFactory = null;

    private RemoteAdoPlayer mRemoteAdoPlayer = null;

    /**
     * bindAdoPlayerService binds with this connection, and unbindAdoPlayerService sets it to null;
     * after that this instance cannot bind again.
     */
    private ServiceConnection conn = null;

    /**
     * The surface is only sent at startToPlay, which refuses to prepare unless it is non-null and
     * valid.
     */
    private Surface mSurface = null;

    /**
     * setParameter(int, Parcel) builds this parcel, and startToPlay sends it once through
     * setRemoteParameter.
     */
    private InputParameterParcel mInputParcel = null;

    /**
     * A duplicate descriptor owned by this object, closed when it is replaced and in release. The
     * offset and length fields below hold the byte range sent with it to setDataSource2.
     */
    private ParcelFileDescriptor mParcelFd;

    private long offset;

    private long length;

    private int mParameterKey;

    /**
     * The handler is null when no looper was found or after releaseEventHandler, and
     * postEventFromService then drops events. Nothing here creates a new handler later, so a
     * stopped or reset instance delivers no more callbacks.
     */
    private EventHandler mEventHandler;

    private OnPreparedListener mOnPreparedListener = null;

    private OnBufferingUpdateListener mOnBufferingUpdateListener = null;

    private OnCompletionListener mOnCompletionListener = null;

    private OnSeekCompleteListener mOnSeekCompleteListener = null;

    private OnErrorListener mOnErrorListener = null;

    private OnInfoListener mOnInfoListener = null;

    private OnInfoExtendListener mOnInfoExtendListener = null;

    private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;

    private OnSubtitleDataListener mOnSubtitleDataListener = null;

    private OnAdoBundleInfoListener mOnAdoBundleInfoListener = null;

    private OnTimedTextListener mOnTimedTextListener = null;

    /**
     * Holds the last seekTo position, 0 by default. The synchronous prepare path in startToPlay
     * seeks there right after start.
     */
    private int mFirstSeekTime;

    /**
     * This flag makes releaseEventHandler clear the listener fields only on its first run.
     * Listeners set after that stay in place through later stop, reset or release calls.
     */
    private boolean mSetListenerNull = false;

    /**
     * Whichever death path runs first sets its flag, and the other path then skips its error
     * report, so the app sees one MEDIA_ERROR_SERVER_DIED per death. Either flag also makes
     * EventHandler release itself after delivering that error.
     */
    private boolean mIsLowMemoryReceiver = false;

    private boolean mBinderDied = false;

    /**
     * startToPlay fills in the package name, and it goes into the error upload bundle. It is
     * therefore null for errors reported before the service connected. videoId and videoName are
     * only overwritten when a later source carries those header keys.
     */
    private String appPackageName;

    private String videoId;

    private String videoName;

    private SurfaceHolder mSurfaceHolder;

    /**
     * Keep-screen-on is applied only through a SurfaceHolder, and only while both this flag and
     * mStayAwake are true.
     */
    private boolean mScreenOnWhilePlaying;

    private WakeLock mWakeLock = null;

    /**
     * Holds bundles given to setBundleParameter before binding, keyed by event, so a later bundle
     * for the same event replaces the earlier one. handleBundleParameter replays them, and nothing
     * removes entries.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Bundle> mSaveBundleMap = new HashMap<Integer, Bundle>();

    /**
     * Each listener setter called before binding adds an entry, and entries are not removed. Each
     * entry runs the matching handle method, which reads the listener field when it runs. What
     * gets registered is therefore the listener current at connect time.
     */
    private List<BindServiceCompletedCallback> mBindServiceCallbackList = new ArrayList<AdoPlayer.BindServiceCompletedCallback>();

    private int mSavePresentionCount;

    /**
     * Sent to the service in startToPlay only; it stays 0 when setAudioStreamType was never
     * called.
     */
    private int mAudioStreamType;

    /**
     * The constructor sets this to true, and this class does not change it afterwards.
     */
    private boolean mStayAwake;

    /**
     * Event ids for the bundle parameter calls. getBundleParameter answers the first one locally,
     * and startToPlay uses the second to carry the app package name.
     */
    private static final int EVENT_GET_DTS_PRESENTION = 65544;

    private static final int EVENT_SET_APP_PACKAGE_NAME = 65545;

    private static final String BUNDLE_KEY_GET_DTS_PRESENTION = "get_dts_presention";

    private static final String TAG = "AdoPlayer-API";

    /**
     * ParseDTSConfigFile reads this file, and EventHandler only schedules parsing while the file
     * exists.
     */
    private static final String DTS_INFO_FILE_PATH = "/sys/class/amaudio/debug";

    private static final String BIND_ADO_SERVICE_FAIL_TIP = "Bind adoPlayer service fail.Please check that whether or not installed AdoPlayerService.apk";

    private static final String ADO_SERVICE_DIED_TIP = "Notify error code to application,adoPlayer service died!";

    public interface OnPreparedListener {

        void onPrepared(AdoPlayer adoplayer);

    }

    public interface OnBufferingUpdateListener {

        void onBufferingUpdate(AdoPlayer adoplayer, int percent);

    }

    public interface OnCompletionListener {

        void onCompletion(AdoPlayer adoplayer);

    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(AdoPlayer adoplayer);
    }

    /**
     * Returning true marks the error as handled. Returning false, or having no error listener at
     * all, makes EventHandler call onCompletion next.
     */
    public interface OnErrorListener {

        boolean onError(AdoPlayer adoplayer, int what, int extra);

    }

    /**
     * EventHandler ignores the boolean result.
     */
    public interface OnInfoListener {

        boolean onInfo(AdoPlayer adoplayer, int what, int extra);

    }

    /**
     * Receives the raw object of a MEDIA_INFO_EXTEND message, which is an InfoExtend when the
     * service sent one. An event with what 302, extra 413 and a DTS flag also starts the DTS parse
     * loop.
     */
    public interface OnInfoExtendListener {

        boolean onInfoExtend(AdoPlayer adoplayer, int what, int extra, Object obj);

    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AdoPlayer adoplayer, int width, int height);

    }

    public interface OnSubtitleDataListener {
        void onSubtitleData(AdoPlayer adoplayer, SubtitleData subtitleData);

    }

    /**
     * A plain copy of a remote MediaTrackInfo, built by getTrackInfo from the track's type and
     * language.
     */
    public static class TrackInfo implements Parcelable {
        public TrackInfo() {
        }

        public static final int MEDIA_TRACK_TYPE_UNKNOWN = 0;

        public static final int MEDIA_TRACK_TYPE_VIDEO = 1;

        public static final int MEDIA_TRACK_TYPE_AUDIO = 2;

        public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

        public static final int MEDIA_TRACK_TYPE_SUBTITLE = 4;

        /**
         * The track type stays unknown until setTrackType is called.
         */
        int mTrackType = MEDIA_TRACK_TYPE_UNKNOWN;

        String mLanguage;

        @Override
        public int describeContents() {
            return 0;
        }

        public int getTrackType() {
            return mTrackType;
        }

        public void setTrackType(int trackType) {
            mTrackType = trackType;
        }

        public String getLanguage() {
            return mLanguage;
        }

        public void setLanguage(String lang) {
            mLanguage = lang;
        }

        /**
         * The write order, type then language, must match the Parcel constructor below, or the two
         * fields are read into each other.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mTrackType);
            dest.writeString(this.mLanguage);
        }

        TrackInfo(Parcel in) {
            this.mTrackType = in.readInt();
            this.mLanguage = in.readString();
        }

        static final Creator<TrackInfo> CREATOR = new Creator<TrackInfo>() {
            public TrackInfo createFromParcel(Parcel source) {
                return new TrackInfo(source);
            }

            public TrackInfo[] newArray(int size) {
                return new TrackInfo[size];
            }
        };
    }

    public interface OnAdoBundleInfoListener {
        public void onAdoBundleInfo(AdoPlayer player, int arg1, int arg2, Bundle bundle);
    }

    public interface OnTimedTextListener {
        public void onTimedText(AdoPlayer player, TimedText timedText);
    }

    /**
     * Handles the low-memory and crash broadcasts registered in bindAdoPlayerService. It reports
     * MEDIA_ERROR_SERVER_DIED unless binderDied already did, then clears both remote references so
     * later calls become no-ops; the service is not unbound here.
     */
    class LowMemoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AdoLog.d(TAG, "LowMemoryReceiver & AdoService crash onReceive()");
            if (!mBinderDied) {
                mIsLowMemoryReceiver = true;
                notifyErrorToAPP(MEDIA_ERROR_SERVER_DIED, ADO_SERVICE_DIED_TIP);
            } else {
                AdoLog.d(TAG, "Already callback binder died method,no need again nofify!");
            }
            mAdoPlayerFactory = null;
            mRemoteAdoPlayer = null;
        }

    }

    private LowMemoryReceiver mLowMemoryReceiver;

    private static final String ACTION_LOW_MEMORY_STATE = "com.yunos.adoplayer.lowmemory";

    private static final String ACTION_ADO_SERVICE_JAVA_CRASH = "com.yunos.adoplayer.adocrash";

    /**
     * The constructor only builds the connection callback and the event handler; nothing is bound
     * until prepare or prepareAsync. The handler's looper comes from the calling thread, so the
     * thread that constructs the player is the one that receives listener calls, when it has a
     * looper.
     */
    public AdoPlayer(Context context) {
        mStayAwake = true;
        conn = new ServiceConnection() {
            // Android delivers this on the main thread. Any failure while creating the remote
            // player reports MEDIA_ERROR_SERVER_DIED and returns before startToPlay, so nothing is
            // prepared.
            public void onServiceConnected(ComponentName className, IBinder service) {
                AdoLog.d(TAG, "onServiceConnected");
                try {
                    mAdoPlayerFactory = AdoPlayerFactory.Stub.asInterface(service);
                    if (mAdoPlayerFactory == null) {
                        AdoLog.e(TAG, "Remoter AdoPlayerFactory  == null");
                        notifyErrorToAPP(MEDIA_ERROR_SERVER_DIED, ADO_SERVICE_DIED_TIP);
                        return;
                    }
                    mRemoteAdoPlayer = mAdoPlayerFactory.crateAdoPlayer();
                    if (mRemoteAdoPlayer == null) {
                        AdoLog.e(TAG, "Remoter AdoPlayer == null");
                        notifyErrorToAPP(MEDIA_ERROR_SERVER_DIED, ADO_SERVICE_DIED_TIP);
                        return;
                    }
                    // The link to the service binder is made only after both remote objects exist,
                    // and it lets binderDied report a later crash.
                    service.linkToDeath(AdoPlayer.this, 0);
                } catch (RemoteException e) {
                    AdoLog.e(TAG, "onServiceConnected , exception 1:" + e.getMessage());
                    notifyErrorToAPP(MEDIA_ERROR_SERVER_DIED, ADO_SERVICE_DIED_TIP);
                    return;
                } catch (IllegalStateException e) {
                    AdoLog.e(TAG, "onServiceConnected , exception 2:" + e.getMessage());
                    notifyErrorToAPP(MEDIA_ERROR_SERVER_DIED, ADO_SERVICE_DIED_TIP);
                    return;
                } catch (Exception e) {
                    AdoLog.e(TAG, "onServiceConnected , exception 3:" + e.getMessage());
                    notifyErrorToAPP(MEDIA_ERROR_SERVER_DIED, ADO_SERVICE_DIED_TIP);
                    return;
                }
                startToPlay();
            }

            // Clears only the factory and leaves mRemoteAdoPlayer as it is. An error is reported
            // only when neither binderDied nor the broadcast receiver has already done so.
            public void onServiceDisconnected(ComponentName className) {
                mAdoPlayerFactory = null;
                AdoLog.d(TAG, "onServiceDisconnected");
                if (!mBinderDied && !mIsLowMemoryReceiver) {
                    notifyErrorToAPP(MEDIA_ERROR_SERVER_DIED, ADO_SERVICE_DIED_TIP);
                }
            }
        };
        // The log level comes from a system property that is read once per instance.
        String logLevel = AdoUtils.getStringSystemProperties("debug.adoplayer.log.level");
        AdoUtils.setLogcatLevel(logLevel);
        mContext = context;
        initEventHandler();
        AdoUtils.printSDKBulidTime("2015-6-9(Modify the method of unbindservice for setting context = null)-v2.3.5");
    }

    /**
     * Prefers the calling thread's looper and falls back to the main looper. With neither, the
     * handler stays null and every event is dropped.
     */
    private void initEventHandler() {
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
     * Turns message codes into listener calls on the looper thread. Each case reads the listener
     * field at delivery time, so a listener set to null after the event was posted is simply not
     * called.
     */
    private class EventHandler extends Handler {

        private AdoPlayer mAdoPlayer;

        public EventHandler(AdoPlayer ap, Looper looper) {
            super(looper);
            mAdoPlayer = ap;
        }

        public void handleMessage(Message msgObj) {
            switch (msgObj.what) {
                case MEDIA_PREPARED:
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mAdoPlayer);
                    }
                    break;

                case MEDIA_PLAYBACK_COMPLETE:
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mAdoPlayer);
                    }
                    break;

                case MEDIA_BUFFERING_UPDATE:
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(mAdoPlayer, msgObj.arg1);
                    }
                    break;

                case MEDIA_TIMED_TEXT:
                    if (mOnTimedTextListener != null) {
                        if (msgObj.obj != null && msgObj.obj instanceof TimedText) {
                            mOnTimedTextListener.onTimedText(AdoPlayer.this, (TimedText) msgObj.obj);
                        } else {
                            mOnTimedTextListener.onTimedText(AdoPlayer.this, null);
                        }
                    }
                    return;

                case MEDIA_SEEK_COMPLETE:
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(mAdoPlayer);
                    }
                    break;

                case MEDIA_SET_VIDEO_SIZE:
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(mAdoPlayer, msgObj.arg1,
                                msgObj.arg2);
                    }
                    break;

                case MEDIA_ERROR:
                    AdoLog.e(TAG, "Error (" + msgObj.arg1 + "," + msgObj.arg2 + ")");
                    // Only timeouts, source errors and server death are reported to the upload
                    // service, with the error code, the app package name and, when known, the
                    // video id and name. A failing startService is caught, so the listener path
                    // below still runs.
                    if (msgObj.arg1 == MEDIA_ERROR_TIMED_OUT
                            || msgObj.arg1 == MEDIA_ERROR_SOURCE
                            || msgObj.arg1 == MEDIA_ERROR_SERVER_DIED) {
                        Intent uploadIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt(KEY_TO_UPLOADSERVICE_ERRORCODE, msgObj.arg1);
                        bundle.putString(KEY_TO_UPLOADSERVICE_APPNAME, appPackageName);
                        if (videoId != null) {
                            bundle.putString(KEY_VIDEO_ID, videoId);
                        }
                        if (videoName != null) {
                            bundle.putString(KEY_VIDEO_NAME, videoName);
                        }
                        uploadIntent.putExtra(KEY_TO_UPLOADSERVICE_BUNDLE, bundle);
                        uploadIntent.setAction(ACTION_UPLOAD_ERROR_LOG);
                        if (mContext != null) {
                            try {
                                mContext.startService(uploadIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // If onError returns false, or there is no error listener, onCompletion
                    // follows; if it returns true, onCompletion is not called.
                    boolean error_was_handled = false;
                    if (mOnErrorListener != null) {
                        error_was_handled = mOnErrorListener.onError(mAdoPlayer, msgObj.arg1,
                                msgObj.arg2);
                    }
                    if (mOnCompletionListener != null && !error_was_handled) {
                        mOnCompletionListener.onCompletion(mAdoPlayer);
                    }
                    // After a service death no further events can arrive, so the handler and all
                    // listeners are released once the app has seen the error.
                    if (mBinderDied || mIsLowMemoryReceiver) {
                        AdoLog.e(TAG, "Binder died ,release all event hander");
                        releaseEventHandler();
                    }
                    return;

                case MEDIA_INFO:
                    // Video track lagging info still reaches the listener but is left out of the
                    // log.
                    if (msgObj.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING) {
                        AdoLog.i(TAG, "Info (" + msgObj.arg1 + "," + msgObj.arg2 + ")");
                    }
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mAdoPlayer, msgObj.arg1, msgObj.arg2);
                    }
                    break;

                case MEDIA_INFO_EXTEND:
                    if (mOnInfoExtendListener != null) {
                        // A DTS flag on the 302/413 extend event starts the DTS parse loop, and
                        // the listener still receives the same event afterwards.
                        if (msgObj.arg1 == 302 && msgObj.arg2 == 413
                                && msgObj.obj != null && msgObj.obj instanceof InfoExtend) {
                            InfoExtend ie = (InfoExtend) msgObj.obj;
                            if (ie.isDtsAudio()) {
                                AdoLog.i(TAG, "Is dts media file ,must parse dts config file.");
                                if (mEventHandler != null) {
                                    mEventHandler.sendEmptyMessage(MEDIA_PARSE_DTS_FILE);
                                }
                            }
                        }
                        mOnInfoExtendListener.onInfoExtend(mAdoPlayer, msgObj.arg1, msgObj.arg2,
                                msgObj.obj);
                    }
                    break;

                case MEDIA_SUBTITLE_DATA:
                    if (mOnSubtitleDataListener != null) {
                        if (msgObj.obj != null && msgObj.obj instanceof SubtitleData) {
                            SubtitleData subData = (SubtitleData) msgObj.obj;
                            // Before the listener sees the subtitle, its text is also offered as
                            // bytes through setData, encoded with the platform default charset.
                            if (subData.getSubtitleText() != null) {
                                subData.setData(subData.getSubtitleText().getBytes());
                            }
                            mOnSubtitleDataListener.onSubtitleData(AdoPlayer.this, subData);
                        } else {
                            mOnSubtitleDataListener.onSubtitleData(AdoPlayer.this, null);
                        }
                    }
                    return;

                case MEDIA_ADO_BUNDLE_INFO:
                    // Bundle info that arrives without a Bundle object is dropped.
                    if (mOnAdoBundleInfoListener != null && msgObj.obj != null
                            && msgObj.obj instanceof Bundle) {
                        mOnAdoBundleInfoListener.onAdoBundleInfo(AdoPlayer.this, msgObj.arg1,
                                msgObj.arg2, (Bundle) msgObj.obj);
                    }
                    break;

                case MEDIA_PARSE_DTS_FILE:
                    // The loop only runs while the file exists and the handler is alive.
                    // releaseEventHandler removes the pending message and nulls the handler, which
                    // ends it. The parse itself runs on the AdoUtils thread pool, not on this
                    // looper.
                    if (DTS_INFO_FILE_PATH != null && DTS_INFO_FILE_PATH.length() > 0
                            && (new File(DTS_INFO_FILE_PATH)).exists()) {
                        try {
                            AdoUtils.createThreadPoolObject().execute(
                                    new ParseDTSConfigFile(mAdoPlayer));
                            // Re-parse the DTS config file every 2 seconds
                            if (mEventHandler != null) {
                                Message message = mEventHandler.obtainMessage();
                                message.what = MEDIA_PARSE_DTS_FILE;
                                mEventHandler.sendMessageDelayed(message, 2000);
                            }
                        } catch (Exception e) {
                            AdoLog.e(TAG, "The thread pool execute exception");
                        }
                    }
                    break;

                case MEDIA_NOP:
                    break;

                default:
                    Log.e(TAG, "Unknown message type " + msgObj.what);
            }
        }
    }

    /**
     * Acts only when the value changes. With a plain Surface instead of a holder, the flag is
     * stored but has no effect.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }

    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    public void setDataSource(Context context, Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        setDataSource(context, uri, null);
    }

    /**
     * The scheme decides the route. A null or "file" scheme uses the path directly, and any other
     * scheme is opened through the ContentResolver. If that open throws a security or IO error,
     * the URI string is sent to the service as a network path with the headers.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        AdoLog.i(TAG, "setDataSource(Context context, Uri uri, Map<String, String> headers)");
        if (uri != null && uri.getPath() != null) {
            String scheme = uri.getScheme();
            if (scheme != null && scheme.endsWith(".m3u8")) {
                AdoLog.i(TAG, "Video path endsWith .m3u8");
            }
            if (scheme == null || scheme.equals("file")) {
                AdoLog.i(TAG, "Pass through here!");
                // Local .m3u8 playlists keep the full URI and the headers, while other local files
                // go by bare path without the headers.
                if (uri.getPath().endsWith(".m3u8")) {
                    setDataSource(uri.toString(), headers);
                } else {
                    setDataSource(uri.getPath());
                }
                return;
            }

            AssetFileDescriptor fd = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                fd = resolver.openAssetFileDescriptor(uri, "r");
                // A null descriptor returns with no source set and no error reported.
                if (fd == null) {
                    return;
                }
                // A negative declared length means the whole file, so the descriptor is used from
                // offset 0; otherwise only the declared range is used. Example: a start offset of
                // 4096 with length 1000 sends bytes 4096 through 5095.
                if (fd.getDeclaredLength() < 0) {
                    setDataSource(fd.getFileDescriptor());
                } else {
                    setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                            fd.getDeclaredLength());
                }
                return;
            } catch (SecurityException ignored) {
            } catch (IOException ignored) {
            } finally {
                // Closing here does not affect playback because _setDataSource keeps its own
                // duplicate; a failure to close propagates as an IOException.
                if (fd != null) {
                    fd.close();
                }
            }

            AdoLog.i(TAG, "Couldn't open file on client side, trying server side");
            setDataSource(uri.toString(), headers);
        } else {
            AdoLog.e(TAG, "Path is null,please input right video path!");
        }
    }

    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException,
            IllegalStateException {
        // The whole-file form sends offset 0 together with a fixed length.
        setDataSource(fd, 0, 0x7ffffffffffffffL);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException,
            IllegalArgumentException, IllegalStateException {
        _setDataSource(fd, offset, length);
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        setDataSource(path, null, null);
    }

    /**
     * Flattens the headers into parallel key and value arrays in the map's iteration order. An
     * empty map gives zero-length arrays, which _setDataSource skips for the id and name lookup,
     * and a null map gives null arrays.
     */
    public void setDataSource(String path, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        String[] keys = null;
        String[] values = null;
        if (headers != null) {
            keys = new String[headers.size()];
            values = new String[headers.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                ++i;
            }
        }
        setDataSource(path, keys, values);
    }

    private void setDataSource(String path, String[] keys, String[] values) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        // A file: URI is reduced to its path, while other schemes and plain paths go on unchanged.
        if (path != null) {
            Uri uri = Uri.parse(path);
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                path = uri.getPath();
            }
        } else {
            AdoLog.e(TAG, "Path is null,please input right video path!");
            return;
        }
        File file = new File(path);
        if (path != null && path.endsWith(".m3u8")) {
            AdoLog.i(TAG, "path ends with .m3u8");
        }
        // Local files are not turned into descriptors here: existing and non-existing paths alike
        // go to _setDataSource as strings.
        if (file.exists() && !path.endsWith(".m3u8")) {
            _setDataSource(path, keys, values);
            AdoLog.d(TAG, "Local file do'nt change to Fd ,pass to Service!");
        } else {
            _setDataSource(path, keys, values);
        }
    }

    /**
     * The descriptor is duplicated so the caller may close its own. The duplicate is what
     * startToPlay sends; the one it replaces is closed, and release closes the last.
     */
    private void _setDataSource(FileDescriptor fd, long offset, long length) throws IOException,
            IllegalArgumentException, IllegalStateException {
        // The descriptor is duplicated before the old one is closed, so the previous source stays
        // in place if dup throws.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fd);
        AdoLog.d(TAG, "Fd to parcelFileDescriptor");
        if (mParcelFd != null) {
            mParcelFd.close();
        }

        mLocalFile = true;
        mParcelFd = pfd;
        this.offset = offset;
        this.length = length;
    }

    private void _setDataSource(String path, String[] keys, String[] values) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        // Only stores the source; nothing reaches the service until startToPlay. The id and name
        // lookup runs only when the key and value arrays are non-empty and of equal length.
        mLocalFile = false;
        mVideoPath = path;
        mPathHeader = values;
        mPathKey = keys;
        if (mPathKey != null && mPathHeader != null && mPathKey.length != 0
                && mPathHeader.length == mPathKey.length) {
            for (int i = 0; i < mPathKey.length; i++) {
                if (mPathKey[i] != null && mPathKey[i].equals(KEY_VIDEO_ID)) {
                    videoId = mPathHeader[i];
                } else if (mPathKey[i] != null && mPathKey[i].equals(KEY_VIDEO_NAME)) {
                    videoName = mPathHeader[i];
                }
            }
        }
    }

    public void setNextDataSource(String path, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        String[] keys = null;
        String[] values = null;

        if (headers != null) {
            keys = new String[headers.size()];
            values = new String[headers.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                ++i;
            }
        }
        setNextDataSource(path, keys, values);
    }

    /**
     * An existing file is opened, so an unreadable one throws, and its path goes to
     * _setNextDataSource like any other path, with its headers.
     */
    private void setNextDataSource(String path, String[] keys, String[] values)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // A file: URI is reduced to a path, as in setDataSource.
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            path = uri.getPath();
        }
        File file = new File(path);
        if (file.exists()) {
            FileInputStream is = new FileInputStream(file);
            _setNextDataSource(path, keys, values);
            is.close();
        } else {
            _setNextDataSource(path, keys, values);
        }
    }

    private void _setNextDataSource(String path, String[] keys, String[] values) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        // The next source is recorded even when there is no remote player to forward it to.
        // RemoteException and IllegalStateException are logged, not thrown.
        mNextVideoPath = path;
        mNextPathHeader = values;
        mNextPathKey = keys;

        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.setNextDataSource(path, keys, values);
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }
    }

    /**
     * Only stored; the value reaches the service in startToPlay.
     */
    public void setAudioStreamType(int streamtype) {
        mAudioStreamType = streamtype;
    }

    /**
     * setSurface clears mSurfaceHolder, so the holder has to be assigned after that call or it
     * would be lost.
     */
    public void setDisplay(SurfaceHolder sh) {
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        setSurface(surface);
        mSurfaceHolder = sh;
        updateSurfaceScreenOn();
    }

    /**
     * Only records the surface; once startToPlay has run, a new surface is not sent to the
     * service.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mScreenOnWhilePlaying && surface != null) {
            Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }
        mSurfaceHolder = null;
        updateSurfaceScreenOn();
    }

    /**
     * Like every listener setter, this registers a service stub at once when the remote player
     * exists and otherwise queues a callback that startToPlay runs after connecting.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnPreparedListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnPreparedListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    /**
     * Registers a stub whose onPrepared runs on a binder thread and posts MEDIA_PREPARED to the
     * looper. It returns true on success, while remote failures are logged and give false. Setting
     * the listener to null later does not unregister the stub; EventHandler just finds no
     * listener.
     */
    private boolean handleOnPreparedListener() {
        if (mOnPreparedListener != null) {
            try {
                mRemoteAdoPlayer
                        .setOnPreparedListener(new com.yunos.adoplayer.aidl.OnPreparedListener.Stub() {
                            @Override
                            public void onPrepared(RemoteAdoPlayer ap) throws RemoteException {
                                postEventFromService(AdoPlayer.this, MEDIA_PREPARED, 0, 0, null);
                            }
                        });
                return true;
            } catch (RemoteException e) {
                printErrorLog(e);
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnCompletionListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnCompletionListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    private boolean handleOnCompletionListener() {
        if (mOnCompletionListener != null) {
            try {
                mRemoteAdoPlayer
                        .setOnCompletionListener(new com.yunos.adoplayer.aidl.OnCompletionListener.Stub() {
                            @Override
                            public void onCompletion(RemoteAdoPlayer ap) throws RemoteException {
                                postEventFromService(AdoPlayer.this, MEDIA_PLAYBACK_COMPLETE, 0, 0,
                                        null);
                            }
                        });
                return true;
            } catch (RemoteException e) {
                printErrorLog(e);
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnBufferingUpdateListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnBufferingUpdateListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    private boolean handleOnBufferingUpdateListener() {
        if (mOnBufferingUpdateListener != null) {
            try {
                mRemoteAdoPlayer
                        .setOnBufferingUpdateListener(new com.yunos.adoplayer.aidl.OnBufferingUpdateListener.Stub() {
                            @Override
                            public void onBufferingUpdate(RemoteAdoPlayer ap, int percent)
                                    throws RemoteException {
                                postEventFromService(AdoPlayer.this, MEDIA_BUFFERING_UPDATE,
                                        percent, 0, null);
                            }
                        });
            } catch (RemoteException e) {
                printErrorLog(e);
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnSeekCompleteListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnSeekCompleteListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    private boolean handleOnSeekCompleteListener() {
        if (mOnSeekCompleteListener != null) {
            try {
                mRemoteAdoPlayer
                        .setOnSeekCompleteListener(new com.yunos.adoplayer.aidl.OnSeekCompleteListener.Stub() {
                            @Override
                            public void onSeekComplete(RemoteAdoPlayer ap) throws RemoteException {
                                postEventFromService(AdoPlayer.this, MEDIA_SEEK_COMPLETE, 0, 0,
                                        null);
                            }
                        });
                return true;
            } catch (RemoteException e) {
                printErrorLog(e);
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnErrorListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnErrorListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    /**
     * The stub always returns true to the service after posting MEDIA_ERROR, whatever the app's
     * listener later decides. Unlike the other handlers, an unexpected exception here is reported
     * as MEDIA_ERROR_UNKNOWN. notifyErrorToAPP can post it because mOnErrorListener is non-null at
     * this point.
     */
    private boolean handleOnErrorListener() {
        if (mOnErrorListener != null) {
            try {
                mRemoteAdoPlayer.setOnErrorListener(new com.yunos.adoplayer.aidl.OnErrorListener.Stub() {
                    @Override
                    public boolean onError(RemoteAdoPlayer ap, int what, int extra)
                            throws RemoteException {
                        postEventFromService(AdoPlayer.this, MEDIA_ERROR, what, extra, null);
                        return true;
                    }
                });
                return true;
            } catch (RemoteException e) {
                printErrorLog(e);
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
                AdoLog.e(TAG, "Set onErrorListener fail...");
                notifyErrorToAPP(MEDIA_ERROR_UNKNOWN, null);
            }
        }
        return false;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnInfoListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnInfoListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    /**
     * The stub answers true to the service on every info event; the app listener's result never
     * reaches it.
     */
    private boolean handleOnInfoListener() {
        if (mOnInfoListener != null) {
            try {
                mRemoteAdoPlayer.setOnInfoListener(new com.yunos.adoplayer.aidl.OnInfoListener.Stub() {
                    @Override
                    public boolean onInfo(RemoteAdoPlayer player, int what, int extra)
                            throws RemoteException {
                        postEventFromService(AdoPlayer.this, MEDIA_INFO, what, extra, null);
                        return true;
                    }
                });
                return true;
            } catch (RemoteException e) {
                printErrorLog(e);
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setOnInfoExtendListener(OnInfoExtendListener listener) {
        mOnInfoExtendListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnInfoExtendListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnInfoExtendListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    /**
     * Passes the InfoExtend object on unchanged as the message object, and EventHandler inspects
     * it for the DTS flag.
     */
    private boolean handleOnInfoExtendListener() {
        if (mOnInfoExtendListener != null) {
            try {
                mRemoteAdoPlayer
                        .setOnInfoExtendListener(new com.yunos.adoplayer.aidl.OnInfoExtendListener.Stub() {
                            @Override
                            public boolean onInfoExtend(RemoteAdoPlayer player, int what, int extra,
                                    InfoExtend obj) throws RemoteException {
                                postEventFromService(AdoPlayer.this, MEDIA_INFO_EXTEND, what, extra,
                                        obj);
                                return true;
                            }
                        });
                return true;
            } catch (RemoteException e) {
                printErrorLog(e);
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnVideoSizeChangedListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnVideoSizeChangedListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    /**
     * Width and height travel as arg1 and arg2 of MEDIA_SET_VIDEO_SIZE.
     */
    private boolean handleOnVideoSizeChangedListener() {
        if (mOnVideoSizeChangedListener != null) {
            try {
                mRemoteAdoPlayer
                        .setOnVideoSizeChangedListener(new com.yunos.adoplayer.aidl.OnVideoSizeChangedListener.Stub() {
                            @Override
                            public void onVideoSizeChanged(RemoteAdoPlayer ap, int width, int height)
                                    throws RemoteException {
                                postEventFromService(AdoPlayer.this, MEDIA_SET_VIDEO_SIZE, width, height,
                                        null);
                            }
                        });
                return true;
            } catch (RemoteException e) {
                printErrorLog(e);
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * The subtitle, bundle info and timed text handlers print a RemoteException's stack trace
     * instead of using printErrorLog; otherwise they follow the same pattern.
     */
    private boolean handleOnSubtitleDataListener() {
        if (mOnSubtitleDataListener != null) {
            AdoLog.i(TAG, "setOnSubtitleDataListener");
            try {
                mRemoteAdoPlayer
                        .setOnSubtitleDataListener(new com.yunos.adoplayer.aidl.OnSubtitleDataListener.Stub() {
                            @Override
                            public void onSubtitleData(RemoteAdoPlayer mp, SubtitleData data)
                                    throws RemoteException {
                                postEventFromService(AdoPlayer.this, MEDIA_SUBTITLE_DATA, 0, 0, data);
                            }
                        });
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setOnSubtitleDataListener(OnSubtitleDataListener listener) throws RemoteException {
        mOnSubtitleDataListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnSubtitleDataListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnSubtitleDataListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    private boolean handleOnAdoBundleInfoListener() {
        if (mOnAdoBundleInfoListener != null) {
            AdoLog.i(TAG, "setOnAdoBundleInfoListener");
            try {
                mRemoteAdoPlayer
                        .setOnAdoBundleInfoListener(new com.yunos.adoplayer.aidl.OnAdoBundleInfoListener.Stub() {
                            @Override
                            public boolean onAdoBundleInfo(RemoteAdoPlayer ap, int what, int extra,
                                    Bundle obj) throws RemoteException {
                                postEventFromService(AdoPlayer.this, MEDIA_ADO_BUNDLE_INFO, what,
                                        extra, obj);
                                return true;
                            }
                        });
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setOnAdoBundleInfoListener(OnAdoBundleInfoListener listener) {
        mOnAdoBundleInfoListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnAdoBundleInfoListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnAdoBundleInfoListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    private boolean handleOnTimedTextListener() {
        if (mOnTimedTextListener != null) {
            AdoLog.i(TAG, "setOnTimedTextListener");
            try {
                mRemoteAdoPlayer
                        .setOnTimedTextListener(new com.yunos.adoplayer.aidl.OnTimedTextListener.Stub() {
                            @Override
                            public void onTimedText(RemoteAdoPlayer ap, TimedText text)
                                    throws RemoteException {
                                postEventFromService(AdoPlayer.this, MEDIA_TIMED_TEXT, 0, 0, text);
                            }
                        });
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                printErrorLog(e);
            } catch (Exception e) {
            }
        }
        return false;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
        if (mRemoteAdoPlayer != null) {
            handleOnTimedTextListener();
        } else {
            BindServiceCompletedCallback bindServiceCompletedCallback = new BindServiceCompletedCallback() {
                @Override
                public void callBack() {
                    AdoPlayer.this.handleOnTimedTextListener();
                }
            };
            mBindServiceCallbackList.add(bindServiceCompletedCallback);
        }
    }

    /**
     * Before binding, the bundle is kept in mSaveBundleMap and true is returned. After binding it
     * goes straight to the service, and a RemoteException gives false.
     */
    public boolean setBundleParameter(int event, Bundle bundle) {
        AdoLog.i(TAG, "setBundleParameter,event:" + event);
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.setBundleParameter(event, bundle);
            } else {
                mSaveBundleMap.put(event, bundle);
            }
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only starts binding and returns. The remote prepare, start and seek happen later in
     * startToPlay on the main thread, and any failure is reported through the error listener, not
     * thrown.
     */
    public void prepare() {
        mIsAsyncPrepare = false;
        try {
            bindAdoPlayerService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The crash and low-memory receiver is registered before binding, so a service crash during
     * the bind is still reported. Each prepare or prepareAsync call comes through here; the
     * receiver is registered once, until unbindAdoPlayerService.
     */
    private void bindAdoPlayerService(Context context) {
        String msg;
        int adoServiceAction;
        boolean bindServiceResult = false;
        msg = "Start :bindAdoPlayerService:" + AdoUtils.getCurrentSystemTime();
        AdoLog.d(TAG, msg);
        if (context != null && mLowMemoryReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            mLowMemoryReceiver = new LowMemoryReceiver();
            intentFilter.addAction(ACTION_LOW_MEMORY_STATE);
            intentFilter.addAction(ACTION_ADO_SERVICE_JAVA_CRASH);
            context.registerReceiver(mLowMemoryReceiver, intentFilter);
        }
        Intent intent = new Intent();
        adoServiceAction = AdoUtils.getIntSystemProperties("debug.adoplayer.debugservice");
        // The system property picks the normal action or the debug action; any other value leaves
        // the intent with just the package.
        if (adoServiceAction == 0) {
            intent.setAction("com.yunos.adoplayer.service.action");
            AdoLog.i(TAG, "Set Action:com.yunos.adoplayer.service.action");
        } else if (adoServiceAction == 1) {
            intent.setAction("com.yunos.adoplayer.service.debug");
            AdoLog.d(TAG, "Set Action:com.yunos.adoplayer.service.debug");
        }
        intent.setPackage("com.yunos.adoplayer.service");

        // A null context throws inside this try, and any exception leaves bindServiceResult false,
        // which reports MEDIA_ERROR_SERVER_DIED. release sets mContext to null, so a prepare after
        // release takes this path.
        try {
            bindServiceResult = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bindServiceResult) {
            msg = "End :bindAdoPlayerService:" + AdoUtils.getCurrentSystemTime();
            AdoLog.d(TAG, msg);
        } else {
            msg = "Bind adoPlayer service fail#############";
            AdoLog.d(TAG, msg);
            notifyErrorToAPP(MEDIA_ERROR_SERVER_DIED, BIND_ADO_SERVICE_FAIL_TIP);
        }
    }

    /**
     * Errors are only posted when an error listener is set, and a non-null message is logged
     * either way. The post goes through the event handler, so the listener runs later on the
     * looper thread, not inside the caller.
     */
    private final void notifyErrorToAPP(int errorCode, String errorMsg) {
        if (errorMsg != null) {
            AdoLog.e(TAG, errorMsg);
        }
        if (mOnErrorListener != null) {
            postEventFromService(this, MEDIA_ERROR, errorCode, 0, null);
        }
    }

    /**
     * Every service callback ends up here, usually on a binder thread. The event is queued on the
     * event handler so listeners run on that handler's looper instead. Once releaseEventHandler has
     * cleared the handler, events are dropped without notice. A null player reference returns at
     * once.
     */
    private static void postEventFromService(AdoPlayer player, int what, int arg1, int arg2,
            Object obj) {
        if (player == null) {
            return;
        }
        // A player started as the next one begins playback at once
        if (what == MEDIA_INFO && arg1 == MEDIA_INFO_STARTED_AS_NEXT) {
            // start only forwards after prepareAsync and with a remote player, so on the
            // synchronous path this call adds nothing.
            player.start();
        }
        if (player.mEventHandler != null) {
            Message message = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            player.mEventHandler.sendMessage(message);
        }
    }

    /**
     * Runs once per connection, from onServiceConnected. Listeners are registered first so no
     * early callback is missed. The data source, package name, saved bundles, surface, parameter
     * parcel and stream type are then sent before prepare. A failure in the listener or
     * data-source step ends the flow without an error callback.
     */
    private void startToPlay() {
        String msg;
        msg = "Start to play flow... " + AdoUtils.getCurrentSystemTime();
        AdoLog.d(TAG, msg);

        try {
            if (mBindServiceCallbackList != null) {
                AdoLog.d(TAG, "Listener size is: " + mBindServiceCallbackList.size());
                // The remote check repeats for each entry, so a remote player cleared by a death
                // notice part way through skips the remaining entries.
                for (BindServiceCompletedCallback bindServiceCompletedCallback : mBindServiceCallbackList) {
                    if (bindServiceCompletedCallback != null && mRemoteAdoPlayer != null) {
                        bindServiceCompletedCallback.callBack();
                    }
                }
            }
        } catch (Exception e) {
            AdoLog.e(TAG, "Set listener fail ...");
            return;
        }

        try {
            // Only the descriptor setter sets mLocalFile, and a path setter clears it. When set,
            // setDataSource2 gets the duplicated descriptor with its offset and length. Otherwise
            // the path and header arrays go through setDataSource1.
            if (mLocalFile) {
                mRemoteAdoPlayer.setDataSource2(mParcelFd, offset, length);
            } else {
                mRemoteAdoPlayer.setDataSource1(mVideoPath, mPathKey, mPathHeader);
            }
        } catch (Exception e) {
            AdoLog.e(TAG, "Set datasource fail ...");
            return;
        }

        Bundle packNameBundle = new Bundle();
        appPackageName = AdoUtils.getAppPackageName(mContext);
        // Without a resolvable package name, the package-name event is not sent.
        if (appPackageName != null) {
            packNameBundle.putString("set_app_packagename", appPackageName);
            try {
                mRemoteAdoPlayer.setBundleParameter(EVENT_SET_APP_PACKAGE_NAME, packNameBundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        handleBundleParameter();

        // Without a valid surface nothing is prepared and MEDIA_ERROR_UNKNOWN is posted, so even
        // audio-only playback needs a valid surface here.
        if (mSurface != null && mSurface.isValid()) {
            try {
                mRemoteAdoPlayer.setSurface(mSurface);
            } catch (Exception e) {
                AdoLog.e(TAG, "Set surface fail ...");
            }
            // This does nothing when setParameter was never called with a parcel.
            setRemoteParameter(mParameterKey, mInputParcel);
            try {
                mRemoteAdoPlayer.setAudioStreamType(mAudioStreamType);
            } catch (Exception e) {
                AdoLog.e(TAG, "Set AudioStreamType fail ...");
            }
            if (mIsAsyncPrepare) {
                try {
                    mRemoteAdoPlayer.prepareAsync();
                } catch (Exception e) {
                    AdoLog.e(TAG, "Set prepareAsync fail...");
                }
            } else {
                // The synchronous path prepares, starts and seeks to the last seekTo position in
                // one go; a failure in prepare skips both start and seek.
                try {
                    mRemoteAdoPlayer.prepare();
                    mRemoteAdoPlayer.start();
                    mRemoteAdoPlayer.seekTo(mFirstSeekTime);
                } catch (Exception e) {
                    AdoLog.e(TAG, "Set prepare fail...");
                }
                AdoLog.d(TAG, "App  invoke prepare method player video! ");
            }
            msg = "End to play flow...  " + AdoUtils.getCurrentSystemTime();
            AdoLog.d(TAG, msg);
        } else {
            msg = "Surface is invaliad,player video fail";
            AdoLog.d(TAG, msg);
            notifyErrorToAPP(MEDIA_ERROR_UNKNOWN, null);
        }
    }

    /**
     * Replays each saved bundle. HashMap gives no defined order, so the bundles reach the service
     * in an unspecified order. The map is not cleared, so a later connection sends them again.
     */
    private void handleBundleParameter() {
        Set<Entry<Integer, Bundle>> bundleSet = mSaveBundleMap.entrySet();
        for (Iterator<Entry<Integer, Bundle>> iterator = bundleSet.iterator(); iterator.hasNext();) {
            Map.Entry<Integer, Bundle> entry = iterator.next();
            int event = entry.getKey();
            Bundle bundle = entry.getValue();
            if (mRemoteAdoPlayer != null) {
                try {
                    mRemoteAdoPlayer.setBundleParameter(event, bundle);
                } catch (RemoteException e) {
                } catch (Exception e) {
                    AdoLog.e(TAG, "Set BundleParameter fail ...");
                }
            }
        }
    }

    public boolean setParameter(int key, int value) {

        return false;
    }

    public boolean setParameter(int key, String value) {

        return false;
    }

    /**
     * Reads from position 0 wherever the caller left the parcel. For KEY_PARAMETER_NETWORK_TIMEOUT
     * two ints are read, retry count then timeout, so a parcel written with 3 and then 10000 gives
     * retry 3 and timeout 10000. Any other key stores an empty InputParameterParcel under that
     * key. The values are only sent in startToPlay.
     */
    public boolean setParameter(int key, Parcel value) {
        if (value == null) {
            AdoLog.e(TAG, "Parameter parcel == null");
            return false;
        }

        mParameterKey = key;
        value.setDataPosition(0);
        mInputParcel = new InputParameterParcel();
        if (mParameterKey == KEY_PARAMETER_NETWORK_TIMEOUT) {
            mInputParcel.setRetryTime(value.readInt());
            mInputParcel.setTimeOutTime(value.readInt());
        }
        return true;
    }

    /**
     * Always returns a fresh Parcel from Parcel.obtain, which stays empty when unbound, on failure
     * or for an unknown key. Values are written and not rewound, so the caller has to call
     * setDataPosition(0) before reading. The aspect ratio case writes the width and then the
     * height.
     */
    public Parcel getParcelParameter(int key) {
        Parcel parcel = Parcel.obtain();

        OutputParameterParcel outParcel = null;
        try {
            if (mRemoteAdoPlayer != null) {
                outParcel = mRemoteAdoPlayer.getParcelParameter(key);
            }
        } catch (Exception e) {
            AdoLog.e(TAG, "Get parcel parameter exception :" + e.getMessage());
        }

        if (outParcel != null) {
            if (key == KEY_PARAMETER_SOURCE_BITRATE) {
                // The bitrate is written as a long, while the URL and the response header are
                // written as strings.
                parcel.writeLong(outParcel.getVideoCurBitrate());
                AdoLog.i(TAG, "video current bitrate" + outParcel.getVideoCurBitrate());
                return parcel;
            } else if (key == KEY_PARAMETER_NETSOURCE_URL) {
                parcel.writeString(outParcel.getVideoUrl());
                AdoLog.i(TAG, "Video url " + outParcel.getVideoUrl());
                return parcel;
            } else if (key == KEY_PARAMETER_DISPLAY_ASPECT_RATIO) {
                parcel.writeInt(outParcel.getDarWidth());

                AdoLog.i(TAG, "Dar width is:" + outParcel.getDarWidth());
                parcel.writeInt(outParcel.getDarHeight());
                AdoLog.i(TAG, "Dar width is:" + outParcel.getDarHeight());
                return parcel;
            } else if (key == KEY_PARAMETER_NETSOURCE_URL_RESPHEADER) {
                AdoLog.i(TAG, "Url response header is:" + outParcel.getUrlResponseHeader());
                parcel.writeString(outParcel.getUrlResponseHeader());
                return parcel;
            }
        }
        return parcel;
    }

    public int getIntParameter(int key) {
        return 0;
    }

    public String getStringParameter(int key) {

        return null;
    }

    public void setNextAdoPlayer(RemoteAdoPlayer nextPlayer) {
    }

    /**
     * Returns 0 when unbound or when the call fails; getVideoHeight behaves the same way.
     */
    public int getVideoWidth() {
        int width = 0;

        try {
            if (mRemoteAdoPlayer != null) {
                width = mRemoteAdoPlayer.getVideoWidth();
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }
        return width;
    }

    public int getVideoHeight() {
        int height = 0;

        try {
            if (mRemoteAdoPlayer != null) {
                height = mRemoteAdoPlayer.getVideoHeight();
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }
        return height;
    }

    /**
     * Binds the same way as prepare but marks the async path, so startToPlay calls the remote
     * prepareAsync and playback waits for a later start.
     */
    public void prepareAsync() {
        AdoLog.d(TAG, "Start prepareAsync() invoke:" + AdoUtils.getCurrentSystemTime());
        mIsAsyncPrepare = true;
        try {
            bindAdoPlayerService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdoLog.d(TAG, "End prepareAsync() invoke:" + AdoUtils.getCurrentSystemTime());
    }

    /**
     * Only forwards after prepareAsync. On the synchronous path startToPlay has already started
     * the remote player, and before binding the call does nothing.
     */
    public void start() {
        AdoLog.d(TAG, "Start start player invoke:" + AdoUtils.getCurrentSystemTime());
        try {
            if (mRemoteAdoPlayer != null && mIsAsyncPrepare) {
                mRemoteAdoPlayer.start();
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }
        AdoLog.d(TAG, "End start player invoke:" + AdoUtils.getCurrentSystemTime());
    }

    /**
     * The event handler is released before stopping, so no callback reaches the app afterwards,
     * and the listeners are cleared.
     */
    public void stop() {
        AdoLog.d(TAG, "Start stop() invoke:" + AdoUtils.getCurrentSystemTime());
        releaseEventHandler();
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.stop();
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }

        AdoLog.d(TAG, "End stop() invoke:" + AdoUtils.getCurrentSystemTime());
    }

    public void pause() {
        AdoLog.d(TAG, "Start pause() invoke:" + AdoUtils.getCurrentSystemTime());
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.pause();
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }
        AdoLog.d(TAG, "End pause() invoke:" + AdoUtils.getCurrentSystemTime());
    }

    public boolean isPlaying() {
        boolean playStatus = false;

        try {
            if (mRemoteAdoPlayer != null) {
                playStatus = mRemoteAdoPlayer.isPlaying();
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }

        return playStatus;
    }

    /**
     * The position is remembered even while unbound, so a seek made before the synchronous start
     * takes effect right after that start.
     */
    public void seekTo(int time) {
        mFirstSeekTime = time;
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.seekTo(time);
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }
    }

    /**
     * -1 means unbound or a failed call, for the position and the duration alike.
     */
    public int getCurrentPosition() {

        int position = -1;

        try {
            if (mRemoteAdoPlayer != null) {
                position = mRemoteAdoPlayer.getCurrentPosition();
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }

        return position;
    }

    public int getDuration() {
        int duration = -1;

        try {
            if (mRemoteAdoPlayer != null) {
                duration = mRemoteAdoPlayer.getDuration();
            }

        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }
        return duration;
    }

    public void setNetworkBufferPolicy(int policy) {
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.setNetworkBufferPolicy(policy);
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        }
    }

    /**
     * Unlike the other calls, a RemoteException propagates to the caller here.
     */
    public boolean capturePicture(String path) throws RemoteException {
        if (mRemoteAdoPlayer != null) {
            AdoLog.d(TAG, "capturePicture:" + path);
            return mRemoteAdoPlayer.capturePicture(path);
        }
        return false;
    }

    /**
     * Like stop, this drops the handler and the listeners before resetting the remote player.
     */
    public void reset() {
        AdoLog.d(TAG, "Start reset() invoke:" + AdoUtils.getCurrentSystemTime());
        releaseEventHandler();
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.reset();
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        }
        AdoLog.d(TAG, "End reset() invoke:" + AdoUtils.getCurrentSystemTime());
    }

    /**
     * Forwarded only while bound and ignored before that, as are setNetworkBufferPolicy,
     * selectTrack, deselectTrack, addSubtitleSource and printDumpInfo.
     */
    public void setLooping(boolean looping) {
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.setLooping(looping);
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        }
    }

    /**
     * Returns false when unbound, when no parcel was set or when the remote call fails; otherwise
     * it returns the service's own answer.
     */
    private boolean setRemoteParameter(int key, InputParameterParcel inputParcel) {
        boolean result = false;

        if (mRemoteAdoPlayer != null) {
            if (inputParcel != null) {
                try {
                    result = mRemoteAdoPlayer.setParameter4Parcel(key, inputParcel);
                } catch (RemoteException e) {
                    AdoLog.e(TAG, "setRemoteParameter exception:" + e.getMessage());
                } catch (Exception e) {
                    AdoLog.e(TAG, "Set RemoteParameter fail...");
                }
            }
        }

        return result;
    }

    public void deselectTrack(int index) {
        if (mRemoteAdoPlayer != null) {
            try {
                mRemoteAdoPlayer.deselectTrack(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void selectTrack(int index) {
        if (mRemoteAdoPlayer != null) {
            try {
                mRemoteAdoPlayer.selectTrack(index);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the type and language of each remote track. It returns null when unbound, when the
     * remote call throws or when there are no tracks.
     */
    public TrackInfo[] getTrackInfo() {
        if (mRemoteAdoPlayer != null) {
            MediaTrackInfo[] infos = null;
            try {
                infos = mRemoteAdoPlayer.getTrackInfo();
            } catch (RemoteException e) {
            }
            if (infos != null && infos.length > 0) {
                TrackInfo[] trackInfos = new TrackInfo[infos.length];
                for (int i = 0; i < infos.length; i++) {
                    trackInfos[i] = new TrackInfo();
                    trackInfos[i].setLanguage(infos[i].getLanguage());
                    trackInfos[i].setTrackType(infos[i].getTrackType());
                }
                return trackInfos;
            }
        } else {
            AdoLog.d(TAG, "mRemoteAdoPlayer == null");
        }
        return null;
    }

    /**
     * Events are stopped first and the remote player is released next. Unbinding sits in finally
     * so it happens even if the remote release fails, and the held descriptor is closed last.
     */
    public void release() {
        AdoLog.d(TAG, "Start release() invoke:" + AdoUtils.getCurrentSystemTime());
        releaseEventHandler();
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.release();
                mRemoteAdoPlayer = null;
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        } catch (IllegalStateException e) {
            printErrorLog(e);
        } finally {
            unbindAdoPlayerService();
        }
        try {
            if (mParcelFd != null) {
                mParcelFd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        AdoLog.d(TAG, "End release() invoke:" + AdoUtils.getCurrentSystemTime());
    }

    /**
     * Each step has its own try, so one failure does not skip the rest. Nulling mContext and conn
     * in the last finally means this instance cannot be prepared again; a later prepare reports a
     * bind failure.
     */
    private void unbindAdoPlayerService() {
        try {
            if (mContext != null) {
                AdoLog.d(TAG, "unregister lowMemory receiver receiver!");
                mContext.unregisterReceiver(mLowMemoryReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLowMemoryReceiver = null;
        }

        try {
            if (mAdoPlayerFactory != null) {
                AdoLog.d(TAG, "unlinkToDeath!");
                // The factory's binder is the one linked in onServiceConnected, so unlinking here
                // keeps binderDied from firing after a deliberate release.
                mAdoPlayerFactory.asBinder().unlinkToDeath(this, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mAdoPlayerFactory = null;
        }

        try {
            if (mContext != null) {
                AdoLog.d(TAG, "unbind adoPlayer service!");
                mContext.unbindService(conn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mContext = null;
            conn = null;
        }
    }

    /**
     * removeCallbacksAndMessages(null) also drops pending MEDIA_PREPARED and MEDIA_PARSE_DTS_FILE
     * messages, which ends the DTS loop. Nulling the handler then makes postEventFromService drop
     * every later event.
     */
    private void releaseEventHandler() {

        if (mEventHandler != null) {
            mEventHandler.removeMessages(MEDIA_ERROR);
            mEventHandler.removeMessages(MEDIA_TIMED_TEXT);
            mEventHandler.removeMessages(MEDIA_SET_VIDEO_SIZE);
            mEventHandler.removeMessages(MEDIA_SEEK_COMPLETE);
            mEventHandler.removeMessages(MEDIA_BUFFERING_UPDATE);
            mEventHandler.removeMessages(MEDIA_PLAYBACK_COMPLETE);
            mEventHandler.removeMessages(MEDIA_INFO);
            mEventHandler.removeMessages(MEDIA_INFO_EXTEND);
            mEventHandler.removeMessages(MEDIA_SUBTITLE_DATA);
            mEventHandler.removeMessages(MEDIA_ADO_BUNDLE_INFO);
            mEventHandler.removeCallbacksAndMessages(null);
            AdoLog.d(TAG, "Remove message queue & all message !");
            mEventHandler = null;

        }

        if (!mSetListenerNull) {
            mOnPreparedListener = null;
            mOnBufferingUpdateListener = null;
            mOnCompletionListener = null;
            mOnSeekCompleteListener = null;
            mOnErrorListener = null;
            mOnInfoListener = null;
            mOnInfoExtendListener = null;
            mOnVideoSizeChangedListener = null;
            mOnSubtitleDataListener = null;
            mOnAdoBundleInfoListener = null;
            mOnTimedTextListener = null;
            mSetListenerNull = true;
            AdoLog.d(TAG, "Set all listener = null !");
        }
    }

    /**
     * Returns an empty Bundle when unbound or for an event the installed service version is not
     * known to support, and the DTS presentation count comes from the local cache. For other
     * events, the version code from AdoUtils picks the support check: one table below the
     * threshold, another at it, none above it.
     */
    public Bundle getBundleParameter(int event) {
        Bundle bundle = new Bundle();
        try {
            if (mRemoteAdoPlayer != null) {
                if (event == EVENT_GET_DTS_PRESENTION) {
                    bundle.putInt(BUNDLE_KEY_GET_DTS_PRESENTION, mSavePresentionCount);
                } else {
                    int versionCode = AdoUtils.judgeAdoServiceVersion(mContext);
                    if (versionCode < 2100106600) {
                        boolean judgeResult = AdoUtils.judgeAdoService146SpportEvent(event);
                        if (judgeResult) {
                            bundle = mRemoteAdoPlayer.getBundleParameter(event);
                        } else {
                            AdoLog.e(TAG, "Current adoPlayer service(<1.6.6) unspport the event:"
                                    + event);
                        }
                    } else if (versionCode == 2100106600) {
                        boolean judgeResult = AdoUtils.judgeAdoService166SpportEvent(event);
                        if (judgeResult) {
                            bundle = mRemoteAdoPlayer.getBundleParameter(event);
                        } else {
                            AdoLog.e(TAG, "Current adoPlayer service(1.6.6) unspport the event:"
                                    + event);
                        }
                    } else {
                        AdoLog.i(TAG, "Current adoPlayer service version code > 2100106600");
                        bundle = mRemoteAdoPlayer.getBundleParameter(event);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    public void addSubtitleSource(String path, String mimeType) {
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.addSubtitleSource(path, mimeType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addTimedTextSource(Context context, Uri path, String mimeType)
            throws IOException, IllegalArgumentException, IllegalStateException {
        // URIs with a null or file scheme go to the existence check below; others are passed on as
        // network subtitle sources.
        String scheme = path.getScheme();
        if (scheme == null || scheme.equals("file")) {
            addTimedTextSource(path.getPath(), mimeType);
        } else {
            AdoLog.d(TAG, "addTimedTextSource,path is net subtitle file");
            addSubtitleSource(path.toString(), mimeType);
        }
    }

    /**
     * A missing local file throws an IOException carrying the path, while an existing one is added
     * as a subtitle source.
     */
    public void addTimedTextSource(String path, String mimeType) throws IOException,
            IllegalArgumentException, IllegalStateException {
        File file = new File(path);
        if (file.exists()) {
            addSubtitleSource(path, mimeType);
        } else {
            throw new IOException(path);
        }
    }

    public void printDumpInfo(int flag) {
        try {
            if (mRemoteAdoPlayer != null) {
                mRemoteAdoPlayer.printDumpInfo();
            }
        } catch (RemoteException e) {
            printErrorLog(e);
        }
    }

    /**
     * Every exception logged here is worded as a service death, whatever its cause.
     */
    private void printErrorLog(Exception e) {
        StringBuilder errorString = new StringBuilder(
                "AdoPlayer service has died ,please handle error code ! ");
        errorString.append(e != null ? e.getMessage() : "");
        AdoLog.e(TAG, errorString.toString());
    }

    /**
     * Runs on a binder thread. It reports server death unless the low-memory receiver already did,
     * then clears both remote references so later calls are no-ops.
     */
    public void binderDied() {
        AdoLog.d(TAG, "binderDied()");
        if (!mIsLowMemoryReceiver) {
            mBinderDied = true;
            notifyErrorToAPP(MEDIA_ERROR_SERVER_DIED, ADO_SERVICE_DIED_TIP);
        } else {
            AdoLog.d(TAG, "Already callback LowMemoryReceiver method,no need again nofify!");
        }

        mAdoPlayerFactory = null;
        mRemoteAdoPlayer = null;
    }

}
