/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): the explanation of an
 * error code, as com.quasaza.wasabi.jni.ErrorCodeHelper gives it.
 */
package com.quasaza.wasabi;

public final class ErrorCodeExplanation
{
    private int errorCode;

    private String text;

    public ErrorCodeExplanation(int errorCode, String text)
    {
	this.errorCode = errorCode;
	this.text = text;
    }

    public String toString()
    {
	return errorCode + ": " + text;
    }
}
