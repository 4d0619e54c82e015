/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): a stored license, read
 * from the text com.quasaza.wasabi.drm.Engine makes:
 *     wasabi-license:<expiry in minutes since the epoch>:<content id>
 */
package com.quasaza.wasabi.licensestore;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.jni.ErrorCodeHelper;

public final class License
{
    private String data;

    private int expiration;

    private String contentId;

    License(String data)
	throws ErrorCodeException
    {
	String[] fields = data == null ? new String[0] : data.trim().split(":", 3);
	try
	{
	    if (fields.length == 3 && fields[0].equals("wasabi-license") && fields[2].length() > 0)
	    {
		this.expiration = Integer.parseInt(fields[1]);
		this.contentId = fields[2];
		this.data = data.trim();
		return;
	    }
	}
	catch (NumberFormatException ex)
	{
	}
	ErrorCodeException.checkResult(ErrorCodeHelper.INVALID_LICENSE);
    }

    /**
     * The expiry, in minutes since the epoch.
     */
    public int getExpirationData()
    {
	return expiration;
    }

    String getContentId()
    {
	return contentId;
    }

    String getData()
    {
	return data;
    }

    boolean isExpired()
    {
	return System.currentTimeMillis() / 60000 >= expiration;
    }
}
