package com.quateren.vyuan.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) for data kept on the device. The same text always gives the same
 * lower-case hex output, so it can be used as a lookup key and in a file name.
 */
public class DesUtils {

    private static final byte[] KEY = "vyuan#14".getBytes();

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private final Key key = new SecretKeySpec(KEY, "DES");

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = cipher.doFinal(plain.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16))
                    .append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }

    public String decrypt(String cipherText) throws Exception {
        byte[] bytes = new byte[cipherText.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(cipherText.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(bytes), "UTF-8");
    }
}
