/*
 * Turns the Wasabi runtime's integer status codes into checked exceptions. checkResult treats zero
 * as success and throws for any other value. The code is kept for getErrorCode and for looking up
 * its explanation.
 */
package com.quasaza.wasabi;

import com.quasaza.wasabi.jni.ErrorCodeHelper;

/**
 * An exception representing an error condition reported by the Wasabi
 * runtime.  Exposes the numerical error code reported by the runtime
 * and its explanation through an ErrorCodeExplanation object.
 */
public class ErrorCodeException extends Exception
{
    private static final long serialVersionUID = 5087550287280260960L;

    private int errorCode;
        
    protected ErrorCodeException(int errorCode)
    {
	super("Wasabi call failed with error " + Integer.toString(errorCode));
	this.errorCode = errorCode;
    }

    /**
     * Check error code and if non-zero construct and throw an exception.
     */
    public static void checkResult(int res) throws ErrorCodeException
    {
        if (res != 0)
            throw new ErrorCodeException(res);
    }

    /**
     * Returns the numeric value of the Wasabi error code.
     */
    public int getErrorCode()
    {
        return errorCode;
    }
    
    public ErrorCodeExplanation getExplanation() {
	// The explanation is not stored; it is looked up from the saved code by the JNI helper on each
	// call.
	return ErrorCodeHelper.explainErrorCode(errorCode);
    }
}
