/*
 * Shows a fixed four-row menu of message categories and opens the matching page in AppWeb when a
 * row is tapped. setListData builds the rows as maps, and the SimpleAdapter binds their keys to
 * the row layout's views. Rows 1 to 3 need a ticket from shared preferences. When it is null or
 * empty, the click handler opens LoginActivity with ismsg, isqp and appid extras instead;
 * otherwise it appends the ticket to the row's URL. onResume refreshes the cached tickets, and one
 * static instance is tracked through newInstance, getInstance and onDestroy.
 */
package com.torbelia.lnzhongyixy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelia.lnzhongyixy.Dialog.AlertUserDialog;
import com.torbelia.lnzhongyixy.Dialog.CustomProgressDialog;
import com.torbelia.lnzhongyixy.Tools.SharePreferenceUtil;
import com.torbelia.lnzhongyixy.User.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MsgTypeList extends Fragment{
	/**
	 * Set by newInstance, returned by getInstance, and cleared in onDestroy only while it still
	 * refers to the instance being destroyed.
	 */
	private static MsgTypeList mfragment = null;
	private ListView mlistView = null;
	private List<Map<String,Object>> listData = null;
	private SimpleAdapter madapter = null;	
	private String[] mainmsg = new String[4];
	private String[] maintime = new String[4];
	
	private String msgid = "";
	
	private String mnoticecount = "";
	private String mnoticedate = "";
	private String mnoticecont = "";
	
	private int miunread = 0;
	
	/**
	 * Cached tickets from the preference keys user_qpticketid and user_jfticketid; reloaded in
	 * onResume and again on each tap before use.
	 */
	private String mqpticketid = "";
	private String mjfticketid = "";
	public static boolean m_bDevicejia = false;
	
	private CustomProgressDialog m_dialogconnecting;
	
	private AlertUserDialog m_alert;
	private Button btnPositive;
	private TextView textMsg;
	/**
	 * Remember the last tapped ticket row: mbqp is true for rows 1 and 3, and mappid is 0, 2 or 1
	 * for rows 1, 2 or 3, the same value passed to LoginActivity as appid.
	 */
	private boolean mbqp = true;
	private int mappid = 0;
	public static MsgTypeList newInstance() {
		mfragment = new MsgTypeList();				
		return mfragment;
	}
	
	/**
	 * Returns the instance from the last newInstance call, or null before that call or after that
	 * instance is destroyed.
	 */
	public static MsgTypeList getInstance() {		
		return mfragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msgtype, container, false);
		
		m_dialogconnecting = CustomProgressDialog.createDialog(getActivity());
		m_dialogconnecting.setMessage(" 正在登录 ");
		m_dialogconnecting.setCancelable(false);
  		
        // One-button dialog whose button only dismisses it; alert() sets the message and shows it.
        m_alert = AlertUserDialog.createDialog(getActivity());
        m_alert.setAlertTitle("提示");
        m_alert.setsinglebtn(true);        
        textMsg = (TextView) m_alert.findViewById(R.id.text_alertmsg);
	    
        btnPositive = (Button) m_alert.findViewById(R.id.btn_sPositive);			
        btnPositive.setOnClickListener(new View.OnClickListener() {									
			@Override
			public void onClick(View v) {
				m_alert.dismiss();
			}
		});
							
        m_alert.setCancelable(false);
		
		mlistView = (ListView) view.findViewById(R.id.type_list);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
						
				// arg2 is the row position in setListData's order: 0 notices, 1 online approval, 2
				// campus payment, 3 trip request; any other position does nothing.
				Intent intent = new Intent(MsgTypeList.this.getActivity(), AppWeb.class);
				// Optional base URL; when null or empty, rows 1 and 3 fall back to built-in
				// addresses.
				String lnzymain = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "main_url");				
				switch (arg2) {
				// Notices need no ticket and always open, and only this row sets mback.
				case 0:					
					intent.putExtra("murl", "http://www.school.example/tzgg/index.htm");
					intent.putExtra("mtitle", "通知公告");
					intent.putExtra("mtype", "qp");
					intent.putExtra("mback", true);
					startActivity(intent);
					break;				
				case 1:
					mbqp = true;
					mappid = 0;
					// Example: ticket "abc" with main_url "B" gives murl
					// "B/information.do?ticketId=abc&apply=1".
					mqpticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "user_qpticketid");					
					if (mqpticketid == null || mqpticketid.equals("")) {
						//没有ticketid则显示登陆界面
						Intent intent1 = new Intent(getActivity(), LoginActivity.class);
						intent1.putExtra("ismsg", true);
						intent1.putExtra("isqp", true);
						intent1.putExtra("appid", mappid);						
						startActivity(intent1);
					} else {
						if (lnzymain != null && !lnzymain.equals("")) {							
							intent.putExtra("murl", lnzymain + "/information.do?ticketId=" + mqpticketid+"&apply=1");
						} else {
							intent.putExtra("murl", "http://approval.school.example/lnzy/information.do?ticketId=" + mqpticketid+"&apply=1");
						}
						intent.putExtra("mtitle", "网上签批");
						intent.putExtra("mtype", "qp");
						startActivity(intent);
					}
					break;
				case 2:
					// Payment uses its own fixed address with the jf ticket and ignores main_url.
					mjfticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "user_jfticketid");
					mbqp = false;
					mappid = 2;
					if (mjfticketid == null || mjfticketid.equals("")) {
						//没有ticketid则显示登陆界面
						Intent intent1 = new Intent(getActivity(), LoginActivity.class);
						intent1.putExtra("ismsg", true);
						intent1.putExtra("isqp", false);
						intent1.putExtra("appid", mappid);						
						startActivity(intent1);
					} else {		
						intent.putExtra("murl", "http://www.patpay.cn/pay/msgcenter?ticketId=" + mjfticketid);
						intent.putExtra("mtitle", "校园缴费");
						intent.putExtra("mtype", "jf");
						startActivity(intent);
					}
					break;
				case 3:
					// Same flow as row 1, but with appid 1 and the buInformation.do path.
					mqpticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "user_qpticketid");
					mbqp = true;
					mappid = 1;
					if (mqpticketid == null || mqpticketid.equals("")) {
						//没有ticketid则显示登陆界面
						Intent intent1 = new Intent(getActivity(), LoginActivity.class);
						intent1.putExtra("ismsg", true);
						intent1.putExtra("isqp", true);
						intent1.putExtra("appid", mappid);						
						startActivity(intent1);
					} else {
						if (lnzymain != null && !lnzymain.equals("")) {
							intent.putExtra("murl", lnzymain + "/buInformation.do?ticketId=" + mqpticketid+"&apply=1");
						} else {
							intent.putExtra("murl", "http://approval.school.example/lnzyBu/buInformation.do?ticketId=" + mqpticketid+"&apply=1");
						}
						intent.putExtra("mtitle", "出差申请");
						intent.putExtra("mtype", "qp");
						startActivity(intent);
					}
					break;
				}
			}
		});
		
		// Runs first because the adapter is built over listData.
		setListData();		
		// Each key in the from-array binds to the view id at the same index in the to-array, so
		// the two arrays must stay in the same order.
		madapter = new SimpleAdapter(getActivity().getApplicationContext(),
				listData, R.layout.msgtype_item,
				new String[]{
				"image", "title", "content","time", "point", "count"}, 
				new int[]{
				R.id.msg_image, R.id.msg_title, R.id.msg_content,
				R.id.msg_time, R.id.msg_point, R.id.msg_count});		
		mlistView.setAdapter(madapter);		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Picks up tickets saved while another activity, such as LoginActivity, was in front.
		mqpticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "user_qpticketid");
		mjfticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "user_jfticketid");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mfragment == this)
			mfragment = null;
	}
	
	/**
	 * Builds the four rows in the order that the click handler's switch expects; count and time
	 * start empty.
	 */
	private void setListData() {
		listData = new ArrayList<Map<String,Object>>();
		
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("image", R.drawable.icn_tz);
		map.put("title", "通知公告");
		map.put("content", "辽宁中医药大学的通知公告");
		map.put("point", R.drawable.icn_point_trans);
		map.put("count", "");
		map.put("time", "");
		listData.add(map);
		
		Map<String,Object> map1 = new HashMap<String, Object>();
		map1.put("image", R.drawable.icn_qp);
		map1.put("title", "网上签批");
		map1.put("content", "报销、审批流程提示信息");
		map1.put("point", R.drawable.icn_point_trans);
		map1.put("count", "");
		map1.put("time", "");
		listData.add(map1);

		Map<String,Object> map2 = new HashMap<String, Object>();
		map2.put("image", R.drawable.icn_jf);
		map2.put("title", "校园缴费");
		map2.put("content", "缴费项目、支付结果通知");
		map2.put("point", R.drawable.icn_point_trans);
		map2.put("count", "");
		map2.put("time", "");
		listData.add(map2);
		
		Map<String,Object> map3 = new HashMap<String, Object>();
		map3.put("image", R.drawable.icn_cc);
		map3.put("title", "出差申请");
		map3.put("content", "出差审核、审批流程提示信息");
		map3.put("point", R.drawable.icn_point_trans);
		map3.put("count", "");
		map3.put("time", "");
		listData.add(map3);
	}
	
	/**
	 * Shows a short Toast using the host activity as context.
	 */
	public void toast(String message) {
		Toast toast = Toast.makeText(getActivity(), message,Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Needs onCreateView to have run, since textMsg and m_alert are set there.
	 */
	protected void alert(String Msg) {
		textMsg.setText(Msg);
		m_alert.show();
	}
}
