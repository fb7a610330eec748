/*
 * Holds process-wide app state in static fields and provides system, network, file and image
 * helpers around it. The state covers the login flag, main URL, session id, push id, settings pair
 * and the app list, and each piece has its own setter and getter. The login request also sets the
 * login flag and stores a ticket in shared preferences. The HTTP helpers never throw to the
 * caller: they return a status string, with "-1" or "-4" for a non-200 reply and "" when the
 * request or JSON parsing fails. Both file writers pass their target through checkInsideDir before
 * writing anything.
 */
package com.torbelia.lnzhongyixy.Tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.torbelia.lnzhongyixy.AppInfo;
import com.torbelia.lnzhongyixy.Splash;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//TT工具类(主要是一些系统级的)
@SuppressWarnings("deprecation")
public class ToolsTT {
    // ---------------------------- 字段/常量 ---------------------------------
    //实例
    private static ToolsTT toolsTT = null;
    //是否登录
    private static boolean mblogin = false;
    //设置类型
    private static String mstrtype = "";
    //设置值
    private static int misetvalue = 0;
    //APP应用列表
    private static List<AppInfo> appsList = new ArrayList<AppInfo>();
    //主网址
    private static String mainUrl = "";
    //cookid
    private static String mcsid = "";
    //是否首次登录
    private static boolean mfirstlogin = true;
    //pushid
    private static String mpushid = "";
    //当前时间
    public static String CUR_TIME = "";
    //是否首次进入（首页）
    public static boolean mbfirstpage = false;
    //是否显示更多选项
    public static boolean mbshowmore = false;
    //当前的服务名称
    public static String mtoolname = "";

    // --------------------------- PUBLIC FUNCTION ---------------------------
    public static ToolsTT createInstance() {
        // Creates the instance lazily and returns the same object on every later call. The object
        // carries no data of its own, because every field is static.
        if (toolsTT == null) {
          //首次创建
          toolsTT = new ToolsTT();
        } 
        return toolsTT;
    }

    /********** 是否首次进入(首页) **********/
    public static void SetFirstPage(boolean bval) { mbfirstpage = bval;}
    /**
     * This and the accessors below only read or write static fields, so the values are shared by
     * all callers and reset to their initial values when the process restarts.
     */
    public static boolean IsFirstPage() {return mbfirstpage;}

    /********** 主网址 **********/
    public static void SetMainUrl(String url) { mainUrl = url;}
    public static String GetMainUrl() {return mainUrl;}

    /********** 首次登陆 **********/
    public static void SetFirstLogin(boolean bval) { mfirstlogin = bval;}
    public static boolean GetFirstLogin() {return mfirstlogin;}

    /********** push服务ID **********/
    public static void SetPushId(String pushid) { mpushid = pushid;}
    public static String GetPushId() {return mpushid;}

    /********** cookid **********/
    public static void Setcsid(String csid) { mcsid = csid;}
    public static String Getcsid() {return mcsid;}

    /********** 当前时间 **********/
    public static void SetCurTime(String time) { CUR_TIME = time;}
    public static String GetCurTime() {return CUR_TIME;}

    /********** 是否显示更多 **********/
    public static void SetShowMore(boolean bshow) { mbshowmore = bshow;}
    public static boolean GetShowMore() {return mbshowmore;}

    /********** 当前的服务名称 **********/
    public static void SetToolName(String name) { mtoolname = name;}
    public static String GetToolName() {return mtoolname;}

