/*
 * Drives AppWeb, the in-app browser, through the WebViewClient and WebChromeClient that
 * Robolectric's ShadowWebView captures. Covered are page load and title, progress, history and the
 * return, refresh and close controls, and expired-account handling. Also covered are links handed
 * to other apps, the payment Referer, SSL errors and the image file chooser. MediaStoreProvider is
 * registered as the media store for the chooser test.
 */
package com.torbelia.lnzhongyixy;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.torbelia.lnzhongyixy.Tools.ToolsTT;

import host.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppWebTest {
    /**
     * The URL of grid item 1, so a browser from fromTheGrid starts on this page.
     */
    private static final String PAGE = "http://www.school.example/kb/index.htm";

    /** The browser as the app grid opens it for 课表查询. */
    static AppWeb fromTheGrid() {
        MainActivity main = toMain();
        GridView grid = main.findViewById(R.id.appgrid);
        // Position 1 opens the browser directly with no login step, and the intent it starts is
        // launched here.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        return (AppWeb) Device.start(next());
    }

    private static WebView web(Activity browser) {
        return browser.findViewById(R.id.webview_player);
    }

    @Test
    public void thePageLoadsUnderItsTitleWithReturnCloseRefreshAndProgress() {
        AppWeb browser = fromTheGrid();
        WebView web = web(browser);
        ShadowWebView page = shadowOf(web);
        WebViewClient client = page.getWebViewClient();
        View back = browser.findViewById(R.id.rl_return);
        ProgressBar progress = browser.findViewById(R.id.progressBarH);
        assertEquals("课表查询", text(browser, R.id.text_title));
        assertEquals(PAGE, page.getLastLoadedUrl());

        // Progress below 100 shows the bar at that value; 100 hides it.
        page.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        page.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        client.onPageFinished(web, PAGE);
        // After a finished load, the refresh control is expected to stay hidden.
        assertEquals(View.GONE, browser.findViewById(R.id.rl_refresh).getVisibility());

        page.pushEntryToHistory(PAGE);
        // Ordinary http links are loaded by the app itself, hence true. The last loaded URL is
        // then pushed as a second history entry so the view can go back.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.school.example/kb/week2.htm"));
        page.pushEntryToHistory(page.getLastLoadedUrl());
        client.onPageStarted(web, page.getLastLoadedUrl(), null);
        // With history behind it, a page start shows the return control, and clicking it calls
        // goBack exactly once.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(1, page.getGoBackInvocations());
        client.onPageStarted(web, PAGE, null);
        // Starting the first page again hides the return control.
        assertEquals(View.GONE, back.getVisibility());

        client.shouldOverrideUrlLoading(web, "http://www.school.example/kb/week3.htm");
        browser.findViewById(R.id.rl_refresh).performClick();
        // Refresh reloads the starting page, not the week3 link followed just before.
        assertEquals(PAGE, page.getLastLoadedUrl());
        browser.findViewById(R.id.txt_close).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void anEmptyTitleSaysTheAccountExpiredAndClearsTheTicketOfItsType() {
        Device.serve(Device.DATA);
        // The same expiry checks run for both ticket types, building keys such as user_qpticketid
        // and user_jfticketid.
        for (String type : new String[] {"qp", "jf"}) {
            store("user_" + type + "ticketid", "T-1");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWeb.class)
                    .putExtra("murl", PAGE).putExtra("mtitle", "").putExtra("mtype", type);
            AppWeb browser = (AppWeb) Device.start(intent);
            ShadowWebView page = shadowOf(web(browser));
            // An empty page title marks the account as expired: the view goes to about:blank and
            // the alert appears.
            page.getWebChromeClient().onReceivedTitle(web(browser), "");

            assertEquals("about:blank", page.getLastLoadedUrl());
            assertEquals("您的账号已过期，请重新登录", alert());
            // Only after the alert is confirmed is the ticket of that type expected to be empty
            // and the browser to be finishing.
            dialog().findViewById(R.id.btn_sPositive).performClick();
            assertEquals("", stored("user_" + type + "ticketid"));
            assertTrue(browser.isFinishing());
        }
    }

    @Test
    public void appLinksLeaveTheAppPaymentPagesGetTheRefererAndSslErrorsCancel() {
        AppWeb browser = fromTheGrid();
        WebView web = web(browser);
        ShadowWebView page = shadowOf(web);
        WebViewClient client = page.getWebViewClient();

        // Links in schemes the web view does not load are each sent out as an ACTION_VIEW intent
        // with the link as data, leaving the page unchanged.
        for (String link : new String[] {"weixin://wap/pay?x=1", "alipays://platformapi/startapp", "tel://024-12345678"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            Intent out = next();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(link, out.getDataString());
        }
        assertEquals(PAGE, page.getLastLoadedUrl());

        // This payment URL is loaded in the view itself with a fixed Referer header, while the
        // other payment host is left to the web view by returning false.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/cgi-bin/pay?id=1"));
        assertEquals("https://wx.tenpay.com/cgi-bin/pay?id=1", page.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Referer", "http://kaoshi.school.example"), page.getLastAdditionalHttpHeaders());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://ibsbjstar.example/CCBIS/pay"));

        // A one-element array lets the anonymous handler record the cancel call.
        boolean[] cancelled = {false};
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    /** The device's media store: for an app of this target the system hands it the camera's file:// output. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Answers any call with the same content URI under EXTRA_STREAM; the other operations
         * return null or 0.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theFileChooserHandsBackThePickedImageThePhotoOrNothing() throws Exception {
        // Registered under MediaStore.AUTHORITY before the browser opens, so media store calls
        // reach this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        AppWeb browser = fromTheGrid();
        WebView web = web(browser);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // handed[0] holds the last array passed to the page's callback; the outer array exists
        // because a lambda may only capture effectively final locals.
        Uri[][] handed = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> handed[0] = uris;

        assertTrue(chrome.onShowFileChooser(web, page, null));
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("选择图片", choice.getItems()[0].toString());
        assertEquals("拍照", choice.getItems()[1].toString());
        choice.clickOnItem(0);
        Uri picked = Uri.parse("content://media/external/images/media/3");
        // Picking a gallery image hands back an array whose first entry is the chosen URI.
        shadowOf(browser).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, handed[0][0]);

        chrome.onShowFileChooser(web, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(browser).receiveResult(next(), Activity.RESULT_CANCELED, new Intent());
        // A cancelled photo still calls back, with an array whose first entry is null.
        assertNull(handed[0][0]);

        chrome.onShowFileChooser(web, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The photo is expected at appDir plus ToolsTT.GetCurTime() plus LNZY.jpg, so the file is
        // written before the result arrives.
        File photo = new File(appDir(), ToolsTT.GetCurTime() + "LNZY.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8});
        shadowOf(browser).receiveResult(next(), Activity.RESULT_OK, new Intent());
        assertEquals(Uri.fromFile(photo), handed[0][0]);

        // Seeded non-null, so that the null checked below proves cancelling the dialog called back
        // with null.
        handed[0] = new Uri[] {picked};
        chrome.onShowFileChooser(web, page, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the work triggered by the negative button has run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(handed[0]);
    }
}
