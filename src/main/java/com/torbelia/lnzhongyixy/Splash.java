/*
 * Splash activity that starts the app by checking the app's versions against a JSON file fetched
 * from the network. On Android M and later it first waits for storage permission, then copies a
 * default icon from the assets and starts downloadVersionTask. If the server's apk version is
 * higher than the installed versionCode, an update dialog downloads the apk, checks its MD5 and
 * installs it. Otherwise a newer configuration version makes it rebuild the function and tool
 * lists and fetch their icons one by one before opening MainActivity. A network error or a
 * 10-second timeout shows a dialog that exits the process, and mbfinish lets only the first
 * outcome act.
 */
package com.torbelia.lnzhongyixy;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelia.lnzhongyixy.Dialog.AlertUserDialog;
import com.torbelia.lnzhongyixy.GuideView.GuideViewActivity;
import com.torbelia.lnzhongyixy.Tools.MD5;
import com.torbelia.lnzhongyixy.Tools.SharePreferenceUtil;
import com.torbelia.lnzhongyixy.Tools.ToolsTT;
import com.torbelia.lnzhongyixy.User.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************************
 * 类 名 称： Splash <BR>
 * 文件说明： 验证当前版本，进入主界面 <BR>
 ****************************************************************/
public class Splash extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Message codes handled by mhandler: 100 opens the main screen and 200 shows the network-error
	 * dialog.
	 */
	final private int MSG_LOGIN_SUCCESS = 100;
	final private int MSG_LOGIN_FAIL = 200;
	/**
	 * Serves as the shared-preference key for the cached apk file name and as the folder name
	 * under external storage.
	 */
	private final String sAppName = "LNZY_XY";
	private String impath;
	private static Splash instance = null;
	private TextView textMsg,textfailMsg,textapkMsg;
	private Button btnPositive,btnfailPositive,btnPositiver;
	private AlertUserDialog m_alert,m_alertfail,m_alertr;
	private downloadVersionTask downloadVertask;
	private String savecode = "";
	private String curcode = "";
	private boolean mbadver = false;
	private int delayTime = 3;
	private ImageView imadver;
	private TextView txtskip;
	private RelativeLayout rladver;
	/**
	 * Becomes true once the screen has committed to leaving, whether to the main screen, the error
	 * dialog or the login screen, so every later success or failure message is ignored.
	 */
	private boolean mbfinish=false;
	/**
	 * mVersionCode through mApkUrl are filled only when the server announces a higher apk version,
	 * and mUpdateMd5 is compared with the MD5 of the local file before any install.
	 */
	private String mVersionCode = "";
	private String mUpdateTime = "";
	private String mUpdateMd5 = "";
	private String mUpdateInfo = "";
	private String mApkUrl = "";
	/**
	 * Static so that the static getAppDir can read it; onCreate sets it to the external storage
	 * path plus sAppName.
	 */
	private static String sAppDir = "";
	private String mApkName = "";
	/**
	 * Both values are read from preferences in onCreate, so ToolsTT has the lists from the
	 * previous run before the network answers.
	 */
	private String locappitemall="";
	private String loctoolname="";

	/**
	 * True while no version request is pending; the timeout task reads it 10 seconds after the
	 * request starts.
	 */
	private boolean mbreadfinish = true;
	/**
	 * Fetches the version JSON named by params[0] and decides between the update dialog, opening
	 * the main screen with the cached lists, or rebuilding the lists and downloading icons.
	 */
	private class downloadVersionTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mbreadfinish = false;
			// The Timer thread posts MSG_LOGIN_FAIL if no result has arrived within 10000 ms. A
			// failure arriving after success is dropped by mhandler's mbfinish check, and a result
			// arriving after the timeout is skipped by the mbfinish check in onPostExecute.
			Timer timerout = new Timer();
			TimerTask taskout = new TimerTask() {
				@Override
				public void run() {
					if (!mbreadfinish){
						mhandler.sendEmptyMessage(MSG_LOGIN_FAIL);
					}
				}
			};
			timerout.schedule(taskout, 10000);
		}

		@Override
		protected String doInBackground(String... params) {
			return ToolsTT.getNetWorkstring(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mbreadfinish = true;
			if (!mbfinish) {
				List<AppInfo> AllInfo = new ArrayList<>();
				// Loads the apk name cached by an earlier run; it is replaced when a higher
				// version is announced.
				mApkName = SharePreferenceUtil.loadStringSharedPreference(Splash.this, sAppName);
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonall = new JSONObject(result);
						// For example, installed versionCode 5 and server "apkversion" 6 leads to
						// the update dialog and a return, so the configuration part below is never
						// parsed.
						int locversion = getVersionCode();
						int serversion = jsonall.getInt("apkversion");
						if (serversion > locversion) {
							mVersionCode = String.valueOf(serversion);
							mApkUrl = jsonall.getString("apkurl");
							// The file name is the part after the last '/', so ".../app/xy_6.apk"
							// becomes "xy_6.apk"; it is saved under sAppName.
							mApkName = mApkUrl.substring(mApkUrl.lastIndexOf("/") + 1);
							SharePreferenceUtil.saveSharedPreferences(Splash.this, sAppName, mApkName);
							mUpdateTime = jsonall.getString("apkupdatedate");
							mUpdateInfo = jsonall.getString("apkupdateinfo");
							mUpdateMd5 = jsonall.getString("apkmd5");
							textapkMsg.setGravity(Gravity.LEFT);
							textapkMsg.setText(getResources().getString(R.string.lable_version) + mVersionCode + "\n"
									+ getResources().getString(R.string.lable_uptime) + mUpdateTime + "\n"
									+ getResources().getString(R.string.lable_upinfo) + mUpdateInfo);
							// A file already downloaded is installed only if its MD5 equals
							// "apkmd5"; otherwise it is deleted and downloaded again.
							btnPositive.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									File file = new File(getAppDir() + File.separator + mApkName);
									if (file.exists()) {
										String locmd5 = MD5.md5sum(getAppDir() + File.separator + mApkName);
										if (locmd5.equals(mUpdateMd5)) {
											installApk(file);
										} else {
											file.delete();
											downLoadApk();
										}
									} else {
										downLoadApk();
									}
									m_alert.dismiss();
								}
							});
							m_alert.show();
							// The splash now waits on the dialog, and because mbreadfinish is
							// already true the timeout will not send a failure either.
							return;
						}
						// getString and getInt throw JSONException when a key is missing, and the
						// catch below turns that into the network-error dialog.
						String strmainurl = jsonall.getString("URLAndroid");
						String strver = jsonall.getString("version");
						String func = jsonall.getString("function");
						String tool = jsonall.getString("tool");
						SharePreferenceUtil.saveSharedPreferences(Splash.this, "main_url", strmainurl);
						// "app_ver" is the configuration version stored by the last rebuild. For
						// example, stored "12" and server "12" skip rebuilding and open the main
						// screen after 2000 ms with the lists loaded in onCreate.
						String locverstr = SharePreferenceUtil.loadStringSharedPreference(Splash.this, "app_ver");
						if (locverstr != null && (!locverstr.equals(""))) {
							int locver = Integer.valueOf(locverstr);
							int server = Integer.valueOf(strver);
							//本地版本高于或等于服务器版本，不进行更新
							if (locver >= server) {
								// 显示闪屏进入主界面
								mhandler.sendEmptyMessageDelayed(MSG_LOGIN_SUCCESS, 2000);
								return;
							}
						}
						SharePreferenceUtil.saveSharedPreferences(Splash.this, "app_ver", strver);
						JSONObject jsonfunc = new JSONObject(func);
						JSONObject jsontool = new JSONObject(tool);
						ToolsTT.SetShowMore(jsonfunc.getBoolean("showmore"));
						JSONArray arrayfunc = jsonfunc.getJSONArray("items");
						JSONObject itemfunc;
						String appitem, appitemall = "";
						AppInfo appInfo;
						// Each function item becomes title##icon##url##assist##type##flag##
						// followed by ';', where flag is 0 when login is required and 1 otherwise.
						// For example, name "A", icon "i.png", url "u" and login true give
						// "A##i.png##u##01##func##0##;".
						for (int ifunc = 0; ifunc < arrayfunc.length(); ifunc++) {
							itemfunc = (JSONObject) arrayfunc.get(ifunc);
							appInfo = new AppInfo();
							appInfo.appicon = itemfunc.getString("icon");
							appInfo.apptitle = itemfunc.getString("name");
							appInfo.appurl = itemfunc.getString("url");
							appInfo.applogin = itemfunc.getBoolean("login");
							appInfo.appassist = "01";
							appInfo.apptype = "func";
							if (appInfo.applogin) {
								appitem = appInfo.apptitle + "##" + appInfo.appicon + "##" + appInfo.appurl + "##" + appInfo.appassist + "##" + appInfo.apptype + "##0##";
							} else {
								appitem = appInfo.apptitle + "##" + appInfo.appicon + "##" + appInfo.appurl + "##" + appInfo.appassist + "##" + appInfo.apptype + "##1##";
							}
							appitemall = appitemall + appitem + ";";
							AllInfo.add(appInfo);
						}
						String toolname = jsontool.getString("name");
						ToolsTT.SetToolName(toolname);
						SharePreferenceUtil.saveSharedPreferences(Splash.this, "tool_name", toolname);
						JSONArray arraytool = jsontool.getJSONArray("items");
						JSONObject itemtool;
						// Tool items use the same encoding, but "assist" comes from the JSON and
						// the type is "tool". They are appended after all function items, so the
						// string holds functions first, then tools.
						for (int itool = 0; itool < arraytool.length(); itool++) {
							itemtool = (JSONObject) arraytool.get(itool);
							appInfo = new AppInfo();
							appInfo.appicon = itemtool.getString("icon");
							appInfo.apptitle = itemtool.getString("name");
							appInfo.appurl = itemtool.getString("url");
							appInfo.applogin = itemtool.getBoolean("login");
							appInfo.appassist = itemtool.getString("assist");
							appInfo.apptype = "tool";
							if (appInfo.applogin) {
								appitem = appInfo.apptitle + "##" + appInfo.appicon + "##" + appInfo.appurl + "##" + appInfo.appassist + "##" + appInfo.apptype + "##0##";
							} else {
								appitem = appInfo.apptitle + "##" + appInfo.appicon + "##" + appInfo.appurl + "##" + appInfo.appassist + "##" + appInfo.apptype + "##1##";
							}
							appitemall = appitemall + appitem + ";";
							AllInfo.add(appInfo);
						}
						SharePreferenceUtil.saveSharedPreferences(Splash.this, "app_itemall", appitemall);
						ToolsTT.SetLocAppList(appitemall);
						// AllInfotmp acts as the queue consumed by downloadIcnTask; if there are
						// no items, success is sent at once.
						AllInfotmp = AllInfo;
						if (AllInfotmp != null && !AllInfotmp.isEmpty()) {
							new downloadIcnTask().execute(AllInfotmp.get(0).appicon);
						} else {
							mhandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mhandler.sendEmptyMessage(MSG_LOGIN_FAIL);
					}
				} else {
					mhandler.sendEmptyMessage(MSG_LOGIN_FAIL);
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Downloads the icon of the queue's head. onPostExecute removes that head and starts a new
	 * task for the next one, so icons are fetched one at a time in list order and success is sent
	 * after the last.
	 */
	class downloadIcnTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			ToolsTT.getNetWorkBitmap(Splash.this, params[0]);
			// Always returns true, so the chain advances whatever getNetWorkBitmap did.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The head removed here is the item whose icon was just fetched.
			AllInfotmp.remove(0);
			if (AllInfotmp != null && !AllInfotmp.isEmpty()) {
				new downloadIcnTask().execute(AllInfotmp.get(0).appicon);
			} else {
				mhandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
			}
		}
	}

	private List<AppInfo> AllInfotmp = new ArrayList<AppInfo>();

	/**
	 * Both branches set mbfinish before acting and clear queued messages, so a pending delayed
	 * success or timeout failure cannot act a second time.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOGIN_SUCCESS:
					if (!mbfinish){
						mbfinish=true;
						jumpToMain();
						mhandler.removeCallbacksAndMessages(null);
					}
					break;
				case MSG_LOGIN_FAIL:
					if (!mbfinish){
						mbfinish=true;
						mhandler.removeCallbacksAndMessages(null);
						weberror();
					}
					break;
			}
		}
	};

	/**
	 * Sets up the window, requests permission, loads the cached lists, builds both dialogs and
	 * sets the app directory, then starts the version check directly or through permhandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final WindowManager.LayoutParams winparam = getWindow().getAttributes();
			winparam.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permwrite = ContextCompat.checkSelfPermission(Splash.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Only the write permission is checked, but both write and read are requested with
			// request code 1; mbpermconf stays false until the callback answers.
			if (permwrite!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(Splash.this
						, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE
								, Manifest.permission.READ_EXTERNAL_STORAGE
								},1);
				mbpermconf = false;
			}else{
				mbpermconf = true;
			}
		}
		instance = this;
		savecode = "";
		curcode = "";
		savecode = curcode;
		//本地应用目录
		locappitemall = SharePreferenceUtil.loadStringSharedPreference(this,"app_itemall");
		//本地工具名称
		loctoolname = SharePreferenceUtil.loadStringSharedPreference(this,"tool_name");
		// Hands the list cached by an earlier run to ToolsTT before any network result.
		if (locappitemall!=null && !TextUtils.isEmpty(locappitemall)) {
			ToolsTT.SetLocAppList(locappitemall);
		}
		//工具名称
		ToolsTT.SetToolName(loctoolname);
		//对话框
		m_alert = AlertUserDialog.createDialog(this);
		m_alert.setsinglebtn( true);
		btnPositive = (Button) m_alert.findViewById(R.id.btn_sPositive);
		textapkMsg = (TextView) m_alert.findViewById(R.id.text_alertmsg);
		m_alert.setCancelable(false);
		m_alertfail = AlertUserDialog.createDialog(this);
		m_alertfail.setsinglebtn( true);
		btnfailPositive = (Button) m_alertfail.findViewById(R.id.btn_sPositive);
		textfailMsg = (TextView) m_alertfail.findViewById(R.id.text_alertmsg);
		m_alertfail.setCancelable(false);

		//更新应用目录
		sAppDir = Environment.getExternalStorageDirectory().getPath() + File.separator + sAppName;
		getAppDir();

		//图片广告控件
		rladver = (RelativeLayout) findViewById(R.id.rladver);
		imadver = (ImageView) findViewById(R.id.imadver);
		imadver.setOnClickListener(this);
		txtskip = (TextView) findViewById(R.id.txtskip);
		txtskip.setOnClickListener(this);

		// On M and later, permhandler polls until permission is granted. On older versions
		// permissions are granted at install, so the check starts right away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permhandler.sendEmptyMessage(0);
		}else{
			copydefbmp();
			//开启检测更新线程
			downloadVertask = new downloadVersionTask();
			downloadVertask.execute("http://update.example:9000/app/version_ini_json.txt");
		}
	}

	/**
	 * Written by onCreate and onRequestPermissionsResult and read by permhandler's polling.
	 */
	private boolean mbpermconf = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result, the write permission, decides. On denial, polling is stopped and
		// the main screen opens without the version check or the icon copy.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mbpermconf = true;
		}else {
			mbpermconf = false;
			if(permhandler != null) {
				permhandler.removeCallbacksAndMessages(null);
				permhandler = null;
			}
			jumpToMain();
		}
	}

	// 等待存储权限授予后再开始检测更新
	private Handler permhandler = new Handler() {
		// Checks mbpermconf every 200 ms. Once it is true, it copies the icon, starts the version
		// task and stops itself by clearing its queue and nulling the field; if the permission was
		// already granted, the first message starts the task at once.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mbpermconf){
				copydefbmp();
				//开启检测更新线程
				downloadVertask = new downloadVersionTask();
				downloadVertask.execute("http://update.example:9000/app/version_ini_json.txt");
				permhandler.removeCallbacksAndMessages(null);
				permhandler = null;
			}else{
				permhandler.sendEmptyMessageDelayed(0,200);
			}
		}
	};

	/**************************************************
	 * 网络错误提示，确认后退出应用
	 *************************************************/
	private void weberror(){
		// The dialog cannot be cancelled, so its button is the only way out, and it ends the whole
		// process.
		textfailMsg.setText("网络出现问题");
		btnfailPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_alertfail.dismiss();
				finish();
				System.exit(0);
			}
		});
		m_alertfail.show();
	}

	/**************************************************
	 * 跳转到主界面
	 *************************************************/
	private void jumpToMain() {
		SharePreferenceUtil.saveSharedPreferences(this, "vercode", curcode);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**************************************************
	 * 跳转到引导页
	 *************************************************/
	private void jumpToGuide() {
		SharePreferenceUtil.saveSharedPreferences(this, "vercode", curcode);
		Intent intent = new Intent(this, GuideViewActivity.class);
		startActivity(intent);
		finish();
	}

	/**************************************************
	 * 资源文件中默认图片覆盖/sdcard/LNZY_XY/saveicn/defim.png
	 *************************************************/
	private void copydefbmp(){
		// Rewrites defim.png from the assets on every launch, copying in 1 KB chunks. The inner
		// finally closes both streams, and the outer catch handles the case where the output file
		// cannot be opened.
		String spath = getAppDir() + "/saveicn";
		File filedir = new File(spath);
		if (!filedir.exists()) {
			filedir.mkdirs();
		}
		String defpath=spath+File.separator+"defim.png";
		File defim = new File(defpath);
		AssetManager am = getResources().getAssets();
		try {
			FileOutputStream ops = new FileOutputStream(defim);
			InputStream ins = null;
			try {
				ins = am.open("defim.png");
				int nByteRead;
				byte[] buffer = new byte[1024];
				while ((nByteRead = ins.read(buffer)) != -1) {
					ops.write(buffer, 0, nByteRead);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				ops.close();
				if (ins != null)
					ins.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***************************************************
	 * 取得自身版本信息
	 **************************************************/
	private int getVersionCode() {
		// Reads the installed package's versionCode, which is compared with the server's
		// "apkversion".
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionCode;
	}

	/***************************************************
	 * 进度条显示，在新线程下载新版本apk文件
	 **************************************************/
	private void downLoadApk() {
		// The non-cancellable progress dialog is handed to ToolsTT.UpdateApp. The download runs on
		// a new thread, which waits 3000 ms after it and then posts 0 to mapkhandler; any
		// exception posts 1 instead.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新文件");
		pd.setCancelable(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					ToolsTT.UpdateApp(mApkUrl, mApkName, pd);
					sleep(3000);
					Message msg = Message.obtain();
					msg.what = 0;
					mapkhandler.sendMessage(msg);
					pd.dismiss();
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = 1;
					mapkhandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * On 0, the MD5 is checked again: a match installs the file and a mismatch shows a retry
	 * dialog that deletes the file and downloads again, replacing any retry dialog already
	 * showing. On 1, it shows a toast and opens LoginActivity unless the screen has already
	 * finished.
	 */
	private Handler mapkhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					final File file = new File(getAppDir() + File.separator + mApkName);
					String nowmd5 = MD5.md5sum(getAppDir() + File.separator + mApkName);
					if (nowmd5.equals(mUpdateMd5)) {
						installApk(file);
					} else {
						if (m_alertr != null && m_alertr.isShowing()) {
							m_alertr.dismiss();
						}
						m_alertr = AlertUserDialog.createDialog(Splash.this);
						m_alertr.setAlertTitle(getResources().getString(R.string.lable_version) + mVersionCode);
						textMsg = (TextView) m_alertr.findViewById(R.id.text_alertmsg);
						textMsg.setText("校验失败，请重新下载");
						m_alertr.setsinglebtn( true);
						btnPositiver = (Button) m_alertr.findViewById(R.id.btn_sPositive);
						m_alertr.setCancelable(false);
						btnPositiver.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								file.delete();
								downLoadApk();
								m_alertr.dismiss();
							}
						});
						m_alertr.show();
					}
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
					if (!mbfinish){
						Intent intent = new Intent(Splash.this,LoginActivity.class);
						startActivity(intent);
						mbfinish=true;
						finish();
					}
					break;
			}
		}
	};

	/***************************************************
	 * 安装新版本apk文件
	 **************************************************/
	protected void installApk(File file) {
		// Opens the file with the apk MIME type through the URI from ToolsTT.FileToUri, then
		// finishes and ends the process so the installer can replace the app.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(ToolsTT.FileToUri(this, file), "application/vnd.android.package-archive");
		startActivity(intent);
		finish();
		System.exit(0);
	}

	/***************************************************
	 * 建立，如果不存在则创建/sdcard/LNZY_XY目录
	 **************************************************/
	public static File getAppDir() {
		// Creates the folder if it is missing on every call and returns the File whether or not
		// creation succeeded.
		File appDir = new File(sAppDir);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		return appDir;
	}

	/**
	 * @param v 事件参数v
	 */
	@Override
	public void onClick(View v) {
	}

}
