/*
 * Hosts one WebView that shows a notice page and connects it to a JavaScript bridge, a chrome
 * client for progress, titles and uploads, and a view client for navigation, orientation and error
 * tracking. onCreateView configures the WebView, loads mainUrl, and builds a relogin dialog that
 * the chrome client shows when a page reports no title. The clients share mberror and startflag
 * with the fragment. onReceivedError sets mberror, onPageStarted clears it except on every second
 * start, and onPageFinished shows the content only while it is false. Each file-chooser overload
 * stores the page's upload callback in the static mUploadMessage and starts an activity for result
 * on the host activity.
 */
package com.torbelia.lnzhongyixy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.widget.ImageView;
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
public class MsgList extends Fragment{
	/**
	 * Set by newInstance and cleared in onDestroy only while it still refers to the instance being
	 * destroyed, so an older instance cannot clear a newer one.
	 */
	private static MsgList m_fragment;
	
	private TextView bartitle;
	private TextView barbtn_return;
	private ImageView image_back;

	private FrameLayout main_content;
	private RelativeLayout rl_refresh;
	private ProgressBar progressBarH;
	
	/**
	 * Suffix for camera output files; the capture branch puts a 14-digit yyyyMMddHHmmss timestamp
	 * in front, so each second gives a distinct name.
	 */
	public final static String FILENAME_PORTRAIT_TAKE_PHOTO = "FSSY.jpg";	
	/**
	 * Counts page starts since the last successful finish and toggles between 0 and 1, so every
	 * second onPageStarted leaves mberror as it was.
	 */
	private int startflag = 0;
	
	private WebView mWebView;			//显示网页的控件
	private long exitTime = 0;			//退出时间
    // 在主线程回调JS的Handler
    public Handler handlers = new Handler();
    
    /**
     * Set by onReceivedError; while true, onPageFinished does not show the content or hide the
     * refresh panel.
     */
    private boolean mberror = false;
	/**
	 * Loaded by the refresh panel and by the first-login reload; onCreateView copies msgurl into
	 * it.
	 */
	private String mainUrl = "";
    private String tmpUrl = "";
    /**
     * Last URL reported by onPageStarted.
     */
    private String mcururl = "";
    
    private final String msgurl ="http://203.0.113.10:8084/lnzy/noticepage/Information.html";
    
    /**
     * Request codes for startActivityForResult on the host activity: 1 for picking a file, 2 for a
     * camera capture; the results arrive in the activity's onActivityResult, not in this fragment.
     */
    private final static int FILECHOOSER_RESULTCODE=1;
    private final static int FILECHOOSER_RESULTCODETAKE=2;
    /**
     * Public static and overwritten by every openFileChooser overload; the cancel button hands it
     * null and then clears it.
     */
    public static ValueCallback<Uri> mUploadMessage;
    public static String sAppName = "LNZY_TC";
    /**
     * Set in onCreateView; getAppDir reads it, so it depends on a view having been created first.
     */
    public static String sAppDir = "";
    public static boolean isForeground = false;
    
    private AlertUserDialog m_alert;
	private Button btnPositive;
	private TextView textMsg;
	
	/**
	 * URL fragments, compared in lower case, that make onPageStarted request landscape
	 * orientation.
	 */
	private String Experiments[] = {"StandingWave",
									"Measurement",
									"Oscilloscope",
									"Millikan",
									"RotationRate",
									"ElectricMeter",
									"CoolingMethod",
									"FallingBall",
									"SoundVelocity",
									"Stretching",
									"Newtonring",
									"Collision"};
	
	public MsgList(){
		
	}
	   
	/**
	 * Creates a new fragment and stores it in m_fragment, replacing any earlier instance there.
	 */
	public static MsgList newInstance() {
		m_fragment = new MsgList();				
		return m_fragment;
	}

