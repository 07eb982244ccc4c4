/*
 * Shows the attachment checklist for the current flow instance and lets the user open a sample,
 * start an upload or move on to the next step. onCreate fetches the checklist from /mpc/seeattach
 * as a JSON array of maps and binds it through MuLuAdapter. The adapter tags each row with its
 * menu_id, which the item-click handler sends to /mpc/seeattachyb. Each row's upload link calls
 * uploadfj, which hands that item's fields to ShangChuanCLActivity. An upload broadcast restarts
 * the screen so it refetches, and a delete broadcast rebuilds the list from JSON carried in the
 * intent. next posts the instance to /mpt/ckeckattach on a worker thread and continues only when
 * the server answers exactly ok.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 申请材料界面
 */
public class StartApplyMaterialActivity extends Activity {

	private ListView listView;
	private List<Map<String, Object>> list;
	private MuLuAdapter adapter;
	private TitleBar titleBar;
	private TextView tv_tip;
	private String runnumber;
	private String result;
	/**
	 * Defaults to empty so next() can call equals on it. onCreate replaces it with the "flag"
	 * extra, and only the value bzxg changes which result type next() sends.
	 */
	private String flag="";
	public String fileName2;
	private int position;
	private String flow_ins_id;
	private String receviedTime;
	/**
	 * Relaunches this screen and finishes the current one, so the list is rebuilt by the request
	 * in onCreate. The new instance keeps this one's flag.
	 */
	public void refreshListView(){
		Intent intent=new Intent(this,StartApplyMaterialActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
		finish();
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, since
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver UploadMaterialReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, Intent intent) {
			if (intent.getAction().equals(
					"net.cnwisdom.hhzwt.action.ShangChuan_ACTION")) {
				refreshListView();
			}
		};
	};
	String json;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_apply_fragment_material);
		Intent gIntent=this.getIntent();
		try {
			// A missing extra becomes the empty string, so refreshListView can pass it on and
			// next() can compare it without a null check.
			if(gIntent.getStringExtra("flag")==null){
				flag="";
			}else{
				flag=gIntent.getStringExtra("flag");
			}
		} catch (Exception e) {
		}
		listView = (ListView) findViewById(R.id.lv_material);
		titleBar=(TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("所需附件材料");
		tv_tip = (TextView) findViewById(R.id.tip);
		// Adds this instance to the static activity lists kept by ActivityUtil and
		// CloseApplyActivity.
		ActivityUtil.activities.add(StartApplyMaterialActivity.this);
		CloseApplyActivity.closeApplyActivitys.add(StartApplyMaterialActivity.this);
		String tip = "注:所需附件材料中*为必须上传材料";
		String subStr = "*";
		int start;
		int end;
		// The asterisk sits at index 9 of tip, so start is 9 and end is 10, and only that one
		// character is coloured red.
		start = tip.indexOf(subStr);
		end = start + subStr.length();
		SpannableStringBuilder sp = new SpannableStringBuilder(tip);
		sp.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_tip.setText(sp);
		
		U.showLoadingDialog(StartApplyMaterialActivity.this);
		// Sets the xUtils cache expiry to 1000 ms before the GET, so an identical request within
		// that window may be answered from the cache.
		U.httpUtils.configCurrentHttpCacheExpiry(1000);
			U.get(U.HOST + "/mpc/seeattach?processkey=" + U.PROCESSKEY +
					"&flow_ins_id=" + U.FLOWINSID, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result=arg0.result;
					System.out.println(result);
					try {
						ObjectMapper mapper = new ObjectMapper();
					// The body must be a JSON array of objects. Jackson turns each object into a
					// map whose whole-number values arrive as Integer, which getView relies on
					// when it casts them.
					list = mapper.readValue(
							result,
							new TypeReference<List<Map<String, Object>>>() {
							});
					
					// The adapter is built and set once per element, each time over the whole
					// list, so the result is one adapter showing every item. An empty array leaves
					// the ListView without a new adapter.
					for (int i = 0; i < list.size(); i++) {
						adapter = new MuLuAdapter(StartApplyMaterialActivity.this, list);
						listView.setAdapter(adapter); 
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
					// Runs after parsing, whether the parse succeeded or threw.
					U.closeDialog();
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(StartApplyMaterialActivity.this);
			}
			});
			
		
		/*** 列表的点击事件 ***/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				// menu_id is read from the tag that getView put on the row view, so it matches the
				// item that row was last drawn with.
				final String menu_id = (String) view.getTag(R.id.menu_id);
				U.get(U.HOST + "/mpc/seeattachyb?" +
						"processkey=" + U.PROCESSKEY +
						"&flow_ins_id=" + U.FLOWINSID +
						"&menu_id="+menu_id,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result=arg0.result;
								// The server reports a missing sample with the literal body null.
								// Any other body is passed unparsed to YangBiaoActivity.
								if(result.equals("null")){
									U.toast(StartApplyMaterialActivity.this, "没有信息");
								}else{
								Intent intent=new Intent(StartApplyMaterialActivity.this,YangBiaoActivity.class);
								intent.putExtra("result", result);
								startActivity(intent);
								}
							}
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								U.showNetErr(StartApplyMaterialActivity.this);
							}
						});
			}
		});
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("net.cnwisdom.hhzwt.action.ShangChuan_ACTION");
		// Both receivers are registered here and released in onDestroy.
		registerReceiver(UploadMaterialReceiver, intentFilter);
		
		IntentFilter intentFilter2 =new IntentFilter();
		intentFilter2.addAction("net.cnwisdom.hhzwt.action.Delete_ACTION");
		registerReceiver(receiver, intentFilter2);
	};
	
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		public void onReceive(android.content.Context context, Intent intent) {
			if(intent.getAction().equals("net.cnwisdom.hhzwt.action.Delete_ACTION")){
				// The delete broadcast carries the whole updated checklist as JSON in its result
				// extra. That JSON replaces list and a fresh adapter is bound, so the rows and
				// uploadfj read the same list again.
				result=intent.getStringExtra("result");
				try {
					ObjectMapper mapper = new ObjectMapper();
				list = mapper.readValue(
						result,
						new TypeReference<List<Map<String, Object>>>() {
						});
				adapter = new MuLuAdapter(StartApplyMaterialActivity.this, list);
				listView.setAdapter(adapter); 
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(UploadMaterialReceiver);
		unregisterReceiver(receiver);
	};

	/** 下一步点击事件 */
	public void next(View view) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
			try {
				// The POST runs on a new thread because HttpClient.execute blocks. UI work from
				// this thread, such as toasts, is posted to titleBar so it runs on the main
				// thread.
				new Thread(){
					@Override
					public void run() {
						try {
							HttpClient httpClient = new DefaultHttpClient();
							HttpPost httpPost = new HttpPost(U.HOST + "/mpt/ckeckattach");
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							NameValuePair flowkeyPair = new BasicNameValuePair(
									"flowkey", U.FLOWKEY);
							NameValuePair flowinsidPair = new BasicNameValuePair(
									"flowinsid", U.FLOWINSID);
							NameValuePair userIdPair = new BasicNameValuePair(
									"userId", U.APPPERONID);
							// processType is always sent as the fixed value 新立, whatever flag
							// holds.
							NameValuePair processType=new BasicNameValuePair("processType", "新立");
							list.add(flowkeyPair);
							list.add(flowinsidPair);
							list.add(userIdPair);
							list.add(processType);
							
							HttpEntity entity = new UrlEncodedFormEntity(list, "utf-8");
							httpPost.setEntity(entity);
							HttpResponse httpResponse = httpClient.execute(httpPost);
							int code = httpResponse.getStatusLine().getStatusCode();
							if(code == 200){
								String string = EntityUtils.toString(httpResponse.getEntity());
								// The response text is turned back into ISO-8859-1 bytes and
								// decoded as UTF-8 for the toast text. The ok check uses the text
								// as first read.
								byte[] b = string.getBytes("ISO-8859-1");
								String s = new String(b, "UTF-8");
								if (string.equals("ok")) {
									// A flag of bzxg sends type_bzxg to ResultGetMethodActivity.
									// Any other flag, including the empty default, sends tj.
									if(flag.equals("bzxg")){
										Intent intent=new Intent(StartApplyMaterialActivity.this,ResultGetMethodActivity.class);
										intent.putExtra("type", "type_bzxg");
										startActivity(intent);
									}else{
										Intent intent=new Intent(StartApplyMaterialActivity.this,ResultGetMethodActivity.class);
										intent.putExtra("type", "tj");
										startActivity(intent);
									}
								} else {
									final String str = s;
									titleBar.post(new Runnable() {
										@Override
										public void run() {
											U.toast(StartApplyMaterialActivity.this, str);
										}
									});
								}
							}else{
								titleBar.post(new Runnable() {
									@Override
									public void run() {
										U.showNetErr(StartApplyMaterialActivity.this);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/*** 上传附件点击事件 ***/
	public void uploadfj(int position) {
		// position indexes the activity's list field, which is the list bound after the latest
		// fetch or delete broadcast. menu_id and ftp_path are passed on unchanged, together with
		// the current flow keys.
		final String menu_id = (String) list.get(position).get("menu_id");
		String ftp_path = (String) list.get(position).get("ftp_path");
		Intent intent = new Intent(StartApplyMaterialActivity.this,
				ShangChuanCLActivity.class);
		intent.putExtra("flow_def_key", U.PROCESSKEY);
		intent.putExtra("flow_ins_id", U.FLOWINSID);
		intent.putExtra("menu_id", menu_id);
		intent.putExtra("ftp_path", ftp_path);
		intent.putExtra("position", position);
		intent.putExtra("json",json);
		startActivity(intent);
	}

	/*** 所需附件材料目录列表的适配器 ***/
	class MuLuAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> list;

		public MuLuAdapter(Context context, List<Map<String, Object>> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and looks up its three views only when no recycled view is supplied.
			// Otherwise it reuses the holder stored in the view's tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.material_mulu_title, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.mulu_tv_title);
				holder.tv_xing = (TextView) convertView
						.findViewById(R.id.tv_xing);
				holder.btn = (TextView) convertView.findViewById(R.id.fj_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String data = (String) list.get(position).get("name_cn");
			// Every item needs integer isMustUploading and num entries, since they are unboxed
			// here. For example, name_cn A with num 2 shows the title A[2].
			int isMustUploading = (Integer) list.get(position).get(
					"isMustUploading");
			int num=(Integer) list.get(position).get("num");
			String menu_id = (String) list.get(position).get("menu_id");
			// These keyed tags are what the list's item-click handler reads back to request the
			// sample.
			convertView.setTag(R.id.menu_id, menu_id);
			convertView.setTag(R.id.ftp_path, (String) list.get(position).get("ftp_path"));
			holder.tv_title.setText(data+"["+num+"]");
			holder.btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			
			// Only the value 1 marks a required item with a red asterisk. Other values write two
			// spaces, so a recycled row does not keep an earlier asterisk.
			if (isMustUploading == 1) {
				String tip = "*";
				String subStr = "*";
				int start;
				int end;
				start = tip.indexOf(subStr);
				end = start + subStr.length();
				SpannableStringBuilder sp = new SpannableStringBuilder(tip);
				sp.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)),
						start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.tv_xing.setText(sp);
			} else {
				holder.tv_xing.setText("  ");
			}
			// The listener is replaced on every bind, so a recycled row uploads the position it
			// now shows.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isFastDoubleClick()) {
						return;
					}
						uploadfj(position);
					}
				
			});
			return convertView;
		}

		/**
		 * Caches the row's title, asterisk and upload link views, so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			TextView tv_title;
			TextView tv_xing;
			TextView btn;
		}
	}
}
