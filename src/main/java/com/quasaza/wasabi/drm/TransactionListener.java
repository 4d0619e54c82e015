package com.quasaza.wasabi.drm;

/**
 * A transaction listener contains handlers to notify the application
 * about transaction progress.
 */
public interface TransactionListener
{
    /**
     * Called when license data is received.
     */
    void onLicenseDataReceived(byte[] data);

    /**
     * Called when a transaction is started.
     */
    void onTransactionBegin(TransactionType transactionType);

    /**
     * Called when a transaction completes.
     */
    void onTransactionEnd(TransactionType transactionType, int errorCode, String errorMessage, String domainName);

    /**
     * Called to report transaction progress.
     */
    void onTransactionProgress(TransactionType transactionType, int total, int progress);
}