    /********** 获取Uri(file) **********/
    public static Uri FileToUri(Context ctx, File file) {
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The authority string must match the provider's authority for getUriForFile to
            // succeed. The file must also lie under one of that provider's configured paths,
            // otherwise the call throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(ctx, "com.torbelia.lnzhongyixy.fileProvider", file);
          } else {
            uri = Uri.fromFile(file);
          }
          return uri;
    }

    /********** 设置APP应用列表（网络）**********/
    public static void SetAppList(String result) {
        //解析网络返回字符串(添加APP应用列表）
        List<AppInfo> AllInfo = new ArrayList<AppInfo>();
        //分割
        String [] infos = result.split("itemnum:");
        // Everything after the first "itemnum:" marker is taken. If the marker is missing, infos
        // has only one element and this line throws ArrayIndexOutOfBoundsException to the caller.
        String info = infos[1];
        //个数（非数字时抛出异常）
        String itemnumstr = 	infos[1].split("itemname:")[0];
        // The parsed value is discarded, so this line serves only as a format check. A non-numeric
        // count throws NumberFormatException before appsList is touched.
        Integer.valueOf(itemnumstr);
        //分割，应用
        String [] infoall =info.split("#####");
        //处理
        for (String infocur : infoall) {
            //解析
            String [] item3 = infocur.split("itemicon:");
            // Each chunk must have the form "<prefix>:<title>itemurl:<url>itemicon:<icon>". For
            // the first chunk the prefix is the count plus "itemname", as in "2itemname:Mail
            // itemurl:u1itemicon:i1".
            String	icon = item3[1];
            String [] item2 = item3[0].split("itemurl:");
            String	url = item2[1];
            // Only the text between the first and second colon becomes the title, so a title that
            // contains a colon is cut short. For example, "2itemname:A:B" gives "A".
            String	title = item2[0].split(":")[1];
            AppInfo appInfo = new AppInfo();
            appInfo.appicon = icon;
            appInfo.apptitle = title;
            appInfo.appurl = url;
            //添加
            AllInfo.add(appInfo);
        }
        // The list is replaced only after every chunk parses. Any exception above leaves the
        // previous list in place.
        appsList = AllInfo;
    }

    /********** 设置APP应用列表（本地）**********/
    //loclist格式：[软件名称##软件图标##软件地址##是否辅助##软件类别##登录标识;]
    public static void SetLocAppList(String loclist) {
        //解析
        List<AppInfo> AllInfo = new ArrayList<AppInfo>();
        // Entries are separated by ";", and a trailing separator produces an empty piece. That
        // empty piece is skipped below.
        String [] infoall = loclist.split(";");
        for (String strtmp : infoall) {
            if (strtmp.isEmpty()) {
                continue;
            }
            // Every entry needs at least six "##" fields, otherwise item[5] throws
            // ArrayIndexOutOfBoundsException. For example, "mail##a.png##u##0##1##0" yields title
            // "mail", icon "a.png", url "u", assist "0", type "1" and applogin true.
            String [] item = strtmp.split("##");
            AppInfo appInfo = new AppInfo();
            appInfo.apptitle = item[0];
            appInfo.appicon = item[1];
            appInfo.appurl = item[2];
            appInfo.appassist = item[3];
            appInfo.apptype = item[4];
            //登录标识为"0"时applogin为true
            if(item[5].equals("0")){
              appInfo.applogin = true;
            }else{
              appInfo.applogin = false;
            }
            //添加
            AllInfo.add(appInfo);
        }
        // The new list is assigned all at once, so readers of GetAppList see either the old list
        // or the complete new one.
        appsList = AllInfo;
    }

    /********** 获取APP应用列表 **********/
    public static List<AppInfo> GetAppList() {return appsList;}

    /********** scan(图片)**********/
    private static void scanPhotos(Activity act, String strDir) {
        // The broadcast asks the media scanner to index the directory, so images saved there can
        // appear in gallery apps.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
        Uri uri = Uri.fromFile(new File(strDir));
        intent.setData(uri);
        act.sendBroadcast(intent);
    }

    // 判断当前系统是否是4.4及以上版本
    private static boolean hasKitkat() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        // KITKAT is API level 19.
        return (currentApiVersion >= Build.VERSION_CODES.KITKAT);
    }

    // 读取手机Android SDK版本
    public static int getPhoneAndroidSDK() { 
        int version = 0;
        try {
          // SDK_INT is already an int field, so the value is returned as it is.
          version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        return version;
    }

    /********** 获取时间**********/
    @SuppressLint("SimpleDateFormat")
    public static String getTime() {
        //当前系统时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Only the date is included, with no time of day, and it is formatted in the device's
        // default time zone. The value is not written to CUR_TIME.
        return format.format(new Date());
    }

    /********** 判断网络是否可用 **********/
    public static boolean isNetworkAvailable(Activity activity) {
        //网络管理对象
        Context context = activity.getApplicationContext();
        // A null manager or an empty network list both fall through to false.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取网络信息对象
        if (connectivity != null) {
            //获取所有网络连接的信息
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            // getAllNetworkInfo is deprecated, which the class-level SuppressWarnings hides. It
            // lists every network the device knows about, connected or not.
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    //判断当前网络状态是否为连接状态
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public static final boolean pingBaidu() {
        try {
            String ip = "www.baidu.com";
            // Sends one packet (-c 1) with a 100-second overall deadline (-w 100) to a fixed
            // public host. The call blocks while ping runs, so it should not be made on the UI
            // thread.
            Process p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ip);
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content;
            // The output is read to the end even though it is never used. Draining the pipe keeps
            // the child process from blocking on a full output buffer before waitFor returns.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            int status = p.waitFor();
            // ping exits with 0 only when a reply arrived. Any other exit code, an IOException or
            // an interruption gives false.
            if (status == 0) {
                return true;
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
        return false;
    }

    /********** 设置是否登录 **********/
    public static void SetLogin(boolean blog) { mblogin = blog;}

    /********** 是否登录 **********/
    public static boolean IsLogin() { return mblogin;}

    /********** 设置类型和值 **********/
    public static void setSettingType(String strtype, int ival) {
        // The type and value are always set together, so getSettingType and getSettingValue
        // describe the same setting.
        mstrtype = strtype;
        misetvalue = ival;
    }

    /********** 获取设置类型 **********/
    public static String getSettingType(){ return mstrtype; }

    /********** 获取设置值 **********/
    public static int getSettingValue(){ return misetvalue; }

    /********** httpget **********/
    public static String executeGet(String url, List<NameValuePair> param) {
        // Sends a POST despite the method name. The form parameters go in the body, URL-encoded as
        // UTF-8. The return is "-1" for a non-200 reply, the JSON "msgcode" field on success, and
        // "" for every other failure.
        String msgcode = "";
        //http_client
        HttpClient httpClient = new DefaultHttpClient();
        // A read timeout of 20 s and a connect timeout of 3 s. A connect timeout is logged and
        // yields "".
        httpClient.getParams().setIntParameter(
                HttpConnectionParams.SO_TIMEOUT, 20000);
        httpClient.getParams().setIntParameter(
                HttpConnectionParams.CONNECTION_TIMEOUT, 3000);
        InputStream in = null;
        //http_post
        HttpPost post = new HttpPost(url);
        //参数
        try {
            // If encoding fails the request is still sent, but with no body.
            post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        //http_execute
        try {
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                Log.i("Navi-http", "Response Code is" + statusCode);
                //返回错误信息
                msgcode = "-1";
                // The finally block still runs on this early return, so the connection manager is
                // shut down on every path.
                return msgcode;
            }
            String result = EntityUtils.toString(response.getEntity());
            //json
            try {
                JSONTokener jsonParser = new JSONTokener(result);
                // A top-level JSON array fails the cast with ClassCastException. The outer generic
                // catch handles it, and the method returns "".
                JSONObject person = (JSONObject) jsonParser.nextValue();
                //返回值
                msgcode = person.getString("msgcode");
            } catch (JSONException ex) {
            }
        } catch (ConnectTimeoutException cte) {
            Log.i("Navi-http", "Connect timeout");
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // Shutting down releases the client's connections. The client is created anew for each
            // call, so none are reused.
            httpClient.getConnectionManager().shutdown();
        }
        return msgcode;
    }

    /********** httpget(登录) **********/
    public static String executeLoginGet(Context context, String url, boolean isqp) {
        //返回值
        String msgcode = "";
        //http_client
        HttpClient httpClient = new DefaultHttpClient();
        // Uses the same 20 s read and 3 s connect timeouts as executeGet, but non-200 replies map
        // to "-4".
        httpClient.getParams().setIntParameter(
          HttpConnectionParams.SO_TIMEOUT, 20000);
        httpClient.getParams().setIntParameter(
          HttpConnectionParams.CONNECTION_TIMEOUT, 3000);
        //http_get
        HttpGet get = new HttpGet(url);
        //http_execute
        try {
            HttpResponse response = httpClient.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                Log.i("Navi-http", "Response Code is" + statusCode);
                //返回错误信息
                msgcode = "-4";
                return msgcode;
            }
            //获取返回值
            String result = EntityUtils.toString(response.getEntity());
            //json
            try {
                JSONTokener jsonParser = new JSONTokener(result);
                JSONObject person = (JSONObject) jsonParser.nextValue();
                // isqp chooses which status key the reply is read from: "errCode" when true,
                // "msgCode" when false.
                if(isqp){
                  //趣谱接口
                  msgcode = person.getString("errCode");
                }else{
                  //就付接口
                  msgcode = person.getString("msgCode");
                }

                //返回值为0表示成功
                if (msgcode.equals("0")) {
                    //获取用户的ticketid
                    String ticketid = person.getString("ticketId");
                    // The ticket is stored under a different preferences key for each of the two
                    // services, so both tickets can be kept at once. If "ticketId" is missing, the
                    // JSONException is swallowed: the method returns "0" and the login flag is
                    // left unchanged.
                    if(isqp){
                      //趣谱，存储ticketid
                      SharePreferenceUtil.saveSharedPreferences(context, "user_qpticketid", ticketid);
                    }else{
                      //就付，存储ticketid
                      SharePreferenceUtil.saveSharedPreferences(context, "user_jfticketid", ticketid);
                    }
                    //设置登录成功
                    SetLogin(true);
                } else {
                    //设置登陆失败
                    SetLogin(false);
                }
            } catch (JSONException ex) {
            }
        } catch (ConnectTimeoutException cte) {
            Log.i("Navi-http", "Connect timeout");
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On a network failure or non-200 reply, SetLogin is never called, so the previous
            // login state remains.
            httpClient.getConnectionManager().shutdown();
        }
        return msgcode;
    }

    /********** httpget(修改密码) **********/
    public static String executeRePswGet(Context context, String url) {
        //返回值
        String msgcode = "";
        //http_client
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setIntParameter(
          HttpConnectionParams.SO_TIMEOUT, 20000);
        httpClient.getParams().setIntParameter(
          HttpConnectionParams.CONNECTION_TIMEOUT, 3000);
        //http_get
        HttpGet get = new HttpGet(url);
        //http_execute
        try {
            // A GET whose query is already contained in url. It returns "-4" for a non-200 reply,
            // the "msgCode" field on success, and "" when the request or parsing fails. Login
            // state is not changed.
            HttpResponse response = httpClient.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                Log.i("Navi-http", "Response Code is" + statusCode);
                //返回错误信息
                msgcode = "-4";
                return msgcode;
            }
            //获取返回值
            String result = EntityUtils.toString(response.getEntity());
            //json
            try {
                JSONTokener jsonParser = new JSONTokener(result);
                JSONObject person = (JSONObject) jsonParser.nextValue();
                msgcode =  person.getString("msgCode");
            } catch (JSONException ex) {
            }
        } catch (ConnectTimeoutException cte) {
            Log.i("Navi-http", "Connect timeout");
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return msgcode;
    }

    /********** 删除 **********/
    public static String executedel(String url) {
    	// Three kinds of result come back: the "msgCode" value, null for a non-200 reply, and ""
    	// for any exception or JSON error. Callers can therefore tell an HTTP rejection apart from
    	// a transport or parse failure.
    	String code="";  
    	//http_client
    	HttpClient httpClient = new DefaultHttpClient();    	
    	httpClient.getParams().setIntParameter(
    	    HttpConnectionParams.SO_TIMEOUT, 20000); 
    	httpClient.getParams().setIntParameter(
    	    HttpConnectionParams.CONNECTION_TIMEOUT, 3000); 
    	//http_post
    	HttpPost httppost = new HttpPost(url);
        //http_execute
        try {      
          // The POST is sent with no body, so any parameters must already be in url.
          HttpResponse response=httpClient.execute(httppost);        
          int statusCode = response.getStatusLine().getStatusCode();
          if(statusCode==200){   
              String result = EntityUtils.toString(response.getEntity());    
                  //json  
                  try {    
                      JSONObject json = new JSONObject(result);    
                          code = json.getString("msgCode");   
                  } catch (JSONException e) {    
                  }    
          } else {
              Log.i("Navi-http", "Response Code is" + statusCode);
              //非200时返回null
              code = null;
          }
        } catch (ConnectTimeoutException cte) {
          Log.i("Navi-http", "Connect timeout"); 
        } catch (ClientProtocolException e) {    
          e.printStackTrace();    
        } catch (IOException e) {    
          e.printStackTrace();    
        } catch (Exception e) {    
          e.printStackTrace();    
        } finally{
        	httpClient.getConnectionManager().shutdown();
        }
		return code;						
	}

    /********** 通过网络获取字符串 **********/
    public static String getNetWorkstring(String urlString) {
        // Returns "" when the status is not 200. The 15 s timeouts here are set through
        // BasicHttpParams instead of on the client's own parameters.
        String strval = "";
        try {
            //设置连接超时,读取超时
            HttpParams httparams = new BasicHttpParams();
            // 设置连接超时
            HttpConnectionParams.setConnectionTimeout(httparams, 15000);
            // 设置读取超时
            HttpConnectionParams.setSoTimeout(httparams, 15000);
            HttpClient hclient = new DefaultHttpClient(httparams);
            HttpGet hget = new HttpGet(urlString);
            HttpResponse hresponse = hclient.execute(hget);
            InputStream ins = null;	
            if(hresponse.getStatusLine().getStatusCode()==200){
              HttpEntity hentity = hresponse.getEntity();
              ins = hentity.getContent();
              // The reader uses the platform default charset. readLine drops line breaks, so a
              // body "a\nb" comes back as "ab".
              InputStreamReader inreader = new InputStreamReader(ins);
              BufferedReader bureader = new BufferedReader(inreader);
              StringBuffer strbuf = new StringBuffer("");
              String line = "";
              //读取返回参数
              while(null != (line = bureader.readLine())){
                strbuf.append(line);
              }
              //获取返回值
              strval = strbuf.toString();
            }
            // ins stays null for a non-200 reply, so only a stream that was actually opened gets
            // closed.
            if (ins != null) {
              ins.close();
            }
            hclient.getConnectionManager().shutdown();
        } catch (MalformedURLException e) {
            System.out.println("");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("");
            e.printStackTrace();
        }
        return strval;
    }
    /**
     * Reads the whole stream as UTF-8 and joins the lines with their breaks removed. An
     * IOException partway through returns whatever was read up to that point.
     */
    private static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
          	inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
          	while ((line = reader.readLine()) != null) {
            sb.append(line);
          }
        } catch (IOException e) {
          	e.printStackTrace();
        }
        return sb.toString();
    }

    /********** 通过网络获取图片 **********/
    public static Bitmap getNetWorkBitmap(Context context, String imagename) {
        //初始化图片
        Bitmap bitmap=null;
        try {
            //构造图片的URl对象
            URL imgUrl = new URL("http://download.example:9000/lnzy/" + imagename);
            //连接网络
            HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection();
            //使用输入流
            urlConn.setDoInput(true);
            //连接活动
            urlConn.connect();
            //获取数据
            InputStream is = urlConn.getInputStream();
            //将流解码为图片
            bitmap = BitmapFactory.decodeStream(is);
            //保存（不是图片时不保存）
            if (bitmap != null) {
                // An IOException from saving, including a name that checkInsideDir rejects, is
                // caught below. The already decoded bitmap is still returned in that case.
                saveBitmap(context, bitmap, imagename);
            }
            //关闭流
            is.close();
        } catch (MalformedURLException e) {
            System.out.println("[getNetWorkBitmap->]MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("[getNetWorkBitmap->]IOException");
            e.printStackTrace();
        }
        return bitmap;
    }

    /********** 保存图片 **********/
    private static void saveBitmap(Context context, Bitmap bitmaptmp, String name) throws IOException {
        //图片保存地址
        String newpath = Splash.getAppDir() + "/saveicn";
        //创建文件
        File filedir = new File(newpath);
        // mkdirs also creates any missing parent directories under the app directory.
        if(!filedir.exists()){
          //文件夹不存在，则创建
          filedir.mkdirs();
        }
        //新文件生成
        String newfilepath = newpath + File.separator + name;
        // name comes from the caller and is joined straight onto the path, which is why the
        // containment check must run before any delete or write.
        File file = new File(newfilepath);
        // Rejects a name such as "../x" that would resolve outside saveicn. The IOException stops
        // the method before the file is touched.
        checkInsideDir(filedir, file);
        // An existing file is deleted and recreated, so each download replaces the earlier copy of
        // that icon.
        if(file.exists()){
          //文件存在，则删除
          file.delete();
        }
        //创建文件
        file.createNewFile();
        //写入流
        FileOutputStream fileOS = new FileOutputStream(file);
        //写
        bitmaptmp.compress(Bitmap.CompressFormat.PNG, 100, fileOS);
        //清空
        fileOS.flush();
        //关闭
        fileOS.close();
    }

    /********** 更新apk **********/
    public static File UpdateApp(String url, String name, ProgressDialog pd) throws IOException {
        //创建APP文件
        File fapk = new File(Splash.getAppDir(), name);
        // Appending "." makes the canonical path resolve to the app directory itself, so a name
        // with ".." segments that leaves that directory throws here, before any network access.
        checkInsideDir(new File(Splash.getAppDir(), "."), fapk);
        //下载
        URL murl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)murl.openConnection();
        conn.setDoInput(true);
        // Only the connect timeout is set (5 s). Reads have no timeout, so a stalled download can
        // block indefinitely.
        conn.setConnectTimeout(5 * 1000);
        //设置进度条总长度
        pd.setMax(conn.getContentLength());
        //连接操作
        conn.connect();
        //输入流
        InputStream ins = conn.getInputStream();
        //设置缓存流
        BufferedInputStream bufins = new BufferedInputStream(ins);
        //写入文件
        FileOutputStream outputStream = new FileOutputStream(fapk);
        // Bytes are copied in 1024-byte chunks. The progress value is the running byte total,
        // matched against the max taken from Content-Length.
        int size = 0;
        //设置缓存大小
        byte [] buffer = new byte[1024];
        //读取流
        int total = 0;
        try {
          // read returns -1 at end of stream. A short read writes only size bytes, so the file
          // gets exactly the bytes received.
          while((size = bufins.read(buffer)) != -1){
            //写入
            outputStream.write(buffer, 0, size);
            total += size;
            //设置进度
            pd.setProgress(total);
          }
        } finally {
          //关闭流
          outputStream.close();
          // The streams are closed whether the copy succeeds or throws. On failure a partial file
          // stays at fapk.
          bufins.close();
          ins.close();
        }
        // The returned file is the complete download, located in the app directory under the given
        // name.
        return fapk;
    }

    /********** 文件须位于目录内 **********/
    private static void checkInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so the comparison uses the real
        // locations.
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling from matching by prefix. Without it, dir /a/app
        // would accept /a/appx/f, because "/a/appx/f" starts with "/a/app".
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        // For example, with dir /a/app and a file name of "../x", the canonical path is /a/x. It
        // does not start with "/a/app/", so the method throws.
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }

    /********** 高斯模糊 **********/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap){
        //创建缓存图片
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //rs
        RenderScript rs = RenderScript.create(context);
        // U8_4 describes four unsigned bytes per pixel, which matches the ARGB_8888 output bitmap.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //创建
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The output allocation is backed by outBitmap, but its results only reach the bitmap
        // through copyTo below.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        //区间在(0,25]
        blurScript.setRadius(5f);
        // The input must be set before forEach. forEach runs the blur over every element of
        // allOut.
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        // The blur is copied back into outBitmap before the context is destroyed. Once the context
        // is gone, the allocations can no longer be used.
        allOut.copyTo(outBitmap);
        //颜色清空
        bitmap.recycle();
        //rs收回
        rs.destroy();
        // The input bitmap has been recycled at this point, so callers must use only the returned
        // bitmap afterwards.
        return outBitmap;
    }
}
