/*
 * Shows a login form, checks that both fields are filled, then sends the entered user id and
 * password in a GET login URL through ToolsTT.executeLoginGet on a background task. Intent extras
 * read in onResume choose the login system (isqp), which of the two task classes runs (ismsg), and
 * where the web page opens afterwards (appid, or murl and mtitle). On result "0" the credentials
 * are saved to shared preferences under system-specific keys, and a ticket id is read back from
 * preferences. AppWeb is then started with a URL carrying that ticket, and this activity finishes.
 * Other results show a message. A global layout listener detects the soft keyboard and adds
 * padding below the form so the fields can scroll into view.
 */
package com.torbelia.lnzhongyixy.User;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelia.lnzhongyixy.AppWeb;
import com.torbelia.lnzhongyixy.Dialog.AlertUserDialog;
import com.torbelia.lnzhongyixy.Dialog.CustomProgressDialog;
import com.torbelia.lnzhongyixy.R;
import com.torbelia.lnzhongyixy.Tools.SharePreferenceUtil;
import com.torbelia.lnzhongyixy.Tools.ToolsTT;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText edit_user;
	private EditText edit_psw;
	private Button btn_login;
	private Button btn_forget_password;
	private CustomProgressDialog m_dialogconnecting;
	private TextView textMsg = null;
	private AlertUserDialog m_alert = null;
	private Button btnPositive = null;
	/**
	 * Chooses MyTaskMsg's destination page: 0 and 1 open approval pages, 2 opens the payment page,
	 * and any other value leaves this screen open after a successful login.
	 */
	private int mappid=0;
	/**
	 * True selects the approval login URL and the "qp" preference keys, and shows the
	 * forgot-password button; false selects the payment login and the "jf" keys.
	 */
	private boolean mbqp=true;
	/**
	 * True runs MyTaskMsg, whose destination is fixed by mappid; false runs MyTaskApp, whose
	 * destination comes from murl and mtitle.
	 */
	private boolean mbmsg=false;
	/**
	 * Base page URL used only by MyTaskApp, which appends the ticket query string to it.
	 */
	private String murl="";
	private String mtitle="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logindialog);
		//透明状态栏
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						// On API 19 and later, the translucent-status flag is ORed into the
						// existing flags, so the other window flags already set are kept.
						WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
						localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| localLayoutParams.flags);
						}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Extras are read here, not in onCreate, so they are applied again each time the activity
		// resumes, after initView has created the button shown or hidden below.
		murl = getIntent().getStringExtra("murl");
		mtitle = getIntent().getStringExtra("mtitle");
		mbmsg = getIntent().getBooleanExtra("ismsg", false);
		mbqp = getIntent().getBooleanExtra("isqp", true);
		mappid = getIntent().getIntExtra("appid", 0);
		if (mbqp){
			btn_forget_password.setVisibility(View.VISIBLE);
		}else{
			btn_forget_password.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing the alert on pause keeps it from staying attached while the activity is out
		// of the foreground.
		if (m_alert != null && m_alert.isShowing()) {
			m_alert.dismiss();
		}
	}

	private int screenwidth = 0;
	private int screenheight = 0;
	private ScrollView scroll_login;
	private LinearLayout ln_login;
	private LinearLayout ln_keyboard;
	private ImageView image_logo;
	private void initView() {
		// 初始化
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
		screenheight = metric.heightPixels;
		scroll_login = (ScrollView)findViewById(R.id.scroll_login);
		ln_login = (LinearLayout)findViewById(R.id.ln_login);
		ln_keyboard = (LinearLayout)findViewById(R.id.ln_keyboard);
		image_logo = (ImageView)findViewById(R.id.image_logo);
		LinearLayout.LayoutParams layparam = (LinearLayout.LayoutParams)image_logo.getLayoutParams();
		layparam.width = screenwidth;
		// Height is width / 1.27, truncated by the int cast; for example, a 1080 px wide screen
		// gives 1080 / 1.27 = 850.39, so the logo is 850 px tall.
		layparam.height = (int)(screenwidth/1.27f);//360/458
		image_logo.setLayoutParams(layparam);
		edit_user = (EditText) findViewById(R.id.et_Name);
		edit_psw = (EditText) findViewById(R.id.et_Pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_forget_password = (Button) findViewById(R.id.btn_forget_password);
		btn_forget_password.setOnClickListener(this);

		// 加载动画
		m_dialogconnecting = CustomProgressDialog.createDialog(this);
		// The progress dialog cannot be cancelled by the user; only onPostExecute in either task
		// dismisses it.
		m_dialogconnecting.setMessage(" 正在登录 ");
		m_dialogconnecting.setCancelable(false);
		// 加载弹框
		m_alert = AlertUserDialog.createDialog(this);

		m_alert.setAlertTitle("提示");
		textMsg = (TextView) m_alert.findViewById(R.id.text_alertmsg);
		// Single-button mode; the listener below makes that button's only action dismissing the
		// alert.
		m_alert.setsinglebtn(true);
		btnPositive = (Button) m_alert.findViewById(R.id.btn_sPositive);
		// setListener
		btnPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_alert.dismiss();
			}
		});
		// Not cancelable, so the back key does not close the alert; only its button does.
		m_alert.setCancelable(false);
		
		// Runs on every layout pass of the decor view. The keyboard counts as shown when the
		// hidden height exceeds a third of the screen. For example, a 1920 px screen with a 1000
		// px visible frame gives 920 > 640, so ln_keyboard becomes 920 px tall to give the scroll
		// view room, and it scrolls to the bottom. A gap of only about a status bar's height stays
		// under the threshold and hides the spacer.
		mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				DisplayMetrics outMetric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(outMetric);
				int screenHeight = outMetric.heightPixels;

				Rect r = new Rect();
				//获取屏幕的可视区域
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				//获取屏幕的高度 与 可视区域的高度的差值。
				int heightDifference = screenHeight - (r.bottom - r.top);
				//判断
				boolean isKeyboardShowing = heightDifference > screenHeight / 3;
				if(isKeyboardShowing){
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ln_keyboard.getLayoutParams();
					lp.width = screenwidth;
					lp.height = heightDifference;
					ln_keyboard.setLayoutParams(lp);
					ln_keyboard.setVisibility(View.VISIBLE);
					//重定位并自动滚屏
					scroll_login.scrollTo(0, scroll_login.getHeight());
				}else{
					ln_keyboard.setVisibility(View.GONE);
				}
				//更新标记
				if ((mIsSoftKeyboardShowing && !isKeyboardShowing) || (!mIsSoftKeyboardShowing && isKeyboardShowing)) {
					mIsSoftKeyboardShowing = isKeyboardShowing;
				}
			};
		};
		//注册软键盘改变事件监听（弹出或隐藏）
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
	}
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
	private boolean mIsSoftKeyboardShowing =false;
	@Override
	public void onClick(View v) {
		// Dispatches by view id. Forgot-password opens Resetpassword with no extras.
		switch (v.getId()) {
		// 登录
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.btn_forget_password:
			//找回密码
			Intent intent = new Intent(LoginActivity.this,Resetpassword.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void doLogin() {
		String id = edit_user.getText().toString();
		String pwd = edit_psw.getText().toString();
		// Only emptiness is checked, so whitespace-only input passes. On failure the alert is
		// shown and no task starts.
		if (id.length() == 0) {
			alert("请输入账号");
		} else if (pwd.length() == 0) {
			alert("请输入密码");
		} else {
			// Show the progress dialog only if it is not already visible; the task started below
			// dismisses it when it finishes.
			if (m_dialogconnecting != null && m_dialogconnecting.isShowing()) {
				
			}else{
				m_dialogconnecting.show();				
			}
			// Both tasks log in the same way and differ only in where they navigate on success.
			if(mbmsg){
				MyTaskMsg mTaskmsg = new MyTaskMsg(LoginActivity.this);
				mTaskmsg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				MyTaskApp mTaskapp = new MyTaskApp(LoginActivity.this);
				mTaskapp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public void toast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Does nothing until initView has found textMsg inside the alert.
	 */
	protected void alert(String msg) {
		if (textMsg != null) {
			textMsg.setText(msg);
			m_alert.show();
		}
	}

	/**
	 * Network counts as usable only when an active network exists and is both available and
	 * connected.
	 */
	public boolean isNetWorkOK() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& activeNetInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the alert and returns false when there is no usable network.
	 */
	public boolean doNetWorkCheck() {
		if (!isNetWorkOK()) {
			 alert("网络连接不可用，请确认网络连接。");
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity directly instead of passing the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Inner class, so it reads the activity's fields and views and can call its toast and alert
	 * helpers.
	 */
	class MyTaskMsg extends AsyncTask<String, Integer, String> {

		public Context ctx = null;

		public MyTaskMsg(Context _ctx) {
			super();
			ctx = _ctx;
		}

		@Override
		protected String doInBackground(String... params) {
			// A non-empty "main_url" preference replaces the default approval base. Both values
			// are passed through Uri.encode, so characters such as "&" in a password become "%26"
			// and cannot split the query. The ticketId parameter is sent empty.
			String url = "";
			if(mbqp){
				String mainurl=SharePreferenceUtil.loadStringSharedPreference(LoginActivity.this,"main_url");
				if(mainurl==null||mainurl.equals("")){
					url="http://approval.school.example/oa/applogin.do?userId="+Uri.encode(edit_user.getText().toString())+"&userPwd="+Uri.encode(edit_psw.getText().toString())+"&ticketId=";				
				}else{
					url=mainurl+"/applogin.do?userId="+Uri.encode(edit_user.getText().toString())+"&userPwd="+Uri.encode(edit_psw.getText().toString())+"&ticketId=";
				}
			}else{
				url = "http://www.payment.example/pay/applogin?userName="+ Uri.encode(edit_user.getText().toString()) + "&password="+ Uri.encode(edit_psw.getText().toString());
			}
			// The returned string is compared against "0", "-1" and "-2" below; null is treated in
			// onPostExecute as a network error.
			String msgcode = ToolsTT.executeLoginGet(ctx, url,mbqp);
			// Only on "0" are the credentials stored, under keys for the system in use,
			// overwriting any earlier login for that system.
			if ("0".equals(msgcode)){
				if(mbqp){
					SharePreferenceUtil.saveSharedPreferences(ctx, "user_qpid", edit_user.getText().toString());
					SharePreferenceUtil.saveSharedPreferences(ctx, "user_qppwd", edit_psw.getText().toString());
				}else{
					SharePreferenceUtil.saveSharedPreferences(ctx, "user_jfid", edit_user.getText().toString());
					SharePreferenceUtil.saveSharedPreferences(ctx, "user_jfpwd", edit_psw.getText().toString());
				}		
			}
			return msgcode;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before any branch, so every outcome clears the progress dialog.
			if (null != m_dialogconnecting	&& m_dialogconnecting.isShowing()) {
				m_dialogconnecting.dismiss();
			}
			if(result == null) {
				toast("网络出错啦");
			} else if ("0".equals(result)) {
				// The fields are cleared on success, before this activity finishes.
				edit_user.setText("");
				edit_psw.setText("");
                String ticketid="";
                // The ticket id is read from the preference key that matches the system used to
                // log in.
                if(mbqp){
                	 ticketid=SharePreferenceUtil.loadStringSharedPreference(LoginActivity.this, "user_qpticketid");
                }else{
                	ticketid=SharePreferenceUtil.loadStringSharedPreference(LoginActivity.this, "user_jfticketid");
                }
				Intent intent = new Intent(LoginActivity.this, AppWeb.class);
                String lnzymain=SharePreferenceUtil.loadStringSharedPreference(LoginActivity.this,"main_url");
				// Cases 0 and 1 build approval pages that honor main_url; case 2 always uses the
				// fixed payment host. For example, with main_url M and ticket T, case 1 gives M +
				// "/buInformation.do?ticketId=T&apply=1".
				switch (mappid) {
					case 0: 
						//网上签批
						if(lnzymain==null||lnzymain.equals("")){
							intent.putExtra("murl","http://approval.school.example/oa/information.do?ticketId="+ticketid+"&apply=1");
						}else{
							intent.putExtra("murl",lnzymain+"/information.do?ticketId="+ticketid+"&apply=1");
						}
						intent.putExtra("mtitle", "网上签批");
						intent.putExtra("mtype", "qp");
						startActivity(intent);
						finish();	
						break;
					case 1: 
						//出差
						if(lnzymain==null||lnzymain.equals("")){
							intent.putExtra("murl","http://approval.school.example/oaBu/buInformation.do?ticketId="+ticketid+"&apply=1");
						}else{
							intent.putExtra("murl",lnzymain+"/buInformation.do?ticketId="+ticketid+"&apply=1");
						}
						intent.putExtra("mtitle", "出差申请");						
						intent.putExtra("mtype", "qp");
						startActivity(intent);
						finish();	
						break;
					case 2: 
						//网上缴费
						intent.putExtra("murl","http://www.payment.example/pay/msgcenter?ticketId="+ticketid);
						intent.putExtra("mtitle", "网上缴费");
						intent.putExtra("mtype", "jf");
						startActivity(intent);
						finish();	
						break;
						
				}
				

			} else if ("-1".equals(result)) {
				// "-1" and "-2" map to specific messages; any other non-null string shows the
				// retry message.
				alert("用户名不存在");
			} else if ("-2".equals(result)) {
				alert("密码错误");
			} else {
				alert("网络环境差，请重试");
			}

		}
		
	}
	
	/**
	 * Logs in exactly as MyTaskMsg does; only the success navigation differs, and unlike MyTaskMsg
	 * it does not clear the fields.
	 */
	class MyTaskApp extends AsyncTask<String, Integer, String> {

		public Context ctx = null;

		public MyTaskApp(Context _ctx) {
			super();
			ctx = _ctx;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = "";
			if(mbqp){
				String mainurl=SharePreferenceUtil.loadStringSharedPreference(LoginActivity.this,"main_url");
				if(mainurl==null||mainurl.equals("")){
					url="http://approval.school.example/oa/applogin.do?userId="+Uri.encode(edit_user.getText().toString())+"&userPwd="+Uri.encode(edit_psw.getText().toString())+"&ticketId=";				
				}else{
					url=mainurl+"/applogin.do?userId="+Uri.encode(edit_user.getText().toString())+"&userPwd="+Uri.encode(edit_psw.getText().toString())+"&ticketId=";
				}
			}else{
				url = "http://www.payment.example/pay/applogin?userName="+ Uri.encode(edit_user.getText().toString()) + "&password="+ Uri.encode(edit_psw.getText().toString());
			}
			// The code is handled the same way as in MyTaskMsg: "0" saves the credentials and is
			// returned for onPostExecute to act on.
			String msgcode = ToolsTT.executeLoginGet(ctx, url,mbqp);
			if ("0".equals(msgcode)){
				if(mbqp){
					SharePreferenceUtil.saveSharedPreferences(ctx, "user_qpid", edit_user.getText().toString());
					SharePreferenceUtil.saveSharedPreferences(ctx, "user_qppwd", edit_psw.getText().toString());
				}else{
					SharePreferenceUtil.saveSharedPreferences(ctx, "user_jfid", edit_user.getText().toString());
					SharePreferenceUtil.saveSharedPreferences(ctx, "user_jfpwd", edit_psw.getText().toString());
				}		
			}
			return msgcode;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed first so the progress dialog is cleared whatever the result.
			if (null != m_dialogconnecting	&& m_dialogconnecting.isShowing()) {
				m_dialogconnecting.dismiss();
			}
			if(result == null) {
				toast("网络出错啦");
			} else if ("0".equals(result)) {

                String ticketid="";
				Intent intent = new Intent(LoginActivity.this, AppWeb.class);

                // The approval URL gets "?ticketId=T&apply=1" appended to murl, while the payment
                // URL gets only "?ticketId=T". mtype tells AppWeb which system the page belongs
                // to.
                if(mbqp){
                	 ticketid=SharePreferenceUtil.loadStringSharedPreference(LoginActivity.this, "user_qpticketid");
    				intent.putExtra("murl",murl+"?ticketId="+ticketid+"&apply=1");			
    				intent.putExtra("mtitle", mtitle);
    				intent.putExtra("mtype", "qp");
    				startActivity(intent);
    				finish();
                }else{
                	ticketid=SharePreferenceUtil.loadStringSharedPreference(LoginActivity.this, "user_jfticketid");
    				intent.putExtra("murl",murl+"?ticketId="+ticketid);					
    				intent.putExtra("mtitle", mtitle);
    				intent.putExtra("mtype", "jf");
    				startActivity(intent);
    				finish();
                }

			} else if ("-1".equals(result)) {
				// Same result-code messages as in MyTaskMsg.
				alert("用户名不存在");
			} else if ("-2".equals(result)) {
				alert("密码错误");
			} else {
				alert("网络环境差，请重试");
			}

		}
		
	}
}
