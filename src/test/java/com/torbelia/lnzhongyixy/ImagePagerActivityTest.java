/*
 * Opens the image viewer the way a page does, by calling the browser's JavaScript interface. It
 * then checks the start index, the indicator text, and that every page ends with a downloaded
 * bitmap.
 */
package com.torbelia.lnzhongyixy;

import static com.torbelia.lnzhongyixy.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import host.Device;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void thePagesPhotosOpenFromTheIndexDownloadedWithTheirIndicator() throws Exception {
        AppWeb browser = AppWebTest.fromTheGrid();
        // Looks up the object registered under the name WebViewFunc and calls its method by
        // reflection, since the test knows only the method's name and signature.
        Object page = shadowOf((android.webkit.WebView) browser.findViewById(R.id.webview_player)).getJavascriptInterface("WebViewFunc");
        Method photos = page.getClass().getMethod("jsCallPhotoBrowserNew", String.class, String.class);
        photos.setAccessible(true);
        // The first argument, 1, is expected to arrive as image_index 1, with the three filePath
        // entries becoming the pages.
        photos.invoke(page, "1", "[{\"filePath\":\"http://download.example:9000/lnzy/oa.png\",\"index\":\"0\"},"
                + "{\"filePath\":\"http://download.example:9000/lnzy/kb.png\",\"index\":\"1\"},"
                + "{\"filePath\":\"http://download.example:9000/lnzy/tel.png\",\"index\":\"2\"}]");
        Intent intent = next();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("image_index", -1));

        ImagePagerActivity viewer = (ImagePagerActivity) Device.start(intent);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(viewer, R.id.indicator));
        // With the pager on page 1 and ViewPager's default offscreen limit of one, pages 0, 1 and
        // 2 are all created. Three children with hidden loading views therefore means every
        // download has finished.
        Device.runUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).findViewById(R.id.loading).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return pager.getChildCount() == 3;
        }, 10000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.imagemain);
            assertNotNull(image.getDrawable());
            assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }

        // The page-change listener, not the initial call, produces the new indicator.
        pager.setCurrentItem(2);
        assertEquals("3/3", text(viewer, R.id.indicator));
    }
}
