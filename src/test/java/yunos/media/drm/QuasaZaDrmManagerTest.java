/*
 * Exercises the DRM managers that DrmManagerCreator picks, against a local playlist and the
 * Runtime and Engine whose license side always refuses. Each test starts the runtime in setUp and
 * terminates it in tearDown. makeUrl sets the path and error listener, asks for a proxy URL and
 * waits on the main looper for the status. When a token is sent, errors list LICENSE_REFUSED and
 * then -100605; without one, only -100605. Later tests check that shutDown stops proxies and
 * callbacks, and that terminate leaves the runtime uninitialized.
 */
package yunos.media.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static yunos.media.HostContext.runUntil;

import android.content.Context;
import android.net.Uri;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.Runtime;
import com.quasaza.wasabi.drm.SdkInfo;
import com.quasaza.wasabi.jni.ErrorCodeHelper;
import com.quasaza.wasabi.media.PlaylistProxy;

import java.net.ConnectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import yunos.media.PlaylistServer;
import yunos.media.drm.interfc.DrmManager;

@RunWith(RobolectricTestRunner.class)
public class QuasaZaDrmManagerTest {

    /**
     * The CID tag gives the content id later passed to findLicensesByContentIds.
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-QUASAZA:CID=\"cid-1\"\n#EXTINF:10,\nseg0.ts\n";

    private final Context context = RuntimeEnvironment.getApplication();
    private PlaylistServer server;
    private final List<Uri> urls = new ArrayList<Uri>();
    private final List<Integer> statuses = new ArrayList<Integer>();
    private final List<Integer> errors = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = new PlaylistServer(PLAYLIST);
        DrmManagerCreator.initializeDRMRuntime(context);
    }

    @After
    public void tearDown() {
        server.stop();
        DrmManagerCreator.terminateDRMRuntime();
    }

    /** Runs makeUrl on a manager for the url, and waits for its callback. */
    private DrmManager makeUrl(DrmManager manager, String url, String token) {
        // Cleared per call so index 0 always holds this call's result, while errors keep
        // accumulating across calls.
        urls.clear();
        statuses.clear();
        manager.setVideoPath(url);
        manager.setOnDrmErrorListener((m, what, extra, obj) -> errors.add(what));
        PlaylistProxy.MediaSourceParams params = new PlaylistProxy.MediaSourceParams();
        params.sourceContentType = "application/vnd.apple.mpegurl";
        // HLS together with the mpegurl content type matches the playlist the server returns.
        manager.makeUrl(token, PlaylistProxy.MediaSourceType.HLS, params, (uri, status) -> {
            urls.add(uri);
            statuses.add(status);
        });
        runUntil(() -> !statuses.isEmpty());
        return manager;
    }

    private DrmManager create(String url) {
        return new DrmManagerCreator(url, context).createDrmManager();
    }

    @Test
    public void tokenGivesProxyUrlThenTheEngineRefusesTheLicense() throws Exception {
        DrmManager manager = create(server.url("index.m3u8"));
        assertTrue(manager instanceof QuasaZaDrmManager);
        makeUrl(manager, server.url("index.m3u8"), "movie-token");
        assertEquals(0, (int) statuses.get(0));
        assertEquals("127.0.0.1", urls.get(0).getHost());
        runUntil(() -> errors.contains(-100605));
        // Exactly two errors, in this order: the engine's refusal first, then -100605.
        assertEquals(Arrays.asList(ErrorCodeHelper.LICENSE_REFUSED, -100605), errors);
        // The refused acquisition leaves no license for the playlist's content id.
        assertEquals(0, manager.findLicensesByContentIds("cid-1").length);

        // Kept because the next makeUrl clears urls.
        Uri first = urls.get(0);
        makeUrl(manager, server.url("index.m3u8"), "movie-token");
        // Both the first proxy and the second must be closed afterwards, so a second makeUrl must
        // not leave the first proxy running.
        manager.shutDown();
        for (Uri url : Arrays.asList(first, urls.get(0))) {
            try {
                new URL(url.toString()).openStream();
                fail("a later makeUrl and shutDown stop every proxy");
            } catch (ConnectException expected) {
            }
        }
    }

