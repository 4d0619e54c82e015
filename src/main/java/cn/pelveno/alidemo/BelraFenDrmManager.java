/*
 * Drives playback of protected video: startToPlay stores the video URL, content id, operator id,
 * token type and watermark settings, then vStart checks the local license store for an unexpired
 * license for that content id. If one exists, the callback gets a local proxy playback URI at
 * once. Otherwise an async HTTP request fetches a token, the handler passes it to the DRM engine,
 * and onLicenseDataReceived stores the returned license before handing the proxy URI to the
 * callback. The same handler shows and hides a WatermarkView on the given container whenever a
 * single-thread scheduler posts to it. shutdown releases the engine, the scheduler and the DRM
 * runtime, while vStop stops only the current proxy.
 */
package cn.pelveno.alidemo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.belrafen.cinema.https.ApplicationConstant;
import cn.belrafen.cinema.https.HttpRequestAsyncTask;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.drm.Engine;
import com.quasaza.wasabi.drm.TransactionListener;
import com.quasaza.wasabi.drm.TransactionType;
import com.quasaza.wasabi.licensestore.License;
import com.quasaza.wasabi.licensestore.LicenseStore;
import com.quasaza.wasabi.media.PlaylistProxy;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BelraFenDrmManager implements TransactionListener, ApplicationConstant {
    /**
     * Message code that the token callback posts, so the license request runs on the handler's
     * thread rather than in the callback.
     */
    public static final int GETTOKENSUCCESS = 100;
    /**
     * host is derived in setVideoPath; the other fields are set through their setters and read by
     * vStart for the license check and the token request.
     */
    private String host, cid, operatorsId, path, tokenType;
    private boolean singleFile;
    private String TAG = "BelraFen";
    private Engine m_engine;
    private Context m_context;
    private Date date;
    private PlaylistProxy playerProxy;
    /**
     * Set by vStart and invoked with the proxy URI either there or later from
     * onLicenseDataReceived.
     */
    private ICallBack callBack;//回调
    //获取token 返回值
    private String tokenContent = "";
    /**
     * Turned on only by addWatermarkView; vStart schedules the watermark timer only while it is
     * set.
     */
    private boolean hasWatermark = false;
    private FrameLayout waterMarkContainer;// 水印容器
    private WatermarkView watermarkView;// 水印View
    /**
     * Seconds the watermark stays visible; the handler multiplies it by 1000 to get the removal
     * delay.
     */
    private int showDuration = 1;// 水印显示时长
    private int showFrequency = 5 * 60;// 水印显示频率
    /**
     * Delay in seconds before the first scheduled run; the period that follows is showFrequency
     * seconds.
     */
    private int firstShowTime = 2 * 60;// 水印首次显示时间

    /**
     * One thread runs the watermark schedule; after shutdown stops it, the executor rejects any
     * further scheduling.
     */
    private ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);// 水印的定时器
    /**
     * Kept so that a later vStart can cancel the earlier schedule before it starts a new one.
     */
    private ScheduledFuture<?> watermarkTask;
    private String userId = "asd465745";
    /** 水印操作Handler **/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler binds to the looper of the thread that constructs this manager, so every
            // case runs on that thread; the view changes below need it to be the UI thread.
            switch (msg.what) {
                // 406 rebuilds the watermark: it clears the container, adds a new WatermarkView
                // sized to the screen, and queues 407 to remove it after showDuration seconds, for
                // example 1 s gives a 1000 ms delay.
                case 406:
                    try {
                        waterMarkContainer.removeAllViews();// 清除水印View的动画
                        // 立即显示水印
                        watermarkView = new WatermarkView(m_context, point.x, point.y, userId);
                        watermarkView.setBackgroundColor(Color.TRANSPARENT);
                        waterMarkContainer.addView(watermarkView);
                        Message msg1 = handler.obtainMessage();
                        msg1.what = 407;
                        handler.sendMessageDelayed(msg1, showDuration * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 407:
                    // 移除水印
                    try {
                        waterMarkContainer.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Reached only after the token callback has stored tokenContent; date is reset so
                // that onLicenseDataReceived reports how long the license step took.
                case GETTOKENSUCCESS:
                    System.out.println("-----------------通过Token获取License-----------------");
                    date = new Date();
                    System.out.println("get token success");
                    acquireLicenseByToken(tokenContent);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Screen width and height in pixels, filled at the end of the constructor and passed to each
     * new WatermarkView.
     */
    private Point point;

    /**
     * Initializes the DRM runtime in an app-private directory, creates the engine with this object
     * as transaction listener and personalizes it if needed. Any exception is printed and
     * construction continues, so m_engine stays null if the runtime call throws.
     */
    public BelraFenDrmManager(Context context) {
        System.out.println("-----------------BelraFen-----------------");
        m_context = context;
        //初始化
        System.out.println("-----------------初始化开始-----------------");
        date = new Date();
        try {
            System.out.println("wasabi runtime initialize begin");
            com.quasaza.wasabi.Runtime.initialize(m_context.getDir("wasabi", Context.MODE_PRIVATE).getAbsolutePath());
            Log.d(TAG, "MarlinDrmManager" + m_context.getDir("wasabi", Context.MODE_PRIVATE).getAbsolutePath());
            System.out.println("m_engine initialize begin");
            m_engine = new Engine();
            m_engine.addTransactionListener(this);
            if (!m_engine.isPersonalized()) {
                m_engine.personalize(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("-----------------初始化结束：耗时" + (new Date().getTime() - date.getTime()) + "-----------------");
        point = getScreenResolution(m_context);
    }

    /**
     * 检测是否已经获取过授权
     *
     * @param cid
     * @return
     */
    private boolean CheckLicense(String cid) {
        // Re-initializes the runtime and replaces m_engine with a new engine registered to this
        // listener. It then looks through the stored licenses for this content id, and any one
        // whose expiration lies after now is enough to return true.
        boolean result = false;
        System.out.println("-----------------开始检测本地LicenseStore-----------------");
        date = new Date();
        System.out.println("check licenseStore");
        try {
            com.quasaza.wasabi.Runtime.initialize(m_context.getDir("wasabi", Context.MODE_PRIVATE).getAbsolutePath());
            m_engine = new Engine();
            m_engine.addTransactionListener(this);

            if (!m_engine.isPersonalized()) {
                m_engine.personalize(null);
            }

            LicenseStore licenseStore = new LicenseStore();
            if (licenseStore != null) {
                License[] licenses = licenseStore.findLicensesByContentIds(new String[]{cid});
                for (License license : licenses) {
                    int expirationData = license.getExpirationData();
                    // 过期时间以分钟计
                    if ((new Date().getTime() / 60 / 1000) < expirationData) {
                        result = true;
                    }
                }
            }
        } catch (ErrorCodeException e) {
        }
        // An ErrorCodeException is dropped, so the method returns whatever result was reached
        // before it, which is false if no unexpired license had been seen.
        long a = (new Date().getTime() - date.getTime());
        System.out.println("-----------------检测本地LicenseStore。耗时：" + a + "毫秒-----------------");
        return result;
    }

    /**
     * Token获取license
     *
     * @param token
     */
    private void acquireLicenseByToken(String token) {
        try {
            System.out.println("get license begin");
            // The engine runs the token transaction, and the license bytes come back through
            // onLicenseDataReceived; an error thrown here is only printed.
            m_engine.processServiceToken(token);
        } catch (ErrorCodeException e) {
            e.printStackTrace();
        }
    }

    private Point getScreenResolution(Context context){
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getWidth and getHeight give the default display size in pixels at this moment, so the
        // size follows the orientation at construction time.
        return new Point(display.getWidth(), display.getHeight());
    }

    /**
     * 向服务器匹配URL的Token
     *
     * @param cid
     * @param host
     * @param kindsName
     * @param tokenType
     * @return
     */
    private String getToken(String cid, String host, String kindsName, String tokenType) {
        // Sends the request without waiting for it: the value returned is tokenContent as it
        // stands when execute is called. The new token reaches the license step only through
        // onComplete and the GETTOKENSUCCESS message.
        System.out.println("-----------------开始请求Token服务-----------------");
        date = new Date();
        //准备向服务器发送请求
        System.out.println("get token begin");
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("userIP", "192.168.0.1"));
        // host, taken from the video URL in setVideoPath, is sent as both contentURL and domain.
        params.add(new BasicNameValuePair("contentURL", host));
        params.add(new BasicNameValuePair("domain", host));
        params.add(new BasicNameValuePair("contentId", cid));
        params.add(new BasicNameValuePair("operatorsId", kindsName));
        params.add(new BasicNameValuePair("tokenType", tokenType));

        HttpRequestAsyncTask task = new HttpRequestAsyncTask(params);
        task.setOnCompleteListener(new HttpRequestAsyncTask.OnCompleteListener<String>() {
            @Override
            public void onComplete(String result) {
                System.out.println("-----------------请求Token服务完成。耗时：" + (new Date().getTime() - date.getTime()) + "毫秒-----------------");
                AuthenticateResponseEntity authResponse = new AuthenticateResponseEntity();
                try {
                    System.out.println("-----------------开始解析JSON-----------------");
                    date = new Date();
                    JSONObject content = new JSONObject(result);
                    // getString and getBoolean throw when a key is missing, and a failed request
                    // gives a null result; either leaves authResponse invalid so the failure toast
                    // is shown.
                    String result_json = content.getString("result");
                    boolean valid = content.getBoolean("valid");
                    //设置实体类
                    authResponse.setResult(result_json);
                    authResponse.setValid(valid);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                System.out.println("-----------------解析JSON。耗时：" + (new Date().getTime() - date.getTime()) + "毫秒-----------------");
                // Only a parsed response with valid true moves on; the token is written to the
                // field before the message is sent, so the handler reads the new value.
                if (authResponse.isValid()) {
                    tokenContent = authResponse.getResult();
                    handler.sendEmptyMessage(GETTOKENSUCCESS);
                } else {
                    Toast.makeText(m_context, "获取Token失败...", Toast.LENGTH_LONG).show();
                }
            }
        });
        task.execute();

        return tokenContent;
    }

    public static boolean isRoot() {
        boolean rootState = true;
        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                rootState = false;
            } else {
                rootState = true;
            }
        } catch (Exception e) {
            return false;
        }
        return rootState;
    }

    /**
     * 返回本地化服务地址
     *
     * @return
     */
    private Uri vGetProxyUri() {
        // Returns null when no path is set or the proxy fails. Each call stops the previous
        // PlaylistProxy and starts a new one in playerProxy, which is the one vStop stops.
        System.out.println("-----------------初始化本地播放代理-----------------");
        date = new Date();
        if (path == null || "".equals(path)) {
            return null;
        }
        // 启动本地播放代理
        try {
            if (playerProxy != null) {
                playerProxy.stop();
            }
            playerProxy = new PlaylistProxy();
            playerProxy.start();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        PlaylistProxy.MediaSourceParams params = new PlaylistProxy.MediaSourceParams();
        PlaylistProxy.MediaSourceType mediatype = PlaylistProxy.MediaSourceType.SINGLE_FILE;
        // singleFile true gives an MP4 single-file source; false treats the path as an HLS
        // playlist with the Apple MPEG-URL content type.
        if (!singleFile) {
            // 非单文件，包括hls,mpeg..
            params.sourceContentType = "application/vnd.apple.mpegurl";
            mediatype = PlaylistProxy.MediaSourceType.HLS;
        } else {
            params.sourceContentType = "video/mp4";
            mediatype = PlaylistProxy.MediaSourceType.SINGLE_FILE;
        }
        // 生成代理播放地址
        String proxyuri = "";
        try {
            // makeUrl returns a URL served by the local proxy in front of path; if it fails, the
            // error code is logged and the callback receives null.
            proxyuri = playerProxy.makeUrl(path, mediatype, params);
        } catch (ErrorCodeException e) {
            e.printStackTrace();
            Log.w(TAG, "启动播放代理失败。错误代码：" + e.getErrorCode());
            return null;
        }
        // parse it
        System.out.println("-----------------返回播放代理地址完成。耗时：" + (new Date().getTime() - date.getTime()) + "毫秒-----------------");
        return Uri.parse(proxyuri);
    }

    public void addWatermarkView(FrameLayout container, String userId, int firstShowTime, int showFrequency, int showDuration) {
        waterMarkContainer = container;
        hasWatermark = true;
        this.userId = userId;
        this.firstShowTime = firstShowTime;
        this.showFrequency = showFrequency;
        this.showDuration = showDuration;
    }

    public String getCid() {
        return cid;
    }

    public String getOperatorsId() {
        return operatorsId;
    }

    public String getPath() {
        return path;
    }

    public String getTokenType() {
        return tokenType;
    }

    public boolean isSingleFile() {
        return singleFile;
    }

    @Override
    public void onLicenseDataReceived(byte[] arg0) {
        // Called by the engine with the license bytes, which are decoded with the platform charset
        // and added to the local store, so a later CheckLicense for the same content id can skip
        // the token request.
        Log.d(TAG, "License data received");
        System.out.println("License data received");
        System.out.println("-----------------获取License完成。耗时：" + (new Date().getTime() - date.getTime()) + "毫秒-----------------");
        try {
            LicenseStore licenseStore = new LicenseStore();
            String str = new String(arg0);
            licenseStore.addLicense(str, "Marlin License");
            System.out.println("add to licenseStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when storing the license failed; callBack is the one set by the most recent
        // vStart.
        callBack.onComplete(vGetProxyUri());
    }

    public void onTransactionBegin(TransactionType type) {
        // The begin, progress and end listener methods only log and change no state.
        Log.d(TAG, "BEGIN transaction of type " + type);
        System.out.println("BEGIN transaction of type" + type);
    }

    @Override
    public void onTransactionEnd(TransactionType type, int resultCode, String resultString, String contentIds) {
        Log.d(TAG, "END transaction of type " + type + "\tresult code" + resultCode + "\tresult string " + resultString);
        System.out.println("END transaction of type " + type + "\tresult code" + resultCode + "\tresult string " + resultString);
    }

    public void onTransactionProgress(TransactionType type, int step, int totalSteps) {
        Log.d(TAG, "PROGRESS transaction of type: " + type + "\tstep " + step + " of " + totalSteps);
        System.out.println("PROGRESS transaction of type: " + type + "\tstep " + step + " of " + totalSteps);
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setOperatorsId(String kindsName_mime) {
        this.operatorsId = kindsName_mime;
    }

    public void setSingleFile(boolean single) {
        singleFile = single;
    }

    /**
     * Token的类型
     *
     * @param tokenType
     */
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * 设置视频地址
     *
     * @param path 视频URL
     */
    public void setVideoPath(String path) {
        this.path = path;
        // URI.create throws IllegalArgumentException on a malformed path, and a URI with no host
        // part leaves host null, which is then sent in the token request.
        URI uri = URI.create(path);
        host = uri.getHost();// 后台请求获取Token需要
    }

    public void shutdown() {
        // All three steps share one try, so if destroying the engine throws, the timer and the
        // runtime are not shut down.
        try {
            //关闭DRM
            m_engine.destroy();
            timer.shutdown();
            com.quasaza.wasabi.Runtime.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放方法
     *
     * @param videoPath        URL
     * @param cId              Cid
     * @param kindsName        操作ID。
     * @param tokenType        Token的类型
     * @param isSingleFile     是否是单文件
     * @param waterMarkLayout  水印界面
     * @param userID           用户ID
     * @param firstShowTime    首次显示时间
     * @param showFrequency    显示的频率
     * @param showDuration     显示的时长
     * @param infoVideo        回调
     */
    public void startToPlay(String videoPath, String cId, String kindsName, String tokenType, boolean isSingleFile, FrameLayout waterMarkLayout, String userID, int firstShowTime, int showFrequency, int showDuration, ICallBack infoVideo) {
        // Order matters: the setters and addWatermarkView fill the fields that vStart reads for
        // the license check, the token request and the timer.
        System.out.println("-----------------开始设置参数-----------------");
        date = new Date();
        //视频播放参数配置
        setVideoPath(videoPath);
        setCid(cId);
        setOperatorsId(kindsName);
        setTokenType(tokenType);
        setSingleFile(isSingleFile);
        System.out.println("-----------------参数设置完成。耗时：" + (new Date().getTime() - date.getTime()) + "毫秒-----------------");
        System.out.println("-----------------开始添加水印-----------------");
        date = new Date();
        //水印配置
        addWatermarkView(waterMarkLayout, userID, firstShowTime, showFrequency, showDuration);
        System.out.println("-----------------添加水印完成。耗时：" + (new Date().getTime() - date.getTime()) + "毫秒-----------------");

        //绑定回调
        vStart(infoVideo);
    }

    /**
     * 回调VideoView播放
     */
    public void vStart(ICallBack callBack) {
        // Stored before either branch so that onLicenseDataReceived can reach it later.
        this.callBack = callBack;
        // With an unexpired stored license, the callback gets the proxy URI within this call;
        // otherwise the URI arrives after the token and license round trips.
        if (CheckLicense(cid)) {
            callBack.onComplete(vGetProxyUri());
        } else {
            getToken(cid, host, operatorsId, tokenType);
        }
        // 启动定时器
        if (hasWatermark) {
            // First run after firstShowTime seconds, then every showFrequency seconds. Each run
            // posts 406 with a delay of showFrequency milliseconds. A later vStart call cancels
            // the earlier schedule.
            if (watermarkTask != null) {
                // cancel(false) lets a run already in progress finish but stops any further runs.
                watermarkTask.cancel(false);
            }
            watermarkTask = timer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessageDelayed(406, showFrequency);
                }
            }, firstShowTime, showFrequency, TimeUnit.SECONDS);// 启动定时器
        }
    }

    /**
     * 回调
     */
    public interface ICallBack {
        /**
         * 初始化完成
         *
         * @param uri URL
         */
        void onComplete(Uri uri);
    }

    /**
     * Stops only the proxy; the engine, the timer and any queued watermark messages keep running
     * until shutdown.
     */
    public void vStop() {
        if (playerProxy != null) {
            try {
                playerProxy.stop();
            } catch (ErrorCodeException e) {
                e.printStackTrace();
            }
        }
    }
}
