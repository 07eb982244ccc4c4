/*
 * Collects a complaint about an application and submits it as one GET request to
 * /mpt/mptsavecreate. onCreate fills the application number and item name from the launching
 * intent and fills the personal fields from the local userinfo row for U.USERNAME. The spinner's
 * selection sets type, which submit maps to the apply_type parameter. submit checks the fields in
 * order and builds the query string; when the JSON reply's msg is 1, it opens TouSuResultActivity
 * with the returned count and password and finishes. onDestroy closes the database that onCreate
 * opened.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

/***投诉界面**/
public class TouSuActivity extends Activity{
	
	private String depId1;
	private String department_id;
	private String runnumber;
	private String aeaaName;
	/**
	 * Stays null until the spinner reports a selection, and submit calls equals on it, so a
	 * selection must have been delivered before submitting.
	 */
	private String type;
	private EditText et_event,et_name,et_sfzh,et_phone,et_email,et_address,et_sqbh,et_theme,et_content;
	private TitleBar titleBar;
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;
	private Spinner tousu_spinner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousu);
		initView();
		Intent intent = this.getIntent();
		runnumber=intent.getStringExtra("runnumber");
		aeaaName=intent.getStringExtra("aeaaName");
		department_id=intent.getStringExtra("department_id");
		et_sqbh.setText(runnumber);
		et_event.setText(aeaaName);
		helper = new UserInfoOpenHelper(TouSuActivity.this);
		database = helper.getWritableDatabase();
		// Only the first row matching U.USERNAME is used. With no matching row, the personal
		// fields stay empty for the user to fill.
		Cursor cursor = database.query("userinfo", null, "username=?", new String[]{U.USERNAME}, null, null, null);
		if(cursor.moveToFirst()){
			String name = cursor.getString(cursor.getColumnIndex("real_name"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			String id_card = cursor.getString(cursor.getColumnIndex("id_card"));
			String email = cursor.getString(cursor.getColumnIndex("mail"));
			// The stored text null stands for no value, so email and address are shown blank
			// instead. Name, phone and id_card are shown as stored.
			if (!email.equals("null")) {
				 et_email.setText(email);
			}else{
				 et_email.setText("");
			}
			et_name.setText(name);
			if (!address.equals("null")) {
				et_address.setText(address);
			}else{
				et_address.setText("");
			}
			et_phone.setText(phone);
			et_sfzh.setText(id_card);
		}
		//自定义一个adapter
		String[] items = getResources().getStringArray(R.array.submit_dept);
		// Each spinner item is drawn with the tousu_type layout, placing the text in its text_type
		// view.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(TouSuActivity.this,R.layout.tousu_type,R.id.text_type,items);
		tousu_spinner.setAdapter(adapter);

		// 设置显示标题
		tousu_spinner.setPrompt("请选择投诉类型");

		// 设置选择监听事件
		tousu_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions 0 and 1 set type, each to that item's own text. A selection at
				// any later position keeps the previous value.
				switch (position) {
				case 0:
					type = tousu_spinner.getItemAtPosition(position).toString();
					break;
				case 1:
					type = tousu_spinner.getItemAtPosition(position).toString();
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
	};
	private void initView(){
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("投诉");
		et_content = (EditText) findViewById(R.id.ts_et_content);
		et_email = (EditText) findViewById(R.id.ts_et_email);
		et_name = (EditText) findViewById(R.id.ts_et_name);
		et_phone = (EditText) findViewById(R.id.ts_et_phone);
		et_sfzh = (EditText) findViewById(R.id.ts_et_sfzh);
		et_sqbh = (EditText) findViewById(R.id.ts_et_sqbh);
		et_theme = (EditText) findViewById(R.id.ts_et_theme);
		et_address = (EditText) findViewById(R.id.ts_et_address);
		tousu_spinner = (Spinner) findViewById(R.id.tousu_spinner);
		et_event = (EditText) findViewById(R.id.ts_et_event);
	}
	/*** 提交方法 **/
	public void submit(View view){
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		//申请类型：违纪投诉为rule，其余为legal
		String applyType;
		if (type.equals("违纪投诉")) {
			applyType="rule";
		}else{
			applyType="legal";
		}
		String name=et_name.getText().toString().trim();
		String sfzh=et_sfzh.getText().toString().trim();
		String phone=et_phone.getText().toString().trim();
		String email=et_email.getText().toString().trim();
		String address=et_address.getText().toString().trim();
		String sqbh=et_sqbh.getText().toString().trim();
		String theme=et_theme.getText().toString().trim();
		String content=et_content.getText().toString().trim();
		// Fields are checked in form order and only the first empty one is reported. Nothing is
		// sent until all eight are filled.
		if(TextUtils.isEmpty(name)){
			U.toast(TouSuActivity.this, "您的名字不能为空");
		}else if(TextUtils.isEmpty(sfzh)){
			U.toast(TouSuActivity.this, "您的身份证号不能为空");
		}else if(TextUtils.isEmpty(phone)){
			U.toast(TouSuActivity.this, "您的手机号码不能为空");
		}else if(TextUtils.isEmpty(email)){
			U.toast(TouSuActivity.this, "您的邮件不能为空");
		}else if(TextUtils.isEmpty(address)){
			U.toast(TouSuActivity.this, "您的联系地址不能为空");
		}else if(TextUtils.isEmpty(sqbh)){
			U.toast(TouSuActivity.this, "您的申请编号不能为空");
		}else if(TextUtils.isEmpty(theme)){
			U.toast(TouSuActivity.this, "您的投诉主题不能为空");
		}else if(TextUtils.isEmpty(content)){
			U.toast(TouSuActivity.this, "您的投诉内容不能为空");
		}else{
			U.httpUtils.configCurrentHttpCacheExpiry(1000);
			// The user-entered values pass through U.encodeParam, while department_id, runnumber
			// and applyType are inserted as they are. A null department_id or runnumber from the
			// intent becomes the text null in the query.
			String param = String.format("apply_username=%s&apply_idcard=%s&apply_telephone=%s"
					+ "&apply_email=%s&apply_address=%s&apply_title=%s&apply_content=%s&apply_department_id=%s&apply_runnumber=%s"
					+ "&apply_type=%s",
					U.encodeParam(name),U.encodeParam(sfzh),U.encodeParam(phone),U.encodeParam(email),U.encodeParam(address),
					U.encodeParam(theme),U.encodeParam(content),department_id,runnumber,applyType);
			U.get(U.HOST + "/mpt/mptsavecreate" + "?" + param, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String msg = jsonObject.getString("msg");
						// msg 1 means success. The four known failure messages are shown as
						// toasts. Any other msg shows nothing, and so does a reply that is not
						// JSON with a msg key, because the JSONException is caught below.
						if (msg.equals("1")) {
							String guolong_count = jsonObject.getString("count");
							String commentpwd = jsonObject.getString("password");
							Intent intent = new Intent(TouSuActivity.this,TouSuResultActivity.class);
							intent.putExtra("count", guolong_count);
							intent.putExtra("password", commentpwd);
							startActivity(intent);
							U.toast(TouSuActivity.this, "提交成功");
							finish();
						}
						else if (msg.equals("处理失败")){
							U.toast(TouSuActivity.this, msg);
						}
						else if (msg.equals("事项编号不存在")){
							U.toast(TouSuActivity.this, msg);
						}
						else if (msg.equals("事项已投诉过请勿重复投诉")){
							U.toast(TouSuActivity.this, msg);
						}
						else if (msg.equals("该事项暂不具备投诉权限")){
							U.toast(TouSuActivity.this, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(TouSuActivity.this);
				}
			});
		}
	}
	/*** 重置方法 ***/
	public void reset(View view){
		// Only the subject and content are cleared. The prefilled personal and application fields
		// stay as they are.
		et_content.setText("");
		et_theme.setText("");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate, once the activity is being destroyed.
		database.close();
	}
	/**
	 * Stores the tag of whichever compound button becomes checked in depId1. Unchecking a button
	 * leaves depId1 unchanged.
	 */
	class Checked implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				depId1 = (String) buttonView.getTag();
			}
		}
	}
	
	
}
