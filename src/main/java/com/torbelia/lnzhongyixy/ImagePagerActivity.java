/*
 * Shows a swipeable gallery of web images. onCreate reads the URL array and the start index from
 * the intent, and ImagePagerAdapter inflates one page per URL. Each page starts its own
 * downloadImageTask, which fills the page's image and hides its loading view. A page-change
 * listener keeps the indicator text in step with the pager. The same URL array supplies both the
 * adapter count and the indicator total.
 */
package com.torbelia.lnzhongyixy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*****************************************************************
 * 类 名 称： ImagePagerActivity <BR>
 * 文件说明： 网页图片浏览，从 image_index 开始每页一张 <BR>
 ****************************************************************/
public class ImagePagerActivity extends Activity {
	/**
	 * Intent keys callers must use: a String array of image URLs, and an int start position into
	 * that array.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private ViewPager mPager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		final String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// With no index extra, the pager opens on the first image.
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(urls));
		// This is set before the listener is attached, so the jump fires no callback; the explicit
		// showIndicator call below covers the first page.
		mPager.setCurrentItem(pagerPosition);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position, urls.length);
			}
		});
		showIndicator(mPager.getCurrentItem(), urls.length);
	}

	/**************************************************
	 * 显示 当前页/总页数
	 *************************************************/
	private void showIndicator(int position, int total) {
		// The position is zero-based, so index 1 of three URLs is shown as page 2 of 3.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, total));
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private final String[] urls;

		ImagePagerAdapter(String[] urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key object and the view are
			// matched by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.image_detail_fragment, container, false);
			// The thread-pool executor lets neighbouring pages download in parallel instead of
			// queuing on AsyncTask's default serial executor.
			new downloadImageTask((ImageView) page.findViewById(R.id.imagemain), page.findViewById(R.id.loading))
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**************************************************
	 * 下载图片，完成后显示并隐藏加载提示
	 *************************************************/
	private static class downloadImageTask extends AsyncTask<String, Integer, Bitmap> {
		private final ImageView image;
		private final View loading;

		downloadImageTask(ImageView image, View loading) {
			this.image = image;
			this.loading = loading;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				try (InputStream ins = conn.getInputStream()) {
					// A reply that does not decode as an image yields null, as does an IOException
					// below; onPostExecute then sets a null bitmap on the image.
					return BitmapFactory.decodeStream(ins);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			image.setImageBitmap(bitmap);
			// The loading view is hidden whether or not a bitmap arrived, so a failed download
			// leaves an empty page instead of a spinner.
			loading.setVisibility(View.GONE);
		}
	}
}
