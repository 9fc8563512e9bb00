package com.belrelor.downlocal;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (corrected block TEA), the format of the packed and cached game files. The data is read as
 * little-endian 32-bit words with its byte length appended as a last word, so decryption gives back
 * the original bytes. With ISCODE false both directions pass the bytes unchanged.
 */
public class XXTEATOOL {
    public static int[] INT_XXTEA_KEY;
    public static boolean ISCODE = true;
    private static final int DELTA = 0x9E3779B9;

    /** The key string as UTF-8, cut or padded with zeros to 16 bytes, as 4 words. */
    public static int[] ToIntArray(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] fixed = new byte[16];
        System.arraycopy(bytes, 0, fixed, 0, Math.min(bytes.length, 16));
        return toInts(fixed, false);
    }

    public static byte[] ByteEncrypt(byte[] data, int[] key) {
        if (!ISCODE || data.length == 0) {
            return data;
        }
        int[] v = toInts(data, true);
        encrypt(v, key);
        return toBytes(v, v.length * 4);
    }

    /** Returns null when the data is not an encrypted file of this key. */
    public static byte[] ByteDecrypt(byte[] data, int[] key) {
        if (!ISCODE || data.length == 0) {
            return data;
        }
        if (data.length % 4 != 0 || data.length < 8) {
            return null;
        }
        int[] v = toInts(data, false);
        decrypt(v, key);
        int length = v[v.length - 1];
        if (length < 0 || length > (v.length - 1) * 4 || length <= (v.length - 2) * 4) {
            return null;
        }
        return toBytes(v, length);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static void encrypt(int[] v, int[] k) {
        int n = v.length;
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1];
        while (rounds-- > 0) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                int y = v[(p + 1) % n];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
        }
    }

    private static void decrypt(int[] v, int[] k) {
        int n = v.length;
        int rounds = 6 + 52 / n;
        int sum = rounds * DELTA;
        int y = v[0];
        while (rounds-- > 0) {
            int e = (sum >>> 2) & 3;
            for (int p = n - 1; p >= 0; p--) {
                int z = v[(p + n - 1) % n];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            sum -= DELTA;
        }
    }

    private static int[] toInts(byte[] data, boolean withLength) {
        int words = (data.length + 3) / 4;
        int[] v = new int[withLength ? words + 1 : words];
        for (int i = 0; i < data.length; i++) {
            v[i >>> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);
        }
        if (withLength) {
            v[words] = data.length;
        }
        return v;
    }

    private static byte[] toBytes(int[] v, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }
}
