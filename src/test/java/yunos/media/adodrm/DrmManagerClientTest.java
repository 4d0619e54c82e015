/*
 * Drives DrmManagerClient through the AdoDrmService bound via HostContext. setUp serves the
 * playlist, registers the service binder under its action and points the client at the playlist.
 * makeUrl sends a request and runs the main looper until the status callback fires. The tests then
 * check the bound intent, the proxy URL, the later license error and that shutDown closes the
 * proxy. tearDown stops the server and the DRM runtime, so each test starts without either.
 */
package yunos.media.adodrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static yunos.media.HostContext.runUntil;

import android.net.Uri;

import com.quasaza.wasabi.media.PlaylistProxy;
import com.yunos.adodrm.aidl.MediaSourceParams;
import com.yunos.adodrm.service.AdoDrmService;

import java.net.ConnectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yunos.media.HostContext;
import yunos.media.PlaylistServer;
import yunos.media.drm.DrmManagerCreator;

@RunWith(RobolectricTestRunner.class)
public class DrmManagerClientTest {

    private PlaylistServer server;
    private HostContext host;
    private DrmManagerClient client;
    private final List<String> urls = new ArrayList<String>();
    private final List<Integer> statuses = new ArrayList<Integer>();
    private final List<Integer> errors = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = new PlaylistServer("#EXTM3U\n#EXT-X-QUASAZA:CID=\"cid-9\"\nseg0.ts\n");
        host = new HostContext(RuntimeEnvironment.getApplication());
        // bindService finds a binder only for this exact action; with any other action the bind
        // returns false.
        host.serve("com.yunos.adodrm.service.action", new AdoDrmService(host));
        client = new DrmManagerClient(host);
        client.setVidePath(server.url("index.m3u8"));
        // Only the error code is kept, so tests can wait for one given code.
        client.setDrmErrorListener((c, what, extra, url) -> errors.add(what));
    }

    @After
    public void tearDown() {
        server.stop();
        DrmManagerCreator.terminateDRMRuntime();
    }

    private void makeUrl(String token, int type) {
        MediaSourceParams params = new MediaSourceParams();
        params.sourceContentType = "application/vnd.apple.mpegurl";
        client.MakeUrl(token, type, params, (url, status) -> {
            urls.add(url);
            statuses.add(status);
        });
        // Callbacks come through the main looper, so it must be run until the status list fills.
        runUntil(() -> !statuses.isEmpty());
    }

    @Test
    public void serviceMakesTheProxyUrlThenReportsTheLicenseError() throws Exception {
        makeUrl("movie-token", 1);
        // The first recorded bind intent carries the service package set by the client.
        assertEquals("com.yunos.adodrm.service", host.boundServices.get(0).getPackage());
        assertEquals(0, (int) statuses.get(0));
        assertEquals("127.0.0.1", Uri.parse(urls.get(0)).getHost());
        // The license error comes after the URL, once the refused license is reported, so it is
        // waited for separately.
        runUntil(() -> errors.contains(-100605));
        client.shutDown();
        try {
            // After shutDown the proxy's port accepts no connections, so opening the URL must
            // throw ConnectException.
            new URL(urls.get(0)).openStream();
            fail("shutDown stops the service's proxy");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void aRequestTheServiceFailsEndsThroughTheCallback() {
        // values().length is one past the highest ordinal, so no valid type has it. The request
        // fails, and the failure comes back through the callback with a null URL and -20802.
        makeUrl("movie-token", PlaylistProxy.MediaSourceType.values().length);
        assertEquals(null, urls.get(0));
        assertEquals(-20802, (int) statuses.get(0));
    }
}
