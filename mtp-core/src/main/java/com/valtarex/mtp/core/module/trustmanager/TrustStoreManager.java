/*
 * Adds certificates to a trust store under aliases, and removes them by alias or all at once.
 */
package com.valtarex.mtp.core.module.trustmanager;

import java.security.cert.Certificate;
import java.util.Map;

public interface TrustStoreManager {
  void addCertificateFiles(Map<String, byte[]> certs);

  void addCertificates(Map<String, Certificate> certs);

  void removeCertificate(String alias);
  void removeAllCertificates();
}
