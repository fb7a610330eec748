/*
 * Holds the app's shared string constants, such as server addresses, query-string fragments, file
 * names and storage key names, plus two parallel arrays that pair icon file names with bundled
 * drawables.
 */
package com.torbelia.lnzhongyixy.Tools;

import com.torbelia.lnzhongyixy.R;

public class Constant {
    /**
     * Entries ending in '=' or '?' are fragments that have a value or parameter list appended when
     * request addresses are built, so the trailing character must be kept. SHAREPREFERENCE_KEY
     * names the preferences file that SharePreferenceUtil opens.
     */
    public static final String MAIN_URL="main_url", URL_PWD="userPwd=",MENUBACK_PATH="menuback",APP_ITEMALL="app_itemall",SERVER_DEFURL_LNZY="http://campus" +
        ".example/lnzy/gomain.do",URL_APK="LNZY_XY",URL_LOGIN="applogin?",URL_QIANPI="information.do",URL_MEMNO="memNo=",URL_MEMCODE="code=",NEWINFO_TXT="liaoningzhongyi_ini_json.txt",
        URL_MEMPSW="newPwd=",URL_MEMTYPE="type=",SERVER_TELBOOK="http://campus.example/lnzyBu/telList.do",SERVER_URL_QPCODE="createCode.do",
        SERVER_URL_JFMAIN="program",SERVER_URL_JFLOGIN="applogin",SERVER_URL_JFMSG="msgcenter",SERVER_URL_QPMAIN="gomain.do",SERVER_URL_QPLOGIN="/applogin.do",SERVER_URL_CCMAIN="goBuMain.do",
        SERVER_URL_CCMSG="/buInformation.do",SERVER_URL_QPREPSW="resetPwd.do",SERVER_URL_QPHIGH="campus.example/lnzy",ADVER_IMG="adverim",
        SERVER_URL_QPMSG="/information.do",SERVER_URL_HIGH="http://downloads.example:9000/lnzy/",SERVER_URL_JFHIGH="pay.example/pay",URL_TICKETID="ticketId=",
        SHAREPREFERENCE_KEY="lnzy_preference",MSGSTU_ID="msgstu_id",NOTICE_UPDATE_TIME="notice_update",VERSION_CODE="vercode",APP_VERSION="app_ver",
        USER_JFTICKETID="user_jfticketid",URL_FROM="itemFrom=",URL_TO="itemTo=",URL_CHUCHAI="buInformation.do",URL_USERID="userId=",URL_MEMPHONE="mobile=",
        INFO_TXT="liaoningzhongyi_ini.txt",CODE_TXT="liaoningzhongyi_QRCode.txt",CODE_IM="codeim",CODE_TEXT="codetext",USER_NAME="user_name",USER_PHOTO="user_photo", USER_JFID="user_jfid",
        USER_PWD="user_pwd",USER_ID="user_id",USER_TICKETID="user_ticketid", USER_QPTICKETID="user_qpticketid",
        USER_JFPWD="user_jfpwd",USER_QPID="user_qpid",  USER_QPPWD="user_qppwd",USER_LNZYMAIN="user_lnzyurl",
        SERVER_DEFURL_JFMAIN="http://pay.example/pay/",SERVER_DEFURL_LNZYMAIN="http://campus.example/lnzy",SERVER_DEFURL_LNZYCCMAIN="http://campus.example/lnzyBu/goBuMain.do",SERVER_DEFURL_LNZYCC="http://campus.example/lnzyBu",TOOL_NAME="tool_name",ABOUT_URL="http://campus.example/lnzy/page/Information.html";

    /**
     * Index-aligned with locicnress: position 0 names the file for the first drawable, and so on.
     * When an icon is added, both arrays must keep the same length and order.
     */
    public static final String locicnfiles[]={"qianpi.png","chuchai.png","jiaofei.png"};
    public static final int[] locicnress={R.drawable.qianpi,R.drawable.chuchai,R.drawable.jiaofei};

 }