	/**
	 * Inflates the layout, configures and loads the WebView, and prepares the relogin dialog,
	 * which is only shown later by MyWebChromeClient.onReceivedTitle.
	 */
	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mywebview, container, false);

		main_content = (FrameLayout) view.findViewById(R.id.main_content);
		rl_refresh = (RelativeLayout) view.findViewById(R.id.rl_refresh);
		progressBarH = (ProgressBar) view.findViewById(R.id.progressBarH);

		// Directory on external storage named after sAppName.
		sAppDir = Environment.getExternalStorageDirectory().getPath()+File.separator+sAppName;
		
		mWebView = (WebView) view.findViewById(R.id.webview_player);	//取得WebView
		WebSettings webSettings = mWebView.getSettings();				//取得浏览器设置值
		webSettings.setJavaScriptEnabled(true);							//允许执行脚本
		//允许通过Javascript打开新页面
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);//运行网页嵌入插件式插件
		webSettings.setAllowFileAccess(true);							//允许访问文件
		webSettings.setSavePassword(false);								//不保存密码
		webSettings.setBuiltInZoomControls(false);
	    webSettings.setSupportZoom(false);
	    webSettings.setDisplayZoomControls(false);
	    
	    webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mainUrl = msgurl;
		
		// Page scripts reach MainJavaScriptInterface through the global name WebViewFunc.
		mWebView.addJavascriptInterface(new MainJavaScriptInterface(), "WebViewFunc");	//添加JS监听
		mWebView.loadUrl(mainUrl);							//打开网页
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());

		//         重新加载mainUrl
		rl_refresh.setOnClickListener(new View.OnClickListener() {
			
			// Reloads mainUrl, not the last page recorded in mcururl.
			public void onClick(View v) {				
				mWebView.loadUrl(mainUrl);
			}
		});
		
        // One-button relogin dialog. Its button clears the stored ticket, marks the app as logged
        // out and as a first login, opens LoginActivity and finishes the host activity.
        m_alert = AlertUserDialog.createDialog(getActivity());
        m_alert.setAlertTitle("提示");
        m_alert.setsinglebtn(true);
        textMsg = (TextView) m_alert.findViewById(R.id.text_alertmsg);		    
        textMsg.setText("您的账号可能在其他设备上登录，请重新登录");
        btnPositive = (Button) m_alert.findViewById(R.id.btn_sPositive);			
        btnPositive.setOnClickListener(new View.OnClickListener() {									
			@Override
			public void onClick(View v) {
				SharePreferenceUtil.saveSharedPreferences(MsgList.this.getActivity(), "user_ticketid", "");
				ToolsTT.SetLogin(false);		
				ToolsTT.SetFirstLogin(true);
				Intent intent = new Intent(MsgList.this.getActivity(), LoginActivity.class);
	    		startActivity(intent);
			    //关闭窗体
			    getActivity().finish();
			}
		});							
        // Not cancellable, so the back key cannot dismiss it; the button is the only way out.
        m_alert.setCancelable(false);
		
		return view;
		
	}
	
	/**
	 * Returns sAppDir as a File, creating the directory and any missing parents first.
	 */
	public static File getAppDir() {
		File path = new File(sAppDir);
		if (!path.exists()) {
			path.mkdirs();
		}
		return path;
	}   
	
    //通知网页当前系统类型
    public void jsSystype() {
        // Runs loadUrl through the handler's thread. onProgressChanged calls this on every report
        // of 50 or more, so funSystemType can run several times per load.
        handlers.post(new Runnable() {
    	public void run() {
    		mWebView.loadUrl("javascript: funSystemType('android')");
    		}
    	});  	
    }
   
    @Override
	public void onResume() {
		super.onResume();
	}
    
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Compare the constructor's "newInstance" note: only the registered instance clears the
		// static field.
		if (m_fragment == this)
			m_fragment = null;
	}
    
	/**--网页事件处理--*/
	class MyWebViewClient extends WebViewClient {
		/**
		 * Loads every link in this same WebView and returns true to mark the navigation as
		 * handled, so no outside browser is started.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
             mcururl = url;
            
             // Example: from 0, a start moves the counter to 1 and clears mberror. A second start
             // before a successful finish moves it to 2, resets it to 0 and keeps mberror, so an
             // error from the first start survives.
             startflag++;
             if (startflag == 2){
            	 startflag = 0;
             }
             else{          	            		                     	                  
            	 mberror = false;             	 
             }
             
			// getActivity is null once the fragment is detached, and then the orientation is left
			// unchanged.
			Activity activity = getActivity();
			if (activity != null) {
				// 实验页面横屏显示，其余竖屏
				boolean bspec = false;
				String xlstr;
				// Example: a URL containing "/Newtonring.html" lowercases to contain "newtonring",
				// so the loop stops and landscape is requested; a URL matching no entry gets
				// portrait.
				for (String strval : Experiments) {
					xlstr = strval.toLowerCase();
					if (url.toLowerCase().contains(xlstr)) {
						bspec = true;
						break;
					}
				}

				if (bspec) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
			
        	// On error the refresh panel stays visible so the user can retry by hand.
        	if (mberror == false){ 	
        		
		        main_content.setVisibility(View.VISIBLE);
        		rl_refresh.setVisibility(View.GONE);
        		startflag =0;

        		// On the first successful finish after a login, the flag is cleared before mainUrl
        		// is loaded again; clearing it first stops this reload from repeating.
        		if(ToolsTT.GetFirstLogin()){
        			ToolsTT.SetFirstLogin(false);					
					mWebView.loadUrl(mainUrl);					
        		}
        	}						
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {				
        	// Only records the failure; onPageFinished reads the flag.
        	mberror = true;
		}
	}

	//与H5连接js方法实体类
	final class MainJavaScriptInterface {

	    /**
	     * Called from page script as WebViewFunc.webCallJsExit(), on the WebView's bridge thread
	     * rather than the main thread. It clears the stored user id, password and ticket, marks
	     * the app as logged out and as a first login, then opens LoginActivity and finishes the
	     * host activity.
	     */
	    @JavascriptInterface
	    public void webCallJsExit() {
	    	SharePreferenceUtil.saveSharedPreferences(MsgList.this.getActivity(), "user_id", "");
	    	SharePreferenceUtil.saveSharedPreferences(MsgList.this.getActivity(), "user_pwd", "");
	    	SharePreferenceUtil.saveSharedPreferences(MsgList.this.getActivity(), "user_ticketid", "");
	    	ToolsTT.SetLogin(false);
	    	ToolsTT.SetFirstLogin(true);
	    	Intent intent = new Intent(MsgList.this.getActivity(), LoginActivity.class);
	    	startActivity(intent);
	    	//关闭窗体
	    	getActivity().finish();
	    }	
	}

	/**--网页标题及进度条显示--*/
	class MyWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);       
			// Below 100 the bar shows the percentage and the refresh panel is disabled, so a
			// reload cannot start in the middle of a load; at 100 the bar hides and the panel is
			// enabled again.
			if (newProgress >= 100) {
				progressBarH.setVisibility(View.GONE);			
				rl_refresh.setEnabled(true);
			} else {				
				progressBarH.setProgress(newProgress);
				progressBarH.setVisibility(View.VISIBLE);
				rl_refresh.setEnabled(false);
			}
			if (newProgress >= 50){
				jsSystype();
			}
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A null or empty title makes the page count as needing a new login, and the relogin
			// dialog opens.
			if (title == null || title.equals("")){								
				m_alert.show();
			}
		}

		// 网页上传文件时由WebView回调的隐藏方法
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        /**
         * Works like the one-argument form but allows any type; acceptType is not used.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            getActivity().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }
        
        /**
         * Asks whether to pick an image or take a photo. The dialog is not cancellable, so the
         * user must choose an item or press cancel, which hands null to the page.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) 
        {     
        	mUploadMessage = uploadMsg;
        	final String[] items = new String[]{ "选择图片", "拍照" };
        	Dialog alertDialog = new AlertDialog.Builder(getActivity())
			.setTitle("选择图片方式")
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which ==0){
						 Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			             i.addCategory(Intent.CATEGORY_OPENABLE);
			             i.setType("image/*");
			             getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			             
					}else if (which ==1){
						
						// The timestamp also goes to ToolsTT.SetCurTime, and the photo is written
						// to MainActivity.getAppDir(), not this class's getAppDir, under the
						// timestamp followed by FSSY.jpg.
						Date date = new Date(System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						String curtime = sdf.format(date);
						ToolsTT.SetCurTime(curtime);
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						i.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(new File(MainActivity.getAppDir(), curtime+FILENAME_PORTRAIT_TAKE_PHOTO)));
						getActivity().startActivityForResult(Intent.createChooser(i, "Image Browser"), FILECHOOSER_RESULTCODETAKE);
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					dialog.dismiss();
				}
			}).create();
        	
        	alertDialog.setCancelable(false);
        	alertDialog.show();
        }      
	}
}
