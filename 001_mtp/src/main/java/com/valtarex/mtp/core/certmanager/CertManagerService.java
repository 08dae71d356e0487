package com.valtarex.mtp.core.certmanager;

/**
 * Returns the content of the file at the given path as bytes.
 */
public interface CertManagerService {
    byte[] getFile(String path);
}
