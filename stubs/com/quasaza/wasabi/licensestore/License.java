/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): a stored license. The
 * license side is a licence server that can't be had here and refuses, so no license is ever made:
 * the store never holds one.
 */
package com.quasaza.wasabi.licensestore;

public final class License
{
    private int expiration;

    private License()
    {
    }

    /**
     * The expiry, in minutes since the epoch.
     */
    public int getExpirationData()
    {
	return expiration;
    }
}
