/*
 * Two static string checks: whether a string is null or empty, and whether the whole string is a 1
 * followed by ten digits.
 */
package com.torbelia.lnzhongyixy.Tools;

public class Util {

    /********** 字符串是否为空 **********/
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /********** 是否为11位手机号码 **********/
    public static boolean isMobileNO(String mobiles) {
        return mobiles.matches("1\\d{10}");
    }
}
