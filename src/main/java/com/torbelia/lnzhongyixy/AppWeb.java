/*
 * Hosts one web page in a WebView and wraps it in native controls: a title bar, a return button, a
 * close button, a tap-to-reload area and a load progress bar. Intent extras supply the start
 * address, title, ticket type and back-button mode. The WebView callbacks keep the current
 * address, the error flag and the page-start counter up to date, and the key and button handlers
 * read them. Page uploads go through a pick-or-shoot dialog and then onActivityResult, which hands
 * the chosen or captured image back to the waiting callback. A page can also open a native image
 * viewer through a script bridge.
 */
package com.torbelia.lnzhongyixy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Everything here runs on the UI thread except the script bridge method. The bridge only builds an
 * Intent and starts another activity.
 */
public class AppWeb extends Activity {

    private TextView bartitle;

    private ProgressBar progressBarH;

    private WebView mWebView;

    private FrameLayout main_content;

    private RelativeLayout rl_return;

    private RelativeLayout rl_refresh;

    /**
     * Counts onPageStarted calls since the last error-free onPageFinished. It only ever holds 0 or
     * 1 between callbacks, because reaching 2 resets it to 0.
     */
    private int startflag = 0;

    /*** 错误页面显示标志 */
    private boolean mberror = false;

    private TextView textclose;

    /**
     * Set at every onPageStarted. The return button and the back key compare it with mainUrl to
     * decide whether to step back or close.
     */
    private String mcururl = "";

    /*** web请求Url */
    private String mainUrl = "";

    /**
     * Selects which stored ticket id the expired-session dialog clears: "qp" or "jf". Any other
     * value clears nothing.
     */
    private String mtype = "";

    /**
     * When true, the return button is shown on any page other than mainUrl, and the back key steps
     * back through history instead of closing.
     */
    private boolean mback = false;

    /**
     * Set in onPause and cleared in onResume, so the page prompt runs only on a resume that
     * follows a pause, not on the first start.
     */
    private boolean mbpause = false;


    /*** APP名字 */
    public static String sAppName = "LNZY_TC";

    /*** APP本地目录 */
    public static String sAppDir = "";


    /*** App是否在前面 */
    public static boolean isForeground = false;

    /*** app拍照的文件名 */
    public static final String FILENAME_PORTRAIT_TAKE_PHOTO = "LNZY.jpg";

    /**
     * Result holder for the older, hidden openFileChooser callbacks, which take a single Uri.
     * onActivityResult answers it and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Result holder set by onShowFileChooser, which expects an array of Uris. It is answered with
     * a one-element array, or null on cancel.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * The two request codes tell onActivityResult whether the result came from the file picker (1)
     * or from the camera (2).
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int FILECHOOSER_RESULTCODETAKE = 2;

    @SuppressWarnings("deprecation")
    @SuppressLint({"JavascriptInterface", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appwebview);
        // Sets the translucent-status bit on the window attributes for API 19 and above, so
        // content can draw under the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
        }

        // mainUrl is both the first page loaded and the "home" address. At home the return button
        // hides and the back key closes the activity.
        mainUrl = getIntent().getStringExtra("murl");

        mtype = getIntent().getStringExtra("mtype");

        mback = getIntent().getBooleanExtra("mback", false);
        mback = true;



        String title = getIntent().getStringExtra("mtitle");
        bartitle = (TextView) findViewById(R.id.text_title);
        bartitle.setText(title);

        rl_return = (RelativeLayout) findViewById(R.id.rl_return);
        rl_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Steps back only when away from mainUrl. At home a tap does nothing.
                if (!mainUrl.equals(mcururl)) {
                    mWebView.goBack();
                }
            }
        });

        textclose = (TextView) findViewById(R.id.txt_close);
        textclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        main_content = (FrameLayout) findViewById(R.id.main_content);

        rl_refresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        progressBarH = (ProgressBar) findViewById(R.id.progressBarH);

        // Builds the storage root for this app from external storage plus sAppName. getAppDir
        // depends on it being set here.
        sAppDir = Environment.getExternalStorageDirectory().getPath() + File.separator + sAppName;

        mWebView = (WebView) findViewById(R.id.webview_player);
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setSavePassword(false);
        settings.setBuiltInZoomControls(true);//可缩放
        settings.setDisplayZoomControls(false);//不显示缩放按钮
        settings.setUseWideViewPort(true);// 支持viewport
        settings.setLoadWithOverviewMode(true); // 自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Replaces the whole default user agent with a fixed string, so the server sees only this
        // value.
        settings.setUserAgentString("exampleco_web_app_android");

        // Exposes DemoJavaScriptInterface to page scripts under the global name WebViewFunc.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "WebViewFunc");
        mWebView.loadUrl(mainUrl);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());

        rl_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload always returns to mainUrl, not to the current page.
                mWebView.loadUrl(mainUrl);
            }
        });

        // Builds the expired-session dialog once and keeps it hidden. onReceivedTitle shows it
        // when the page title indicates the session ended.
        m_alert = AlertUserDialog.createDialog(this);
        m_alert.setAlertTitle("提示");
        m_alert.setsinglebtn(true);
        textMsg = (TextView) m_alert.findViewById(R.id.text_alertmsg);
        textMsg.setText("您的账号已过期，请重新登录");

        btnPositive = (Button) m_alert.findViewById(R.id.btn_sPositive);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored ticket id that matches mtype before closing, so the session is
                // no longer remembered. For example, with "qp" user_qpticketid is set to "".
                if (!mtype.equals("")) {
                    if(mtype.equals("qp")) {
                        SharePreferenceUtil.saveSharedPreferences(AppWeb.this,"user_qpticketid","");
                    }else if(mtype.equals("jf")) {
                        SharePreferenceUtil.saveSharedPreferences(AppWeb.this,"user_jfticketid","");
                    }
                }
                finish();
            }
        });
        // Non-cancelable, so the only way out is the button above, which always finishes the
        // activity.
        m_alert.setCancelable(false);

    }

    private AlertUserDialog m_alert;
    private Button btnPositive;
    private TextView textMsg;

    /**
     * Created during field setup on the UI thread, so posted runnables run there too.
     */
    private Handler handlers = new Handler();

