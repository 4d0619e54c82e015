/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): the runtime. Its state
 * lives in the folder given to initialize, so a later engine sees the personalization mark an
 * earlier one made there (com.quasaza.wasabi.drm.Engine). The license side is a licence server
 * that can't be had here and refuses: checkLicense never passes.
 */
package com.quasaza.wasabi;

import com.quasaza.wasabi.jni.ErrorCodeHelper;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public final class Runtime
{
    public enum Property
    {
	ROOTED_OK,
	PROXY_DASH_CONTENT_LENGTH,
    }

    private static File stateDir;

    private static final Map<Property, Object> properties = new EnumMap<Property, Object>(Property.class);

    /**
     * Start the runtime on the given folder; a second call while initialized moves it there.
     */
    public static synchronized void initialize(String dir)
	throws ErrorCodeException
    {
	File folder = new File(dir);
	if (!folder.isDirectory() && !folder.mkdirs())
	    ErrorCodeException.checkResult(ErrorCodeHelper.IO_FAILURE);
	stateDir = folder;
    }

    public static synchronized void shutdown()
	throws ErrorCodeException
    {
	getStateDir();
	stateDir = null;
    }

    /**
     * Properties may be set before initialize, as a rooted device must.
     */
    public static synchronized void setProperty(Property property, Object value)
    {
	properties.put(property, value);
    }

    public static synchronized Object getProperty(Property property)
    {
	return properties.get(property);
    }

    /**
     * Always throws: NOT_INITIALIZED before initialize, else NO_LICENSE.
     */
    public static void checkLicense(String contentId)
	throws ErrorCodeException
    {
	getStateDir();
	ErrorCodeException.checkResult(ErrorCodeHelper.NO_LICENSE);
    }

    /**
     * The folder the runtime keeps its state in; throws before initialize.
     */
    public static synchronized File getStateDir()
	throws ErrorCodeException
    {
	if (stateDir == null)
	    ErrorCodeException.checkResult(ErrorCodeHelper.NOT_INITIALIZED);
	return stateDir;
    }
}
