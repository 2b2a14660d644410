/*
 * Treats null and the zero-length string as empty, while whitespace counts as content.
 */
package cn.beldaren.epay.utils;

/**
 * 字符操作工具类
 */
public class StringUtils {

    /**
     * 字符串是否为空
     */
    public static boolean isEmpty(String msg){
        return msg == null || "".equals(msg);
    }
}
