/*
 * Rebuilds the trust store from the "trustcertificates" repository and installs a trust manager
 * for it as the JVM-wide default. reloadTrustStore clears the store through TrustStoreManager,
 * re-adds each stored certificate file under its record name, then builds a
 * ReloadableX509TrustManager on the store file. It then installs a new default SSLContext and
 * HttpsURLConnection socket factory. get returns the current trust manager, falling back to the
 * platform X509 trust manager when none is set, and re-applies the default context on every call.
 */
package com.valtarex.mtp.core.module.trustmanager;

import com.valtarex.mtp.core.generic.data.repository.GenericRepository;
import com.valtarex.mtp.core.generic.data.repository.support.GenericRepositoryFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.certmanager.support.CertManager;
import com.valtarex.mtp.core.module.trustmanager.support.ReloadableX509TrustManager;
import com.valtarex.mtp.core.trustmanager.service.ReloadableTrustManagerFactory;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class TrustSynchronizer implements ReloadableTrustManagerFactory {
  private static final Logger
        LOGGER = LoggerFactory.getLogger(TrustSynchronizer.class);

  private static final String SSL = "SSL";

  @Autowired
  private TrustStoreManager trustStoreManager;

  /**
   * Shared by reloadTrustStore and get; null until one of them assigns it.
   */
  private TrustManager trustManager;

  @Autowired
  private CertManager certManager;

  @Autowired
  private GenericRepositoryFactory genericRepositoryFactory;

  /**
   * Same property and default as CoreTrustStore, so the trust manager reads the file that the
   * store manager writes.
   */
  @Value("${server.ssl.trust-store:core-trust.jks}")
  private String trustStorePath;

  @Autowired
  private Environment env;

  /**
   * This method reads all certificates from the repository and saves them
   * in the trust store
   */
  @Override
  public void reloadTrustStore() {
    // In dev, CoreTrustStore loads no store, so the reload is skipped as a whole.
    if(!Arrays.asList(env.getActiveProfiles()).contains("dev")) {
      GenericRepository certRepository = genericRepositoryFactory
            .getGenericRepositoryByPath("trustcertificates");
      Iterable<JsonNode> certNodes = certRepository.findAll();

      try {
        // Clearing first drops certificates whose records no longer exist; this call and
        // addCertificateFiles each save the file.
        trustStoreManager.removeAllCertificates();

        Map<String, byte[]> certsMap = new HashMap<>();

        certNodes.forEach((jsonNode) -> {
          byte[] certFile = certManager.getFile(jsonNode);
          // Records sharing a name collapse into one map entry, and the one iterated last wins.
          certsMap.put(jsonNode.path("name").asText(), certFile);
        });
        trustStoreManager.addCertificateFiles(certsMap);

        // Built only after addCertificateFiles has saved the file, and given the absolute path of
        // that file.
        trustManager = new ReloadableX509TrustManager(
              new File(trustStorePath).getAbsolutePath());
        configureDefaultSSLContext();

      } catch (Exception e) {
        LOGGER.error("Error saving truststore {}", trustStorePath, e);
        throw  new MtpCoreRuntimeException(MtpCoreError.TRUST_SAVE_FAILED);
      }
    }
  }

  /**
   * We set a new default SSLContext that uses the new trust manager.
   *
   * @throws NoSuchAlgorithmException
   * @throws KeyManagementException
   */
  private void configureDefaultSSLContext() throws
                                                NoSuchAlgorithmException,
                                                KeyManagementException {
    TrustManager[] trustManagers = new TrustManager[] { trustManager };

    SSLContext sslContext = SSLContext.getInstance(SSL);
    // Null key managers install no client certificate; a null SecureRandom uses the default
    // source.
    sslContext.init(null, trustManagers, null);

    // Replaces the process-wide default returned by SSLContext.getDefault and the socket factory
    // used by new HttpsURLConnection instances.
    SSLContext.setDefault(sslContext);

    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

    LOGGER.info("Default SSLContext was modified with new Truststore");
  }

  @Override
  public TrustManager get() {
    try {
      // Obtain the default trust manager
      if (trustManager == null) {
        TrustManagerFactory tmf = TrustManagerFactory
              .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // a null key store initializes the factory with the JVM default trust store
        tmf.init((KeyStore) null);
        TrustManager[] tms = tmf.getTrustManagers();

        // Judging whether trust manager is an instance of X509TrustManager
        for (int i = 0; i < tms.length; i++) {
          if (tms[i] instanceof X509TrustManager) {
            trustManager = (X509TrustManager) tms[i];
          }
        }
      }
      // Runs on every call, even when trustManager was already set by a reload.
      configureDefaultSSLContext();

    } catch (NoSuchAlgorithmException e) {
      LOGGER.error("Error trying to get default trust manager", e);
    } catch (KeyStoreException e) {
      LOGGER.error("Error trying to get default trust manager", e);
    } catch (KeyManagementException e) {
      LOGGER.error("Error processing key store", e);
    }

    // Errors are only logged, so the field is returned in whatever state it reached.
    return trustManager;
  }

}
