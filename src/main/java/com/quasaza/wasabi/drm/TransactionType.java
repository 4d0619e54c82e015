package com.quasaza.wasabi.drm;

/**
 * Types of transaction defined by the Engine.
 */
public enum TransactionType
{
    /**
     * Corresponding to service token processing.
     */
    SERVICE_TOKEN_PROCESSING,
    
    /**
     * Corresponding to client personalization.
     */
    PERSONALIZATION,
    
    /**
     * Corresponding to user registration.
     */
    USER_REGISTRATION,
    
    /**
     * Corresponding to link acquisition.
     */
    LINK_ACQUISITION,
    
    /**
     * Corresponding to link release.
     */
    LINK_RELEASE,
    
    /**
     * Corresponding to security data update.
     */
    SECURITY_DATA_UPDATE,
    
    /**
     * Corresponding to security data certification.
     */
    SECURITY_DATA_CERTIFICATION,
    
    /**
     * Corresponding to suspension list update.
     */
    SUSPENSION_LIST_UPDATE,
    
    /**
     * Corresponding to metering data update.
     */
    METERING_DATA_UPDATE,
    
    /**
     * Corresponding to license acquisition.
     */
    LICENSE_ACQUISITION,
    
    /**
     * Corresponding to Certificate Revocation List (CRL) update.
     */
    CRL_UPDATE,
}
