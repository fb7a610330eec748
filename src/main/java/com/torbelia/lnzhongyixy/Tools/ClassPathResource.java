package com.torbelia.lnzhongyixy.Tools;

public class ClassPathResource {

    /********** 是否为11位手机号码 **********/
    public static boolean isMobileNO(String mobiles) {
        return mobiles.matches("1\\d{10}");
    }
}
