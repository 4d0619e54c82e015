package yunos.media;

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

    @Test
    public void adoLogLevels() {
        AdoUtils.setLogcatLevel("error");
        assertTrue(AdoLog.enagleError);
        assertFalse(AdoLog.enagleWarning || AdoLog.enableDebug || AdoLog.enagleInfo);
        AdoUtils.setLogcatLevel("info");
        assertTrue(AdoLog.enagleInfo && AdoLog.enableDebug && AdoLog.enagleWarning);
        AdoUtils.setLogcatLevel("ERROR");
        assertTrue(AdoLog.enableDebug);
        assertFalse(AdoLog.enagleInfo);
    }

    @Test
    public void drmLogLevels() {
        DrmUtils.setLogcatLevel("warning");
        assertTrue(DrmLog.enagleWarning && DrmLog.enagleError);
        assertFalse(DrmLog.enableDebug || DrmLog.enagleInfo);
        DrmUtils.setLogcatLevel(null);
        assertTrue(DrmLog.enableDebug);
        assertFalse(DrmLog.enagleInfo);
        DrmLog.setLogLevel(DrmLog.LogLevel.info);
        assertTrue(DrmLog.enagleInfo && DrmLog.enableDebug);
    }

    @Test
    public void drmSideTakesItsLevelFromTheProperty() {
        DrmUtils.setLogcatLevel("info");
        ShadowSystemProperties.override(DrmLog.DEBUG_SYSTEM_PROPERTIES_KEY, "error");
        new DrmManagerCreator("http://content.quasaza.com/a.m3u8", RuntimeEnvironment.getApplication());
        assertTrue(DrmLog.enagleError);
        assertFalse(DrmLog.enableDebug);
    }
}
