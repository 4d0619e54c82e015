/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): the engine's service
 * user list, which is empty here.
 */
package com.quasaza.wasabi.drm.jni;

import com.quasaza.wasabi.drm.User;

public final class Engine
{
    public static int getServiceUsers(long peer, String serviceUid, User[][] usersOut)
    {
	usersOut[0] = new User[0];
	return 0;
    }
}
