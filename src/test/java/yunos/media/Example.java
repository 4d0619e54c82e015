/*
 * Shows the whole path from a DRM-protected playlist to playback. The DRM runtime is started, the
 * creator picks a manager for the playlist URL, and makeUrl returns a proxy URL together with a
 * later licence error. AdoPlayer then prepares, starts, seeks and pauses on that URL. The order
 * matters: the runtime must be initialised before a manager is created, and the teardown releases
 * the player, shuts the manager, ends the runtime and stops the server, in that order.
 */
package yunos.media;

import static yunos.media.HostContext.runUntil;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import com.quasaza.wasabi.media.PlaylistProxy;
import com.yunos.adoplayer.service.AdoPlayerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yunos.media.drm.DrmManagerCreator;
import yunos.media.drm.interfc.DrmManager;

/**
 * The README example: a DRM-protected HLS playlist handed to QuasaZaDrmManager, which gives its
 * proxy URL and then the licence side's refusal, then played with AdoPlayer. Run it with:
 * mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The host's part: the AdoPlayer service's action resolves to its stand-in.
        HostContext context = new HostContext(RuntimeEnvironment.getApplication())
                .serve("com.yunos.adoplayer.service.action", new AdoPlayerService());
        PlaylistServer server = new PlaylistServer("#EXTM3U\n#EXT-X-QUASAZA:CID=\"movie-1\"\n#EXTINF:10,\nseg0.ts\n");
        final List<String> done = new ArrayList<String>();

        // Must run before createDrmManager; terminateDRMRuntime at the end undoes it.
        DrmManagerCreator.initializeDRMRuntime(context);
        // The manager is chosen from the playlist URL that the local server serves.
        DrmManager drm = new DrmManagerCreator(server.url("movie.m3u8"), context).createDrmManager();
        drm.setOnDrmErrorListener((m, what, extra, obj) -> {
            System.out.println("DRM error " + what);
            done.add("drm error " + what);
        });
        // A one-element array because the lambda can only capture effectively final locals.
        final Uri[] proxy = new Uri[1];
        // A non-empty token is passed, so the manager does not need to read one from the playlist.
        drm.makeUrl("movie-token", PlaylistProxy.MediaSourceType.HLS, null, (uri, status) -> {
            System.out.println("DRM url " + uri + ", status " + status);
            proxy[0] = uri;
            done.add("url");
        });
        // The licence side refuses, so the URL is followed by the licence error.
        runUntil(() -> done.contains("url") && done.contains("drm error -100605"));

        AdoPlayer player = new AdoPlayer(context);
        player.setOnPreparedListener(p -> {
            System.out.println("prepared");
            done.add("prepared");
        });
        player.setOnSeekCompleteListener(p -> {
            System.out.println("seek complete at " + p.getCurrentPosition() + " ms");
            done.add("seek");
        });
        player.setOnErrorListener((p, what, extra) -> {
            System.out.println("error " + what + ", " + extra);
            // Returning false lets the player go on to completion after any error.
            return false;
        });
        player.setOnCompletionListener(p -> System.out.println("completion"));
        // The player is given the proxy URL from the DRM callback, not the server's playlist URL.
        player.setDataSource(proxy[0].toString());
        player.setSurface(new Surface(new SurfaceTexture(0)));
        player.prepareAsync();
        runUntil(() -> done.contains("prepared"));

        player.start();
        System.out.println("playing: " + player.isPlaying());
        player.seekTo(30000);
        // The seek completes on the looper, so the example waits for it before pausing.
        runUntil(() -> done.contains("seek"));
        player.pause();
        System.out.println("playing after pause: " + player.isPlaying() + ", position " + player.getCurrentPosition());
        player.release();
        drm.shutDown();
        DrmManagerCreator.terminateDRMRuntime();
        server.stop();
    }
}
