/*
 * Runs the app's main screen: a left drawer menu over a content area whose fragment is picked by
 * three bottom tabs, plus startup work in the background. onCreate wires the views, tab handlers
 * and drawer, seeds a local icon folder on first run, adds the base list fragment and fetches a
 * remote text that supplies share text and an icon name, which a second task then loads for
 * LeftMenu. Static fields (instance, drawer, menu button, app directory) let other classes call
 * the static helpers, which only work once onCreate has run. onActivityResult sends picker, camera
 * and crop results either to a blurred menu background or to MyWebView's pending upload callback.
 */
package com.torbelia.lnzhongyixy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelia.lnzhongyixy.Tools.Constant;
import com.torbelia.lnzhongyixy.Tools.SharePreferenceUtil;
import com.torbelia.lnzhongyixy.Tools.ToolsTT;
import com.torbelia.lnzhongyixy.Tools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity {
	/**
	 * Set in onCreate, so it is null before the first creation and afterwards points at the most
	 * recently created activity.
	 */
	private static MainActivity mInstance;
	private AppList m_fragmentapp;
	private MsgTypeList m_fragmentmsg;
	private PrivateCenter m_fragmentcenter;
	private LinearLayout m_btnWeb;
	private LinearLayout m_btnMsg;
	private LinearLayout m_btnCenter;
	private TextView m_txtWeb;
	private TextView m_txtMsg;
	private TextView m_txtCenter;
	private ImageView m_imgWeb;
	private ImageView m_imgMsg;
	private ImageView m_imgCenter;

	private enum ENUM_PAGE {
		PAGE_MSG, PAGE_WEB, PAGE_CENTER,
	}

	/**
	 * Starts at PAGE_WEB to match the AppList fragment and the red web tab that onCreate sets up.
	 */
	private ENUM_PAGE currentpage = ENUM_PAGE.PAGE_WEB;

	public static MainActivity getInstance() {
		return mInstance;
	}

	private long exitTime = 0;
	/**
	 * Static views assigned in onCreate; ShowHead, HideHead and CloseMenu dereference them, so
	 * calling those earlier throws NullPointerException.
	 */
	private static LinearLayout bar_menu_btn;
	private static DrawerLayout maincontent;
	/**
	 * Codes 0 and 3 drive the menu background flow; codes 1 and 2 end in MyWebView's upload
	 * callback.
	 */
	private static final int FILECHOOSER_SKIN = 0;// 皮肤
	private static final int FILECHOOSER_RESULTCODE = 1;// 选择已经存在的照片
	private static final int FILECHOOSER_RESULTCODETAKE = 2;// 现场拍摄照片
	private static final int FILECHOOSER_CROP = 3;// 剪切后的照片
	public static boolean isForeground = false;
	public static String sAppName="LNZY_XY";
	public static String sAppDir="";
	public static final String shareim = "share.png";
	public static final String FILENAME_PORTRAIT_TAKE_PHOTO = "LNZY_XY.jpg";
	private static final String backim = "menuback.jpg";
	/**
	 * Removes the WebView database files by name and the whole cache directory recursively, then
	 * confirms with a toast.
	 */
	public void ClearWebCache() {
		deleteDatabase("WebView.db");
		deleteDatabase("WebViewCache.db");
		deleteDir(getCacheDir());
		Toast.makeText(this, "清除缓存成功！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Depth first: children go before their directory, because File.delete fails on a non-empty
	 * directory; listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files)
				deleteDir(file);
		dir.delete();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android enforces with an
		// exception.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mInstance = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){// API 23 及以上需要动态申请存储权限
            // The permission request is asynchronous; onCreate carries on without waiting for the
            // user's answer.
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            	ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE},1);
            }
		}
		// icnpath must be set before copyIcnTask starts, since createDefIcn writes into it.
		icnpath=Splash.getAppDir() + "/saveicn";
		File icndir = new File(icnpath);
		// A missing icon folder is treated as a first run: the stored app_ver is reset and the
		// default icons are written on the thread pool rather than the main thread.
		if (!icndir.exists()) {
			icndir.mkdirs();
			SharePreferenceUtil.saveSharedPreferences(MainActivity.this, "app_ver", "");
			new copyIcnTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		maincontent = (DrawerLayout) findViewById(R.id.maincontent);
		maincontent.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		maincontent.setScrimColor(this.getResources().getColor(R.color.trans_light_gray));
		// initEvents uses maincontent, so it has to run after the assignment above.
		initEvents();
		bar_menu_btn = (LinearLayout) findViewById(R.id.bar_menu_btn);
		bar_menu_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				maincontent.openDrawer(Gravity.LEFT);
			}
		});

		m_btnWeb = (LinearLayout) findViewById(R.id.ll_web);
		m_btnMsg = (LinearLayout) findViewById(R.id.ll_msglist);
		m_btnCenter = (LinearLayout) findViewById(R.id.ll_private);
		m_txtWeb = (TextView) findViewById(R.id.text_web);
		m_txtMsg = (TextView) findViewById(R.id.text_msglist);
		m_txtCenter = (TextView) findViewById(R.id.text_private);
		m_imgWeb = (ImageView) findViewById(R.id.image_web);
		m_imgMsg = (ImageView) findViewById(R.id.image_msg);
		m_imgCenter = (ImageView) findViewById(R.id.image_private);
		m_txtWeb.setTextColor(this.getResources().getColor(R.color.font_bottom_check_red));
		m_imgWeb.setBackgroundResource(R.drawable.icn_classs);
		// getAppDir just below creates this directory; the crop output and the camera photo both
		// live in it.
		sAppDir=Environment.getExternalStorageDirectory().getPath() + File.separator
				+ sAppName;
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		getAppDir();
		ViewGroup.LayoutParams param = m_btnMsg.getLayoutParams();
		// Each tab gets a third of the screen width, rounded down.
		param.width = screenW / 3;
		m_btnMsg.setLayoutParams(param);
		// Example: a 1080 px wide screen gives each tab 360 px; a 1081 px screen still gives 360.
		m_btnMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Re-tapping the current tab does nothing; otherwise the menu button is shown,
				// portrait is locked, the tabs are recoloured and a fresh MsgTypeList is pushed
				// through addFragment.
				if (ENUM_PAGE.PAGE_MSG != currentpage) {
					ShowHead();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					m_txtWeb.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.font_bottom_normal_gray));
					m_txtMsg.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.font_bottom_check_red));
					m_txtCenter.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.font_bottom_normal_gray));
					m_imgWeb.setBackgroundResource(R.drawable.icn_classn);
					m_imgMsg.setBackgroundResource(R.drawable.icn_msgs);
					m_imgCenter.setBackgroundResource(R.drawable.icn_aboutn);
					currentpage = ENUM_PAGE.PAGE_MSG;
					ToolsTT.SetFirstPage(false);
					m_fragmentmsg = MsgTypeList.newInstance();
					addFragment(m_fragmentapp, m_fragmentmsg);

				}
			}
		});
		param = m_btnCenter.getLayoutParams();
		param.width = screenW / 3;
		m_btnCenter.setLayoutParams(param);
		m_btnCenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same sequence as the message tab, but it pushes a new PrivateCenter.
				if (ENUM_PAGE.PAGE_CENTER != currentpage) {
					ShowHead();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					m_txtWeb.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.font_bottom_normal_gray));
					m_txtMsg.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.font_bottom_normal_gray));
					m_txtCenter.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.font_bottom_check_red));
					m_imgWeb.setBackgroundResource(R.drawable.icn_classn);
					m_imgMsg.setBackgroundResource(R.drawable.icn_msgn);
					m_imgCenter.setBackgroundResource(R.drawable.icn_abouts);
					currentpage = ENUM_PAGE.PAGE_CENTER;
					ToolsTT.SetFirstPage(false);
					m_fragmentcenter = PrivateCenter.newInstance();
					addFragment(m_fragmentapp, m_fragmentcenter);
				}
			}
		});
		param = m_btnWeb.getLayoutParams();
		param.width = screenW / 3;
		m_btnWeb.setLayoutParams(param);
		m_btnWeb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the other tabs, this one neither locks orientation nor adds a fragment;
				// it unwinds the back stack back to the base AppList.
				if (ENUM_PAGE.PAGE_WEB != currentpage) {
					ShowHead();
					m_txtWeb.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.font_bottom_check_red));
					m_txtMsg.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.font_bottom_normal_gray));
					m_txtCenter.setTextColor(MainActivity.this.getResources()
							.getColor(R.color.font_bottom_normal_gray));
					m_imgWeb.setBackgroundResource(R.drawable.icn_classs);
					m_imgMsg.setBackgroundResource(R.drawable.icn_msgn);
					m_imgCenter.setBackgroundResource(R.drawable.icn_aboutn);
					// Popping every entry leaves only the AppList added in onCreate, which was
					// never put on the back stack.
					backToFirstFragment(MainActivity.this);
					currentpage = ENUM_PAGE.PAGE_WEB;
					ToolsTT.SetFirstPage(true);
				}
			}
		});
		registerMessageReceiver();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Added with add and no back stack entry, so it stays as the base that backToFirstFragment
		// returns to.
		m_fragmentapp = AppList.newInstance();
		fragmentTransaction.add(R.id.mainMainFragmentLayout, m_fragmentapp);
		fragmentTransaction.commit();
		// The field keeps the task reachable; the fetched text is parsed in onPostExecute on the
		// main thread.
		downloadVertask = new downloadVersionTask();
		downloadVertask.execute("http://download.example:9000/app/app_QRCode.txt");
	}

	/**
	 * Loads the share icon through ToolsTT in the background, then reads the name back from the
	 * codeim preference and decodes saveicn/<name>; if no such file decodes, decodeFile yields
	 * null and that null is passed to LeftMenu.
	 */
	class downloadIcnTask extends AsyncTask<String, Integer, Boolean> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The helper's result is not checked, so the task reports true every time.
			ToolsTT.getNetWorkBitmap(MainActivity.this, params[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			String codetim = SharePreferenceUtil.loadStringSharedPreference(
					MainActivity.this, "codeim");
			String impath = Splash.getAppDir() + "/saveicn/" + codetim;
			Bitmap bitmap = BitmapFactory.decodeFile(impath);
			LeftMenu.SetShareIcn(bitmap);

		}
	}

	/**
	 * Fetches the remote share text and splits it into share text and icon name, storing both in
	 * preferences.
	 */
	private class downloadVersionTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return ToolsTT.getNetWorkstring(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Expected text: "<key>:<version>itemname:<share text>itemicon:<icon name>".
			// Text without both markers and a ':' before "itemname:" is not the share file and is
			// left alone.
			if (result != null && !result.equals("")) {
				try {
					// Example: "k:3itemname:Hiitemicon:a.png" gives versions ["k:3",
					// "Hiitemicon:a.png"], strvers[1] "3", codes ["Hi", "a.png"].
					String[] versions = result.split("itemname:");
					String[] strvers = versions[0].split(":");
					// All indexing happens before anything is saved, so a malformed text stores
					// nothing and starts no download.
					String s = strvers[1];
					String c = SharePreferenceUtil.loadStringSharedPreference(
							MainActivity.this, "app_ver");
					String[] codes = versions[1].split("itemicon:");
					String code_im = codes[1];
					String code_txt = codes[0];
					// An empty share text leaves the previously stored codetext untouched.
					if (code_txt != null && !code_txt.equals("")) {
						LeftMenu.SetShareTxt(code_txt);
						SharePreferenceUtil.saveSharedPreferences(MainActivity.this,
								"codetext", code_txt);
					}
					if (code_im != null && !code_im.isEmpty()) {
						// Must be saved before the download starts, because downloadIcnTask reads
						// the name back from this preference.
						SharePreferenceUtil.saveSharedPreferences(
								MainActivity.this, "codeim", code_im);
						new downloadIcnTask().execute(code_im);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	private String icnpath="";
	private downloadVersionTask downloadVertask;
	/**
	 * Pairs Constant.locicnress[i] with Constant.locicnfiles[i] by index and writes each resource
	 * as a PNG in icnpath; it runs on copyIcnTask's background thread.
	 */
	private void createDefIcn() {
		for (int i = 0; i < Constant.locicnress.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					Constant.locicnress[i]);
			File file = new File(icnpath + File.separator + Constant.locicnfiles[i]);
			try {
				// If the file already exists createNewFile just returns false and the stream
				// overwrites it; an IOException skips only this icon and the loop goes on.
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void initEvents() {
		// 抽屉滑动时，主界面跟随菜单一起移动
		maincontent.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Example: a 300 px menu moves from X -300 (closed) to 0 (open), so the content's
				// X goes from 0 to 300.
				View mContent = maincontent.getChildAt(0);// 右边容器为activity的主容器
				// Keeps the content's left edge at the menu's right edge.
				mContent.setX(drawerView.getWidth() + drawerView.getX());
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});

	}

	/**
	 * Every tab switch calls this, so the menu button reappears whenever the page changes.
	 */
	public static void ShowHead() {
		bar_menu_btn.setVisibility(View.VISIBLE);
	}

	public static void HideHead() {
		bar_menu_btn.setVisibility(View.GONE);
	}

	public static void CloseMenu() {
		maincontent.closeDrawer(Gravity.LEFT);
	}
	
	/**
	 * Copies the asset in 2 KB chunks into file, then shares the path fileName; on an IOException
	 * nothing is shared.
	 */
	private void getImageFromAssetsFile(String fileName,String assname,File file) {
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(assname);
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[2048];
		    int byteCount=0;
		    while((byteCount = is.read(buffer,0,buffer.length)) != -1) {//循环从输入流读取 buffer字节
		        os.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
		    }
			os.close();
		    is.close();
			shareMsg(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The image is attached only when the path is an existing regular file; otherwise a text-only
	 * send goes out with empty subject and text.
	 */
	private void shareMsg(String imgPath) {  
        Intent intent = new Intent(Intent.ACTION_SEND);  
        File f = new File(imgPath);  
        if (f != null && f.exists() && f.isFile()) { 
            intent.setType("image/*");  
            Uri u = Uri.fromFile(f);  
            intent.putExtra(Intent.EXTRA_STREAM, u);  
        }  
        intent.putExtra(Intent.EXTRA_SUBJECT, "");  
        intent.putExtra(Intent.EXTRA_TEXT, "");  
        // NEW_TASK lets the chooser start even when this is called from outside the activity's own
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "掌上校园"));
    }  
	/**
	 * Crop output target set in startPhotoZoom; setPicToView reads the same path back.
	 */
	private Uri uritempFile;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri result = null;
		// The null check on intent matters because a cancelled pick returns no intent.
		if (requestCode == FILECHOOSER_SKIN) {// 皮肤
			if (null != intent && resultCode == RESULT_OK) {// 加判断，不然下一步中途取消会崩溃
				result = intent.getData();
				try {
					startPhotoZoom(result);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == FILECHOOSER_CROP) {
			if (null != intent && resultCode == RESULT_OK) {
				setPicToView();
			}
		} else {
			// Codes 1 and 2 need a pending web upload; without one it returns early, leaving the
			// stored time untouched.
			if (null == MyWebView.mUploadMessage) {
				return;
			}
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null != intent && resultCode == RESULT_OK) {
					result = intent.getData();
				} else {
					result = null;
				}
			} else if (requestCode == FILECHOOSER_RESULTCODETAKE) {
				// The camera photo is looked up by app directory + ToolsTT.GetCurTime() + fixed
				// name; if that file is absent, null is delivered.
				File temp = new File(getAppDir() + "/"
						+ ToolsTT.GetCurTime() + FILENAME_PORTRAIT_TAKE_PHOTO);
				if (temp.exists()) {
					result = Uri.fromFile(temp);
				}
			}
			// A cancelled pick still delivers null, so the web page's upload request always gets
			// an answer.
			ToolsTT.SetCurTime("");
			MyWebView.mUploadMessage.onReceiveValue(result);
			MyWebView.mUploadMessage = null;// 清空缓存，否则不能再进行上传操作
		}
	}
	public void startPhotoZoom(Uri uri) {
		// The crop app writes its output to sAppDir/menuback.jpg instead of returning data, and
		// the result comes back as FILECHOOSER_CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("scale", true);
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例，这里设置为 1:2
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 2);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		// 200 by 400 keeps the same 1:2 ratio as aspectX/aspectY.
		intent.putExtra("outputY", 400);
		intent.putExtra("return-data", false);
		uritempFile = Uri.parse("file:///"+sAppDir+File.separator+backim);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, FILECHOOSER_CROP);
	}
	/**
	 * If the cropped file exists it is decoded, blurred and set as the drawer menu's background;
	 * otherwise nothing changes.
	 */
	private void setPicToView() {
		String strPortraitPath =  sAppDir
				+ File.separator + backim ;
		File f = new File(strPortraitPath);
		if (f.exists()) {
			Bitmap photo = BitmapFactory.decodeFile(strPortraitPath);
			Bitmap rebitmap= ToolsTT.blurBitmap(getApplicationContext(),photo);
			Drawable back = new BitmapDrawable(rebitmap);
			LeftMenu.SetBackDrawable(back);
		}
	}

	/**
	 * 将dip转换为像素
	 * 
	 * @param dpValue dip值
	 * @return 像素值
	 */
	private int dip2px(float dpValue) {
		// Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px; at density 1.5 it gives 15.5,
		// truncated to 15.
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Creates the directory on demand and returns the File whether or not mkdirs succeeded.
	 */
	public static File getAppDir() {
		File f = new File(sAppDir );
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	/**
	 * Replaces the content fragment and pushes it onto the back stack under its class name. The
	 * push is skipped when the top entry already has that class name, e.g. stack [MsgTypeList]
	 * plus a Center tap gives [MsgTypeList, PrivateCenter].
	 */
	public void addFragment(Fragment originalFragment, Fragment newFragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry backEntry = fragmentManager
					.getBackStackEntryAt(fragmentManager
							.getBackStackEntryCount() - 1);
			if (backEntry != null
					&& backEntry.getName().equals(
							newFragment.getClass().getName()))
				return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.mainMainFragmentLayout, newFragment);
		fragmentTransaction
				.addToBackStack(newFragment.getClass().getName());
		fragmentTransaction.commit();
	}

	/**
	 * Popping the first entry inclusively clears the whole back stack, restoring whatever was
	 * shown before the first push.
	 */
	public static void backToFirstFragment(FragmentActivity activity) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() != 0) {
			FragmentManager.BackStackEntry firstBackEntry = fragmentManager
					.getBackStackEntryAt(0);
			if (firstBackEntry != null) {
				int appFragmentId = firstBackEntry.getId();
				fragmentManager.popBackStack(appFragmentId,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// isForeground is true only between onResume and onPause.
		isForeground = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private static final int MSG_SET_ALIAS = 1001;

	// 接收自定义消息广播
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.torbelia.fssyxk.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Listens for MESSAGE_RECEIVED_ACTION at priority 1000; onDestroy unregisters it, so each
	 * registration needs that pairing.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Returns the package versionName, or an empty string if the package lookup fails.
	 */
	private String getAppVersion() {
		String appcode = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appcode = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appcode;

	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the custom action is handled; the message and extras lines are put into showMsg
			// only when the action matches.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (!Util.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	/**
	 * Runs createDefIcn off the main thread; onCreate starts it on the shared thread pool.
	 */
	private class copyIcnTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			createDefIcn();
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver in onCreate.
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean handle = true;
			if(currentpage==ENUM_PAGE.PAGE_CENTER){
				handle = PrivateCenter.onKeyDown();
			}
			if(handle){
				// Two presses under 2000 ms apart exit. exitTime starts at 0, so the first press
				// always shows the toast.
				if (System.currentTimeMillis() - exitTime >= 2000) {
					Toast.makeText(this, "再按一次退出",	Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					// finish is followed by System.exit, which ends the whole process rather than
					// just this activity.
					System.exit(0);
				}
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
