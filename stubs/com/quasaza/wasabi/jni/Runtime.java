/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): fills an SdkInfo with
 * this stand-in's version, as the native side would.
 */
package com.quasaza.wasabi.jni;

import com.quasaza.wasabi.drm.SdkInfo;

import java.lang.reflect.Field;

public final class Runtime
{
    public static int getSdkInfo(SdkInfo info)
    {
	try
	{
	    set(info, "version", 1);
	    set(info, "build", 1);
	    set(info, "details", "Wasabi DRM SDK stand-in");
	}
	catch (ReflectiveOperationException ex)
	{
	    return ErrorCodeHelper.IO_FAILURE;
	}
	return 0;
    }

    private static void set(SdkInfo info, String name, Object value)
	throws ReflectiveOperationException
    {
	Field field = SdkInfo.class.getDeclaredField(name);
	field.setAccessible(true);
	field.set(info, value);
    }
}
