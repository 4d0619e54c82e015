/*
 * Stand-in for the Wasabi DRM SDK (its native runtime can't be had here): the DRM engine, which
 * here also stands in for the personalization and license service. The license side is a licence
 * server that can't be had here and refuses: processServiceToken makes no license.
 */
package com.quasaza.wasabi.drm;

import com.quasaza.wasabi.ErrorCodeException;
import com.quasaza.wasabi.Runtime;
import com.quasaza.wasabi.jni.ErrorCodeHelper;

import java.io.File;
import java.io.IOException;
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
     * The license acquisition always ends, for the listeners, with LICENSE_REFUSED, which is then
     * thrown; no license data is handed on.
     */
    public void processServiceToken(String token)
	throws ErrorCodeException
    {
	begin(TransactionType.LICENSE_ACQUISITION);
	end(TransactionType.LICENSE_ACQUISITION, ErrorCodeHelper.LICENSE_REFUSED);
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
