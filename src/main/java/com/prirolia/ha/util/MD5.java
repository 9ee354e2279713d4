/*
 * Hashes a string with commons-codec DigestUtils and returns the digest as 32 lowercase
 * hexadecimal characters.
 */
package com.prirolia.ha.util;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5 {

    /**
     * @return 字符串（UTF-8）的十六进制 MD5
     */
    public static String getMD5ofStr(String str) {
        return DigestUtils.md5Hex(str);
    }
}
