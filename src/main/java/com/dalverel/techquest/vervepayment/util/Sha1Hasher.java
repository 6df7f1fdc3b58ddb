/*
 * Returns the 20-byte SHA-1 digest of the string's bytes in the platform default charset, or null
 * if no "SHA1" digest is available. A null input throws.
 */
package com.dalverel.techquest.vervepayment.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher {

    /**
     * Hashes a given string using SHA One algorithm
     */
    public static byte[] sha1(String hashString){
        MessageDigest digester;
        byte[] bytes = null;
        try {
            digester = MessageDigest.getInstance("SHA1");
            bytes = digester.digest(hashString.getBytes());
        } catch (NoSuchAlgorithmException ex) {
        }
        return bytes;
    }
}