    /**
     * Calls the page's global showPrompt function by loading a javascript: URL. It does nothing
     * useful if the current page defines no such function.
     */
    private void jsPrompt() {
        handlers.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript: showPrompt()");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Uri result = null;
        Uri[] results = new Uri[1];
        // API 21 and above uses the Uri[] callback from onShowFileChooser. Older versions use the
        // single-Uri openFileChooser callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (mUploadMessages == null)
                    return;
                // A cancelled pick or a missing Intent still answers the callback, with a null
                // entry. The WebView needs an answer before it can open another chooser.
                if (null == intent || resultCode != Activity.RESULT_OK) {
                    results[0] = null;
                } else {
                    results[0] = intent.getData();
                }

            } else if (requestCode == FILECHOOSER_RESULTCODETAKE) {
                // Rebuilds the capture path from the timestamp saved by ToolsTT.SetCurTime when
                // the camera was launched. For example, a 14-digit yyyyMMddHHmmss stamp followed
                // by LNZY.jpg under the app directory.
                File temp = new File(MainActivity.getAppDir() + "/" + ToolsTT.GetCurTime() + FILENAME_PORTRAIT_TAKE_PHOTO);
                // 拍照前已建好空文件，有内容才是拍到的照片
                if (temp.length() > 0) {
                    results[0] = Uri.fromFile(temp);
                }
            }
            // Clears the saved timestamp so a later result cannot reuse the old capture name.
            ToolsTT.SetCurTime("");
            mUploadMessages.onReceiveValue(results);
            mUploadMessages = null;
        }
        else
        {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                    if (mUploadMessage == null)
                        return;
                    if (null == intent || resultCode != Activity.RESULT_OK) {
                        result = null;
                    } else {
                        result = intent.getData();
                    }

            } else if (requestCode == FILECHOOSER_RESULTCODETAKE) {
                    File temp = new File(MainActivity.getAppDir() + "/" + ToolsTT.GetCurTime() + FILENAME_PORTRAIT_TAKE_PHOTO);
                    // On older versions the camera path does not pre-create the file, so the file
                    // existing is enough to count as a capture.
                    if (temp.exists()) {
                        result = Uri.fromFile(temp);
                    }
            }

            ToolsTT.SetCurTime("");
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    private class imgInfo {
        String filePath;
        String index;
    }

    // 显示本地图片的浏览器
    private void imageBrowser(int position, String urls[]) {
        Intent intent = new Intent(AppWeb.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Creates the directory on first use, with mkdirs for any missing parents. It relies on
     * sAppDir having been set in onCreate.
     */
    public static File getAppDir() {
        File file = new File(sAppDir);
        if (!file.exists())
            file.mkdirs();

        return file;
    }

    /**
     * java和JavaScript的交互类
     */
    final class DemoJavaScriptInterface {

        /**
         * Called from page script as WebViewFunc.jsCallPhotoBrowserNew(index, json). index must be
         * a decimal integer string. imginfo must be a JSON array of objects, each with a filePath
         * string.
         */
        @android.webkit.JavascriptInterface
        public void jsCallPhotoBrowserNew(final String index, final String imginfo) {
            int pos = Integer.valueOf(index);
            try {
                JSONArray jsarray = new JSONArray(imginfo);
                String urls[] = new String[jsarray.length()];
                for (int i = 0; i < jsarray.length(); i++) {
                    // Keeps only filePath from each entry. For example,
                    // [{"filePath":"a"},{"filePath":"b"}] with index "1" opens the viewer on "b".
                    urls[i] = jsarray.getJSONObject(i).getString("filePath");
                }
                imageBrowser(pos, urls);

            } catch (JSONException e) {
                // Malformed JSON is only logged and no viewer opens.
                e.printStackTrace();
            }
        }
    }



    /**
     * 在WebView内部处理链接跳转, 不调用系统的浏览器
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Addresses containing "CCBIS" return false, so the WebView loads them itself with no
            // extra handling here.
            if (!url.contains("CCBIS"))
            {
                try{
                    // App-link schemes and tel: are handed to the system as a VIEW Intent, because
                    // the WebView cannot open them.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")|| url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }else if(url.contains("wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer","http://kaoshi.school.example");
                        view.loadUrl(url,extraHeaders);
                        return true;
                    }
                }catch(Exception e){
                    return false;
                }

                // All other addresses load inside this WebView, so links never leave the activity.
                view.loadUrl(url);
                return true;
            }else {
                return false;
            }
        }

        // 证书错误时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The return button shows only when mback is true and the new page is not mainUrl.
            mcururl = url;
            if (mback) {
                if (mainUrl.equals(url)) {
                    rl_return.setVisibility(View.GONE);
                } else {
                    rl_return.setVisibility(View.VISIBLE);
                }
            } else {
                rl_return.setVisibility(View.GONE);
            }

            // 每次载入新的页面, startflag加1
            startflag++;
            // Trace: a load starts (flag 1, error cleared), fails (mberror true), and finishes
            // (flag stays 1). Reload then starts with flag 2, which resets to 0 but keeps mberror
            // true, so that finish still leaves the content hidden. The next start sets the flag
            // to 1 and clears the error.
            if (startflag == 2) {
                // 重置为0
                startflag = 0;
            } else {
                mberror = false;
            }

        }

        @SuppressLint("NewApi")
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 页面未出错时隐藏页头页脚并显示内容
            if (!mberror) {
                // Uses the page's jQuery to hide footer blocks and collapse the header, so the
                // native title bar replaces them. These calls have an effect only on pages that
                // define $ and those classes.
                mWebView.evaluateJavascript("$('.footer-top').hide();$('.footer-tip').hide()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }});

                mWebView.evaluateJavascript("$('.header .header-wrap').css({'height': '0px'});$('.header .container span.icon-bar').css({'display': 'none'})", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }});

                // Reveals the page and hides the reload area only after an error-free finish, and
                // returns the start counter to 0.
                main_content.setVisibility(View.VISIBLE);
                rl_refresh.setVisibility(View.GONE);
                startflag = 0;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Handle the error
            mberror = true;
        }
    }

    /**
     * 辅助WebView处理Javascript的对话框, 网站图标, 网站标题等 等.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Activity和Webview根据加载程度决定进度条的进度大小
            // 当加载到100%的时候 进度条自动消失
            if (newProgress >= 100) {
                progressBarH.setVisibility(View.GONE);
                rl_refresh.setEnabled(true);
            } else {
                progressBarH.setVisibility(View.VISIBLE);
                progressBarH.setProgress(newProgress);
                rl_refresh.setEnabled(false);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);
            // A null or empty title, or one containing either of two fixed address fragments, is
            // treated as an ended session. The page is blanked and the expired-session dialog is
            // shown.
            if (title == null || title.equals("") || title.contains("www.patpay.cn/pay") || title.contains("wsbp.school.example/app")) {
                view.loadUrl("about:blank");
                m_alert.show();
            }
        }

        // Hidden WebChromeClient callback, hence no @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Stores the callback so onActivityResult can answer it. Only images are offered.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

        }

        /**
         * Same flow as the one-argument version, but any MIME type is offered. acceptType is
         * ignored.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            final String[] items = new String[]{"选择图片", "拍照"};

            // Non-cancelable, so the user must pick an item or tap cancel. Each path ends by
            // answering mUploadMessage.
            Dialog alertDialog = new AlertDialog.Builder(AppWeb.this)
                    .setTitle("选择图片方式")
                    .setItems(items,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // 点击某个按钮后,直接退出对话框,使按钮的效果立即生效
                                    if (which == 0) {
                                        Intent i = new Intent(
                                                Intent.ACTION_GET_CONTENT);
                                        i.addCategory(Intent.CATEGORY_OPENABLE);
                                        i.setType("image/*");

                                        startActivityForResult(
                                                Intent.createChooser(i,
                                                        "File Chooser"),
                                                FILECHOOSER_RESULTCODE);
                                    } else {

                                        // The capture file is named from this 14-digit timestamp.
                                        // It is saved through ToolsTT so onActivityResult can
                                        // rebuild the same path.
                                        Date date = new Date(System.currentTimeMillis());
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                        String curtime = sdf.format(date);

                                        ToolsTT.SetCurTime(curtime);

                                        Intent i = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        i.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(MainActivity.getAppDir(), curtime + FILENAME_PORTRAIT_TAKE_PHOTO)));
                                        startActivityForResult(
                                                Intent.createChooser(i,
                                                        "Image Browser"),
                                                FILECHOOSER_RESULTCODETAKE);
                                    }
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // 点击某个按钮后,直接退出对话框,使按钮的效果立即生效
                                    mUploadMessage.onReceiveValue(null);
                                    mUploadMessage = null;
                                    dialog.dismiss();
                                }
                            }).create();

            alertDialog.setCancelable(false);
            alertDialog.show();

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Same pick-or-shoot flow as the three-argument openFileChooser, but the answer goes
            // to the Uri[] callback.
            mUploadMessages = filePathCallback;

            final String[] items = new String[]{"选择图片", "拍照"};

            Dialog alertDialog = new AlertDialog.Builder(AppWeb.this)
                    .setTitle("选择图片方式")
                    .setItems(items,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        Intent i = new Intent(
                                                Intent.ACTION_GET_CONTENT);
                                        i.addCategory(Intent.CATEGORY_OPENABLE);
                                        i.setType("image/*");

                                        startActivityForResult(Intent.createChooser(i,"File Chooser"),
                                                FILECHOOSER_RESULTCODE);
                                    } else {

                                        Date date = new Date(System.currentTimeMillis());
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                        String curtime = sdf.format(date);

                                        ToolsTT.SetCurTime(curtime);

                                        File file = new File(MainActivity.getAppDir(),curtime + FILENAME_PORTRAIT_TAKE_PHOTO);

                                        try {
                                            // Pre-creates an empty file. onActivityResult treats a
                                            // length above zero as proof that a photo was actually
                                            // saved.
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        i.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(MainActivity.getAppDir(),curtime + FILENAME_PORTRAIT_TAKE_PHOTO)));
                                        startActivityForResult(
                                                Intent.createChooser(i,
                                                        "Image Browser"),
                                                FILECHOOSER_RESULTCODETAKE);
                                    }
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick( DialogInterface dialog, int which)
                                {
                                    // 点击某个按钮后,直接退出对话框,使按钮的效果立即生效
                                    mUploadMessages.onReceiveValue(null);
                                    mUploadMessages = null;
                                    dialog.dismiss();
                                }
                            }).create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            // Returning true tells the WebView the callback will be answered later, from
            // onActivityResult or the cancel button.
            return true;
        }
    }

    /**
     * Runs a second goBack after the current key event, so leaving certain pages steps back two
     * history entries.
     */
    private Handler handlerback = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mWebView.goBack();
        };
    };

    /**
     * activity恢复的时候调用
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mbpause) {

            // Asks the page to show its prompt whenever the user comes back after the activity was
            // paused.
            jsPrompt();
        }
        mbpause = false;

    }

    @Override
    public void onPause() {
        mbpause = true;
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mback) {
                // At home, back closes the activity. Elsewhere it steps back once through the
                // WebView history.
                if (mainUrl.equals(mcururl)) {
                    finish();
                } else {
                    mWebView.goBack();
                    // mcururl still holds the page being left, because onPageStarted for the back
                    // navigation cannot run until this handler returns. Leaving an ExamPaper page
                    // queues one more goBack.
                    if (mcururl.contains("ExamPaper")) {
                        handlerback.sendEmptyMessage(0);
                    }
                }
            } else {
                finish();
            }

        } else {
            // Only the back key is consumed here. Every other key goes to the default handling.
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
}
