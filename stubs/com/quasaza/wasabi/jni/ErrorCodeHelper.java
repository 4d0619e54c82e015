/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): the error codes this
 * stand-in reports, and their explanations.
 */
package com.quasaza.wasabi.jni;

import com.quasaza.wasabi.ErrorCodeExplanation;

public final class ErrorCodeHelper
{
    public static final int NOT_INITIALIZED = -40001;

    public static final int NO_LICENSE = -40002;

    public static final int LICENSE_REFUSED = -40003;

    public static final int PROXY_NOT_STARTED = -40005;

    public static final int IO_FAILURE = -40006;

    public static ErrorCodeExplanation explainErrorCode(int errorCode)
    {
	String text;
	switch (errorCode)
	{
	case NOT_INITIALIZED: text = "the runtime is not initialized"; break;
	case NO_LICENSE: text = "no valid license for the content"; break;
	case LICENSE_REFUSED: text = "the license service refuses: no license can be had here"; break;
	case PROXY_NOT_STARTED: text = "the playlist proxy is not started"; break;
	case IO_FAILURE: text = "the runtime could not read or write its state"; break;
	default: text = "unknown error";
	}
	return new ErrorCodeExplanation(errorCode, text);
    }
}
