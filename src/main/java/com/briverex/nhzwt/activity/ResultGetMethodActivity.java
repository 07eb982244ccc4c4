/*
 * Lets the user choose how an approval result is obtained (printed file, on-site pickup or postal
 * mail) and sends the application to the server's /mpt/saveinsinfo endpoint, either as a final
 * submission or as a save. A RadioGroup decides which of three panels is visible, and each panel
 * has a submit handler and a save handler that take a View. Submit handlers turn a small gain_type
 * map into JSON, store it in the shared json field, ask for confirmation and then post it with the
 * flow state kept in U and the "type" extra from the launching Intent. Save handlers post the same
 * flow state with type "type_bc", and on success offer to return home, finishing every activity
 * registered in CloseApplyActivity.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

//窗口 结果获取方式

/**
 * 邮政邮寄时，联系人、联系人电话、其他电话、联系地址、邮政编码须填写，并至少选择一种邮寄内容
 */
public class ResultGetMethodActivity extends Activity{ //结果获取方式
	private RadioButton rb_print;// 打印文件
	private RadioButton rb_live;// 现场领取
	private RadioButton rb_mail;// 邮寄办理
	private RadioGroup rg; // 获取方式RadioGroup
	private RelativeLayout rl_print;// 打印方式
	private RelativeLayout rl_live;// 现场领取
	private LinearLayout ll_mail;// 邮政邮寄
	/**
	 * Launching Intent, kept so the confirm callbacks can read its "type" extra again when they
	 * build the request.
	 */
	private Intent intent;
    /**
     * Copy of the launching Intent's "type" extra; the submit callbacks compare it with
     * "type_bzxg" to pick the next screen.
     */
    private String type;
	private EditText et_other_phone; // 其他电话
	private EditText et_postal_code; // 邮政编码
	private EditText et_receiver_address; // 邮寄地址
	private EditText et_receiver_name; // 联系人姓名
	private EditText et_receiver_phone; // 联系人电话

	/**
	 * The two mail-content options; only their checked state at the moment mailSubmit runs decides
	 * what is sent.
	 */
	private CheckBox cb_sbclfhyj, cb_xzxkws; // 邮寄内容选项

