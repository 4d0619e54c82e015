/*
 * Drives AdoPlayer under Robolectric against an in-process AdoPlayerService that HostContext
 * returns for the service action. The service records what reached it in lastPlayer, and the tests
 * compare that record with the calls made on the player. listen turns each player callback into a
 * string in events. Since callbacks arrive on the looper, every check first waits through runUntil
 * until the expected number of events is there. Whether onError reports the error as handled
 * decides if completion follows it, and several tests run both cases.
 */
package yunos.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static yunos.media.HostContext.runUntil;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Surface;
import android.view.SurfaceHolder;


import com.yunos.adoplayer.aidl.SubtitleData;
import com.yunos.adoplayer.service.AdoPlayerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdoPlayerTest {

    private static final String URL = "http://cdn.example/video/index.m3u8";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AdoPlayerService service = new AdoPlayerService();
    private HostContext host;
    private AdoPlayer player;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        // Binding intents for the service action reach the in-process service; a new player is
        // built for each test.
        host = new HostContext(RuntimeEnvironment.getApplication())
                .serve("com.yunos.adoplayer.service.action", service);
        player = new AdoPlayer(host);
    }

    /** Listeners that log each callback into events; onError answers handled. */
    private void listen(final boolean errorHandled) {
        player.setOnPreparedListener(p -> events.add("prepared"));
        player.setOnSeekCompleteListener(p -> events.add("seek " + p.getCurrentPosition()));
        // ArrayList.add always returns true, so the listener returns exactly errorHandled.
        player.setOnErrorListener((p, what, extra) -> events.add("error " + what) && errorHandled);
        player.setOnCompletionListener(p -> events.add("completion"));
    }

    /**
     * Registers the service package with the given version code in the shadow package manager.
     */
    private void installService(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.yunos.adoplayer.service";
        info.versionCode = versionCode;
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    /**
     * The wait ends on the first event of any kind, so tests that need prepared check it
     * themselves.
     */
    private void prepareWithSurface() {
        player.setSurface(new Surface(new SurfaceTexture(0)));
        player.prepareAsync();
        runUntil(() -> !events.isEmpty());
    }

    @Test
    public void playsThroughTheService() throws Exception {
        player.setDataSource(URL, Collections.singletonMap("User-Agent", "test"));
        listen(false);
        prepareWithSurface();
        assertEquals("[prepared]", events.toString());
        // The player binds by package name as well as action.
        assertEquals("com.yunos.adoplayer.service", host.boundServices.get(0).getPackage());
        assertEquals(URL, service.lastPlayer.path);
        // Only the header names are checked here; nextSourceReachesTheServiceWithItsHeaders checks
        // that values are passed too.
        assertArrayEquals(new String[] {"User-Agent"}, service.lastPlayer.keys);

        player.start();
        assertTrue(player.isPlaying());
        player.seekTo(4000);
        // The seek completes on the looper, so the test waits for a second event and checks the
        // position it reported.
        runUntil(() -> events.size() == 2);
        assertEquals("seek 4000", events.get(1));
        player.pause();
        assertFalse(player.isPlaying());
        // The service reports 0 for both duration and width.
        assertEquals(0, player.getDuration());
        assertEquals(0, player.getVideoWidth());

        player.release();
        assertFalse(service.lastPlayer.isPlaying());
        // After release the player no longer asks the service, and it gives -1 for the position.
        assertEquals(-1, player.getCurrentPosition());
    }

    @Test
    public void uriAndDescriptorSourcesReachTheService() throws Exception {
        // A Uri source reaches the service as the same path string that setDataSource(String)
        // would send.
        player.setDataSource(host, Uri.parse(URL));
        listen(false);
        prepareWithSurface();
        assertEquals(URL, service.lastPlayer.path);

        File media = folder.newFile("clip.mp4");
        AdoPlayer local = new AdoPlayer(host);
        try (FileInputStream in = new FileInputStream(media)) {
            local.setDataSource(in.getFD());
        }
        local.setSurface(new Surface(new SurfaceTexture(0)));
        local.prepareAsync();
        // A descriptor source is sent as fd with a null path, so the test waits for fd to appear.
        runUntil(() -> service.lastPlayer.fd != null);
        assertNull(service.lastPlayer.path);
    }

    @Test
    public void synchronousPrepareStartsItselfAtTheSeekTime() throws Exception {
        player.setDataSource(URL);
        listen(false);
        // A seek made before prepare is kept and applied afterwards: prepared comes first, then
        // seek 1500, and the player is already playing.
        player.seekTo(1500);
        player.setSurface(new Surface(new SurfaceTexture(0)));
        player.prepare();
        runUntil(() -> events.size() == 2);
        assertEquals("[prepared, seek 1500]", events.toString());
        assertTrue(player.isPlaying());
        // start() only reaches the service in async mode
        player.pause();
        player.start();
        // After the pause, start leaves the player stopped, because this player was prepared
        // synchronously.
        assertFalse(player.isPlaying());
    }

    @Test
    public void withoutValidSurfaceTheAppGetsUnknownError() throws Exception {
        player.setDataSource(URL);
        // No surface is set, and the error is reported as handled, so no completion follows.
        listen(true);
        player.prepareAsync();
        runUntil(() -> !events.isEmpty());
        // A missing surface shows up as MEDIA_ERROR_UNKNOWN and not as a more specific code.
        assertEquals("[error " + AdoPlayer.MEDIA_ERROR_UNKNOWN + "]", events.toString());
    }

    @Test
    public void displayHolderKeepsTheScreenOnWhilePlaying() {
        final Surface surface = new Surface(new SurfaceTexture(0));
        final List<Object> keepScreenOn = new ArrayList<Object>();
        // A proxy SurfaceHolder: it records every setKeepScreenOn argument, returns the surface
        // from getSurface and returns null for every other method.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setKeepScreenOn")) {
                        keepScreenOn.add(args[0]);
                    }
                    return method.getName().equals("getSurface") ? surface : null;
                });
        player.setDisplay(holder);
        player.setScreenOnWhilePlaying(true);
        player.setScreenOnWhilePlaying(false);
        // Three calls, one per step: setDisplay pushes false, then true, then false, following the
        // two setScreenOnWhilePlaying calls.
        assertEquals("[false, true, false]", keepScreenOn.toString());
    }

    @Test
    public void parametersReachTheServiceAndBundlesAreGatedByVersion() throws Exception {
        Parcel timeout = Parcel.obtain();
        // Written in InputParameterParcel's order, retry time and then timeout.
        timeout.writeInt(3);
        timeout.writeInt(5000);
        // The parameter is accepted before any data source exists and is delivered to the service
        // once it is bound.
        assertTrue(player.setParameter(AdoPlayer.KEY_PARAMETER_NETWORK_TIMEOUT, timeout));
        Bundle saved = new Bundle();
        saved.putString("k", "v");
        // Both bundles are set before prepare; only the one under 1200 can be read back after the
        // service package is installed.
        player.setBundleParameter(1200, saved);
        player.setBundleParameter(65537, saved);
        player.setDataSource(URL);
        listen(false);
        prepareWithSurface();

        assertEquals(AdoPlayer.KEY_PARAMETER_NETWORK_TIMEOUT, service.lastPlayer.parameterKey);
        assertEquals(3, service.lastPlayer.parameter.getRetryTime());
        assertEquals(5000, service.lastPlayer.parameter.getTimeOutTime());
        // The player adds the app's package name under key 65545 without being asked.
        assertEquals(host.getPackageName(),
                service.lastPlayer.bundles.get(65545).getString("set_app_packagename"));

        Parcel url = player.getParcelParameter(AdoPlayer.KEY_PARAMETER_NETSOURCE_URL);
        // The returned Parcel must be rewound to position 0 before reading, or readString starts
        // after the written data.
        url.setDataPosition(0);
        assertEquals(URL, url.readString());

        // The bundle reads below are made with the service package installed at this version code.
        installService(2100104600);
        assertEquals("v", player.getBundleParameter(1200).getString("k"));
        // 65537 gives an empty bundle, not null; judgesServiceEventsAndVersion shows that
        // judgeAdoService146SpportEvent rejects 65537.
        assertTrue(player.getBundleParameter(65537).isEmpty());
        // The default of -1 would show a missing key; the service answers 0. Both 1200 and 65544
        // pass judgeAdoService166SpportEvent.
        assertEquals(0, player.getBundleParameter(65544).getInt("get_dts_presention", -1));
    }

    @Test
    public void timedTextSourcesAddTracksAndSubtitlesReachTheApp() throws Exception {
        final List<SubtitleData> subtitles = new ArrayList<SubtitleData>();
        player.setOnSubtitleDataListener((p, data) -> subtitles.add(data));
        player.setDataSource(URL);
        listen(false);
        prepareWithSurface();

        File srt = folder.newFile("movie.srt");
        Files.write(srt.toPath(), "hello".getBytes());
        player.addTimedTextSource(srt.getPath(), "application/x-subrip");
        // The same file is added twice, by path and by Uri, so two timed-text sources are added.
        player.addTimedTextSource(host, Uri.fromFile(srt), "application/x-subrip");
        AdoPlayer.TrackInfo[] tracks = player.getTrackInfo();
        // Four tracks in all: the list starts with a video track and ends with a timed-text one.
        assertEquals(4, tracks.length);
        assertEquals(AdoPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, tracks[0].getTrackType());
        assertEquals(AdoPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, tracks[3].getTrackType());
        try {
            // A file that does not exist throws IOException even with a null mime type.
            player.addTimedTextSource(new File(folder.getRoot(), "none.srt").getPath(), null);
            fail("a missing subtitle file must throw");
        } catch (IOException expected) {
        }

        player.start();
        // One subtitle arrives per added source once playback starts, and the data of the first
        // holds the file's bytes.
        runUntil(() -> subtitles.size() == 2);
        assertArrayEquals("hello".getBytes(), subtitles.get(0).getData());
    }

    @Test
    public void nextSourceReachesTheServiceWithItsHeaders() throws Exception {
        player.setDataSource(URL);
        listen(false);
        prepareWithSurface();
        player.setNextDataSource("http://cdn.example/next.m3u8", Collections.singletonMap("Cookie", "a=1"));
        assertEquals("http://cdn.example/next.m3u8", service.lastPlayer.nextPath);
        // Only header values go to the service for the next source, here "a=1"; the first test
        // shows the names going for the main source.
        assertArrayEquals(new String[] {"a=1"}, service.lastPlayer.nextValues);
        File local = folder.newFile("next.mp4");
        // A local path with null headers is accepted and reaches the service unchanged.
        player.setNextDataSource(local.getPath(), null);
        assertEquals(local.getPath(), service.lastPlayer.nextPath);
    }

    @Test
    public void noServiceGivesServerDiedThenCompletion() throws Exception {
        // A HostContext with nothing served, so binding finds no service.
        AdoPlayer orphan = new AdoPlayer(new HostContext(RuntimeEnvironment.getApplication()));
        player = orphan;
        player.setDataSource(URL);
        listen(false);
        player.prepareAsync();
        runUntil(() -> events.size() == 2);
        // No surface is set either, but the bind failure is the only error reported, followed by
        // completion because onError answers false.
        assertEquals("[error " + AdoPlayer.MEDIA_ERROR_SERVER_DIED + ", completion]", events.toString());
    }

    @Test
    public void missingLocalSourceUploadsTheErrorAndCompletesUnlessHandled() throws Exception {
        // A LinkedHashMap keeps the headers in insertion order; the report below copies each value
        // under its header name.
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("video-id", "42");
        headers.put("video-name", "Film");
        String missing = new File(folder.getRoot(), "missing.mp4").getPath();
        player.setDataSource(missing, headers);
        listen(false);
        prepareWithSurface();
        runUntil(() -> events.size() == 2);
        // The file does not exist, so preparing fails with MEDIA_ERROR_SOURCE, and completion
        // follows because the error was not handled.
        assertEquals("[error " + AdoPlayer.MEDIA_ERROR_SOURCE + ", completion]", events.toString());

        // The error report is sent by starting a service with the upload action. The intent
        // carries a bundle holding the error code, the app's package name and the headers.
        Intent upload = host.startedServices.get(0);
        assertEquals("com.yunos.adoplayer.upload.action", upload.getAction());
        Bundle report = upload.getBundleExtra("to_upload_service");
        assertEquals(AdoPlayer.MEDIA_ERROR_SOURCE, report.getInt("errorCode"));
        assertEquals(host.getPackageName(), report.getString("appName"));
        assertEquals("42", report.getString("video-id"));
        assertEquals("Film", report.getString("video-name"));

        events.clear();
        player = new AdoPlayer(host);
        player.setDataSource(missing);
        listen(true);
        prepareWithSurface();
        // With the error handled the report is still sent, as the second started service shows,
        // but no completion follows.
        runUntil(() -> host.startedServices.size() == 2);
        assertEquals("[error " + AdoPlayer.MEDIA_ERROR_SOURCE + "]", events.toString());
    }

    @Test
    public void serviceDeathIsReportedOnce() throws Exception {
        String died = "[error " + AdoPlayer.MEDIA_ERROR_SERVER_DIED + ", completion]";
        player.setDataSource(URL);
        listen(false);
        prepareWithSurface();
        events.clear();
        // The low-memory broadcast alone produces server died followed by completion.
        host.sendBroadcast(new Intent("com.yunos.adoplayer.lowmemory"));
        runUntil(() -> events.size() == 2);
        player.binderDied();
        // idleMainLooper runs anything the extra binderDied posted, so the assertion would catch a
        // second report.
        ShadowLooper.idleMainLooper();
        assertEquals(died, events.toString());
        assertFalse(player.isPlaying());

        player = new AdoPlayer(host);
        player.setDataSource(URL);
        listen(false);
        // events must be empty before prepareWithSurface, or its wait for a first event would end
        // at once on the old entries.
        events.clear();
        prepareWithSurface();
        events.clear();
        player.binderDied();
        runUntil(() -> events.size() == 2);
        // The crash broadcast comes after binderDied and must add nothing.
        host.sendBroadcast(new Intent("com.yunos.adoplayer.adocrash"));
        ShadowLooper.idleMainLooper();
        assertEquals(died, events.toString());
    }

    @Test
    public void parsesDtsInformation() throws Exception {
        File dts = folder.newFile("debug");
        // Each line is a key followed directly by its number; these three give 3, 2 and 1.
        Files.write(dts.toPath(), "StreamType3\nApreCnt2\nHPSHint1\n".getBytes());
        DTSInformation info = AdoUtils.parseDTSInfo(dts.getPath());
        assertEquals(3, info.getStreamType());
        assertEquals(2, info.getTotalApre());
        assertEquals(1, info.getHPS_hint());
        // A file that does not exist gives null instead of throwing.
        assertNull(AdoUtils.parseDTSInfo(new File(folder.getRoot(), "none").getPath()));
    }

    @Test
    public void judgesServiceEventsAndVersion() {
        assertTrue(AdoUtils.judgeAdoService146SpportEvent(1507));
        assertFalse(AdoUtils.judgeAdoService146SpportEvent(65537));
        assertTrue(AdoUtils.judgeAdoService166SpportEvent(1200));
        assertTrue(AdoUtils.judgeAdoService166SpportEvent(65544));
        assertFalse(AdoUtils.judgeAdoService166SpportEvent(65541));

        // With no package installed this reports 2100104600; after installing one it reports that
        // package's version code.
        assertEquals(2100104600, AdoUtils.judgeAdoServiceVersion(host));
        installService(2100106600);
        assertEquals(2100106600, AdoUtils.judgeAdoServiceVersion(host));
    }
}
