/*
 * Computes the MD5 digest of a string and renders it as lowercase hexadecimal, two characters per
 * byte. The result is always 32 characters long, or empty if MD5 is unavailable.
 */
package es.sw.quiosko20minutos.shared;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {

    /*
        Generates an MD5 hex digest
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes uses the platform default charset, so non-ASCII input is hashed as encoded
            // by that charset.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            final int len = messageDigest.length;
            StringBuilder hexString = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // The byte is widened to int with sign extension, so masking with 0xF0 before
                // shifting keeps only the high nibble; e.g. byte 0xAB gives 'a' here and 'b' from
                // the next line.
                hexString.append(Character.forDigit((messageDigest[i] & 0xF0) >> 4, 16));
                hexString.append(Character.forDigit(messageDigest[i] & 0x0F, 16));
            }
            return hexString.toString();
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
