/*
 * A debug screen for choosing the server URL the app stores and for flipping a stored debug flag.
 * Typing an ip and port, or tapping a saved entry, writes a URL under ID_TEST_SERVER_URL and then
 * ends the process. Manually entered pairs are also kept as the last entry, which prefills the
 * fields, and are appended to a numbered list under test_server_ip_N and test_server_port_N. Each
 * new pair goes into the first index whose ip is empty, and the list shown stops at that same
 * index.
 */
package com.quateren.vyuan.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActivityTest extends ActivityCommon {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test);

		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When nothing is stored yet, the flag starts from MyApp.APP_DEBUG. Each press
				// inverts it, shows the new value, and saves it.
				boolean debug = SharedPreferencesUtils.getBoolean("ID_APP_DEBUG" , MyApp.APP_DEBUG);
				if(debug){
					debug = false;
				}else{
					debug = true;
				}
				showToast("调试模式状态[" + debug + "]");
				SharedPreferencesUtils.put("ID_APP_DEBUG", debug);
			}
		});
		
		// Prefills the fields with the last manually entered pair, or leaves them empty when none
		// was entered.
		String ip = SharedPreferencesUtils.getString("test_server_ip", "");
		String port = SharedPreferencesUtils.getString("test_server_port", "");
		((EditText) findViewById(R.id.editIp)).setText(ip);
		((EditText) findViewById(R.id.editPort)).setText(port);
		
		setListAdapter();
	}
	
	public void changeServer(View v){
		String ip =((EditText) findViewById(R.id.editIp)).getText().toString();
		String port =((EditText) findViewById(R.id.editPort)).getText().toString();
		if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)){
			String url = "http://"+ ip + ":" + port + "/";
			SharedPreferencesUtils.put("ID_TEST_SERVER_URL", url);
			
			SharedPreferencesUtils.put("test_server_ip", ip);
			SharedPreferencesUtils.put("test_server_port", port);
			
			// The pair is appended even if the same pair is already saved, so the list can hold
			// repeats.
			addTestIpPort(ip,port);
			
		}else{
			SharedPreferencesUtils.put("ID_TEST_SERVER_URL", "");
		}
		try {
			// Analytics is told the process is ending, and then the process is killed; nothing
			// after this runs.
			MobclickAgent.onKillProcess(this);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected boolean checkLogin() {
		return false;
	}
	
	private void setListAdapter(){
		((ListView) findViewById(R.id.testList)).setAdapter(
				new ServerAdapter(getTestServerList())
		);
		((ListView) findViewById(R.id.testList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the {ip, port} array attached in ServerAdapter.getView.
				String [] item = ((String[])view.getTag());
				// Picking a list entry stores only the URL, not test_server_ip/test_server_port.
				// The fields and the "(选中)" mark therefore still follow the last manually entered
				// pair.
				String url = "http://"+ item[0] + ":" + item[1] + "/";
				SharedPreferencesUtils.put("ID_TEST_SERVER_URL", url);
				try {
					MobclickAgent.onKillProcess(ActivityTest.this);
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception ex) {
				}
			}
		});
	}
	
	private void addTestIpPort(String ip , String port){
		// Writes into the first slot whose ip is empty, as found by getNextIndex.
		int i = getNextIndex();
		SharedPreferencesUtils.put("test_server_ip_"+i, ip);
		SharedPreferencesUtils.put("test_server_port_"+i, port);
	}
	
	/**
	 * Reads the slots below the first empty ip and skips any whose ip or port is empty.
	 */
	private ArrayList<String[]> getTestServerList(){
		ArrayList<String[]> list = new ArrayList<String[]>();
		int count = getNextIndex();
		for(int i = 0;i<count;i++){
			String[] item = getItem(i);
			if(item!=null && !TextUtils.isEmpty(item[0]) && !TextUtils.isEmpty(item[1])){
				list.add(item);
			}
		}
		return list;
	}
	
	private String[] getItem(int index){
		String ip = SharedPreferencesUtils.getString("test_server_ip_"+index, "");
		String port = SharedPreferencesUtils.getString("test_server_port_"+index, "");
		return new String[]{ip,port};
	}
	
	/**
	 * Returns the first index from 0 to 99 with no stored ip, or 100 when all are taken; for
	 * example, with slots 0 and 1 filled it returns 2.
	 */
	private int getNextIndex(){
		int next;
		for(next = 0;next<100;next++){
			String ip = SharedPreferencesUtils.getString("test_server_ip_"+next, "");
			if("".equals(ip)){
				break;
			}
		}
		return next;
	}

	private class ServerAdapter extends BaseAdapter {
		
		/**
		 * These are read once when the adapter is built and decide which row gets the selected
		 * mark.
		 */
		String ip = SharedPreferencesUtils.getString("test_server_ip", "");
		String port = SharedPreferencesUtils.getString("test_server_port", "");
		
		private ArrayList<String[]> data;

		private ServerAdapter(ArrayList<String[]> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new TextView and ignores convertView.
			TextView tv = new TextView(ActivityTest.this);
			String []item = data.get(position);
			String sel = "";
			// Only a row that exactly matches the last manually entered ip and port is marked as
			// selected.
			if(ip.equals(item[0]) 
					&& port.equals(item[1])){
				sel = "(选中)  ";
			}
			tv.setText(sel + data.get(position)[0] + ":" + data.get(position)[1]);
			tv.setTag(item);
			tv.setMinHeight(100);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setPadding(20, 0, 0, 20);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			return tv;
		}
	}

}
