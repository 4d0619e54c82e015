/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): the license store. The
 * license side is a licence server that can't be had here and refuses, so the store never holds a
 * license: it finds none and refuses to add one.
 */
package com.quasaza.wasabi.licensestore;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.Runtime;
import com.quasaza.wasabi.jni.ErrorCodeHelper;

public final class LicenseStore
{
    /**
     * Throws before the runtime is initialized.
     */
    public LicenseStore()
	throws ErrorCodeException
    {
	Runtime.getStateDir();
    }

    /**
     * Always refuses with LICENSE_REFUSED.
     */
    public void addLicense(String data, String tag)
	throws ErrorCodeException
    {
	ErrorCodeException.checkResult(ErrorCodeHelper.LICENSE_REFUSED);
    }

    /**
     * Always empty.
     */
    public License[] findLicensesByContentIds(String[] contentIds)
	throws ErrorCodeException
    {
	return new License[0];
    }

    public void expungeExpiredLicenses()
	throws ErrorCodeException
    {
    }

    public void close()
	throws ErrorCodeException
    {
    }
}
