package com.valtarex.mtp.core.trustmanager.service;

import javax.net.ssl.TrustManager;

/**
 * Implemented tenant trust store factory. Able to reload their trust store on demand
 */
public interface ReloadableTrustManagerFactory {
	/**
	 * It creates a trust manager containing the KeyStore.
	 */
    TrustManager get();

    /**
     * Reloads the trust store, so that the next trust manager holds its current certificates.
     */
    void reloadTrustStore();
}
