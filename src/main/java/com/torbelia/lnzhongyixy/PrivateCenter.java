/*
 * Shows a fixed website in a WebView and restyles it for the app. onCreateView configures the
 * WebView, loads mainUrl and wires four controls: a menu button that shows or hides the site's
 * navbar through jQuery, a refresh panel and a close label that both reload mainUrl, and a return
 * button that steps back in history. On each start MyWebViewClient decides whether the page is the
 * home page, another page on the same host or an outside site, and toggles the activity header,
 * those controls and zoom to match. After a clean finish it injects jQuery that hides or reshapes
 * the site's header, footer and navbar. The static onKeyDown lets the activity route the back key
 * through the same static WebView.
 */
package com.torbelia.lnzhongyixy;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class PrivateCenter extends Fragment
{
	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{	
		View view = inflater.inflate(R.layout.aboutwebview, container, false);
		
		main_content = (FrameLayout) view.findViewById(R.id.main_content);
		rl_refresh = (RelativeLayout) view.findViewById(R.id.rl_refresh);

		progressBarH = (ProgressBar) view.findViewById(R.id.progressBarH);
		
		mWebView = (WebView) view.findViewById(R.id.webview_player);
		
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setSavePassword(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// The interface has no methods, so page scripts see WebViewFunc with nothing to call.
		mWebView.addJavascriptInterface(new AboutJavaScriptInterface(), "WebViewFunc");
		mWebView.loadUrl(mainUrl);
		
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		
		btnMenu = (RelativeLayout) view.findViewById(R.id.rl_cate);
		btnMenu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// mbShowWebMenu records this button's last action, so clicks alternate show and
				// hide; the result callbacks are empty and the script's return value is discarded.
				if(!mbShowWebMenu)
				{
					mWebView.evaluateJavascript("javascript:$('#example-navbar-collapse').show()", new ValueCallback<String>(){
					    @Override
					    public void onReceiveValue(String s) {
					    }
					});
				    mbShowWebMenu = true;
				}
				else
				{
					mWebView.evaluateJavascript("javascript:$('#example-navbar-collapse').hide()", new ValueCallback<String>(){
					    @Override
					    public void onReceiveValue(String s) {
					    }
					});
					mbShowWebMenu = false;
				}
			}
		});
		
		rl_refresh.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				mWebView.loadUrl(mainUrl);
			}
		});
		
		// Return steps back one history entry.
		rl_return = (RelativeLayout) view.findViewById(R.id.rl_return);
		rl_return.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				mWebView.goBack();
			}
		});
		
		// Close jumps straight to the home page instead of stepping back.
		textclose = (TextView) view.findViewById(R.id.aboutwebview_close);
		textclose.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				mWebView.loadUrl(mainUrl);
			}
		});
		
		return view;
	}
	
	public static PrivateCenter newInstance()
	{
		m_fragment = new PrivateCenter();
		return m_fragment;
	}
	private static PrivateCenter m_fragment;
	
	final class AboutJavaScriptInterface
	{
		AboutJavaScriptInterface()
		{
			
		}
	}
	
	class MyWebViewClient extends WebViewClient
	{
		/**
		 * Returning true after loading the URL itself keeps every navigation, including links to
		 * outside hosts, in this WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view ,String url)
		{
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url,Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
			
				mcururl = url;
				// Plain substring test on the whole URL. Example: the exact home URL hides return
				// and close and shows the activity header; a deeper page on the same host hides
				// the header and shows both.
				if(mcururl.contains(mstrserver))
				{
					if(mcururl.equals(mainUrl))
					{
						rl_return.setVisibility(View.GONE);
						textclose.setVisibility(View.GONE);
						MainActivity.ShowHead();
					}
					else
					{
						MainActivity.HideHead();
						rl_return.setVisibility(View.VISIBLE);
						textclose.setVisibility(View.VISIBLE);
					}
					
					btnMenu.setVisibility(View.VISIBLE);
					mWebView.getSettings().setBuiltInZoomControls(false);
					mWebView.getSettings().setSupportZoom(false);
				}
				else
				{
					// Outside sites lose the site menu and get zoom; the on-site branch turns zoom
					// back off.
					MainActivity.HideHead();
					btnMenu.setVisibility(View.GONE);
					rl_return.setVisibility(View.VISIBLE);
					textclose.setVisibility(View.VISIBLE);
					mWebView.getSettings().setBuiltInZoomControls(true);
					mWebView.getSettings().setSupportZoom(true);
				}
		      
				// First start after a finish goes 0→1 and clears mberror; a second start before a
				// finish reaches 2, resets to 0 and keeps any earlier error.
				startflag++;
				if(startflag == 2)
					startflag = 0;
				else
					mberror = false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			
			if (!mberror)
			{
				// Runs after every clean finish, outside sites included; a jQuery selector that
				// matches nothing changes nothing.
				mWebView.evaluateJavascript("$('.footer-top').hide();$('.footer-tip').hide()", new ValueCallback<String>(){
	    		    @Override
	    		    public void onReceiveValue(String s) {
	    		    }
	    		});
				
				mWebView.evaluateJavascript("$('.header .header-wrap').css({'height': '0px'});$('.header .container span.icon-bar').css({'display': 'none'})", new ValueCallback<String>(){
	    		    @Override
	    		    public void onReceiveValue(String s) {
	    		    }
	    		});
				
				// Moves the navbar up into the space left by the zero-height header and fixes it
				// in place; the menu button then shows or hides it over the page.
				mWebView.evaluateJavascript("$('#example-navbar-collapse').css({'margin-top':'-60px'})", new ValueCallback<String>(){
					@Override
					public void onReceiveValue(String s) {
					}
				});
				
				mWebView.evaluateJavascript("$('#example-navbar-collapse').css({'position':'fixed'})", new ValueCallback<String>(){
					@Override
					public void onReceiveValue(String s) {
					}
				});
				
				// Reached only when no error was flagged since the last cleared start.
				main_content.setVisibility(View.VISIBLE);
				rl_refresh.setVisibility(View.GONE);
				startflag = 0;			
			}
		}
		
		@Override
		public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
		{
			mberror = true;
		}
	}
	
	class MyWebChromeClient extends WebChromeClient
	{	
		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			super.onProgressChanged(view, newProgress);
			
			// Refresh is disabled below 100 and enabled again at 100.
			if (newProgress >= 100)
			{
				progressBarH.setVisibility(View.GONE);
				rl_refresh.setEnabled(true);
			} 
			else
			{
				progressBarH.setProgress(newProgress);
				progressBarH.setVisibility(View.VISIBLE);
				rl_refresh.setEnabled(false);
			}
		}
	}
	
	/**
	 * Returns true only when the current URL equals mainUrl, leaving the back key to the caller;
	 * otherwise it goes back one page and returns false. It needs a live view, since onDestroyView
	 * can set the static mWebView to null.
	 */
	public static boolean onKeyDown()
	{
		if(!mcururl.equals(mainUrl))
		{
			mWebView.goBack();
			return false;
		}
		return true;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Clears the static WebView only when it is this instance's own, so a newer instance's
		// WebView stays in place.
		if(mWebView == getView().findViewById(R.id.webview_player))
			mWebView = null;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if(m_fragment == this)
			m_fragment = null;
	}
	
	private FrameLayout main_content;
	private RelativeLayout rl_refresh,btnMenu;
	private RelativeLayout rl_return;
	private TextView textclose;
	/**
	 * Static, which lets the static onKeyDown use it; all instances share it and the most recently
	 * created view replaces the earlier one.
	 */
	private static WebView mWebView;
	private ProgressBar progressBarH;
	private int startflag = 0; 
	private boolean mberror = false;
	private static final String mainUrl = "http://www.lnutcm.edu.cn/";
	private final String mstrserver = "www.lnutcm.edu.cn";
	/**
	 * Updated on every onPageStarted and compared with mainUrl in onKeyDown.
	 */
	private static String mcururl = "";
	public static boolean isForeground = false; 
	
	/**
	 * Static, so all instances share the toggle state and it outlives a recreated view.
	 */
	private static boolean mbShowWebMenu = false;
}
