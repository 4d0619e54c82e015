/*
 * Checks how the two loggers map level names and enum levels onto their four enable flags, reading
 * the flags back as a letter string. Each case first sets the opposite extreme, so flags left over
 * from the previous case cannot make it pass.
 */
package yunos.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import yunos.media.drm.DrmLog;
import yunos.media.drm.DrmManagerCreator;
import yunos.media.drm.utils.DrmUtils;

@RunWith(RobolectricTestRunner.class)
public class LogLevelTest {

    /**
     * Letters come in error, warning, debug, info order, so only error and warning on gives "EW",
     * matching the expected strings.
     */
    private static String adoFlags() {
        return (AdoLog.enagleError ? "E" : "") + (AdoLog.enagleWarning ? "W" : "")
                + (AdoLog.enableDebug ? "D" : "") + (AdoLog.enagleInfo ? "I" : "");
    }

    private static String drmFlags() {
        return (DrmLog.enagleError ? "E" : "") + (DrmLog.enagleWarning ? "W" : "")
                + (DrmLog.enableDebug ? "D" : "") + (DrmLog.enagleInfo ? "I" : "");
    }

    @Test
    public void adoLogLevels() {
        // Unknown names, case included, null and empty all select debug.
        String[][] cases = {{"error", "E"}, {"warning", "EW"}, {"debug", "EWD"}, {"info", "EWDI"},
                {"ERROR", "EWD"}, {null, "EWD"}, {"", "EWD"}};
        for (String[] c : cases) {
            // For the all-flags case "EWDI" it starts from error (only "E"), otherwise from info
            // (all four), so every asserted flag must be set or cleared by setLogcatLevel itself.
            AdoLog.setLogLevel(c[1].length() == 4 ? AdoLog.LogLevel.error : AdoLog.LogLevel.info);
            AdoUtils.setLogcatLevel(c[0]);
            assertEquals(c[0], c[1], adoFlags());
        }
    }

    @Test
    public void drmLogLevels() {
        String[] expected = {"E", "EW", "EWD", "EWDI"};
        for (DrmLog.LogLevel level : DrmLog.LogLevel.values()) {
            // Starts from error when testing info and from info otherwise, so the flags must
            // really change.
            DrmLog.setLogLevel(level == DrmLog.LogLevel.info ? DrmLog.LogLevel.error : DrmLog.LogLevel.info);
            DrmLog.setLogLevel(level);
            assertEquals(level.name(), expected[level.ordinal()], drmFlags());
        }
        DrmUtils.setLogcatLevel(null);
        assertEquals("EWD", drmFlags());
    }

    @Test
    public void drmSideTakesItsLevelFromTheProperty() {
        DrmUtils.setLogcatLevel("info");
        // The property, set to error after the info level, must win once the creator is built:
        // error stays on and debug goes off.
        ShadowSystemProperties.override(DrmLog.DEBUG_SYSTEM_PROPERTIES_KEY, "error");
        new DrmManagerCreator("http://content.quasaza.com/a.m3u8", RuntimeEnvironment.getApplication());
        assertTrue(DrmLog.enagleError);
        assertFalse(DrmLog.enableDebug);
    }
}
