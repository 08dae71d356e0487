package com.valtarex.mtp.core.security.crypto;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

/**
 * Verifies that a package is a jar signed, entry by entry, with the certificate stored under an
 * alias of the core trust store, or with a certificate that this one issued. Any other outcome
 * (unsigned or tampered entry, other signer, unreadable store, missing alias) fails with
 * SIGNATURE_VALIDATION_FAILURE. The trust store file is read on every call, so certificates added
 * at runtime are used.
 */
@Component
public class SignatureValidator {

    private static final Logger LOG = LoggerFactory.getLogger(SignatureValidator.class);

    @Value("${server.ssl.trust-store:core-trust.jks}")
    private String trustStorePath;

    @Value("${server.ssl.trust-store-password:empty}")
    private String trustStoreCredentials;

    @Value("${taf.security.signature.alias:sigver}")
    private String signatureAlias;

    /**
     * Validates a package held in memory against the certificate under the signature alias.
     */
    public void validateSignature(byte[] packageData) {
        File tempFile = null;
        try {
            tempFile = File.createTempFile("package", ".zip");
            Files.write(tempFile.toPath(), packageData);
            validateSignature(new JarFile(tempFile), signatureAlias);
        } catch (MtpCoreRuntimeException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("Unable to validate the package signature", e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.SIGNATURE_VALIDATION_FAILURE);
        } finally {
            if (tempFile != null && !tempFile.delete()) {
                tempFile.deleteOnExit();
            }
        }
    }

    /**
     * Validates every entry of the jar against the certificate under the alias. The jar is closed
     * afterwards.
     */
    public void validateSignature(JarFile jarFile, String alias) {
        try (JarFile jar = jarFile) {
            Certificate trusted = loadTrustStore().getCertificate(alias);
            if (trusted == null) {
                throw new GeneralSecurityException("No certificate under alias " + alias + " in " + trustStorePath);
            }
            int signedEntries = 0;
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // The signers of an entry are known only once it is read to the end; reading also
                // checks its digest and throws SecurityException when the content was changed.
                try (InputStream in = jar.getInputStream(entry)) {
                    StreamUtils.drain(in);
                }
                if (entry.isDirectory() || isSignatureFile(entry.getName())) {
                    continue;
                }
                if (!isSignedBy(entry.getCodeSigners(), trusted)) {
                    throw new GeneralSecurityException("Entry " + entry.getName() + " is not signed by " + alias);
                }
                signedEntries++;
            }
            if (signedEntries == 0) {
                throw new GeneralSecurityException("The package has no signed content");
            }
        } catch (Exception e) {
            LOG.error("Signature validation failed for {}", jarFile.getName(), e);
            throw new MtpCoreRuntimeException(e, MtpCoreError.SIGNATURE_VALIDATION_FAILURE);
        }
    }

    private KeyStore loadTrustStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(trustStorePath)) {
            keyStore.load(in, trustStoreCredentials.toCharArray());
        }
        return keyStore;
    }

    /**
     * The manifest and the signature block files are not signed themselves.
     */
    private boolean isSignatureFile(String name) {
        String upper = name.toUpperCase();
        if (!upper.startsWith("META-INF/") || upper.indexOf('/', "META-INF/".length()) >= 0) {
            return false;
        }
        return upper.equals("META-INF/MANIFEST.MF") || upper.endsWith(".SF") || upper.endsWith(".RSA")
                || upper.endsWith(".DSA") || upper.endsWith(".EC") || upper.startsWith("META-INF/SIG-");
    }

    /**
     * True when a signer's chain reaches the trusted certificate: either it contains it, or each
     * certificate up to one issued by the trusted certificate is signed by the next.
     */
    private boolean isSignedBy(CodeSigner[] signers, Certificate trusted) {
        if (signers == null) {
            return false;
        }
        for (CodeSigner signer : signers) {
            List<? extends Certificate> chain = signer.getSignerCertPath().getCertificates();
            for (int i = 0; i < chain.size(); i++) {
                Certificate cert = chain.get(i);
                if (cert.equals(trusted) || verifies(cert, trusted)) {
                    return true;
                }
                if (i + 1 == chain.size() || !verifies(cert, chain.get(i + 1))) {
                    break;
                }
            }
        }
        return false;
    }

    private boolean verifies(Certificate cert, Certificate issuer) {
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
