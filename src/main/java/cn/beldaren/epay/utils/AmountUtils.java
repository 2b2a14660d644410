/*
 * Converts amounts between cents and yuan using BigDecimal, so no floating-point rounding enters
 * the division or multiplication.
 */
package cn.beldaren.epay.utils;

import java.math.BigDecimal;

/**
 * 金额格式化工具类
 */
public class AmountUtils {

    /**
     * 分转元
     * 把单位转换为元
     */
    public static String centsToYuan(int value) {
        BigDecimal bd =new BigDecimal(value);
        // Dividing by 100 always gives a terminating decimal, so the exact divide never throws.
        // The scale grows only as needed: 5 becomes "0.05" and 1200 becomes "12".
        BigDecimal decimal = bd.divide(new BigDecimal(100));
        return decimal.toString();
    }

    /**
     * 分转元
     * 把单位转换为元
     */
    public static String centsToYuan(String value) {
        // A string that is not a valid decimal makes the BigDecimal constructor throw
        // NumberFormatException.
        BigDecimal bd =new BigDecimal(value);
        BigDecimal decimal = bd.divide(new BigDecimal(100));
        return decimal.toString();
    }

    /**
     * 元转分
     */
    public static int yuanToCents(String money){
        BigDecimal bd =new BigDecimal(money);
        BigDecimal decimal = bd.multiply(new BigDecimal(100));
        // intValue drops any fraction, so "0.015" gives 1.5 and returns 1.
        return decimal.intValue();
    }
}
