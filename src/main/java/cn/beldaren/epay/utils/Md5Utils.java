/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 lowercase hex
 * characters. A null input returns null, and if hashing fails the input comes back unchanged.
 */
package cn.beldaren.epay.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md 加密工具类
 */
public class Md5Utils {

    /**
     * MD5加密
     * 32位小写
     */
    public static String md5(String string) {
        if (string == null) {
            return null;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(string.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF reads each byte as unsigned, so -1 becomes "ff". A value below
                // 16, such as 0x0a, gives the single character "a" and is padded to "0a". This
                // keeps two characters per byte and 32 for the 16-byte digest.
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
            string = hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // 失败时返回原字符串
        }
        // If the MD5 algorithm or the UTF-8 encoding is unavailable, the exception is swallowed
        // and the original string is returned.
        return string;
    }
}
