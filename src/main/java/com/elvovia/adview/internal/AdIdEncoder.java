/*
 * Maps a URL to a fixed 64-character hex name by hashing its UTF-8 bytes.
 */
package com.elvovia.adview.internal;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AdIdEncoder {
    /**
     * SHA-256 of the URL in lowercase hex, safe in a file name.
     */
    public static String encode(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(url.getBytes(Charset.forName("UTF-8")))) {
                // The %02x format keeps leading zeros and prints a negative byte as its unsigned
                // value, so -1 becomes ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
