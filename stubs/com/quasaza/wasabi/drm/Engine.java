/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): the DRM engine, which
 * here also stands in for the personalization and license service.
 *
 * Service token format (plain text, no ',' '=' or '"', so a VC playlist can carry it in a tag):
 *     wasabi-token:<minutes>:<content id>
 * grants <content id> a license that expires <minutes> minutes after the token is processed.
 * The license the engine makes from it, and hands to its listeners and the license store, is:
 *     wasabi-license:<expiry in minutes since the epoch>:<content id>
 */
package com.quasaza.wasabi.drm;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.Runtime;
import com.quasaza.wasabi.jni.ErrorCodeHelper;
import com.quasaza.wasabi.licensestore.LicenseStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Engine
{
    private List<TransactionListener> listeners = new CopyOnWriteArrayList<TransactionListener>();

    public Engine()
	throws ErrorCodeException
    {
	Runtime.getStateDir();
    }

    public void addTransactionListener(TransactionListener listener)
    {
	listeners.add(listener);
    }

    public boolean isPersonalized()
	throws ErrorCodeException
    {
	return personalizationMark().exists();
    }

    /**
     * Personalize this runtime: its folder keeps the mark.
     */
    public void personalize(String personalizationToken)
	throws ErrorCodeException
    {
	begin(TransactionType.PERSONALIZATION);
	int result = 0;
	try
	{
	    personalizationMark().createNewFile();
	}
	catch (IOException ex)
	{
	    result = ErrorCodeHelper.IO_FAILURE;
	}
	end(TransactionType.PERSONALIZATION, result);
    }

    /**
     * Turn a service token into a license, keep it in the license store and hand it to the
     * listeners. An empty or malformed token ends the transaction with an error and throws.
     */
    public void processServiceToken(String token)
	throws ErrorCodeException
    {
	begin(TransactionType.LICENSE_ACQUISITION);
	String license = null;
	String[] fields = token == null ? new String[0] : token.trim().split(":", 3);
	try
	{
	    if (fields.length == 3 && fields[0].equals("wasabi-token") && fields[2].length() > 0)
		license = "wasabi-license:"
		    + (System.currentTimeMillis() / 60000 + Integer.parseInt(fields[1])) + ":" + fields[2];
	}
	catch (NumberFormatException ex)
	{
	}
	if (license == null)
	{
	    end(TransactionType.LICENSE_ACQUISITION, ErrorCodeHelper.INVALID_TOKEN);
	    return;
	}
	new LicenseStore().addLicense(license, "service token");
	for (TransactionListener listener : listeners)
	    listener.onLicenseDataReceived(license.getBytes(StandardCharsets.UTF_8));
	end(TransactionType.LICENSE_ACQUISITION, 0);
    }

    public void destroy()
    {
	listeners.clear();
    }

    public long getJniPeer()
    {
	return System.identityHashCode(this);
    }

    private File personalizationMark()
	throws ErrorCodeException
    {
	return new File(Runtime.getStateDir(), "personalized");
    }

    private void begin(TransactionType type)
    {
	for (TransactionListener listener : listeners)
	    listener.onTransactionBegin(type);
    }

    /**
     * Tell the listeners how the transaction ended, then throw if it failed.
     */
    private void end(TransactionType type, int result)
	throws ErrorCodeException
    {
	String text = result == 0 ? null : ErrorCodeHelper.explainErrorCode(result).toString();
	for (TransactionListener listener : listeners)
	    listener.onTransactionEnd(type, result, text, null);
	ErrorCodeException.checkResult(result);
    }
}
