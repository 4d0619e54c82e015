package yunos.media.adodrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static yunos.media.HostContext.runUntil;

import android.net.Uri;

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
    private DrmManagerClient client;
    private final List<String> urls = new ArrayList<String>();
    private final List<Integer> statuses = new ArrayList<Integer>();
    private final List<Integer> errors = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = new PlaylistServer("#EXTM3U\n#EXT-X-QUASAZA:CID=\"cid-9\"\nseg0.ts\n");
        HostContext host = new HostContext(RuntimeEnvironment.getApplication());
        host.serve("com.yunos.adodrm.service.action", new AdoDrmService(host));
        client = new DrmManagerClient(host);
        client.setVidePath(server.url("index.m3u8"));
        client.setDrmErrorListener((c, what, extra, url) -> errors.add(what));
    }

    @After
    public void tearDown() {
        server.stop();
        DrmManagerCreator.terminateDRMRuntime();
    }

    private void makeUrl(String token) {
        MediaSourceParams params = new MediaSourceParams();
        params.sourceContentType = "application/vnd.apple.mpegurl";
        client.MakeUrl(token, 1, params, (url, status) -> {
            urls.add(url);
            statuses.add(status);
        });
        runUntil(() -> !statuses.isEmpty());
    }

    @Test
    public void serviceMakesTheProxyUrlThenReportsTheLicenseError() throws Exception {
        makeUrl("movie-token");
        assertEquals(0, (int) statuses.get(0));
        assertEquals("127.0.0.1", Uri.parse(urls.get(0)).getHost());
        runUntil(() -> errors.contains(-100605));
        client.shutDown();
        try {
            new URL(urls.get(0)).openStream();
            fail("shutDown stops the service's proxy");
        } catch (ConnectException expected) {
        }
    }
}
