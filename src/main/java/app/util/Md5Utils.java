/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, two for each of
 * the 16 digest bytes.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class Md5Utils {

    /**
     * @return the MD5 of text's UTF-8 bytes, in lowercase hex
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Formatter prints a negative byte as unsigned, so (byte) -1 gives "ff", not
                // "ffffffff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wrap into an unchecked exception is
            // not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
