package com.valtarex.mtp.core.security.crypto;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text with AES/GCM. The AES key is the SHA-256 hash of the secret given by
 * the system property {@value #KEY_PROPERTY} or, when that is not set, by the environment variable
 * {@value #KEY_VARIABLE}; without a secret both methods fail. The result of encrypt is the Base64
 * text of the random IV followed by the cipher text. Text that encrypt did not produce with the
 * same secret fails to decrypt with an MtpCoreRuntimeException.
 */
public final class EncryptDecryptUtil {

    public static final String KEY_PROPERTY = "mtp.crypto.key";
    public static final String KEY_VARIABLE = "MTP_CRYPTO_KEY";

    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptDecryptUtil() {
    }

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH, iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (GeneralSecurityException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.ENCRYPTION_FAILURE);
        }
    }

    public static String decrypt(String text) {
        try {
            byte[] encrypted = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH, encrypted, 0, IV_LENGTH));
            return new String(cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new MtpCoreRuntimeException(e, MtpCoreError.ENCRYPTION_FAILURE);
        }
    }

    private static SecretKeySpec getKey() throws GeneralSecurityException {
        String secret = System.getProperty(KEY_PROPERTY, System.getenv(KEY_VARIABLE));
        if (secret == null || secret.isEmpty()) {
            throw new GeneralSecurityException("No encryption key: set " + KEY_PROPERTY + " or " + KEY_VARIABLE);
        }
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }
}