    @Test
    public void withoutTokenOnlyTheLicenseErrorIsReported() {
        // A null token still yields a proxy URL, and then only the license error follows, without
        // the engine's refusal.
        makeUrl(create(server.url("a.m3u8")), server.url("a.m3u8"), null);
        assertNotNull(urls.get(0));
        runUntil(() -> errors.contains(-100605));
        assertEquals(Arrays.asList(-100605), errors);
    }

    @Test
    public void unreadablePlaylistGivesNullUrl() {
        // Nothing listens on port 1, so reading the playlist fails and the callback gets a null
        // URL with status -100063.
        makeUrl(create("http://127.0.0.1:1/index.m3u8"), "http://127.0.0.1:1/index.m3u8", "movie-token");
        assertNull(urls.get(0));
        assertEquals(-100063, (int) statuses.get(0));
    }

    @Test
    public void shutDownDeliversNothingMoreAndTerminateStopsTheRuntime() throws Exception {
        DrmManager manager = create(server.url("index.m3u8"));
        manager.setOnDrmErrorListener((m, what, extra, obj) -> errors.add(what));
        // The request starts and is shut down before the looper ever runs, so any callbacks it
        // posts must be dropped.
        manager.makeUrl(null, PlaylistProxy.MediaSourceType.HLS, null, (uri, status) -> statuses.add(status));
        manager.shutDown();
        // Sleeping lets background work finish, and idling the main looper runs whatever that work
        // posted; both lists staying empty shows shutDown suppressed them.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(statuses.isEmpty());
        assertTrue(errors.isEmpty());

        // After terminate, checkLicense throws NOT_INITIALIZED instead of NO_LICENSE, which shows
        // the runtime is down.
        DrmManagerCreator.terminateDRMRuntime();
        try {
            Runtime.checkLicense("cid-1");
            fail("the runtime is shut down");
        } catch (ErrorCodeException expected) {
            assertEquals(ErrorCodeHelper.NOT_INITIALIZED, expected.getErrorCode());
        }
    }

    @Test
    public void vcManagerHandsTheTokenFromThePlaylistToTheEngine() throws Exception {
        assertTrue(create("http://cdn.video-test.example/test/a.m3u8") instanceof WapperVCDrmManager);
        // The KEY line carries TOKEN="vc-token". Although makeUrl is given a null token, the
        // engine then refuses a license, so the manager must take the token from the playlist.
        PlaylistServer vc = new PlaylistServer("#EXTM3U\n#EXT-X-KEY:URI=\"cid:marlin#vc\",TOKEN=\"vc-token\"\n"
                + "#EXT-X-QUASAZA:CID=\"vc-1\"\nseg0.ts\n");
        try {
            makeUrl(new WapperVCDrmManager(context), vc.url("vc.m3u8"), null);
            assertEquals(0, (int) statuses.get(0));
            runUntil(() -> errors.contains(-100605));
            assertEquals(Arrays.asList(ErrorCodeHelper.LICENSE_REFUSED, -100605), errors);

            errors.clear();
            // This playlist has no KEY token, so nothing reaches the engine and only -100605 is
            // reported.
            makeUrl(new WapperVCDrmManager(context), server.url("plain.m3u8"), null);
            runUntil(() -> errors.contains(-100605));
            assertEquals(Arrays.asList(-100605), errors);
        } finally {
            // Stopped in finally because tearDown only stops the shared server.
            vc.stop();
        }
    }

    @Test
    public void sdkInfoAndErrorCodes() {
        try {
            assertEquals(1, SdkInfo.get().getVersion());
            // Code 0 must not throw, so the catch is reached only through -7.
            ErrorCodeException.checkResult(0);
            ErrorCodeException.checkResult(-7);
            fail("a non-zero code must throw");
        } catch (ErrorCodeException e) {
            assertEquals(-7, e.getErrorCode());
            // The explanation text begins with the code, since ErrorCodeExplanation.toString puts
            // the code first.
            assertTrue(e.getExplanation().toString().startsWith("-7"));
        }
    }
}
