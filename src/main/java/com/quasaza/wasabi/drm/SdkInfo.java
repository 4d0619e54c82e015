/*
 * Reports the SDK's version, build number and details string. get() fills these in through a
 * native runtime call on a new empty instance; no other code sets them.
 */
package com.quasaza.wasabi.drm;

import com.quasaza.wasabi.ErrorCodeException;

/**
 * Version information about the SDK.
 */
public final class SdkInfo
{
    private int version;

    private int build;

    private String details;

    /**
     * Get version information about the SDK.
     */
    public static SdkInfo get()
        throws ErrorCodeException
    {
	SdkInfo res = new SdkInfo();
	
	// Locks on the Engine class, the same monitor Service holds around its native calls, so these
	// runtime calls never run concurrently.
	synchronized(Engine.class)
	{
	    // Any non-zero status throws here, so callers never receive an instance whose fill failed.
	    ErrorCodeException.checkResult(com.quasaza.wasabi.jni.Runtime.getSdkInfo(res));
	}
	
	return res;
    }

    /**
     * Get the build number.
     */
    public int getBuild()
    {
        return build;
    }

    /**
     * Get additional information about the SDK version.
     */
    public String getDetails()
    {
	return details;
    }
    
    /**
     * Get the SDK version.
     */
    public int getVersion()
    {
        return version;
    }

    /**
     * Dump the SdkInfo in a human-readable format.
     */
    public String toString()
    {
	return "{version: " + version +
	    ", build: " + build +
	    ", details: " + details + "}";
    }
}
