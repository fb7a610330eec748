package com.torbelia.lnzhongyixy.Tools;

public class Util {

    /********** 字符串是否为空 **********/
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
