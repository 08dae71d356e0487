package com.valtarex.mtp.core.security.crypto;

import org.springframework.security.crypto.encrypt.TextEncryptor;

/**
 * The TextEncryptor that decrypts the {cipher} property values for Spring Cloud's
 * EnvironmentDecryptApplicationInitializer, with the key and cipher of {@link EncryptDecryptUtil}.
 */
public class CoreTextEncryptor implements TextEncryptor {

    @Override
    public String encrypt(String text) {
        return EncryptDecryptUtil.encrypt(text);
    }

    @Override
    public String decrypt(String encryptedText) {
        return EncryptDecryptUtil.decrypt(encryptedText);
    }
}
