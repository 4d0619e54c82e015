package yunos.media.drm.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import yunos.media.drm.DrmLog;

/**
 * Static helpers for recognizing drm playlists by their host prefix and for reading drm tokens and
 * content ids out of m3u8 data from http, assets, local files and the app's data dir.
 */
public class DrmManagerUtils {
    /**
     * Limit on how many lines of a remote m3u8 are scanned for a drm marker before the playlist is
     * treated as having none.
     */
    private static final int READ_FILE_LINE_NUMBER = 50;
    private static final String QUASAZA_TEST_URL = "http://content.quasaza.com";
    private static final String ALI_SHUYU_URL = "http://10.235.166.106:8080";
    private static final String VC_TEST_URL = "http://cdn.video-test.example/test";

    /**
     * Judge whether is a local m3u8 file or a known drm http connection.
     *
     * @param tag
     *            The caller id for log distinguish
     * @param path
     *            For local m3u8 file or http connection
     * @return If local m3u8 file return false, if http connection to a known
     *         drm host return true, otherwise false
     */
    public static boolean isContainDrmURL(String tag, String path) {
        DrmLog.i(tag, "To judge whether or not is drm url");
        // A null or empty path is never drm.
        if (path == null || path.length() == 0) {
            return false;
        }
        // judge whether it's a local file, if it is, no need to detect drm
        // info
        File file = new File(path);
        // This check comes first, so a path naming an existing local file is never reported as
        // drm, whatever it starts with.
        if (file.exists()) {
            DrmLog.d(tag, "Is local file  ,not need to judge drm information!");
            return false;
        }
        // only connections to the known drm hosts are treated as drm
        // connections
        if (path.startsWith(QUASAZA_TEST_URL)
                || path.startsWith(VC_TEST_URL) || path.startsWith(ALI_SHUYU_URL)) {
            return true;
        }

        return false;
    }

    /**
     * Tests only the Quasaza prefix; null gives false.
     */
    public static boolean isQuasaZaDrmUrl(String dataSource) {
        if (dataSource != null
                && dataSource.startsWith(QUASAZA_TEST_URL)) {
            return true;
        }
        return false;
    }

    /**
     * Tests only the Shuyu prefix; null gives false.
     */
    public static boolean isALIShuyuDrmUrl(String dataSource) {
        if (dataSource != null
                && dataSource.startsWith(ALI_SHUYU_URL)) {
            return true;
        }
        return false;
    }
    /**
     * Tests only the VC prefix; null gives false.
     */
    public static boolean isVCDrmUrl(String dataSource) {
        if (dataSource != null
                && dataSource.startsWith(VC_TEST_URL)) {
            return true;
        }
        return false;
    }

    /**
     * Get the drm token from an http m3u8 whose drm line includes
     * "cid:marlin".
     *
     * @param tag
     * @param path
     *            For http connection
     * @return The drm token found in the m3u8, or null if there is none or it
     *         can't be parsed.
     */
    public static String getVCDrmToken(String tag, String path) {
        // A null or empty path gives null without any network access.
        if (path == null || path.length() == 0) {
            DrmLog.e(tag, "getVCDrmToken,input parameter path == null");
            return null;
        }

        InputStream stream = null;
        HttpURLConnection conn = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // getInputStream throws on connection errors and on http error statuses, so both cases
            // give null here.
            stream = conn.getInputStream();
        } catch (Exception e) {
            DrmLog.e(tag, "isDrmURL:connect " + e.getMessage());
            return null;
        }

