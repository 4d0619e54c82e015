/*
 * Carries a resource's MIME type, optional language and raw bytes, which are set once by
 * same-package code and exposed only through getters.
 */
package com.quasaza.wasabi.drm;

/**
 * A description and `payload' of a resource.
 */
public final class Resource
{
    private String mimeType;
    
    private String language;
    
    private byte payload[];

    Resource(String mimeType, String language, byte payload[])
    {
	this.mimeType = mimeType;
	this.language = language;
	// The array is stored by reference, and getPayload returns that same array, so changes a
	// caller makes to it show up in this Resource.
	this.payload = payload;
    }

    /**
     * Get the language associated with the Resource, if any.
     */
    public String getLanguage() { return language; }

    /**
     * Get the MIME type of the Resource.
     */
    public String getMimeType() { return mimeType; }

    /**
     * Get the payload of the Resource.
     */
    public byte[] getPayload() { return payload; }
}
