/*
 * Describes a data service by name and uid and lists its registered users. The owning Engine is
 * attached after construction via setEngine. getUsers needs that engine, because it passes the
 * engine's JNI peer to the native call.
 */
package com.quasaza.wasabi.drm;

import com.quasaza.wasabi.ErrorCodeException;

/**
 * A description and facilities to access a data service.
 */
public final class Service
{
    private String name;
    
    private String uid;
    
    private Engine engine;
    
    Service(String name, String uid)
    {
	this.name = name;
	this.uid = uid;
    }

    Engine getEngine()
    {
	return engine;
    }
    
    /**
     * Get the name of the service.
     */
    public String getName() { return name; }
    
    /**
     * Get the uid of the service.
     */
    public String getUid() { return uid; }

    /**
     * Return the users registered with the service
     */
    public User[] getUsers()
	throws ErrorCodeException
    {
	// A one-element array of arrays serves as an out parameter, which the native call fills with
	// the user array.
	User[][] userArraysOut = new User[1][];
	
	synchronized(Engine.class)
	{
	    ErrorCodeException.checkResult(com.quasaza.wasabi.drm.jni.Engine.getServiceUsers(engine.getJniPeer(), uid, userArraysOut));
	}

	// Each returned user is linked back to this service before the array is handed to the caller.
	for (User u : userArraysOut[0])
	    u.setService(this);
	
	return userArraysOut[0];
    }

    void setEngine(Engine engine)
    {
	this.engine = engine;
    }
    
    /**
     * Dump the Service in a human-readable format.
     */
    public String toString()
    {
	String res = "{name: " + name +
	    ", uid: " + uid;
	res += "}";
	return res;
    }
}
