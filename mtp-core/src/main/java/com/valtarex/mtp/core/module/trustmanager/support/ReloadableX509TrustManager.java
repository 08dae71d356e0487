package com.valtarex.mtp.core.module.trustmanager.support;

import com.valtarex.mtp.core.util.ApplicationContextHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager over the core trust store file. The file is read once, when the instance is built,
 * so TrustSynchronizer builds a new one after every change of the store. Every check is delegated
 * to the platform X509 trust manager initialized with that store only.
 */
public class ReloadableX509TrustManager implements X509TrustManager {

    private final X509TrustManager trustManager;

    public ReloadableX509TrustManager(String trustStorePath) throws GeneralSecurityException, IOException {
        // Same password, and same default, that CoreTrustStore loads and saves the file with.
        String password = ApplicationContextHolder.getContext().getEnvironment()
                .getProperty("server.ssl.trust-store-password", "empty");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(trustStorePath)) {
            keyStore.load(in, password.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        X509TrustManager x509TrustManager = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                x509TrustManager = (X509TrustManager) tm;
                break;
            }
        }
        if (x509TrustManager == null) {
            throw new NoSuchAlgorithmException("No X509TrustManager for trust store " + trustStorePath);
        }
        this.trustManager = x509TrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }
}
