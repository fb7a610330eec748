/*
 * Hosts the app's main page in a WebView and ties it to the login state kept in ToolsTT and shared
 * preferences. onCreateView configures the WebView, installs the JavaScript bridge, the clients
 * and the re-login dialog, then loads the URL from ToolsTT.GetMainUrl. MyWebViewClient tracks load
 * errors through startflag and mberror, sets the screen orientation per URL and reveals the
 * content after a clean finish. MyWebChromeClient drives the progress bar, tells the page the
 * platform once it is half loaded, shows the re-login dialog when a page has no title and starts
 * file or camera pickers. Picker results arrive at the host activity, and the pending callback is
 * kept in the static mUploadMessage.
 */
package com.torbelia.lnzhongyixy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelia.lnzhongyixy.Dialog.AlertUserDialog;
import com.torbelia.lnzhongyixy.Tools.SharePreferenceUtil;
import com.torbelia.lnzhongyixy.Tools.ToolsTT;
import com.torbelia.lnzhongyixy.User.LoginActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class MyWebView extends Fragment
{
	@Override
	@SuppressLint("JavascriptInterface")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{	
		View view = inflater.inflate(R.layout.mywebview, container, false);
		
		main_content = (FrameLayout) view.findViewById(R.id.main_content);
		rl_refresh = (RelativeLayout) view.findViewById(R.id.rl_refresh);

		progressBarH = (ProgressBar) view.findViewById(R.id.progressBarH);
		
		// Static path under external storage that getAppDir reads, so it is set only after some
		// instance has run onCreateView.
		sAppDir = Environment.getExternalStorageDirectory().getPath() + File.separator + sAppName;
		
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
			
		mainUrl = ToolsTT.GetMainUrl();
		
		// Page scripts reach MainJavaScriptInterface as window.WebViewFunc; adding it before
		// loadUrl makes it present for the first page.
		mWebView.addJavascriptInterface(new MainJavaScriptInterface(), "WebViewFunc");
		mWebView.loadUrl(mainUrl);
		
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		
		// Refresh reloads the start URL rather than the current page, so a failed deeper page
		// restarts at the main page.
		rl_refresh.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				mWebView.loadUrl(mainUrl);
			}
		});
		
		// Single-button dialog shown by onReceivedTitle; setCancelable(false) below leaves the
		// button, which logs the user out, as its only exit.
		m_alert = AlertUserDialog.createDialog(getActivity());
		m_alert.setAlertTitle("提示");
		m_alert.setsinglebtn(true);
		textMsg = (TextView) m_alert.findViewById(R.id.text_alertmsg);
		textMsg.setText("您的账号可能在其他设备上登录，请重新登录");
		btnPositive = (Button)m_alert.findViewById(R.id.btn_sPositive);
		btnPositive.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				// Clears only the stored ticket, unlike webCallJsExit, so the stored user id and
				// password stay.
				SharePreferenceUtil.saveSharedPreferences(getActivity(),"user_ticketid", "");
				ToolsTT.SetLogin(false);
				ToolsTT.SetFirstLogin(true);
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		m_alert.setCancelable(false);
		
		return view;
	}
	
	/**
	 * Each call replaces the static m_fragment with a new instance; onDestroy clears it only if it
	 * still points at the destroyed one.
	 */
	public static MyWebView newInstance()
	{
		m_fragment = new MyWebView();
		return m_fragment;
	}
	private static MyWebView m_fragment;
	
	/**
	 * Creates the directory tree on first use; the mkdirs result is not checked, so the returned
	 * File may not exist if creation fails.
	 */
	public static File getAppDir()
	{
		File appDir = new File(sAppDir);
		if (!appDir.exists())
		{
			appDir.mkdirs();
		}

		return appDir;
	}
	
	final class MainJavaScriptInterface
	{
		MainJavaScriptInterface()
		{
			
		}
		
		/**
		 * Called from page JavaScript on the WebView's bridge thread rather than the UI thread; it
		 * does a full logout by clearing the stored id, password and ticket, marking the session
		 * logged out and first-login, then replacing the host activity with LoginActivity.
		 */
		@JavascriptInterface
		public void webCallJsExit()
	    {
			SharePreferenceUtil.saveSharedPreferences(getActivity(),"user_id", "");
			SharePreferenceUtil.saveSharedPreferences(getActivity(),"user_pwd", "");
			SharePreferenceUtil.saveSharedPreferences(getActivity(),"user_ticketid", "");
			ToolsTT.SetLogin(false);
			ToolsTT.SetFirstLogin(true);
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
	    }
	}
	
	/**
	 * Posts to handlers so the javascript: URL that calls funSystemType('android') is loaded on
	 * the thread that created the fragment.
	 */
	public void jsSystype(){
		handlers.post(new Runnable() 
		{
			public void run(){
				mWebView.loadUrl("javascript: funSystemType('android')");
			}
		});
	}
	
	class MyWebViewClient extends WebViewClient
	{
		/**
		 * Returning true after loading the URL itself keeps every link inside this WebView.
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
			
			// startflag counts starts since the last clean finish. A first start goes 0→1 and
			// clears mberror for the new load; a second start before any finish, such as a
			// redirect, goes 1→2→0 and keeps any error flagged by the first. onPageFinished resets
			// it to 0 on success.
			startflag++;
			if(startflag == 2)
				startflag = 0;
			else
				mberror = false;
			
			// getActivity() is null while the fragment is detached, and the orientation is then
			// left unchanged.
			Activity activity = getActivity();
			if(null != activity)
			{
				boolean bspec = false;
				
				String strval;
				int idx = 0;
				// Case-insensitive substring match of the URL against Experiments, stopping at the
				// first hit. Example: a URL containing "/newtonring/" matches "Newtonring" and
				// forces landscape, while a URL matching no entry forces portrait.
				int len = Experiments.length;
				while(idx < len)
				{
					strval = Experiments[idx];
					strval = strval.toLowerCase();
					if(url.toLowerCase().contains(strval))
					{
						bspec = true;
						break;
					}
					++idx;
				}
				
				if(bspec)
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			
			// Content is revealed only when no error was reported since the last cleared start;
			// after an error the views keep their previous visibility.
			if (!mberror)
			{
				main_content.setVisibility(View.VISIBLE);
				rl_refresh.setVisibility(View.GONE);
				startflag = 0;			
				
				// One-time reload right after login: the first clean finish clears the first-login
				// flag and loads mainUrl again, so the next finish skips this branch.
				if(ToolsTT.GetFirstLogin())
				{
					ToolsTT.SetFirstLogin(false);
					mWebView.loadUrl(mainUrl);	
				}
			}
		}
		
		@Override
		public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
		{
			// Only this four-argument callback sets the flag, and it stays set until an
			// onPageStarted moves startflag to 1.
			mberror = true;
		}
	}
	
	class MyWebChromeClient extends WebChromeClient
	{	
		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			super.onProgressChanged(view, newProgress);
			
			// Refresh is disabled while a load is running and enabled again once progress reaches
			// 100.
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
			
			// Runs on every progress update from 50 upward, so funSystemType can be called several
			// times during one load.
			if(newProgress >= 50)
			{
				jsSystype();
			}
		}
	
		
		@Override
		public void onReceivedTitle(WebView view, String title) 
		{
			super.onReceivedTitle(view, title);
			
			// A null or empty title opens the re-login dialog; any other title leaves it closed.
			if(null == title || title.equals(""))
			{
				m_alert.show();
			}
		}
		
		/**
		 * These openFileChooser overloads are not part of the public WebChromeClient API; each
		 * stores the callback in mUploadMessage before starting a picker whose result goes to the
		 * host activity.
		 */
		public void openFileChooser (ValueCallback<Uri> uploadMsg)
		{
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			
			getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), MyWebView.FILECHOOSER_RESULTCODE);
		} 
		
		public void openFileChooser(ValueCallback uploadMsg, String acceptType)
		{	
		    mUploadMessage = uploadMsg;
		    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    i.addCategory(Intent.CATEGORY_OPENABLE);
		    i.setType("*/*");
		    getActivity().startActivityForResult(
		           Intent.createChooser(i, "File Browser"),
		           FILECHOOSER_RESULTCODE);
		}
		
	    /**
	     * Ignores acceptType and capture and lets the user choose between the gallery and the
	     * camera.
	     */
	    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
	    {
			mUploadMessage = uploadMsg;
			
			final String[] items = new String[] { "选择图片","拍照" };
			
		    Dialog alertDialog = new AlertDialog.Builder(getActivity())
		            .setTitle("选择图片方式")
		            .setItems(items, new DialogInterface.OnClickListener() 
		            {
		            	public void onClick(DialogInterface dialog, int which) 
		            	{
		            		// which is the list index: 0 is the gallery item, 1 the camera item.
		            		if(which == 0)
		            		{
		            			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		             		    i.addCategory(Intent.CATEGORY_OPENABLE);
		             		    i.setType("image/*");
		             		    
		             		    getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);	
		            		}
		            		else
		            		{
		            			// yyyyMMddHHmmss gives a 14-digit timestamp, saved through
		            			// ToolsTT.SetCurTime and prefixed to FILENAME_PORTRAIT_TAKE_PHOTO;
		            			// two shots in the same second get the same file name.
		            			Date date = new Date(System.currentTimeMillis());
		            			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
		            			String curtime = sdf.format(date);
		            			ToolsTT.SetCurTime(curtime);
		            			
		            			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    
								// The photo is written into MainActivity.getAppDir(), not this
								// class's getAppDir.
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(MainActivity.getAppDir(), curtime + MyWebView.FILENAME_PORTRAIT_TAKE_PHOTO)));
								
								getActivity().startActivityForResult(Intent.createChooser(cameraIntent, "Image Browser"), FILECHOOSER_RESULTCODETAKE); 
		                    }
		            	}
		            }).setNegativeButton("取消",new DialogInterface.OnClickListener() 
		            {
		            	// Answering with null ends the WebView's pending chooser request when the
		            	// user cancels.
		            	public void onClick(DialogInterface dialog, int which) 
		            	{
		            		mUploadMessage.onReceiveValue(null);
		                    mUploadMessage = null;
		                    dialog.dismiss();
		            	}
		            }).create();
			
		    // Not cancelable, so back or an outside tap cannot close it without one of the answers
		    // above.
		    alertDialog.setCancelable(false);
		    alertDialog.show();
	    }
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
	public void onDestroy() 
	{
		super.onDestroy();
		// Clears the static reference only while it still points here, so a newer instance from
		// newInstance is kept.
		if(m_fragment == this)
			m_fragment = null;
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	public Handler handlers = new Handler();
	
	private FrameLayout main_content;
	private RelativeLayout rl_refresh;
	private WebView mWebView;
	private ProgressBar progressBarH;
	/**
	 * Holds 0 or 1 between loads; see onPageStarted.
	 */
	private int startflag = 0; 
	private long exitTime = 0;
	private boolean mberror = false;
	private String mainUrl = "";
	private String tmpUrl = "";
	
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int FILECHOOSER_RESULTCODETAKE = 2;
	/**
	 * Public and static, so one pending upload callback is shared by all instances; a new chooser
	 * request overwrites any unanswered one.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	public static String sAppName = "LNZY_TC";
	public static String sAppDir = "";
	//拍照临时图片  
    public static final String FILENAME_PORTRAIT_TAKE_PHOTO = "FSSY.jpg"; 
    
    public static boolean isForeground = false; 
    
    private String mcururl = "";
    /**
     * Compared in lower case against each started URL; any match sets landscape orientation.
     */
    private final String[] Experiments = 
    { 
		"StandingWave", "Measurement", "Oscilloscope", "Millikan","RotationRate",
		"ElectricMeter", "CoolingMethod", "FallingBall","SoundVelocity",
		"Stretching","Newtonring","Collision"
    };
    
    private AlertUserDialog m_alert;
    private TextView textMsg;
    private Button btnPositive;
}
