/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): a user registered with a
 * service. This stand-in registers none.
 */
package com.quasaza.wasabi.drm;

public final class User
{
    private Service service;

    void setService(Service service)
    {
	this.service = service;
    }
}
