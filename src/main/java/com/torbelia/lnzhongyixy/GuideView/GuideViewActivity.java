package com.torbelia.lnzhongyixy.GuideView;

import android.app.Activity;

/**
 * 引导页(Splash.jumpToGuide 启动)
 */
public class GuideViewActivity extends Activity {
}
