/*
 * Stand-in for the outside AES helper that AESFactory hands out: AES/ECB/PKCS5Padding through
 * javax.crypto, keyed by the first 16 bytes of the password's SHA-256.
 */
package com.baidu.drapi.vessel.encryption.aes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    public byte[] encrypt(String content, String password) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, password).doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    public String decrypt(byte[] content, String password) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, password).doFinal(content), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String password) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return cipher;
    }
}