	private TitleBar titleBar; // 标题
	/**
	 * Written by a submit handler before its dialog is shown and read later by that dialog's
	 * confirm callback, so it always holds the JSON of the latest submit press.
	 */
	private String json; // 提交的获取方式 JSON
	/**
	 * Filled from the server's reply in the submit callbacks and passed on as Intent extras; if
	 * parsing fails they keep whatever they held before (null on a first submit).
	 */
	private String receviedTime,runnumber; // 提交成功后返回的流水号和时间
	/**
	 * Checkbox labels chosen in mailSubmit, or "" when unchecked; their concatenation being empty
	 * means no mail content was chosen.
	 */
	String content, content2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_get_method);
		// Registers this screen in the shared list that the save-success dialogs walk to finish
		// every application screen after going home.
		CloseApplyActivity.closeApplyActivitys.add(this);
		intent = getIntent();
		// Read once here; the submit requests read the extra again from intent rather than using
		// this field.
		type = intent.getStringExtra("type");

		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("审批结果获取方式");
		// Also added to ActivityUtil's list, a separate registry from the CloseApplyActivity list
		// above.
		ActivityUtil.activities.add(this);

		rb_print = (RadioButton) findViewById(R.id.rb_print); // 打印文件
		rb_live = (RadioButton) findViewById(R.id.rb_live); // 现场领取
		rb_mail = (RadioButton) findViewById(R.id.rb_mail); // 邮政邮寄
		rg = (RadioGroup) findViewById(R.id.rg);
		rl_print = (RelativeLayout) findViewById(R.id.rl_print);
		rl_live = (RelativeLayout) findViewById(R.id.rl_live);
		ll_mail = (LinearLayout) findViewById(R.id.ll_mail);

		et_other_phone = (EditText) findViewById(R.id.et_other_phone);
		et_postal_code = (EditText) findViewById(R.id.et_postal_code);
		et_receiver_address = (EditText) findViewById(R.id.et_receiver_address);
		et_receiver_name = (EditText) findViewById(R.id.et_receiver_name);
		et_receiver_phone = (EditText) findViewById(R.id.et_receiver_phone);
		cb_sbclfhyj = (CheckBox) findViewById(R.id.cb_sbclthyj);
		cb_xzxkws = (CheckBox) findViewById(R.id.cb_xzxkws);

		// Keeps exactly one panel visible: each checked id shows its own panel and hides the other
		// two, so the print, live and mail buttons are never shown together.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { // 选择办理方式
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.rb_print: // 打印文件
								rl_print.setVisibility(View.VISIBLE);
								rl_live.setVisibility(View.GONE);
								ll_mail.setVisibility(View.GONE);
								break;
							case R.id.rb_live: // 现场领取
								rl_live.setVisibility(View.VISIBLE);
								rl_print.setVisibility(View.GONE);
								ll_mail.setVisibility(View.GONE);
								break;
							case R.id.rb_mail: // 邮政邮寄
								ll_mail.setVisibility(View.VISIBLE);
								rl_live.setVisibility(View.GONE);
								rl_print.setVisibility(View.GONE);
								break;
						}
					}
				});
		// Listener only reads the label; the content that is actually sent is taken from
		// isChecked() in mailSubmit.
		cb_sbclfhyj.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (cb_sbclfhyj.isChecked()) {
							String text = (String) cb_sbclfhyj.getText();
						} else {
							String text = (String) cb_sbclfhyj.getText();
						}
					}
				});
		cb_xzxkws.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (cb_xzxkws.isChecked()) {
							String text = (String) cb_xzxkws.getText();
						} else {
							String text = (String) cb_xzxkws.getText();
						}
					}
				});
	}

	// 打印文件提交
	public void printSubmit(View v) {
		// A rapid repeat press, as reported by CommonUtils.isFastDoubleClick, is ignored so only
		// one dialog opens; the same guard is applied again inside the dialog's confirm button.
		if(!CommonUtils.isFastDoubleClick()) {
			String method = (String) rb_print.getText();
			Map map = new HashMap();
			// Print submissions carry only the gain_type key, so the posted JSON is
			// {"gain_type":"print"}.
			map.put("gain_type", "print");
			ObjectMapper mapper = new ObjectMapper();
			try {
				// On a serialisation error the stack trace is printed and json keeps its previous
				// value, which is then posted unchanged.
				json = mapper.writeValueAsString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息");
			builder.setMessage("确定保存并提交该申请吗？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(!CommonUtils.isFastDoubleClick()) {
						// Request body combines the form and flow identifiers held in U's static
						// fields with this screen's choice; every submit handler sends the same
						// set of keys.
						RequestParams rp = new RequestParams();
						rp.addBodyParameter("json", U.JSON);
						rp.addBodyParameter("flowkey", U.FLOWKEY);
						rp.addBodyParameter("flowinsid", U.FLOWINSID);
						rp.addBodyParameter("formsign", U.FORMSIGN);
						rp.addBodyParameter("sonleveldep", U.SONLEVELDEP);
						rp.addBodyParameter("businessDep", U.BUSINESSDEP);
						rp.addBodyParameter("appPersonId", U.APPPERONID);
						rp.addBodyParameter("appPersonName", U.APPPERSONNAME);
						// The type comes straight from the launching Intent, so a submit keeps the
						// mode the caller started with, unlike saves, which always send "type_bc".
						rp.addBodyParameter("type", intent.getStringExtra("type"));
						// jsonpost carries the result-method JSON built before the dialog opened.
						rp.addBodyParameter("jsonpost", json);
						rp.addBodyParameter("nodeName", U.NODENAME);
						// Sets a 1000 ms cache expiry on the shared xUtils HttpUtils client before
						// each post.
						U.httpUtils.configCurrentHttpCacheExpiry(1000L);
						U.httpUtils.send(HttpRequest.HttpMethod.POST,
								U.HOST + "/mpt/saveinsinfo",rp
								, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> arg0) {
										// An empty body or "{}" counts as a rejected submission;
										// anything else is parsed as JSON.
										if (arg0.result.equals("{}") || arg0.result.equals("")) {
											U.toast(ResultGetMethodActivity.this, "提交失败,请重试");
										} else {
											try {
												JSONObject jso = new JSONObject(arg0.result);
												// getString throws if either key is missing; the
												// catch below prints the trace and navigation still
												// goes ahead with the earlier values.
												receviedTime = jso.getString("receviedTime");
												runnumber = jso.getString("runnumber");
											} catch (Exception e) {
												e.printStackTrace();
											}
											// "type_bzxg" returns to HomeMainActivity with a
											// success toast; any other type opens
											// ShowApplyResultActivity. Both receive receviedTime
											// and runnumber as extras.
											if(type.equals("type_bzxg")) {
												Intent intent = new Intent(ResultGetMethodActivity.this,HomeMainActivity.class);
												intent.putExtra("receviedTime", receviedTime);
												intent.putExtra("runnumber", runnumber);
												U.toast(ResultGetMethodActivity.this, "提交成功！");
												ResultGetMethodActivity.this.startActivity(intent);
											}else {
												Intent i = new Intent(ResultGetMethodActivity.this,ShowApplyResultActivity.class);
												i.putExtra("receviedTime", receviedTime);
												i.putExtra("runnumber", runnumber);
												ResultGetMethodActivity.this.startActivity(i);
											}
										}
									}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									// Transport failures go through U.showNetErr; nothing is
									// retried.
									U.showNetErr(ResultGetMethodActivity.this);
								}
								});
					}
				}
			});
			// Cancelling only closes the dialog, so json keeps the value just built until the next
			// submit press overwrites it.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	// 打印文件保存
	public void printSave(View v) {
		// Saves the application without choosing a result method, so no jsonpost is built or sent.
		if(!CommonUtils.isFastDoubleClick()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息");
			builder.setMessage("您确定保存该申请吗？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(!CommonUtils.isFastDoubleClick()) {
						RequestParams rp = new RequestParams();
						rp.addBodyParameter("json", U.JSON);
						rp.addBodyParameter("flowkey", U.FLOWKEY);
						rp.addBodyParameter("flowinsid", U.FLOWINSID);
						rp.addBodyParameter("formsign", U.FORMSIGN);
						rp.addBodyParameter("sonleveldep", U.SONLEVELDEP);
						rp.addBodyParameter("businessDep", U.BUSINESSDEP);
						rp.addBodyParameter("appPersonId", U.APPPERONID);
						rp.addBodyParameter("appPersonName", U.APPPERSONNAME);
						// The fixed "type_bc" marks the request as a save, unlike the submit
						// handlers, which forward the Intent's type.
						rp.addBodyParameter("type", "type_bc");
						// nodeName is sent here; the live and mail save requests are built without
						// it.
						rp.addBodyParameter("nodeName", U.NODENAME);
						U.httpUtils.configCurrentHttpCacheExpiry(1000L);
						U.httpUtils.send(HttpRequest.HttpMethod.POST,
								U.HOST + "/mpt/saveinsinfo", rp,
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> arg0) {
										// An empty body or "{}" means the save was not accepted
										// and the user is told to retry.
										if (arg0.result.equals("{}") || arg0.result.equals("")) {
											U.toast(ResultGetMethodActivity.this, "保存失败,请重试");
										} else {
											// 如果保存成功，提示是否回到首页
											AlertDialog.Builder builder = new AlertDialog.Builder(ResultGetMethodActivity.this);
											builder.setTitle("提示信息");
											builder.setMessage("保存成功，您确认要回到主页么？");
											// The positive slot carries the "取消" label and only
											// dismisses, leaving the user on this screen.
											builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											// The negative slot carries the "确认" label: it starts
											// HomeMainActivity and then finishes each registered
											// application screen, this one included.
											builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(ResultGetMethodActivity.this,HomeMainActivity.class);
													ResultGetMethodActivity.this.startActivity(intent);
													// Walks the static registry that onCreate adds to,
													// so every screen that registered there is closed,
													// not just this one.
													for(Activity a : CloseApplyActivity.closeApplyActivitys){
														a.finish();
													}
												}
											});
											AlertDialog dialog = builder.create();
											dialog.show();
										}
									}

									@Override
									public void onFailure(HttpException arg0, String arg1) {
										U.showNetErr(ResultGetMethodActivity.this);
									}
								});
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	// 现场领取提交
	public void liveSubmit(View v) {
		// Same flow as printSubmit except that gain_type is "get", so the posted JSON is
		// {"gain_type":"get"}.
		if(!CommonUtils.isFastDoubleClick()) {
			String method = (String) rb_live.getText();
		Map map = new HashMap();
		map.put("gain_type", "get");
		ObjectMapper mapper = new ObjectMapper();
		try {
			json = mapper.writeValueAsString(map);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息");
		builder.setMessage("确定保存并提交该申请吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Second fast-click guard, so a quick double tap on the confirm button does not
				// post twice.
				if(!CommonUtils.isFastDoubleClick()) {
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("json", U.JSON);
					rp.addBodyParameter("flowkey", U.FLOWKEY);
					rp.addBodyParameter("flowinsid", U.FLOWINSID);
					rp.addBodyParameter("formsign", U.FORMSIGN);
					rp.addBodyParameter("sonleveldep", U.SONLEVELDEP);
					rp.addBodyParameter("businessDep", U.BUSINESSDEP);
					rp.addBodyParameter("appPersonId", U.APPPERONID);
					rp.addBodyParameter("appPersonName", U.APPPERSONNAME);
					// This standalone read has no effect on the request; the next line reads the
					// extra again and adds it.
					intent.getStringExtra("type");
					rp.addBodyParameter("type", intent.getStringExtra("type"));
					rp.addBodyParameter("jsonpost", json);
					rp.addBodyParameter("nodeName", U.NODENAME);
					U.httpUtils.configCurrentHttpCacheExpiry(1000L);
					// Posts to the same endpoint as the print handlers; only the jsonpost value
					// tells the server that on-site pickup was chosen.
					U.httpUtils.send(HttpRequest.HttpMethod.POST,
							U.HOST + "/mpt/saveinsinfo", rp,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									String result = arg0.result;
									// A reply of "" or "{}" is treated as failure; otherwise
									// receviedTime and runnumber are parsed and the next screen is
									// chosen from type.
									if (arg0.result.equals("{}") || arg0.result.equals(""))
										U.toast(ResultGetMethodActivity.this, "提交失败,请重试");
										else {
											try {
												JSONObject jso = new JSONObject(arg0.result);
												receviedTime = jso.getString("receviedTime");
												runnumber = jso.getString("runnumber");
											} catch (Exception e) {
												e.printStackTrace();
											}
											// Same routing as the print submit: "type_bzxg" goes
											// home with a toast, any other type shows the result
											// screen.
											if(type.equals("type_bzxg")) {
												Intent intent = new Intent(ResultGetMethodActivity.this,HomeMainActivity.class);
												intent.putExtra("receviedTime", receviedTime);
												intent.putExtra("runnumber", runnumber);
												U.toast(ResultGetMethodActivity.this, "提交成功！");
												ResultGetMethodActivity.this.startActivity(intent);
											}else {
												Intent i = new Intent(ResultGetMethodActivity.this,ShowApplyResultActivity.class);
												i.putExtra("receviedTime", receviedTime);
												i.putExtra("runnumber", runnumber);
												ResultGetMethodActivity.this.startActivity(i);
											}
										}
								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									U.showNetErr(ResultGetMethodActivity.this);
								}
							});
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		}
	}

	// 现场领取保存
	public void liveSave(View v) {
		// Save path for the on-site panel; like printSave it sends no jsonpost, so the chosen
		// method is not stored by a save.
		if(!CommonUtils.isFastDoubleClick()) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息");
		builder.setMessage("您确定保存该申请吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!CommonUtils.isFastDoubleClick()) {
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("json", U.JSON);
					rp.addBodyParameter("flowkey", U.FLOWKEY);
					rp.addBodyParameter("flowinsid", U.FLOWINSID);
					rp.addBodyParameter("formsign", U.FORMSIGN);
					rp.addBodyParameter("sonleveldep", U.SONLEVELDEP);
					rp.addBodyParameter("businessDep", U.BUSINESSDEP);
					rp.addBodyParameter("appPersonId", U.APPPERONID);
					rp.addBodyParameter("appPersonName", U.APPPERSONNAME);
					// The request ends with type; nodeName is not among the keys, which differs
					// from printSave.
					rp.addBodyParameter("type", "type_bc");
					U.httpUtils.configCurrentHttpCacheExpiry(1000L);
					U.httpUtils.send(HttpRequest.HttpMethod.POST,
							U.HOST + "/mpt/saveinsinfo", rp,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									// On success the same return-home dialog as printSave is
									// shown, with the cancel label in the positive slot.
									if (arg0.result.equals("{}") || arg0.result.equals("")) {
										U.toast(ResultGetMethodActivity.this, "保存失败,请重试");
									} else {
										// 如果保存成功，提示是否回到首页
										AlertDialog.Builder builder = new AlertDialog.Builder(ResultGetMethodActivity.this);
										builder.setTitle("提示信息");
										builder.setMessage("保存成功，您确认要回到主页么？");
										builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Going home also finishes every activity in
												// CloseApplyActivity.closeApplyActivitys, clearing
												// the application screens from the back stack.
												Intent intent = new Intent(ResultGetMethodActivity.this,HomeMainActivity.class);
												ResultGetMethodActivity.this.startActivity(intent);
												for(Activity a : CloseApplyActivity.closeApplyActivitys){
													a.finish();
												}
											}
										});
										AlertDialog dialog = builder.create();
										dialog.show();
									}
								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									U.showNetErr(ResultGetMethodActivity.this);
								}
							});
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		}
	}

	// 邮政邮寄提交
	public void mailSubmit(View v) {
		// Mail submit validates the form before anything is serialised, so json is only rewritten
		// once every check has passed.
		if(!CommonUtils.isFastDoubleClick()) {
		String method = (String) rb_mail.getText();
		// Logs the mail radio button's label through U.i.
		U.i(method);
		// Each checked box contributes its label text and an unchecked one contributes "", so the
		// content can be joined and tested for emptiness below.
		if (cb_sbclfhyj.isChecked()) {
			content = (String) cb_sbclfhyj.getText();
		} else {
			content = "";
		}
		if (cb_xzxkws.isChecked()) {
			content2 = (String) cb_xzxkws.getText();
		} else {
			content2 = "";
		}

		// Values are trimmed, so a field containing only spaces counts as empty.
		String name = et_receiver_name.getText().toString().trim();
		String phone = et_receiver_phone.getText().toString().trim();
		String other_phone = et_other_phone.getText().toString().trim();
		String postal_code = et_postal_code.getText().toString().trim();
		String address = et_receiver_address.getText().toString().trim();
		// Checks run in a fixed order (name, phone, other phone, postal code, address), and the
		// first empty field shows its toast and stops the submit; only one message appears per
		// press.
		if (TextUtils.isEmpty(name)) {
			U.toast(this, "收件人不能为空");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			U.toast(this, "收件人电话不能为空");
			return;
		}
		if (TextUtils.isEmpty(other_phone)) {
			U.toast(this, "其他电话不能为空");
			return;
		}
		if (TextUtils.isEmpty(postal_code)) {
			U.toast(this, "邮政编码不能为空");
			return;
		}
		if (TextUtils.isEmpty(address)) {
			U.toast(this, "收件地址不能为空");
			return;
		}
		// Both boxes unchecked gives "" + "" = "", so at least one mail content has to be
		// selected; the toast is the only effect and no dialog opens.
		if ((content + content2).equals("")) {
			U.toast(this, "至少选择一种邮寄内容");
		} else {
			Map map = new HashMap();
			map.put("gain_type", "post");
			// The two labels are joined with a comma whatever their state: only the first box
			// checked with label A gives "A,", only the second with label B gives ",B", and both
			// give "A,B".
			map.put("post_apply_content", content + "," + content2);
			map.put("post_person", name);
			map.put("post_phone", phone);
			// The other-phone field is sent under post_fix_phone.
			map.put("post_fix_phone", other_phone);
			map.put("post_address", address);
			map.put("post_postcode", postal_code);
			ObjectMapper mapper = new ObjectMapper();
			try {
				// The mail map carries gain_type "post" plus six post_* fields; a serialisation
				// failure leaves the earlier json in place.
				json = mapper.writeValueAsString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息");
			builder.setMessage("确定保存并提交该申请吗？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(!CommonUtils.isFastDoubleClick()) {
						RequestParams rp = new RequestParams();
						rp.addBodyParameter("json", U.JSON);
						rp.addBodyParameter("flowkey", U.FLOWKEY);
						rp.addBodyParameter("flowinsid", U.FLOWINSID);
						rp.addBodyParameter("formsign", U.FORMSIGN);
						rp.addBodyParameter("sonleveldep", U.SONLEVELDEP);
						rp.addBodyParameter("businessDep", U.BUSINESSDEP);
						rp.addBodyParameter("appPersonId", U.APPPERONID);
						rp.addBodyParameter("appPersonName", U.APPPERSONNAME);
						// Reading the extra here has no effect; the following line adds it to the
						// request.
						intent.getStringExtra("type");
						rp.addBodyParameter("type", intent.getStringExtra("type"));
						rp.addBodyParameter("jsonpost", json);
						rp.addBodyParameter("nodeName", U.NODENAME);
						U.httpUtils.configCurrentHttpCacheExpiry(1000L);
						U.httpUtils.send(HttpRequest.HttpMethod.POST,
								U.HOST + "/mpt/saveinsinfo", rp,
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> arg0) {
										// The same empty-or-"{}" failure test as the other submit
										// handlers, with the two checks in the opposite order.
										if (arg0.result.equals("") || arg0.result.equals("{}")) {
											U.toast(ResultGetMethodActivity.this, "提交失败,请重试");
										} else {
											try {
												JSONObject jso = new JSONObject(arg0.result);
												receviedTime = jso.getString("receviedTime");
												runnumber = jso.getString("runnumber");
											} catch (Exception e) {
												e.printStackTrace();
											}
											// Routing after a successful mail submit matches the
											// print and live handlers.
											if(type.equals("type_bzxg")) {
												Intent intent = new Intent(ResultGetMethodActivity.this,HomeMainActivity.class);
												intent.putExtra("receviedTime", receviedTime);
												intent.putExtra("runnumber", runnumber);
												U.toast(ResultGetMethodActivity.this, "提交成功！");
												ResultGetMethodActivity.this.startActivity(intent);
											}else {
												Intent i = new Intent(ResultGetMethodActivity.this,ShowApplyResultActivity.class);
												i.putExtra("receviedTime", receviedTime);
												i.putExtra("runnumber", runnumber);
												ResultGetMethodActivity.this.startActivity(i);
											}
										}
									}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									// The network error shows U's shared message; the entered form
									// values stay in the fields, so the user can retry.
									U.showNetErr(ResultGetMethodActivity.this);
								}
							});
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		}
	}

	// 邮政邮寄保存
	public void mailSave(View v) {
		// Save path for the mail panel; the entered address and contacts are not validated or
		// sent, only the flow state with type "type_bc".
		if(!CommonUtils.isFastDoubleClick()) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息");
		builder.setMessage("您确定保存该申请吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!CommonUtils.isFastDoubleClick()) {
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("json", U.JSON);
					rp.addBodyParameter("flowkey", U.FLOWKEY);
					rp.addBodyParameter("flowinsid", U.FLOWINSID);
					rp.addBodyParameter("formsign", U.FORMSIGN);
					rp.addBodyParameter("sonleveldep", U.SONLEVELDEP);
					rp.addBodyParameter("businessDep", U.BUSINESSDEP);
					rp.addBodyParameter("appPersonId", U.APPPERONID);
					rp.addBodyParameter("appPersonName", U.APPPERSONNAME);
					// As in liveSave, the keys end with type, and nodeName and jsonpost are
					// absent.
					rp.addBodyParameter("type", "type_bc");
					U.httpUtils.configCurrentHttpCacheExpiry(1000L);
					U.httpUtils.send(HttpRequest.HttpMethod.POST,
							U.HOST + "/mpt/saveinsinfo", rp,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									// An empty body or "{}" shows the save-failed toast; any other
									// reply opens the return-home prompt.
									if (arg0.result.equals("{}") || arg0.result.equals("")) {
										U.toast(ResultGetMethodActivity.this, "保存失败,请重试");
									} else {
										// 如果保存成功，提示是否回到首页
										AlertDialog.Builder builder = new AlertDialog.Builder(ResultGetMethodActivity.this);
										builder.setTitle("提示信息");
										builder.setMessage("保存成功，您确认要回到主页么？");
										// The dialog's positive slot has the "取消" label and only
										// dismisses, as in the other save handlers.
										builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										// The negative slot ("确认") opens HomeMainActivity and
										// finishes every registered application screen, ending the
										// flow.
										builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(ResultGetMethodActivity.this,HomeMainActivity.class);
												ResultGetMethodActivity.this.startActivity(intent);
												for(Activity a : CloseApplyActivity.closeApplyActivitys){
													a.finish();
												}
											}
										});
										AlertDialog dialog = builder.create();
										dialog.show();
									}
								}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// Failure handling matches the other requests: one network-error
								// message and no retry.
								U.showNetErr(ResultGetMethodActivity.this);
							}
						});
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		}
	}
}
