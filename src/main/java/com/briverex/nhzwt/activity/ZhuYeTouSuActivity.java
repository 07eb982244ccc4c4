/*
 * Builds and sends a complaint form. onCreate fills the personal fields from the local userinfo
 * row for U.USERNAME. It then wires the type spinner so that choosing a type fills the department
 * spinner from the /mpt/mptcreate response, and choosing a department stores its depId. The type
 * and depId fields are shared state: the spinner listeners write them and submit reads them, so
 * both must be set before submit runs. submit sends the form to /mpt/mptsavecreate and, when msg
 * is "1", opens TouSuResultActivity and finishes; reset clears only the complaint-specific text
 * fields.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * 投诉举报
 */
public class ZhuYeTouSuActivity extends Activity {

	private TitleBar titleBar;

	private EditText et_username, et_idcard, et_phone, et_email, et_address, et_apply_no, et_title, et_content;
	private Spinner sp_dept, sp_type;

	/**
	 * Opened in onCreate and used only for the single userinfo lookup.
	 */
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;

	/**
	 * Holds the selected type label; submit sends the code it maps to.
	 */
	private String type;
	/**
	 * Set only by the department spinner listener from the selected map's "depId" key, and null
	 * until then; submit inserts it without U.encodeParam.
	 */
	private String depId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuye_tousu);
		ActivityUtil.activities.add(this);
		U.showLoadingDialog(this);

		titleBar = (TitleBar) findViewById(R.id.zhuye_tousu_title_bar);
		titleBar.setTitle("投诉举报");

		// Must run before the cursor block, because that block writes to the EditText fields
		// assigned here.
		initView();

		helper = new UserInfoOpenHelper(this);
		database = helper.getWritableDatabase();
		// Only the first matching row is read; if no row matches, every personal field stays
		// empty.
		Cursor cursor = database.query("userinfo", null, "username=?", new String[] { U.USERNAME }, null, null,
				null);
		if (cursor.moveToFirst()) {
			String name = cursor.getString(cursor.getColumnIndex("real_name"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			String id_card = cursor.getString(cursor.getColumnIndex("id_card"));
			String email = cursor.getString(cursor.getColumnIndex("mail"));
			// A stored text value of "null" is shown as an empty field; only email and address get
			// this check, while name, phone and id card are set exactly as read.
			if (email.equals("null")) {
				et_email.setText("");
			} else {
				et_email.setText(email);
			}
			et_username.setText(name);
			if (address.equals("null")) {
				et_address.setText("");
			} else {
				et_address.setText(address);
			}
			et_phone.setText(phone);
			et_idcard.setText(id_card);
		}

		// The type labels come from the submit_dept string array, and the selected position picks
		// the branch below.
		String[] itemType = getResources().getStringArray(R.array.submit_dept);
		final ArrayAdapter<String> adapterType = new ArrayAdapter<String>(ZhuYeTouSuActivity.this,
				R.layout.tousu_type, R.id.text_type, itemType);
		sp_type.setAdapter(adapterType);
		sp_type.setPrompt("请选择投诉类型");
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// Only positions 0 and 1 are handled; any other position leaves type, the
				// department list and depId unchanged.
				switch (arg2) {
				case 0:
					type = sp_type.getItemAtPosition(arg2).toString();
					// Both branches send this same URL built from U.HOST and U.DISHI; they differ
					// only in what they add to the returned list and which columns they show.
					U.get(U.HOST + "/mpt/mptcreate" + "?isIndex=Y" + "&vmcityout=" + U.DISHI,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									String result = arg0.result;
									try {
										ObjectMapper mapper = new ObjectMapper();
										// Jackson reads the body as a JSON array of objects, one
										// map per object; each map's "sname" is shown in text1,
										// and the map itself is the spinner item that the listener
										// reads.
										List<Map<String, Object>> list = mapper.readValue(result,
												new TypeReference<List<Map<String, Object>>>() {
												});
										SimpleAdapter sip = new SimpleAdapter(ZhuYeTouSuActivity.this, list,
												R.layout.zhuye_tousu_spinner_dept_item, new String[] { "sname" },
												new int[] { R.id.text1 });
										sp_dept.setAdapter(sip);
										sp_dept.setPrompt("请选择投诉部门");
										// Each type selection replaces the adapter and the
										// listener, so the department list always reflects the
										// latest response.
										sp_dept.setSelection(0);
										sp_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

											@Override
											public void onItemSelected(AdapterView<?> parent, View view, int position,
													long id) {
												// depId comes from the selected item's map. The
												// loading dialog opened in onCreate closes on that
												// selection, on a network failure, or when the list
												// cannot be read.
												Map<?, ?> xz_dept = (Map<?, ?>) sp_dept.getItemAtPosition(position);
												try {
													// JSONObject copies the map, and getString throws if
													// "depId" is absent; the catch then only logs,
													// leaving depId at its previous value.
													JSONObject jsonObject = new JSONObject(xz_dept);
													depId = jsonObject.getString("depId");
													U.closeDialog();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onNothingSelected(AdapterView<?> parent) {

											}
										});
									} catch (Exception e) {
										e.printStackTrace();
										U.closeDialog();
									}

								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									U.showNetErr(ZhuYeTouSuActivity.this);
									U.closeDialog();
								}
							});
					break;
				case 1:
					type = sp_type.getItemAtPosition(arg2).toString();
					U.get(U.HOST + "/mpt/mptcreate" + "?isIndex=Y" + "&vmcityout=" + U.DISHI,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									String result = arg0.result;
									try {
										ObjectMapper mapper = new ObjectMapper();
										List<Map<String, Object>> list = mapper.readValue(result,
												new TypeReference<List<Map<String, Object>>>() {
												});
										// Appends one fixed entry after the server entries, with
										// its own depId and empty dbname, department_id and tel,
										// so this type always offers at least this department.
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("depId", "117D61C6-C927-4E86-B3A9-3D30EBA696FC");
										map.put("sname", "法制办");
										map.put("dbname", "");
										map.put("department_id", "");
										map.put("tel", "");
										list.add(map);
										// Unlike position 0, this branch also shows each entry's
										// "tel" in text2.
										SimpleAdapter sip = new SimpleAdapter(ZhuYeTouSuActivity.this, list,
												R.layout.zhuye_tousu_spinner_dept_item, new String[] { "sname", "tel" },
												new int[] { R.id.text1, R.id.text2 });
										sp_dept.setAdapter(sip);
										sp_dept.setPrompt("请选择投诉部门");
										sp_dept.setSelection(0);
										sp_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

											@Override
											public void onItemSelected(AdapterView<?> parent, View view, int position,
													long id) {
												Map<?, ?> xz_dept = (Map<?, ?>) sp_dept.getItemAtPosition(position);
												try {
													JSONObject jsonObject = new JSONObject(xz_dept);
													depId = jsonObject.getString("depId");
													U.closeDialog();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onNothingSelected(AdapterView<?> parent) {

											}
										});
									} catch (Exception e) {
										e.printStackTrace();
										U.closeDialog();
									}

								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									U.showNetErr(ZhuYeTouSuActivity.this);
									U.closeDialog();
								}
							});
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	public void initView() {
		et_address = (EditText) findViewById(R.id.zhuye_tousu_et_address);
		et_apply_no = (EditText) findViewById(R.id.zhuye_tousu_et_apply_no);
		et_content = (EditText) findViewById(R.id.zhuye_tousu_et_content);
		et_email = (EditText) findViewById(R.id.zhuye_tousu_et_email);
		et_idcard = (EditText) findViewById(R.id.zhuye_tousu_et_idcard);
		et_phone = (EditText) findViewById(R.id.zhuye_tousu_et_phone);
		et_title = (EditText) findViewById(R.id.zhuye_tousu_et_title);
		et_username = (EditText) findViewById(R.id.zhuye_tousu_et_username);
		sp_dept = (Spinner) findViewById(R.id.zhuye_tousu_spinner_dept);
		sp_type = (Spinner) findViewById(R.id.zhuye_tousu_spinner_type);
	}

	/**
	 * The whole submission runs only when CommonUtils.isFastDoubleClick returns false; otherwise
	 * the click does nothing.
	 */
	public void submit(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			// The spinner label maps to the code the server expects: only "违纪投诉" maps to
			// "rule", and any other label maps to "legal". Type must already be set by a type
			// selection before this runs.
			String applyType;
			if (type.equals("违纪投诉")) {
				applyType = "rule";
			} else {
				applyType = "legal";
			}
			// Every text field is trimmed, so input made only of spaces is sent as an empty value.
			final String address = et_address.getText().toString().trim();
			final String apply_no = et_apply_no.getText().toString().trim();
			final String content = et_content.getText().toString().trim();
			final String email = et_email.getText().toString().trim();
			final String idcard = et_idcard.getText().toString().trim();
			final String phone = et_phone.getText().toString().trim();
			final String title = et_title.getText().toString().trim();
			final String username = et_username.getText().toString().trim();
			// The ten %s slots are filled in order by the format call below. For example, with
			// type "违纪投诉" the last slot becomes apply_type=rule. The eight user-entered values go
			// through U.encodeParam, while depId and applyType are inserted as they are.
			String param = "apply_username=" + "%s" + "&apply_idcard=" + "%s" + "&apply_telephone=" + "%s"
					+ "&apply_email=" + "%s" + "&apply_address=" + "%s" + "&apply_title=" + "%s" + "&apply_content="
					+ "%s" + "&apply_department_id=" + "%s" + "&apply_runnumber=" + "%s" + "&apply_type=" + "%s";
			param = String.format(param, U.encodeParam(username), U.encodeParam(idcard), U.encodeParam(phone),
					U.encodeParam(email), U.encodeParam(address), U.encodeParam(title), U.encodeParam(content), depId,
					U.encodeParam(apply_no), applyType);
			U.get(U.HOST + "/mpt/mptsavecreate" + "?" + param, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws if "msg" is missing; the catch only logs, so the user
						// sees no message.
						String msg = jsonObject.getString("msg");
						// "1" is the only success value. That response must also carry count and
						// password, which are passed to the result screen as extras.
						if (msg.equals("1")) {
							String count = jsonObject.getString("count");
							String password = jsonObject.getString("password");
							Intent intent = new Intent(ZhuYeTouSuActivity.this, TouSuResultActivity.class);
							intent.putExtra("count", count);
							intent.putExtra("password", password);
							startActivity(intent);
							U.toast(ZhuYeTouSuActivity.this, "提交成功");
							// Calling finish after startActivity takes the form off the back
							// stack, so Back from the result screen does not return to the
							// submitted form.
							finish();
						} else if (msg.equals("处理失败")) {
							U.toast(ZhuYeTouSuActivity.this, msg);
						} else if (msg.equals("事项编号不存在")) {
							U.toast(ZhuYeTouSuActivity.this, msg);
						} else if (msg.equals("事项已投诉过请勿重复投诉")) {
							U.toast(ZhuYeTouSuActivity.this, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// On network failure the form is kept as it is, so the user can submit again.
					U.showNetErr(ZhuYeTouSuActivity.this);
				}
			});
		}
	}

	/**
	 * Clears only the apply number, title and content. The prefilled personal fields, both
	 * spinners, type and depId are kept.
	 */
	public void reset(View v) {
		et_apply_no.setText("");
		et_content.setText("");
		et_title.setText("");
	}

}