        if (stream != null) {
            isr = new InputStreamReader(stream);
            br = new BufferedReader(isr);
            String line = null;
            int readLineCnt = 0;
            try {
                while ((line = br.readLine()) != null) {
                    // The count is checked before it is incremented, so at most 51 lines are
                    // examined before giving up.
                    if (readLineCnt > READ_FILE_LINE_NUMBER) {
                        DrmLog.d(tag,
                                "The m3u8 file does not contain DRM information! ");
                        break;
                    }
                    readLineCnt++;
                    // The marker is matched case-sensitively anywhere in the line.
                    int index = line.indexOf("cid:marlin");
                    if (index != -1) {
                        DrmLog.d(tag, "Is DRM URL: " + line);
                        String drm_url = null;
                        try {
                            // Only the field after the first comma is used, and only its part
                            // after the first "=". For a line like ...cid:marlin...,TOKEN="t1"
                            // this gives "t1", then t1 once the quotes are removed.
                            String[] str = line.split(",");
                            DrmLog.d(tag, " Split DRM URL Success 1:" + str[1]);
                            String[] drmurl = str[1].split("=");
                            DrmLog.d(tag, " Split DRM URL Success 2:" + drmurl[1]);
                            drm_url = drmurl[1];
                            if (null != drm_url) {
                                drm_url = drm_url.replaceAll("\"", "");
                            }
                            return drm_url;
                        } catch (Exception e) {
                            DrmLog.d(tag, " Split DRM URL Fail" + e.getMessage());
                        }
                        // Reached only when splitting threw, with drm_url still null. The first
                        // line holding the marker ends the search either way.
                        return drm_url;
                    }
                }
            } catch (Exception e) {
                DrmLog.e(tag, "isDrmURL:readLine " + e.getMessage());
                return null;
            } finally {
                // Failures while closing are ignored, so they never change the returned value.
                try {
                    if (stream != null) {
                        stream.close();
                    }

                    if (isr != null) {
                        isr.close();
                    }

                    if (br != null) {
                        br.close();
                    }

                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Get the video content id from an http m3u8, read from the line that
     * includes "CID=".
     *
     * @param tag
     * @param path
     *            For http connection
     * @return The video content id, or null if there is none or it can't be
     *         parsed.
     */
    public static String getContentIdFromUrl(String tag, String path) {
        // A null or empty path gives null without any network access.
        if (path == null || path.length() == 0) {
            DrmLog.e(tag, "getContentIdFromUrl,input parameter path == null");
            return null;
        }

        InputStream stream = null;
        HttpURLConnection conn = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // As in getVCDrmToken, connection errors and http error statuses give null.
            stream = conn.getInputStream();
        } catch (Exception e) {
            DrmLog.e(tag, "isDrmURL:connect " + e.getMessage());
            return null;
        }

        if (stream != null) {
            isr = new InputStreamReader(stream);
            br = new BufferedReader(isr);
            String line = null;
            int readLineCnt = 0;
            try {
                while ((line = br.readLine()) != null) {
                    // Same limit as in getVCDrmToken: at most 51 lines are examined.
                    if (readLineCnt > READ_FILE_LINE_NUMBER) {
                        DrmLog.d(tag,
                                "The m3u8 file does not contain DRM information! ");
                        break;
                    }
                    readLineCnt++;
                    int index = line.indexOf("CID=");
                    if (index != -1) {
                        DrmLog.d(tag, "Is DRM URL: " + line);
                        try {
                            // Skips the four characters of "CID=" plus one more, and drops the
                            // last character of the line, so a line ending in CID="abc" yields
                            // abc. A line too short for this slicing throws, which is caught and
                            // gives null.
                            String VideoContentId = line.substring(index + 5,
                                    line.length() - 1);
                            DrmLog.d(tag, "The video content id is:" + VideoContentId);
                            return VideoContentId;
                        } catch (Exception e) {
                            DrmLog.d(tag, " SubString DRM URL Fail" + e.getMessage());
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                DrmLog.e(tag, "isDrmURL:readLine " + e.getMessage());
                return null;
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }

                    if (isr != null) {
                        isr.close();
                    }

                    if (br != null) {
                        br.close();
                    }

                } catch (Exception e) {
                }
            }
        }

        return null;
    }
    
    /**
     * Get drm action token from assets file.
     *
     * @param tag
     *            The caller id for log distinguish
     * @param context
     *            The context used to access assets
     * @param fileName
     *            The asset file name
     * @return The whole content of the asset file, or null on failure
     */
    public static String getActionTokenFromAssets(String tag,
            Context context, String fileName) {
        String actionToken = null;
        // A null or empty file name gives null without touching the assets.
        if (fileName == null || fileName.length() == 0) {
            DrmLog.e(tag, "getActionTokenFromAssets,input parameter path == null");
            return null;
        }

        DrmLog.d(tag, "Token file name is:" + fileName);
        InputStream is;
        byte[] buf = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            is = context.getAssets().open(fileName, Context.MODE_PRIVATE);
            int readLen = 0;
            while ((readLen = is.read(buf)) != -1) {
                baos.write(buf, 0, readLen);
            }
            baos.close();
            is.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        byte[] decodedToken = baos.toByteArray();
        // Bytes are turned into text with the platform default charset.
        actionToken = new String(decodedToken);

        return actionToken;
    }

    /**
     * Get specific line data.
     *
     * @param tag
     *            The caller id for log distinguish
     * @param path
     *            For local file
     * @param markerKey
     *            marker for specific line data
     * @return The first line containing the marker, or null will be return.
     */
    public static String readSpecificLineData(String tag, String path, String markerKey) {
        // A null or empty path gives null; a missing file also gives null.
        if (path == null || path.length() == 0) {
            DrmLog.e(tag, "readSpecificLineData,input parameter path == null");
            return null;
        }

        InputStream stream = null;
        File file = new File(path);

        try {
            if (file.exists()) {
                stream = new FileInputStream(file);
            } else {
                DrmLog.e(tag, "The file does'nt exists!");
                return null;
            }
        } catch (Exception e) {
            DrmLog.e(tag, "readSpecificLineData:connect " + e.getMessage());
            return null;
        }

        if (stream != null) {
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            try {
                while ((line = br.readLine()) != null) {
                    // A null markerKey throws here and is caught, giving null. An empty markerKey
                    // matches the first line of the file.
                    int index = line.indexOf(markerKey);
                    if (index != -1) {
                        DrmLog.d(tag, "specific line data: " + line);
                        return line;
                    }
                }
            } catch (Exception e) {
                DrmLog.e(tag, "readSpecificLineData:readLine " + e.getMessage());
                return null;
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }

                    if (isr != null) {
                        isr.close();
                    }

                    if (br != null) {
                        br.close();
                    }

                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Get the video content id from an m3u8 file in the app's data dir.
     *
     * @param tag
     *            The caller id for log distinguish
     * @param context
     *            The context used to open the file
     * @param path
     *            Name of the local m3u8 file
     * @return The video content id from the line including "CID=", or null
     *         will be return.
     */
    public static String getM3u8FromDataDir(String tag, Context context, String path) {
        if (path == null || path.length() == 0) {
            DrmLog.e(tag, "getM3u8FromDataDir,input parameter path == null");
            return null;
        }

        DrmLog.d(tag, "The local m3u8 file name is:" + path);
        FileInputStream fis = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            // openFileInput reads from the app's private files directory, so path is a file name
            // there, not a full path.
            fis = context.openFileInput(path);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            String line = null;
            try {
                while ((line = br.readLine()) != null) {
                    int index = line.indexOf("CID=");
                    if (index != -1) {
                        DrmLog.d(tag, "Is DRM URL: " + line);
                        try {
                            // Same slicing as getContentIdFromUrl: five characters from the start
                            // of "CID=" are skipped and the last character of the line is dropped.
                            // Unlike the http variant, there is no line limit here, so the whole
                            // file is read.
                            String VideoContentId = line.substring(index + 5,
                                    line.length() - 1);
                            DrmLog.d(tag, "The video content id is:" + VideoContentId);
                            return VideoContentId;
                        } catch (Exception e) {
                            DrmLog.d(tag, " SubString DRM URL Fail" + e.getMessage());
                            return null;
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }
    /**
     * @param tag
     *            The caller id for log distinguish
     * @param urlPath
     *            For url proxy m3u8 file
     * @param fileName
     *            Name of the saved file
     * @return Absolute path for the copied proxy m3u8 file, or null when it was not saved.
     */
    public static String saveProxyM3u8File(String tag, String urlPath, String fileName) {
        // Both the url and the file name must be non-empty, otherwise null is returned without
        // connecting.
        if (urlPath == null || fileName == null || urlPath.length() == 0
                || fileName.length() == 0) {
            DrmLog.e(tag, "saveProxyM3u8File,input parameter path == null");
            return null;
        }

        InputStream stream = null;
        HttpURLConnection conn = null;
        String absolutePath = null;

        try {
            URL url = new URL(urlPath);
            DrmLog.i(tag, "Connect url address: " + urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // Connection failures of any kind give null before anything is written.
            stream = conn.getInputStream();
        } catch (IOException e1) {
            DrmLog.e(tag, "saveProxyM3u8File:connect " + e1.getMessage());
            return null;
        } catch (Exception e) {
            DrmLog.e(tag, "saveProxyM3u8File:connect " + e.getMessage());
            return null;
        }

        // Output goes to external storage, so null is returned when it isn't mounted.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            DrmLog.d(tag, "No external storage directory!");
            conn.disconnect();
            return null;
        }

        String path = Environment.getExternalStorageDirectory().getPath();
        path += "/AdoLog";
        DrmLog.i(tag, "saveProxyM3u8File:path is " + path);
        File dir = new File(path);
        if (!dir.exists()) {
            try {
                // mkdir creates only the AdoLog directory itself; the storage root is expected to
                // exist once storage is mounted.
                dir.mkdir();
            } catch (Exception e) {
            }
        }

        if (stream != null) {
            BufferedOutputStream bos = null;

            try {
                byte[] buf = new byte[1024];
                int len = 0;
                absolutePath = path + "/" + fileName;
                // FileOutputStream truncates an existing file of the same name, so each call
                // replaces the previous copy.
                bos = new BufferedOutputStream(
                        new FileOutputStream(absolutePath));
                while ((len = stream.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                absolutePath = null;
            } catch (Exception e) {
                absolutePath = null;
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }

                    if (bos != null) {
                        bos.close();
                    }

                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                }
            }
        }

        return absolutePath;
    }


    /**
     * @param tag
     *            The caller id for log distinguish
     * @param urlPath
     *            For url proxy m3u8 file
     * @param fileName
     *            Name of the saved file
     */
    public static boolean saveProxyM3u8ToDataFile(String tag, Context context, String urlPath, String fileName) {
        // Both the url and the file name must be non-empty, otherwise false is returned without
        // connecting.
        if (urlPath == null || fileName == null || urlPath.length() == 0
                || fileName.length() == 0) {
            DrmLog.e(tag, "saveProxyM3u8ToDataFile,input parameter path == null");
            return false;
        }

        InputStream stream = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlPath);
            DrmLog.i(tag, "Connect url address: " + urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            stream = conn.getInputStream();
        } catch (IOException e1) {
            DrmLog.e(tag, "saveProxyM3u8File:connect " + e1.getMessage());
            return false;
        } catch (Exception e) {
            DrmLog.e(tag, "saveProxyM3u8File:connect " + e.getMessage());
            return false;
        }

        if (stream != null) {
            BufferedOutputStream bos = null;

            try {
                byte[] buf = new byte[1024];
                int len = 0;
                // MODE_PRIVATE replaces any existing file of this name and keeps it readable only
                // by this app.
                bos = new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
                while ((len = stream.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // a failed close reports the save as failed
                try {
                    if (stream != null) {
                        stream.close();
                    }

                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }

        // Reached once the copy has finished and both streams closed without error.
        return true;
    }

}
