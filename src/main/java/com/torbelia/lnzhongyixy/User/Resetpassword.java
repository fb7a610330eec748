/*
 * Runs a password-reset screen where the user enters a staff number, phone, verification code and
 * a new password twice. The code button checks its inputs and starts MyTaskCode. When the server
 * replies "succ", that task hides the button and starts showtimer, whose Timer sends a message
 * every second to mcodehandler; the handler counts mcount down and brings the button back at the
 * end. The OK button checks all fields and starts MyTask, which sends them as a GET request and
 * turns the server's reply string into a toast. On success the screen closes. initView must run
 * before alert or doreset, because both use the dialogs it creates.
 */
package com.torbelia.lnzhongyixy.User;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelia.lnzhongyixy.Dialog.AlertUserDialog;
import com.torbelia.lnzhongyixy.Dialog.CustomProgressDialog;
import com.torbelia.lnzhongyixy.R;
import com.torbelia.lnzhongyixy.Tools.ToolsTT;
import com.torbelia.lnzhongyixy.Tools.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class Resetpassword extends Activity implements View.OnClickListener{

	public static final int REGION_SELECT = 1;
	private EditText et_Name;//工号
	private EditText et_Phone;//手机号
	private EditText et_Code;//验证码
	private EditText et_newPsw;//新密码
	private EditText et_RenewPsw;//再次输入新密码
	private Button btn_Code;
	private Button btn_OK;
	private TextView txt_count;
	/**
	 * Seconds left before another code can be requested; mcodehandler shows the value and then
	 * decrements it, and resets it to 60 when the countdown ends.
	 */
	private int mcount = 60;//验证码时间
	private RelativeLayout rl_return;
	
	private TextView textMsg;//显示信息
	private Button btnPositive;//确定按钮
	private AlertUserDialog m_alert;// 警告框的管理者
	private CustomProgressDialog m_dialogconnecting;//等待对话框

	private MyTask mTask;
	private MyTaskCode mCTask;
	private Timer mcodetimer;
	private TimerTask mcodetask;
	
	//地址
	private final String RES = "/resetPwd?";
	private final String GETCODE = "/crCode?";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_resetpsw);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 沉浸式状态栏只有在4.4以上才有效
            WindowManager.LayoutParams localLayoutParams = getWindow()
                    .getAttributes();
            // ORs the translucent-status flag into the existing window flags so the flags already
            // set are kept.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
		initView();
	}
	private void initView(){
		et_Name = (EditText)findViewById(R.id.et_Name);
		et_Phone = (EditText)findViewById(R.id.et_Phone);
		et_Code = (EditText)findViewById(R.id.et_Code);
		et_newPsw = (EditText)findViewById(R.id.et_newPsw);
		et_RenewPsw = (EditText)findViewById(R.id.et_RenewPsw);
		txt_count = (TextView)findViewById(R.id.txt_count);
		//btn
		btn_Code = (Button)findViewById(R.id.btn_Code);
		btn_Code.setOnClickListener(this);
		btn_OK = (Button)findViewById(R.id.btn_OK);
		btn_OK.setOnClickListener(this);
		//返回键
		rl_return = (RelativeLayout)findViewById(R.id.rl_return);
		rl_return.setOnClickListener(this);
		//alert
		m_alert = AlertUserDialog.createDialog(this);
		m_alert.setAlertTitle("提示");
		m_alert.setsinglebtn(true);
		// These views are looked up inside the alert dialog's own layout; alert() shows nothing if
		// textMsg is null.
		textMsg = (TextView)m_alert.findViewById(R.id.text_alertmsg);
		btnPositive = (Button)m_alert.findViewById(R.id.btn_sPositive);
		btnPositive.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_alert.dismiss();
			}
		});
		m_alert.setCancelable(false);
		//等待对话框
		// 等待对话框初始化
		m_dialogconnecting = CustomProgressDialog.createDialog(this);
		m_dialogconnecting.setMessage("   正在重新设置密码   ");
		m_dialogconnecting.setCancelable(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_return:
			finish();
			break;
		case R.id.btn_Code:
			String mobiles = et_Phone.getText().toString();
			String psnname = et_Name.getText().toString();
			if(psnname.length()==0){
				alert("请输入工号");
				break;
			}
			if (!Util.isMobileNO(mobiles)) {
				alert("请输入11位手机号码");
				break;
			}
			// A code request that is still running makes this click do nothing; a finished task is
			// simply replaced by getcode.
			if (mCTask !=null)
			{
				if (mCTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					break;
				}
			}
			getcode();
			break;
		case R.id.btn_OK:
			if (mTask !=null)
			{
				if (mTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					break;
				}
			}
			doreset();
			break;

		default:
			break;
		}
	}
	/**验证码*/
	public void getcode() {
		// An AsyncTask instance can execute only once, so each request needs a new one.
		mCTask = new MyTaskCode(this);
		mCTask.execute();
	}
	/**
	 * 重置密码
	 * */
	public void doreset() {
		// 获取账号
		String Name = et_Name.getText().toString();
		// 获取手机号
		String Phone = et_Phone.getText().toString();
		//获取新密码
		String NewPsw = et_newPsw.getText().toString();
		//再次获取新密码
		String RePsw = et_RenewPsw.getText().toString();
		//获取验证码
		String Code = et_Code.getText().toString();
		// 非空验证
		if (Name.length()==0) {
			alert("请输入工号");
			return;
		}else if (Phone.length()!=11) {
			alert("请输入11位手机号码");
			return;
		}else if (NewPsw.length() < 6 || NewPsw.length() > 18 ) {
			alert("请输入6到18位的密码");
			return;
		} else if (RePsw.length() < 6 || NewPsw.length() > 18) {
			alert("请输入6到18位的密码");
			return;
		} else if (!NewPsw.equals(RePsw)) {
			alert("两次输入的密码不一致");
			return;
		}else if(Code.trim().length()==0){
			alert("请输入验证码");
			return;
		}else{
			// doNetWorkCheck shows its own alert when it returns false, so no message is needed
			// here.
			if(doNetWorkCheck()){
				// 显示等待对话框
				if(m_dialogconnecting == null || !m_dialogconnecting.isShowing()){
					m_dialogconnecting.show();
				}
				mTask = new MyTask(this);
				mTask.execute();
			}
		}
	}
	public boolean doNetWorkCheck() {
		if (!isNetWorkOK()) {
			alert("网络连接不可用，请确认网络连接。");
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Timer ticks arrive on a background thread, so the UI updates are routed through this handler
	 * on the thread that created it.
	 */
	private Handler mcodehandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				// Post-decrement shows the current value and then lowers it, so with mcount at 60
				// the first tick shows "60s后重发" and leaves 59.
				txt_count.setText(mcount--+"s后重发");
				break;
			case 1:
				txt_count.setVisibility(View.GONE);
				btn_Code.setVisibility(View.VISIBLE);
				mcount=60;
				// Cancelling stops further ticks, and nulling the field lets the next countdown
				// start with a new Timer.
				mcodetimer.cancel();
				mcodetimer = null;
				break;
			}
		}
		
	};
	private void showtimer()
	{
		mcodetimer = new Timer();
		mcodetask = new TimerTask()
		{
			@Override
			public void run() {
				// Once the handler has pushed mcount below zero, the tick sends message 1 instead
				// of 0 to end the countdown.
				if (mcount < 0)
				{
					mcodehandler.sendEmptyMessage(1);
				}
				else
				{
					mcodehandler.sendEmptyMessage(0);
				}
			}
		};
		// Starts at once with no delay and repeats every 1000 ms.
		mcodetimer.schedule(mcodetask, 0, 1 * 1000);
	}
	public void toast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 弹出对话框
	 */
	protected void alert(String message) {
		if (textMsg != null ) {
			textMsg.setText(message);
			m_alert.show();
		}
	}

	/**
	 * 检查网络的连接
	 * */
	public boolean isNetWorkOK() {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& activeNetInfo.isConnected()) {
			result = true;
		}
		return result;
	}

	/** 对请求参数进行URL编码 */
	private static String encode(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the raw-value fallback is
			// only a formality.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}


	/**
	 * 重设密码的网络请求
	 */
	class MyTask extends AsyncTask<String, Integer, String> {

		public Context ctx;

		public MyTask(Context _ctx) {
			ctx = _ctx;
		}

		// 在后台运行
		@Override
		protected String doInBackground(String... params) {

			// Each field is URL-encoded before it goes into the query string, so characters such
			// as & or spaces in the input cannot split a parameter.
			String url ="http://portal.example/lnzyresetPwd.do?memNo=" + encode(et_Name.getText().toString())+"&mobile="+encode(et_Phone.getText().toString())+"&code="+encode(et_Code.getText().toString())+"&newPwd="+encode(et_newPsw.getText().toString());
			// The string returned here reaches onPostExecute on the UI thread.
			return ToolsTT.executeRePswGet(Resetpassword.this,url);
		}

		// 来自doInBackground的返回
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 隐藏等待对话框
			if (m_dialogconnecting != null && m_dialogconnecting.isShowing()) {
				m_dialogconnecting.dismiss();
			}
			// A null result is reported as a network error and ends handling here.
			if (result == null) {
				toast("网络出错啦。");
				return;
			}
			// Known reply codes map to specific messages; any other non-null reply counts as a
			// general failure and keeps the screen open.
			if ("succ".equals(result)) {
				toast("重置密码成功");
				finish();
			} else if("user_error".equals(result)){
				toast("此用户不存在");
			} else if("warn".equals(result)){
				toast("验证码错误");
			} else if("userMobile_error".equals(result)){
				toast("手机号不匹配");
			}
			else {
					toast("密码重置失败");
				}

		}
	}
	/**发送验证码网络请求*/
	class MyTaskCode extends AsyncTask<String, Integer, String>{

		public Context ctx;

		public MyTaskCode(Context _ctx) {
			ctx = _ctx;
		}

		@Override
		protected String doInBackground(String... params) {
			// The type=res parameter is sent with the staff number and phone to ask for a reset
			// code.
			String url ="http://portal.example/lnzycreateCode.do?memNo=" + encode(et_Name.getText().toString())+"&mobile="+encode(et_Phone.getText().toString())+"&type=res";
			return ToolsTT.executeRePswGet(Resetpassword.this,url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				toast("网络出错啦。");
				return;
			}
			// Only "succ" continues on to the countdown; any other reply returns early and leaves
			// the code button usable.
			if ("succ".equals(result)) {
				toast("发送成功");
			}
			else {
				toast("发送失败");
				return;
			}
			mcodetimer = null;
			// Replacing the button with the countdown text blocks new code requests until
			// mcodehandler swaps them back.
			txt_count.setVisibility(View.VISIBLE);
			btn_Code.setVisibility(View.GONE);
			showtimer();

		}
		
	}
}
