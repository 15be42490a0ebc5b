package com.baidu.wolf.push;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values that PushAPICenter keeps in SharedPreferences. The text is Base64 of a
 * random 12-byte IV followed by the AES-GCM ciphertext, so a damaged value fails to decrypt.
 */
public class AESUtil {
	private static final int IV_LENGTH = 12;

	public static String encrypt(String password, String content, Context context) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(content.getBytes("UTF-8"));
		byte[] value = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, value, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, value, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(value, Base64.NO_WRAP);
	}

	public static String decrypt(String password, String content, Context context) throws Exception {
		byte[] value = Base64.decode(content, Base64.NO_WRAP);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(value, IV_LENGTH));
		return new String(cipher.doFinal(value, IV_LENGTH, value.length - IV_LENGTH), "UTF-8");
	}

	/**
	 * The key is the MD5 of the password: 16 bytes, AES-128.
	 */
	private static Cipher cipher(int mode, String password, byte[] iv) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	// 禁止实例化
	private AESUtil() {
	}
}
