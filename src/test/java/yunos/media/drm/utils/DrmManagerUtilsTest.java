/*
 * Tests DrmManagerUtils' URL classification, playlist scanning, asset and line reading, and
 * playlist saving. It runs against a local playlist server and JUnit temporary files. The playlist
 * carries a token on a cid:marlin KEY line and a content id on a CID line, and the scans pull both
 * out. Unreachable URLs on port 1, missing files, and null or empty inputs must give null or false
 * rather than throw.
 */
package yunos.media.drm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import yunos.media.PlaylistServer;

@RunWith(RobolectricTestRunner.class)
public class DrmManagerUtilsTest {

    private static final String TAG = "test";
    /**
     * The token sits in TOKEN="t1" on the marlin line and the content id in CID="cid-7".
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-KEY:URI=\"cid:marlin#a\",TOKEN=\"t1\"\n"
            + "#EXT-X-QUASAZA:CID=\"cid-7\"\nseg0.ts\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private PlaylistServer server;

    @Before
    public void setUp() throws Exception {
        server = new PlaylistServer(PLAYLIST);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recognisesUrlKinds() throws Exception {
        // Each kind is told apart by URL prefix alone, and null gives false for every kind.
        assertTrue(DrmManagerUtils.isQuasaZaDrmUrl("http://content.quasaza.com/a.m3u8"));
        assertFalse(DrmManagerUtils.isQuasaZaDrmUrl(null));
        assertTrue(DrmManagerUtils.isVCDrmUrl("http://cdn.video-test.example/test/a.m3u8"));
        assertFalse(DrmManagerUtils.isVCDrmUrl("http://cdn.video-test.example/other.m3u8"));
        assertTrue(DrmManagerUtils.isALIShuyuDrmUrl("http://10.235.166.106:8080/a.m3u8"));
        assertFalse(DrmManagerUtils.isVCDrmUrl(null) || DrmManagerUtils.isALIShuyuDrmUrl(null));
        // Prefix checks only: nothing connects to the fixed address.
        assertTrue(DrmManagerUtils.isContainDrmURL(TAG, "http://content.quasaza.com/a.m3u8"));
        assertTrue(DrmManagerUtils.isContainDrmURL(TAG, "http://cdn.video-test.example/test/a.m3u8"));
        assertTrue(DrmManagerUtils.isContainDrmURL(TAG, "http://10.235.166.106:8080/a.m3u8"));
        assertFalse(DrmManagerUtils.isContainDrmURL(TAG, null));
        assertFalse(DrmManagerUtils.isContainDrmURL(TAG, "http://cdn.example/a.m3u8"));
        // A local file path matches no DRM prefix, and neither does an empty string.
        assertFalse(DrmManagerUtils.isContainDrmURL(TAG, folder.newFile("a.m3u8").getPath()));
        assertFalse(DrmManagerUtils.isContainDrmURL(TAG, ""));
    }

    @Test
    public void readsTokenAndContentIdFromPlaylists() {
        assertEquals("t1", DrmManagerUtils.getVCDrmToken(TAG, server.url("a.m3u8")));
        assertEquals("cid-7", DrmManagerUtils.getContentIdFromUrl(TAG, server.url("a.m3u8")));
        // Nothing listens on port 1, so the fetch fails and null is returned.
        assertNull(DrmManagerUtils.getVCDrmToken(TAG, "http://127.0.0.1:1/a.m3u8"));
        assertNull(DrmManagerUtils.getContentIdFromUrl(TAG, null));
    }

    @Test
    public void scansOnlyTheFirst51LinesAndGivesNullForUnsplittableLines() throws Exception {
        StringBuilder playlist = new StringBuilder();
        for (int i = 1; i < 51; i++) {
            playlist.append("seg").append(i).append(".ts\n");
        }
        playlist.append("#cid:marlin,TOKEN=\"t51\"\n#EXT-X-QUASAZA:CID=\"cid-52\"\n");
        PlaylistServer longList = new PlaylistServer(playlist.toString());
        // These lines match the markers but have no quoted value to split off, so both lookups
        // must give null rather than throw.
        PlaylistServer broken = new PlaylistServer("#cid:marlin\nCID=\n");
        try {
            assertEquals("t51", DrmManagerUtils.getVCDrmToken(TAG, longList.url("a.m3u8")));
            assertNull(DrmManagerUtils.getContentIdFromUrl(TAG, longList.url("a.m3u8")));
            assertNull(DrmManagerUtils.getVCDrmToken(TAG, broken.url("a.m3u8")));
            assertNull(DrmManagerUtils.getContentIdFromUrl(TAG, broken.url("a.m3u8")));
        } finally {
            longList.stop();
            broken.stop();
        }
    }

    @Test
    public void readsAssetTokenAndSpecificLines() throws Exception {
        // An existing asset gives non-empty text; a missing or empty name gives null.
        assertTrue(DrmManagerUtils.getActionTokenFromAssets(TAG, context, "watermark_bg.png").length() > 0);
        assertNull(DrmManagerUtils.getActionTokenFromAssets(TAG, context, "none.txt"));
        assertNull(DrmManagerUtils.getActionTokenFromAssets(TAG, context, ""));
        File file = folder.newFile("lines.txt");
        Files.write(file.toPath(), "one\ntwo marker\nthree marker\n".getBytes());
        // Only the first line containing the marker is returned; a missing marker or a missing
        // file gives null.
        assertEquals("two marker", DrmManagerUtils.readSpecificLineData(TAG, file.getPath(), "marker"));
        assertNull(DrmManagerUtils.readSpecificLineData(TAG, file.getPath(), "none"));
        assertNull(DrmManagerUtils.readSpecificLineData(TAG, file.getPath() + ".x", "marker"));
    }

    @Test
    public void savesPlaylists() throws Exception {
        // The saved copy is found again by name, and reading it gives its content id cid-7.
        assertTrue(DrmManagerUtils.saveProxyM3u8ToDataFile(TAG, context, server.url("a.m3u8"), "saved"));
        assertEquals("cid-7", DrmManagerUtils.getM3u8FromDataDir(TAG, context, "saved"));
        // A failed download returns false.
        assertFalse(DrmManagerUtils.saveProxyM3u8ToDataFile(TAG, context, "http://127.0.0.1:1/a", "saved"));

        // With external storage unmounted, saveProxyM3u8File gives null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(DrmManagerUtils.saveProxyM3u8File(TAG, server.url("a.m3u8"), "copy.m3u8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = DrmManagerUtils.saveProxyM3u8File(TAG, server.url("a.m3u8"), "copy.m3u8");
        // The copy lands in an AdoLog folder, byte for byte equal to the served playlist.
        assertTrue(path.endsWith("/AdoLog/copy.m3u8"));
        assertEquals(PLAYLIST, new String(Files.readAllBytes(new File(path).toPath())));
        // A name inside a folder that doesn't exist cannot be written, so null comes back.
        assertNull(DrmManagerUtils.saveProxyM3u8File(TAG, server.url("a.m3u8"), "none/copy.m3u8"));
    }
}
