/*
 * Fragment that shows configured entries in two grids: "func" entries in the main grid and every
 * other type in the tool grid, both built from ToolsTT.GetAppList(). The refresh button fetches a
 * JSON config; when its version is newer than the stored "app_ver", the entries are re-serialized
 * into preferences and ToolsTT, and their icons are fetched one by one through chained
 * downloadIcnTask runs, the last of which rebuilds both grids. Tapping an entry opens AppWeb with
 * the entry URL; entries flagged for login append a ticket id from preferences, or go to
 * LoginActivity when none is stored.
 */
package com.torbelia.lnzhongyixy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelia.lnzhongyixy.Dialog.AlertUserDialog;
import com.torbelia.lnzhongyixy.Dialog.CustomProgressDialog;
import com.torbelia.lnzhongyixy.Tools.SharePreferenceUtil;
import com.torbelia.lnzhongyixy.Tools.ToolsTT;
import com.torbelia.lnzhongyixy.User.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppList extends Fragment implements View.OnClickListener
{
	private GridView appgrid, toollist;
	private TextView text_more, tooltitle;
	private LinearLayout lnnodata;
	private Button btn_refresh;
	private FuncAdapter funcadapter;
	private ToolAdapter tooladapter;
  	private CustomProgressDialog m_dialogconnecting;
	private EditText edit_user, edit_psw;
  	private Button btn_login, btnPositive;
	private AlertUserDialog m_alert;
	private TextView textMsg;
	private ImageView image_logo;
    /**
     * Ticket ids read from shared preferences; refreshed in onResume and again on each click that
     * may need them.
     */
    private String mqpticketid="", mjfticketid="";
    public static boolean m_bDevicejia = false;
    /**
     * Set true by main-grid clicks and false by tool clicks.
     */
    private boolean mbqp = true;
    /**
     * Holds only the most recently created instance, set by newInstance and handed out by
     * getInstance.
     */
    private static AppList mfragment = null;
    private downloadVersionTask versiontask;
    private downloadIcnTask icntask;
    /**
     * Queue of entries whose icons still have to be fetched; each downloadIcnTask removes its
     * head, and the queue running empty triggers the grid rebuild.
     */
    private List<AppInfo> AllInfotmp = new ArrayList<AppInfo>();
	private List<AppInfo> AllInfo = new ArrayList<AppInfo>();
	private List<AppInfo> FuncInfo = new ArrayList<AppInfo>();
	private List<AppInfo> ToolInfo = new ArrayList<AppInfo>();
  	/**
  	 * Row heights in pixels (100dp and 90dp); grid heights are set explicitly as rows times these
  	 * values.
  	 */
  	private int gridh=0, listh=0;			  
  	private String mdefimpath = "";
  	/**
  	 * Whether the default icon file existed when the view was created; adapters fall back to it
  	 * only when this is true.
  	 */
  	private boolean mbdefexist = false;
	public static AppList newInstance()
	{
		mfragment = new AppList();
		return  mfragment;
	}
	
	public static AppList getInstance()
	{
		return mfragment;
	}
  	
  	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.appfrm, container, false);  
		appgrid = (GridView) view.findViewById(R.id.appgrid);
		toollist = (GridView) view.findViewById(R.id.toollist);
		text_more = (TextView)view.findViewById(R.id.text_more);
		lnnodata = (LinearLayout)view.findViewById(R.id.lnnodata);
		btn_refresh = (Button)view.findViewById(R.id.btn_refresh);
		tooltitle = (TextView)view.findViewById(R.id.tooltitle);
		mdefimpath = Splash.getAppDir()+"/saveicn/defim.png";
		mbdefexist=false;
		File def = new File(mdefimpath);
		if(def.exists())
			mbdefexist = true;
		// Converted here because dip2px needs an attached activity for the display density.
		gridh = dip2px(100);
		listh = dip2px(90);
		if(ToolsTT.GetShowMore())
			text_more.setVisibility(View.VISIBLE);
		else
			text_more.setVisibility(View.GONE);

		// Must run first so FuncInfo and ToolInfo are split before their sizes are checked.
		initdata();
		
  		// With no function entries the grid is left unbuilt and the no-data panel is shown
  		// instead.
  		int funcsize =FuncInfo.size();
  		if(funcsize>0)
  			initgrid();
  		else
  			lnnodata.setVisibility(View.VISIBLE);
  		initlist();

		versiontask = new downloadVersionTask();	
		icntask = new downloadIcnTask();
		btn_refresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A refresh starts only when neither the version task nor the icon chain is
				// running, so two chains never rebuild the lists at once; a fresh task is created
				// because an AsyncTask instance can execute only once.
				if((versiontask==null || versiontask.getStatus()!=AsyncTask.Status.RUNNING) && (icntask==null || icntask.getStatus()!=AsyncTask.Status.RUNNING))
				{
					if (getActivity()==null)
						return;
					versiontask = new downloadVersionTask();	
					// Thread-pool executor lets this task run alongside other AsyncTasks instead
					// of queuing behind them on the serial default.
					versiontask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://config.vendor.example:9000/app/app_ini_json.txt");		
				}
			}
		});
		
		// Single-button alert used by alert(); its button only dismisses it, and it cannot be
		// cancelled with back.
		m_alert = AlertUserDialog.createDialog(getActivity());
		m_alert.setAlertTitle("提示");
		m_alert.setsinglebtn(true);
		textMsg = (TextView) m_alert.findViewById(R.id.text_alertmsg);
		btnPositive = (Button)m_alert.findViewById(R.id.btn_sPositive);
		btnPositive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_alert.dismiss();
			}
		});
		m_alert.setCancelable(false);
		m_dialogconnecting = CustomProgressDialog.createDialog(getActivity());
		m_dialogconnecting.setMessage(" 正在登录 ");
		m_dialogconnecting.setCancelable(false);

		return view;  
	}

	
   	/**
   	 * Reloads the entry list from ToolsTT and splits it by type: exactly "func" goes to FuncInfo,
   	 * anything else to ToolInfo. Fresh lists are created so placeholders appended by an earlier
   	 * initgrid or initlist do not pile up on rebuilds.
   	 */
   	private void initdata()
  	{
   		AllInfo = ToolsTT.GetAppList();
		FuncInfo = new ArrayList<AppInfo>();
		ToolInfo = new ArrayList<AppInfo>();
  		for(int i=0;i<AllInfo.size();i++)
  		{
  			if(AllInfo.get(i).apptype.equals("func"))
  			{
  				FuncInfo.add(AllInfo.get(i));
  			}
  			else
  			{
  				ToolInfo.add(AllInfo.get(i));
  			}
  		}
	}
   	
   	private void initgrid()
  	{
		int funcsize = FuncInfo.size();
		// Two entries per row, rounded up: 5 entries give 5/2 + 5%2 = 3 rows.
		int gridrow = funcsize/2+funcsize%2;
		// An odd count gets a filler cell so the last row is full; with 5 entries the adapter sees
		// 6.
		if(funcsize%2 != 0)
		{
			AppInfo appInfo = new AppInfo();
			// FuncAdapter matches this exact title to show the built-in icon, and the empty URL
			// makes a tap show the alert.
			appInfo.apptitle = "更多";
			appInfo.appicon = "null";
			appInfo.appurl = "";
			appInfo.apptype = "func";
			FuncInfo.add(appInfo);
		}
		// getActivity() is null once the fragment is detached, which can happen when this runs
		// from the icon task.
		if(this.getActivity() != null)
		{
			LinearLayout.LayoutParams gridparams = (LinearLayout.LayoutParams) appgrid.getLayoutParams();
			gridparams.height=gridh*gridrow;
			appgrid.setLayoutParams(gridparams);
	    	funcadapter = new FuncAdapter(this.getActivity(), FuncInfo);
	    	appgrid.setAdapter(funcadapter);
	    	appgrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    	{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					Intent intent = new Intent(AppList.this.getActivity(), AppWeb.class);
                    mbqp = true;
                    // arg2 is the tapped position, indexing FuncInfo, which is the same list the
                    // adapter displays.
                    String title = FuncInfo.get(arg2).apptitle;
                    boolean blogin = FuncInfo.get(arg2).applogin;
                    String lnzymain = FuncInfo.get(arg2).appurl;
                    // Empty or missing URL, including the filler cell, only shows the alert.
                    if(lnzymain==null || lnzymain.equals(""))
					{
                    	alert("功能开发中，敬请期待！");
					}
                    else
                    {
                        if(blogin)
                        {
                            //找登核心系统ticketid，没有则登录
                        	mqpticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(),"user_qpticketid");
                            if(mqpticketid==null || mqpticketid.equals(""))
                            {
    	    	    			// No ticket yet: LoginActivity receives the target url and title,
    	    	    			// with "isqp" true marking the main-grid ticket.
    	    	    			Intent intent1 = new Intent(getActivity(), LoginActivity.class);
    	    	    			intent1.putExtra("murl", lnzymain);
                                intent1.putExtra("mtitle", title);
                                intent1.putExtra("ismsg", false);
                                intent1.putExtra("isqp", true);
    	    	    			startActivity(intent1);
                            }
                            else
                            {
                                // Query string is appended with '?', so url U with ticket T opens
                                // U?ticketId=T&apply=1.
                                intent.putExtra("murl", lnzymain+"?ticketId="+mqpticketid+"&apply=1");
                                intent.putExtra("mtitle", title);
                                intent.putExtra("mtype", "qp");
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            intent.putExtra("murl", lnzymain);
                            intent.putExtra("mtitle", title);
                            intent.putExtra("mtype", "");
                            startActivity(intent);
                        }
                    }
				}
	    	});
		}
  	}

    /**
     * Sets the optional tool section title, then builds the tool grid the same way as initgrid:
     * two per row, rounded up, with an empty-titled filler for odd counts that itemToolClick
     * ignores.
     */
    private void initlist()
    {
        String toolname = ToolsTT.GetToolName(); 
        if(toolname!=null && !toolname.equals(""))
        	tooltitle.setText(toolname);
        if(this.getActivity() != null)
        {
        	int toolsize = ToolInfo.size();
        	if(toolsize>0)
        	{
        		int listrow = toolsize/2+toolsize%2;
        		if(toolsize%2 != 0) 
                {
        			AppInfo appInfo = new AppInfo();
                	appInfo.apptitle = "";
        			appInfo.appicon = "null";
        			appInfo.appurl = "";
        			appInfo.apptype = "tool";
        			ToolInfo.add(appInfo);
                }
        		
        		LinearLayout.LayoutParams listparams = (LinearLayout.LayoutParams) toollist.getLayoutParams();
	   			// For example 3 tools give 2 rows and a height of 2 * listh.
	   			listparams.height=listh*listrow;
	   			toollist.setLayoutParams(listparams);
        		tooladapter = new ToolAdapter(this.getActivity(), ToolInfo);
        	    toollist.setAdapter(tooladapter);
				toollist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    	{
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
					{
						itemToolClick(arg2);
					}
		    	});
        	}
        }
    }
   	
   	private int dip2px(float dpValue)
    {
        // Requires an attached activity; called with none it would throw.
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 100dp at density 1.5 gives 150.5, cast
        // to 150.
        return (int) (dpValue * scale + 0.5f);
    }

	@Override
    public void onResume()
    {
    	super.onResume();
        if(getActivity() != null)
        {
        	// Picks up tickets stored while the fragment was off screen, such as after returning
        	// from LoginActivity.
        	mqpticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(),"user_qpticketid");
        	mjfticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(),"user_jfticketid");
        }
    }

    private void itemToolClick(int pos)
    {
        Intent intent = new Intent(getActivity(), AppWeb.class);
        String jfmain = ToolInfo.get(pos).appurl;
        String title = ToolInfo.get(pos).apptitle;
        boolean blogin = ToolInfo.get(pos).applogin;
        // The filler cell has an empty title, so tapping it does nothing.
        if(title==null || title.equals(""))
        	return;
        mbqp = false;
        mjfticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(),"user_jfticketid");
        // Position 0 always takes the else branch; when it needs no login it ends with the same
        // intent as this branch.
        if(pos>0 && !blogin)
        {
        	intent.putExtra("murl", jfmain);
			intent.putExtra("mtitle", title);
			intent.putExtra("mtype", "jf");
			startActivity(intent);
        }
        else
        {
        	if(blogin)
        	{
        		//找登核心系统ticketid，没有则登录
                if(mjfticketid==null || mjfticketid.equals(""))
        		{
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    intent1.putExtra("murl", jfmain);
                    intent1.putExtra("mtitle", title);
                    intent1.putExtra("ismsg", false);
                    intent1.putExtra("isqp", false);
    	    	    startActivity(intent1);
        		}
        		else
        		{
        			// Unlike the main grid, only ticketId is added here, with no apply parameter.
        			intent.putExtra("murl", jfmain+"?ticketId="+mjfticketid);
        			intent.putExtra("mtitle", title);
        			intent.putExtra("mtype", "jf");
        			startActivity(intent);
        		}
        	}
        	else
        	{
    			intent.putExtra("murl", jfmain);
    			intent.putExtra("mtitle", title);
    			intent.putExtra("mtype", "jf");
    			startActivity(intent);
        	}
        }
    }
    

	public void toast(String message) 
	{
		Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	protected void alert(String message)
	{	
		// textMsg stays null until onCreateView has run, so earlier calls are silently ignored.
		if(textMsg==null)
			return;
		textMsg.setText(message);
		m_alert.show();
	}

	@Override 
    public void onClick(View v)
	{
	}

	/**
	 * Adapter over the list it is given, held by reference rather than copied, so the filler
	 * appended to FuncInfo is what it shows.
	 */
	private class FuncAdapter extends BaseAdapter
	{
		private List<AppInfo> mlist = new ArrayList<AppInfo>();
		private LayoutInflater mInflater;	
		
		public FuncAdapter(Context context, List<AppInfo> list)
		{
			super();
			mInflater = LayoutInflater.from(context);
			mlist = list;
		}
		
		@Override
		public int getCount()
		{
			return mlist.size();
		}
		
		@Override
		public Object getItem(int position)
		{			
			return mlist.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FuncHolder fh = null;			
			// View-holder reuse: recycled rows keep their looked-up child views in the tag, so
			// findViewById runs once per inflated row.
			if(convertView==null)
			{	
				convertView = mInflater.inflate(R.layout.app_item, null);
				fh = new FuncHolder();		
				fh.appim = (ImageView)convertView.findViewById(R.id.appim);
				fh.apptxt = (TextView)convertView.findViewById(R.id.apptxt);
				fh.imbottom = (ImageView)convertView.findViewById(R.id.imbottom);
				fh.imright = (ImageView)convertView.findViewById(R.id.imright);
				convertView.setTag(fh);
			}
			else
			{
				fh = (FuncHolder) convertView.getTag();
			}
			// Filler cell identified by title alone gets the bundled icon.
			if(mlist.get(position).apptitle.equals("更多"))
				fh.appim.setImageResource(R.drawable.icn_more);
			else
			{
				// Icons live under the app directory's saveicn folder by the file name given in
				// the config.
				String impath = Splash.getAppDir()+"/saveicn/"+mlist.get(position).appicon;
				File fim = new File(impath);
				if(fim.exists())
				{
					Bitmap bmp = BitmapFactory.decodeFile(impath);
					fh.appim.setImageBitmap(bmp);
				}	
				else
				{
					// A missing icon clears the stored version, so the next refresh fails the
					// version check and downloads the config and icons again.
					SharePreferenceUtil.saveSharedPreferences(AppList.this.getActivity(), "app_ver", "");
					// When the default icon is also missing, the image is not set and a recycled
					// row keeps its previous image.
					if(mbdefexist)
					{
						Bitmap defbmp = BitmapFactory.decodeFile(mdefimpath);
						fh.appim.setImageBitmap(defbmp);
					}
				}
			}
			
			fh.apptxt.setText(mlist.get(position).apptitle);		
			return convertView;	
		}
		
		private class FuncHolder
		{
			ImageView appim;
			TextView apptxt;
			ImageView imbottom;		
			ImageView imright;
		}
	}
	

	/**
	 * Same holder and icon lookup as FuncAdapter, with no special case for the filler cell; also
	 * shows the assist text as a second label.
	 */
	private class ToolAdapter extends BaseAdapter
	{
		private List<AppInfo> mlist = new ArrayList<AppInfo>();
		private LayoutInflater mInflater;	
		
		public ToolAdapter(Context context, List<AppInfo> list)
		{
			super();
			mInflater = LayoutInflater.from(context);
			mlist = list;
		}
		
		@Override
		public int getCount()
		{
			return mlist.size();
		}
		
		@Override
		public Object getItem(int position)
		{			
			return mlist.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ToolHolder fh = null;		
			if(convertView==null)
			{	
				convertView = mInflater.inflate(R.layout.tool_item, null);
				fh = new ToolHolder();	
				fh.imicn = (ImageView)convertView.findViewById(R.id.imicn);
				fh.txtname = (TextView)convertView.findViewById(R.id.txtname);
				fh.txtcurtype = (TextView)convertView.findViewById(R.id.txtcurtype);
				convertView.setTag(fh);
			}
			else
			{
				fh = (ToolHolder) convertView.getTag();
			}
			
			String impath = Splash.getAppDir()+"/saveicn/"+mlist.get(position).appicon;
			File fim = new File(impath);
			if(fim.exists())
			{
				Bitmap bmp = BitmapFactory.decodeFile(impath);
				fh.imicn.setImageBitmap(bmp);
			}	
			else
			{
				SharePreferenceUtil.saveSharedPreferences(AppList.this.getActivity(), "app_ver", "");
				if(mbdefexist)
				{
					Bitmap defbmp = BitmapFactory.decodeFile(mdefimpath);
					fh.imicn.setImageBitmap(defbmp);
				}
			}
			fh.txtname.setText(mlist.get(position).apptitle);
			fh.txtcurtype.setText(mlist.get(position).appassist);
			
			return convertView;	
		}
		
		private class ToolHolder
		{
			ImageView imicn;
			TextView txtname;
			TextView txtcurtype;
		}
	}


    /**
     * Fetches the config text off the UI thread through ToolsTT.getNetWorkstring and, on the UI
     * thread, either keeps the cached entries or re-parses and stores new ones.
     */
    @SuppressWarnings("deprecation")
	private class downloadVersionTask extends AsyncTask<String, Integer, String>
	{
		@Override
	    protected void onPreExecute()
		{
	    	super.onPreExecute();
	       	// 任务开始前调用
	    }
		
		@Override
		protected String doInBackground(String... params)
		{
			// 后台执行，比较耗时的操作都可以放在这里。
			// 参数 params 是方法 execute() 调用传递来的
			return ToolsTT.getNetWorkstring(params[0]);
		}
		

	    @SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String result)
		{
	    	// Local list shadowing the field; it is handed to AllInfotmp only after a full
	    	// successful parse.
	    	List<AppInfo> AllInfo = new ArrayList<AppInfo>();
	    	String appitemall;
	    	// Cached serialized entries and tool name serve as fallback whenever the downloaded
	    	// config is not used.
	    	String locappitemall = SharePreferenceUtil.loadStringSharedPreference(getActivity(),"app_itemall");
	    	String loctoolname = SharePreferenceUtil.loadStringSharedPreference(getActivity(),"tool_name");
	    	// JSON: version, function{showmore, items[]}, tool{name, items[]}
			if(result != null && !result.equals(""))
			{
				try
				{
					JSONObject jsonall = new JSONObject(result);
					String strver = jsonall.getString("version");
					String func = jsonall.getString("function");
					String tool = jsonall.getString("tool");
					
					String locverstr = SharePreferenceUtil.loadStringSharedPreference(getActivity(),"app_ver");
					// No stored version or no cache means the server data is always parsed.
					if(locverstr==null || locverstr.equals("") || locappitemall==null || locappitemall.equals(""))
					{
					}
					else
					{
						// Versions compare as integers: local 4 and server 4 keep the cache; local
						// 3 and server 4 fall through to parsing.
						int locver = Integer.valueOf(locverstr);
						int server = Integer.valueOf(strver);
						
						if(locver >= server)
						{
							if(locappitemall!=null && !TextUtils.isEmpty(locappitemall))
								ToolsTT.SetLocAppList(locappitemall);
							ToolsTT.SetToolName(loctoolname);
							// Returns without starting the icon chain, so the visible grids are
							// not rebuilt on this path.
							return;
					    }
					}
					
		        	// Stored before parsing; if parsing then fails, the catch block clears it
		        	// again.
		        	SharePreferenceUtil.saveSharedPreferences(getActivity(), "app_ver", strver);
					JSONObject jsonfunc = new JSONObject(func);
					JSONObject jsontool = new JSONObject(tool);
					//function
					ToolsTT.SetShowMore(jsonfunc.getBoolean("showmore"));
					JSONArray arrayfunc = jsonfunc.getJSONArray("items");
					appitemall = "";
					for(int ifunc = 0; ifunc < arrayfunc.length(); ifunc++)
					{
						JSONObject itemfunc = (JSONObject) arrayfunc.get(ifunc);
						AppInfo appInfo = new AppInfo();
						appInfo.appicon = itemfunc.getString("icon");
						appInfo.apptitle = itemfunc.getString("name");
						appInfo.appurl = itemfunc.getString("url");
						appInfo.applogin = itemfunc.getBoolean("login");
						// Function entries carry no assist field in the config, so a fixed value
						// fills that slot.
						appInfo.appassist = "01";
						appInfo.apptype = "func";
						String appitem;
						// Each entry is serialized as title##icon##url##assist##type##flag## and
						// followed by ';', where the flag is 0 when login is required and 1
						// otherwise: title A, icon a.png, url u with login gives
						// "A##a.png##u##01##func##0##;".
						if(appInfo.applogin)
	                	 	appitem = appInfo.apptitle+"##"+appInfo.appicon+"##"+appInfo.appurl+"##"+appInfo.appassist+"##"+appInfo.apptype+"##0"+"##";
						else
							appitem = appInfo.apptitle+"##"+appInfo.appicon+"##"+appInfo.appurl+"##"+appInfo.appassist+"##"+appInfo.apptype+"##1"+"##";
						appitemall += appitem+";";
						AllInfo.add(appInfo);
					}
					//tool
					String toolname = jsontool.getString("name");
					ToolsTT.SetToolName(toolname);
					SharePreferenceUtil.saveSharedPreferences(getActivity(), "tool_name", toolname);
					JSONArray arraytool = jsontool.getJSONArray("items");
					for(int itool = 0; itool < arraytool.length(); itool++)
					{
						JSONObject itemtool = (JSONObject) arraytool.get(itool);
						AppInfo appInfo = new AppInfo();
						appInfo.appicon = itemtool.getString("icon");
						appInfo.apptitle = itemtool.getString("name");
						appInfo.appurl = itemtool.getString("url");
						appInfo.applogin = itemtool.getBoolean("login");
						appInfo.appassist = itemtool.getString("assist");
						appInfo.apptype = "tool";
						String appitem;
						if(appInfo.applogin)
		                	 	appitem = appInfo.apptitle+"##"+appInfo.appicon+"##"+appInfo.appurl+"##"+appInfo.appassist+"##"+appInfo.apptype+"##0"+"##";
						else
							appitem = appInfo.apptitle+"##"+appInfo.appicon+"##"+appInfo.appurl+"##"+appInfo.appassist+"##"+appInfo.apptype+"##1"+"##";
						appitemall += appitem+";";
						AllInfo.add(appInfo);
					}
						
					// Saved for later launches and pushed into ToolsTT so the next GetAppList
					// reflects the new entries.
					SharePreferenceUtil.saveSharedPreferences(getActivity(), "app_itemall", appitemall);
					ToolsTT.SetLocAppList(appitemall);
					
					// Icons are fetched one at a time, starting with the first entry; each
					// finished task starts the next.
					AllInfotmp = AllInfo;
					if(AllInfotmp != null && !AllInfotmp.isEmpty() && getActivity() != null)
			    	{
						icntask = new downloadIcnTask();	
						icntask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AllInfotmp.get(0).appicon);
			    	}			
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					SharePreferenceUtil.saveSharedPreferences(getActivity(), "app_ver", "");
					if(locappitemall!=null && !TextUtils.isEmpty(locappitemall))
						ToolsTT.SetLocAppList(locappitemall);
				}
			}
			else
			{
				// Empty or failed download keeps the cached entries and leaves the stored version
				// alone.
				if(locappitemall!=null && !TextUtils.isEmpty(locappitemall))
					ToolsTT.SetLocAppList(locappitemall);
			}
			
			super.onPostExecute(result);
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... values)
	    {
	        super.onProgressUpdate(values);
	        // 更新进度
	    }
	}
	
    /**
     * Downloads one icon named by params[0] through ToolsTT.getNetWorkBitmap and always reports
     * true, then advances the shared AllInfotmp queue.
     */
    class downloadIcnTask extends AsyncTask<String, Integer, Boolean>
	{
		@Override
	    protected void onPreExecute()
		{
	    	super.onPreExecute();
	    	// 任务开始前调用
	    }
		
		@Override
		protected Boolean doInBackground(String...params)
		{
			ToolsTT.getNetWorkBitmap(AppList.this.getActivity(), params[0]);
			return true;	
		}
		
	    @Override
		protected void onPostExecute(Boolean result)
		{
	    	super.onPostExecute(result);
	    	// Drops the entry just handled; the queue's head is the icon this task fetched.
	    	AllInfotmp.remove(0);
	    	if(AllInfotmp == null || AllInfotmp.isEmpty())
	    	{
	    		// Last icon done: reload entries from ToolsTT, which now hold the new config, and
	    		// rebuild both grids.
	    		initdata();
	    		int funcsize =FuncInfo.size();
	    		// Grids are only rebuilt while attached; otherwise the no-data panel is shown.
	    		if(funcsize>0 && getActivity() != null)
	    		{
	    			initgrid();
	    			initlist();
	    			lnnodata.setVisibility(View.GONE);
	    		}
	    		else
	    			lnnodata.setVisibility(View.VISIBLE);
	    		return;
	    	}

	    	// A new instance is needed for each icon because an AsyncTask runs only once.
	    	icntask = new downloadIcnTask();
	    	icntask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AllInfotmp.get(0).appicon);	
	    }
	}   
}
