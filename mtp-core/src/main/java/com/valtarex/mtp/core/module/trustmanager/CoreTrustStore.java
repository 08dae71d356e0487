/*
 * Holds a file-backed KeyStore used as the server trust store. It is loaded at startup from
 * server.ssl.trust-store and receives certificate additions and removals, writing the whole store
 * back to the same path after each change. In the dev profile nothing is loaded, keystore stays
 * null, and every public method does nothing. Load, save and per-entry errors are logged and
 * rethrown as MtpCoreRuntimeException with a specific error code; errors while closing streams are
 * only logged.
 */
package com.valtarex.mtp.core.module.trustmanager;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class CoreTrustStore implements TrustStoreManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(CoreTrustStore.class);

  private static final String ERROR_ADDING_CERT_TO_CONFIGURED_TRUST_STORE =
        "Error adding cert to configured trust store {}";

  @Value("${server.ssl.trust-store:core-trust.jks}")
  private String trustStorePath;

  @Value("${server.ssl.trust-store-password:empty}")
  private String trustStoreCredentials;

  /**
   * Stays null in the dev profile; every public method and saveKeyStore test it before touching
   * the store.
   */
  private KeyStore keystore = null;

  @Autowired
  private Environment env;

  @PostConstruct
  protected void loadTrustStore() {
    // Only the dev profile is checked; any other set of active profiles, including none, loads the
    // file.
    if(!Arrays.asList(env.getActiveProfiles()).contains("dev")) {
      FileInputStream fis = null;

      try {
        keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        char[] pass = trustStoreCredentials.toCharArray();
        fis = new FileInputStream(new File(trustStorePath));
        keystore.load(fis, pass);
      } catch (Exception e) {
        LOGGER.error("Error loading configured trust store {}", trustStorePath, e);
        // Throwing from a @PostConstruct method fails creation of this bean, so a missing or
        // unreadable store stops startup outside dev.
        throw new MtpCoreRuntimeException(MtpCoreError.TRUST_LOAD_ERROR);
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            LOGGER.error("Error loading configured trust store {}", trustStorePath, e);
          }
        }
      }
    }
  }

  @Override
  public void addCertificateFiles(Map<String, byte[]> certs) {

    if (null != keystore) {
      certs.keySet().forEach((key) -> {
        InputStream cis = null;
        try {
          cis = new ByteArrayInputStream(certs.get(key));
          CertificateFactory factory = CertificateFactory.getInstance("X.509");
          Certificate certificate = factory.generateCertificate(cis);
          keystore.setCertificateEntry(key, certificate);
        } catch (Exception e) {
          LOGGER.error(ERROR_ADDING_CERT_TO_CONFIGURED_TRUST_STORE, trustStorePath, e);
          throw new MtpCoreRuntimeException(MtpCoreError.CERT_ADD_TO_TRUST_FAILED);
        } finally {
          if (null != cis) {
            try {
              cis.close();
            } catch (IOException e) {
              LOGGER.error(ERROR_ADDING_CERT_TO_CONFIGURED_TRUST_STORE, trustStorePath, e);
            }
          }
        }
      });
      // One save after all entries, rather than one per certificate.
      saveKeyStore();

    }
  }

  @Override
  public void addCertificates(Map<String, Certificate> certs) {
    if (null != keystore) {
      certs.keySet().forEach((key) -> {
        try {
          keystore.setCertificateEntry(key, certs.get(key));
        } catch (KeyStoreException e) {
          LOGGER.error(ERROR_ADDING_CERT_TO_CONFIGURED_TRUST_STORE, trustStorePath, e);
          throw new MtpCoreRuntimeException(MtpCoreError.CERT_ADD_TO_TRUST_FAILED);
        }

      });
      saveKeyStore();
    }
  }

  @Override
  public void removeCertificate(String alias) {
    if (null != keystore) {
      try {
        keystore.deleteEntry(alias);
        // Saved inside the try, so a save failure surfaces here as CERT_DELETE_FAILED rather than
        // TRUST_SAVE_FAILED.
        saveKeyStore();
      } catch (Exception e) {
        LOGGER.error("Error removing certificate {}", alias, e);
        throw new MtpCoreRuntimeException(MtpCoreError.CERT_DELETE_FAILED);
      }
    }
  }

  @Override
  public void removeAllCertificates() {
    if (null != keystore) {
      try {
        Enumeration<String> aliases = keystore.aliases();
        while(aliases.hasMoreElements()) {
          keystore.deleteEntry(aliases.nextElement());
        }
        // saveKeyStore throws MtpCoreRuntimeException, not KeyStoreException, so a save failure
        // passes through this catch unchanged.
        saveKeyStore();
      } catch (KeyStoreException e) {
        LOGGER.error("Error removing all certificates", e);
        throw new MtpCoreRuntimeException(MtpCoreError.CERT_DELETE_FAILED);
      }
    }
  }

  /**
   * Overwrites the file at trustStorePath with the current in-memory entries, protected by the
   * same password used to load it.
   */
  private void saveKeyStore() {
    if (null != keystore) {
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(new File(trustStorePath));
        char[] pass = trustStoreCredentials.toCharArray();
        keystore.store(fos, pass);
      } catch (Exception e) {
        LOGGER.error("Error saving truststore {}", trustStorePath, e);
        throw new MtpCoreRuntimeException(MtpCoreError.TRUST_SAVE_FAILED);
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            LOGGER.error("Error saving truststore {}", trustStorePath, e);
          }
        }
      }
    }
  }
}
