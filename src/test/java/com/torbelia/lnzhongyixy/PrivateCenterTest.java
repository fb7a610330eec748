/*
 * Tests the private-center tab, which shows a WebView on the school site. The first test makes by
 * hand the client calls that the shadow WebView does not make. It checks which bar views show on
 * an inner page, on the home page and on another host, and that the back key steps back through
 * the page history. The second test checks that the category button alternates between two
 * JavaScript calls.
 */
package com.torbelia.lnzhongyixy;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PrivateCenterTest {

    @Test
    public void theSchoolSiteShowsItsBarsByPageAndBackStepsBack() {
        MainActivity main = toMain();
        main.findViewById(R.id.ll_private).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = main.findViewById(R.id.webview_player);
        ShadowWebView page = shadowOf(web);
        WebViewClient client = page.getWebViewClient();
        View back = main.findViewById(R.id.rl_return), close = main.findViewById(R.id.aboutwebview_close);
        View head = main.findViewById(R.id.bar_menu_btn), menu = main.findViewById(R.id.rl_cate);
        assertEquals("http://www.lnutcm.edu.cn/", page.getLastLoadedUrl());

        // The home page is pushed onto the shadow's history here, and the linked page after the
        // link. This gives the history two entries, so the back key has a page to go back to.
        page.pushEntryToHistory("http://www.lnutcm.edu.cn/");
        // A true result means the client handled the link itself. The next line reads
        // getLastLoadedUrl, so the client must have loaded the link into this same view.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.lnutcm.edu.cn/news/1.html"));
        page.pushEntryToHistory(page.getLastLoadedUrl());
        // The shadow does not fire onPageStarted, so the test calls it with the URL that was just
        // loaded. The bars below are chosen from this URL.
        client.onPageStarted(web, page.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, head.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The key is consumed, goBack is called exactly once and no toast appears.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Back on the home URL, the return and close views hide and the head button shows again.
        client.onPageStarted(web, "http://www.lnutcm.edu.cn/", null);
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.VISIBLE, head.getVisibility());

        // A host outside the school site hides the category menu.
        client.onPageStarted(web, "http://elsewhere.example/", null);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void theMenuButtonTogglesTheSitesMenu() {
        MainActivity main = toMain();
        main.findViewById(R.id.ll_private).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView page = shadowOf((WebView) main.findViewById(R.id.webview_player));

        main.findViewById(R.id.rl_cate).performClick();
        String first = page.getLastEvaluatedJavascript();
        main.findViewById(R.id.rl_cate).performClick();

        // The first click evaluates the script that shows the navbar and the second click
        // evaluates the one that hides it.
        assertEquals("javascript:$('#example-navbar-collapse').show()", first);
        assertEquals("javascript:$('#example-navbar-collapse').hide()", page.getLastEvaluatedJavascript());
    }
}
