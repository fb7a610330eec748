/*
 * Hosts the two web fragments, MyWebView and MsgList, in plain activities and drives their WebView
 * clients and JavaScript bridge by hand. MyWebView loads the main URL set through ToolsTT. A page
 * named as an experiment turns the host to landscape and another page turns it back. An empty
 * title while a ticket is stored brings up the re-login alert, whose confirm clears the ticket and
 * opens the login. In both fragments, the page's exit call clears the stored user and opens the
 * login.
 */
package com.torbelia.lnzhongyixy;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.torbelia.lnzhongyixy.Tools.ToolsTT;
import com.torbelia.lnzhongyixy.User.LoginActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentsTest {

    private static void exitFromThePage(Activity host) throws Exception {
        // The object registered as "WebViewFunc" is fetched from the shadow, and its exit method
        // is called by reflection the way page script would call it.
        Object page = shadowOf((WebView) host.findViewById(R.id.webview_player)).getJavascriptInterface("WebViewFunc");
        Method exit = page.getClass().getMethod("webCallJsExit");
        // setAccessible lets the call go through even when the bridge's class is not public.
        exit.setAccessible(true);
        exit.invoke(page);
    }

    @Test
    public void myWebViewLoadsItsPageTurnsForExperimentsAndSendsAnExpiredUserToTheLogin() throws Exception {
        // The main URL is set before the fragment is created. The fragment loads that URL, and the
        // assertion below reads it.
        ToolsTT.SetMainUrl("http://campus.example/lnzy/gomain.do");
        // MyWebView is added through FragmentActivity's support manager. MsgList below is added
        // through a plain Activity's framework FragmentManager.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before it returns, so its WebView can be found on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyWebView.newInstance()).commitNow();
        WebView web = host.findViewById(R.id.webview_player);
        ShadowWebView page = shadowOf(web);
        assertEquals("http://campus.example/lnzy/gomain.do", page.getLastLoadedUrl());

        page.getWebViewClient().onPageStarted(web, "http://campus.example/lab/millikan.html", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        page.getWebViewClient().onPageStarted(web, "http://campus.example/lnzy/news.html", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());

        store("user_ticketid", "T-1");
        // An empty title while a ticket is stored brings up the alert that asks the user to sign
        // in again.
        page.getWebChromeClient().onReceivedTitle(web, "");
        assertEquals("您的账号可能在其他设备上登录，请重新登录", alert());
        dialog().findViewById(R.id.btn_sPositive).performClick();
        assertEquals("", stored("user_ticketid"));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void eitherPageTurnsForAnExperimentNamedInAnyCaseAndItsExitCallClearsTheUser() throws Exception {
        FragmentActivity first = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        first.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyWebView.newInstance()).commitNow();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        second.getFragmentManager().beginTransaction().add(android.R.id.content, MsgList.newInstance()).commitNow();
        assertTrue(shadowOf((WebView) second.findViewById(R.id.webview_player)).getLastLoadedUrl()
                .endsWith("/lnzy/noticepage/Information.html"));

        for (Activity host : new Activity[] {first, second}) {
            WebView web = host.findViewById(R.id.webview_player);
            // An experiment page named in mixed case also turns the host to landscape.
            shadowOf(web).getWebViewClient().onPageStarted(web, "http://campus.example/lab/StandingWave.html", null);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
            // The values are stored again on each pass, because the first host's exit cleared
            // them.
            store("user_id", "t1001");
            store("user_pwd", "oa123456");
            store("user_ticketid", "T-1");
            exitFromThePage(host);
            // The joined string is empty only if all three values were cleared.
            assertEquals("", stored("user_id") + stored("user_pwd") + stored("user_ticketid"));
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
            assertTrue(host.isFinishing());
        }
    }
}
