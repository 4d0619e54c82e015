/*
 * Runs BelraFenDrmManager under Robolectric against a local token server. Each test starts a
 * manager through play and waits on the looper until a visible effect appears, such as a toast or
 * a watermark view. The server is stopped in a finally block so a failed wait cannot leave it
 * running, and the test then checks what the server and the callbacks saw. The shared uris list
 * gathers every URI the manager delivers, so an empty list means no playable URL came out.
 */
package cn.pelveno.alidemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static yunos.media.HostContext.runUntil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.FrameLayout;

import cn.belrafen.cinema.https.HttpRequestAsyncTask;
import cn.belrafen.cinema.server.TokenServer;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.licensestore.LicenseStore;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BelraFenDrmManagerTest {

    /** Never fetched: the proxy that would read it is only started after a licence. */
    private static final String VIDEO = "http://cdn.example/movie.m3u8";

    private final Context context = RuntimeEnvironment.getApplication();
    private final TokenServer tokenServer = new TokenServer();
    /**
     * play's callback appends to this list; the failure tests expect it to stay empty.
     */
    private final List<Uri> uris = new ArrayList<Uri>();

    /**
     * Every call passes the same video, operator strings and trailing ints; only the cid,
     * single-file flag, container and the int passed as firstShowTime vary.
     */
    private BelraFenDrmManager play(String cid, boolean singleFile, FrameLayout container, int firstShowTime) {
        BelraFenDrmManager manager = new BelraFenDrmManager(context);
        manager.startToPlay(VIDEO, cid, "operator", "type", singleFile, container, "user-42",
                firstShowTime, 1, 1, uri -> uris.add(uri));
        return manager;
    }

    @Test
    public void refusedTokenRequestShowsTheFailureToastThenStopsAndShutsDown() throws Exception {
        tokenServer.start();
        BelraFenDrmManager manager;
        try {
            manager = play("cid-b1", false, null, 600);
            // Any toast ends the wait; the assertions then check that it was the failure text.
            runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            tokenServer.stop();
        }
        // Exactly one request reaches the server, so the refusal is not retried.
        assertEquals(1, tokenServer.getRequestCount());
        assertEquals("获取Token失败...", ShadowToast.getTextOfLatestToast());
        assertTrue(uris.isEmpty());

        // vStop comes before shutdown. The LicenseStore construction below must then throw
        // ErrorCodeException, which shows the runtime is gone.
        manager.vStop();
        manager.shutdown();
        try {
            new LicenseStore();
            fail("shutdown stops the runtime");
        } catch (ErrorCodeException expected) {
        }
        // isRoot is static, and it still reports false after shutdown.
        assertFalse(BelraFenDrmManager.isRoot());
    }

    @Test
    public void watermarkIsShownAndRemovedOnSchedule() throws Exception {
        tokenServer.start();
        FrameLayout container = new FrameLayout(context);
        BelraFenDrmManager manager;
        try {
            manager = play("cid-b3", false, container, 1);
            // The wait ends when the manager adds its single view, and the server is only needed
            // until then.
            runUntil(() -> container.getChildCount() == 1);
        } finally {
            tokenServer.stop();
        }
        WatermarkView view = (WatermarkView) container.getChildAt(0);
        // Drawing onto a 320x470 ARGB bitmap runs the view's drawing without a window; the test
        // only needs it not to throw.
        view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // The watermark_bg.png asset must be packaged and decodable.
        assertNotNull(BitmapFactory.decodeStream(context.getAssets().open("watermark_bg.png")));
        manager.shutdown();
        // Removal happens on the looper, so the test waits for the container to empty after
        // shutdown.
        runUntil(() -> container.getChildCount() == 0);
    }

    @Test
    public void tokenRequestGivesNullOnNon200AndThePlayerShowsTheFailureToast() throws Exception {
        // HTTPS server on port 8080 that answers every path with 500; a length of -1 sends no
        // body.
        HttpsServer failing = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        failing.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        final List<String> results = new ArrayList<String>();
        try {
            // Built with an empty list; the listener turns a null result into the string "null" so
            // it can be stored and compared.
            HttpRequestAsyncTask task = new HttpRequestAsyncTask(new ArrayList<>());
            task.setOnCompleteListener(result -> results.add(result == null ? "null" : result));
            task.execute();
            runUntil(() -> !results.isEmpty());
            // The token server is not started here, so the manager's own request must also fail,
            // and the failure toast ends the wait.
            play("cid-b2", false, null, 600);
            runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            failing.stop(0);
        }
        assertEquals("null", results.get(0));
        assertTrue(uris.isEmpty());
    }

    @Test
    public void testServiceStartsAndRefusesBinding() {
        // setupService creates the service; a null binder from onBind means clients cannot bind to
        // it.
        TestService service = Robolectric.setupService(TestService.class);
        assertNull(service.onBind(null));
    }
}
