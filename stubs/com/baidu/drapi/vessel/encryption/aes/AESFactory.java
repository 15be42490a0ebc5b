/*
 * Stand-in for the outside encryption library that the DRPS Encoder and Decoder import: the shared
 * packet password and the AES helper that uses it.
 */
package com.baidu.drapi.vessel.encryption.aes;

public class AESFactory {

    public static final String PASSWORD = "drps-packet-key";

    private static final AESUtil AES_UTIL = new AESUtil();

    public static AESUtil getAESUtil() {
        return AES_UTIL;
    }
}
