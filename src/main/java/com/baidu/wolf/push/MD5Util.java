package com.baidu.wolf.push;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util {

	/**
	 * 32-character lowercase hex MD5 of the UTF-8 bytes of str.
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// 禁止实例化
	private MD5Util() {
	}
}
