package com.ralravo.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the outside security library, which no registry serves: only the call this
 * project makes. MD5 hands on to commons-codec.
 */
public class SecurityUtil {

    /**
     * @return the hex MD5 of the password
     */
    public static String MD5(String s) {
        return DigestUtils.md5Hex(s);
    }
}
