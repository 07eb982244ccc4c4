/*
 * Looks up one case by its application number and login password. select checks both inputs and
 * sends them as a GET request to the server's bjcx path. When the reply's msg is "0", it unpacks
 * the nested sj object into extras for SearchResultActivity. Any other msg is shown as a toast,
 * and a failed request shows the network error.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.twodimcode.CaptureActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 办件查询
 */
public class BJCXActivity extends Activity{
	private EditText et_no;
	private EditText et_password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bjcx);
		
		et_no = (EditText) findViewById(R.id.bjcx_et_no);
		et_password = (EditText) findViewById(R.id.bjcx_et_password);
	}
	
	
	public void select(View v){
		// A tap that CommonUtils.isFastDoubleClick flags returns here and sends no request.
		if(CommonUtils.isFastDoubleClick()) return;
		String no = et_no.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		// Both values are trimmed first, so input of only spaces counts as empty; the number is
		// checked before the password, so one toast shows.
		if(TextUtils.isEmpty(no)) U.toast(this, "申请编号不能为空");
		else if(TextUtils.isEmpty(password)) U.toast(this, "登录密码不能为空");
		else{
			// Password and number go through encodeParam so characters such as & or spaces cannot
			// break the query string; U.USER_ID is appended as it stands.
			String url = U.HOST + "/mpc/bjcx" + "?user_id=" + U.USER_ID + 
					"&password=" + encodeParam(password) + "&runNumber=" + encodeParam(no);
			U.get(url, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try{
						JSONObject reply = new JSONObject(result);
						String msg = reply.getString("msg");
						// A msg of "0" marks success; any other msg is the text shown to the user
						// in the else branch.
						if(msg.equals("0")){
							String sj = reply.getString("sj");
							// sj arrives as a string holding JSON, so it is parsed a second time.
							JSONObject jsonObject = new JSONObject(sj);
							
							String insState = jsonObject.getString("insState");
							String runnumber = jsonObject.getString("runnumber");
							// This value is passed on under the key processName, while businessDep
							// below is passed as businessdep; SearchResultActivity must read these
							// exact extra keys.
							String aeaaName = jsonObject.getString("processName");
							String createtime = jsonObject.getString("createtime");
							String insId = jsonObject.getString("insId");
							String processKey = jsonObject.getString("processKey");
							String businessdep = jsonObject.getString("businessDep");
							String sonleveldep = jsonObject.getString("sonleveldep");
							String receviedTime = jsonObject.getString("receviedTime");
							String startTime = jsonObject.getString("startTime");
							String appPersonName = jsonObject.getString("appPersonName");
							int pyNum = jsonObject.getInt("pyNum");
							String department_name = jsonObject.getString("department_name");
							Intent intent = new Intent(BJCXActivity.this,SearchResultActivity.class);
							intent.putExtra("insState", insState);
							intent.putExtra("runnumber", runnumber);
							intent.putExtra("processName", aeaaName);
							intent.putExtra("createtime", createtime);
							intent.putExtra("insId", insId);
							intent.putExtra("pyNum", pyNum);
							intent.putExtra("processKey", processKey);
							intent.putExtra("businessdep", businessdep);
							intent.putExtra("sonleveldep", sonleveldep);
							intent.putExtra("receviedTime", receviedTime);
							intent.putExtra("startTime", startTime);
							intent.putExtra("appPersonName", appPersonName);
							intent.putExtra("department_name", department_name);
							intent.putExtra("acceptPeriod", jsonObject.getString("acceptPeriod"));
							intent.putExtra("snodeName", jsonObject.getString("snodeName"));
							// Each getString above throws if its key is missing, which jumps to
							// the catch, so no screen opens and the user sees nothing.
							startActivity(intent);
						}else{
							U.toast(BJCXActivity.this, msg);
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(BJCXActivity.this);
				}
			});
			
		}
	}
	private static String encodeParam(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the catch should not run; if
			// it does, the checked exception is rethrown unchecked.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void back(View v){
		finish();
	}


	/**
	 * Opens the code scanner as an alternative to typing the number, with the same fast-tap guard
	 * as select.
	 */
	public void saoyisao(View v) {
		if(CommonUtils.isFastDoubleClick()) return;
		Intent openCameraIntent = new Intent();
		openCameraIntent.setClass(BJCXActivity.this, CaptureActivity.class);
		openCameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(openCameraIntent);
	}
}
