/*
 * Encodes bytes to Base64 symbols and decodes Base64 text back to a UTF-8 string. Both use the
 * alphabet and pad from Shared, and VALUES is the reverse lookup built once in the static block.
 */
package com.quateren.vyuan.base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Base64 over the alphabet and pad of Shared: every 3 bytes become 4 symbols, the last group is
 * padded to 4, and no line breaks are written.
 */
public class Base64 {

    /**
     * Maps an ASCII char to its 6-bit value, or to -1 for chars not in the alphabet.
     */
    private static final int[] VALUES = new int[128];

    static {
        for (int i = 0; i < VALUES.length; i++) {
            VALUES[i] = -1;
        }
        for (int i = 0; i < Shared.chars.length(); i++) {
            VALUES[Shared.chars.charAt(i)] = i;
        }
    }

    public static char[] encode(byte[] data) {
        // Four symbols are written per started group of three bytes; for example, 4 bytes give
        // (4+2)/3*4 = 8 chars.
        char[] out = new char[(data.length + 2) / 3 * 4];
        int index = 0;
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            out[index++] = Shared.chars.charAt(b0 >> 2);
            out[index++] = Shared.chars.charAt(((b0 & 0x03) << 4) | (b1 >> 4));
            // With one byte left in the group, the third symbol becomes the pad; with two bytes
            // left, only the fourth does.
            out[index++] = i + 1 < data.length
                    ? Shared.chars.charAt(((b1 & 0x0f) << 2) | (b2 >> 6)) : Shared.pad;
            out[index++] = i + 2 < data.length ? Shared.chars.charAt(b2 & 0x3f) : Shared.pad;
        }
        return out;
    }

    /**
     * Decoding stops at the first pad. A symbol outside the alphabet throws
     * IllegalArgumentException.
     */
    public static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 3 / 4);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == Shared.pad) {
                break;
            }
            int value = c < VALUES.length ? VALUES[c] : -1;
            if (value < 0) {
                throw new IllegalArgumentException("illegal base64 char at " + i);
            }
            // Each symbol adds 6 bits, and once 8 are held the top byte is written, so four
            // symbols yield three bytes. High bits that overflow the int are never read again.
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
