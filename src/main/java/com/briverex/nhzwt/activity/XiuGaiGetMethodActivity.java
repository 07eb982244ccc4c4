/*
 * Lets the user change how an application's result is obtained: by print, on-site pickup ("get")
 * or post. onCreate reads the current choice and mailing details from the launching Intent, checks
 * the matching radio button, shows that option's panel and, for post, fills the mailing fields and
 * ticks the matching checkboxes. The radio group listener keeps exactly one of the three panels
 * visible. Submit builds an /mpt/mptselgain URL from insId and processKey (both taken from the
 * Intent) and the checked button's tag, passes it to U.get, and closes the screen when the reply
 * body is "true".
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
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

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

public class XiuGaiGetMethodActivity extends Activity {
	private TitleBar titleBar;
	private EditText et_address;// 收件地址
	private EditText et_other_phone;// 其他电话
	private EditText et_phone;// 手机号码
	private EditText et_post_code;// 邮政编码
	private EditText et_receiver;// 收件人
	private RadioGroup xiugai_rg;// 获取方式
	private RadioButton rb_live;// 现场获取
	private RadioButton rb_print;// 打印
	private RadioButton rb_post;// 邮寄
	private LinearLayout rl_print;
	private LinearLayout rl_live;
	private LinearLayout ll_post;
	private CheckBox cb_sbclzfhyj;
	private CheckBox cb_xzxkws;
	private String gain_type;
	private String post_person;
	private String post_phone;
	private String post_fix_phone;
	private String post_address;
	private String post_apply_content;
	private String post_postcode;
	/**
	 * insId and processKey identify the application on the server and are sent unchanged in every
	 * Submit request.
	 */
	private String insId;
	private String processKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugai_get_method);
		titleBar = (TitleBar) findViewById(R.id.xiugai_tv_titltbar);
		titleBar.setTitle("修改获取方式");
		et_address = (EditText) findViewById(R.id.xiugai_et_receive_address);
		et_other_phone = (EditText) findViewById(R.id.xiugai_et_other_phone);
		et_phone = (EditText) findViewById(R.id.xiugai_et_phone);
		et_post_code = (EditText) findViewById(R.id.xiugai_et_postcode);
		et_receiver = (EditText) findViewById(R.id.xiugai_et_receiver);
		xiugai_rg = (RadioGroup) findViewById(R.id.xiugai_rg);
		rb_live = (RadioButton) findViewById(R.id.xiugai_rb_live);
		rb_print = (RadioButton) findViewById(R.id.xiugai_rb_print);
		rb_post = (RadioButton) findViewById(R.id.xiugai_rb_post);
		rl_print =(LinearLayout) findViewById(R.id.rl_print);
		rl_live =(LinearLayout) findViewById(R.id.rl_live);
		ll_post =(LinearLayout) findViewById(R.id.ll_post);
		cb_sbclzfhyj = (CheckBox) findViewById(R.id.xiugai_cb_sbclzfhyj);
		cb_xzxkws = (CheckBox) findViewById(R.id.xiugai_cb_xzxkws);
		Intent intent = getIntent();
		gain_type = intent.getStringExtra("gain_type");
		post_person = intent.getStringExtra("post_person");
		post_phone = intent.getStringExtra("post_phone");
		post_fix_phone = intent.getStringExtra("post_fix_phone");
		post_address = intent.getStringExtra("post_address");
		post_apply_content = intent.getStringExtra("post_apply_content");
		post_postcode = intent.getStringExtra("post_postcode");
		insId = intent.getStringExtra("insId");
		processKey = intent.getStringExtra("processKey");
		// Only "print", "get" and "post" are matched; any other value leaves all three radio
		// buttons unchecked and every panel at its layout visibility.
		if (gain_type.equals("print")) {
			rb_print.setChecked(true);
			rl_print.setVisibility(View.VISIBLE);
		}else if (gain_type.equals("get")) {
			rb_live.setChecked(true);
			rl_live.setVisibility(View.VISIBLE);
		}else if (gain_type.equals("post")) {
			String[] ss = new String[post_apply_content.length()];
			// post_apply_content is a comma-separated list of checkbox labels; for example "X,Y"
			// ticks whichever box has the text "X" and whichever has "Y". An empty piece matches
			// no box.
			String[] s = post_apply_content.split(",");
			rb_post.setChecked(true);
			ll_post.setVisibility(View.VISIBLE);
			et_address.setText(post_address);
			et_other_phone.setText(post_fix_phone);
			et_phone.setText(post_phone);
			et_post_code.setText(post_postcode);
			et_receiver.setText(post_person);
			// Every piece is compared with both checkboxes, so the order of the pieces does not
			// matter.
			for (int i = 0; i < s.length; i++) {
				if (cb_sbclzfhyj.getText().equals(s[i])) {
					cb_sbclzfhyj.setChecked(true);
				}
				if (cb_xzxkws.getText().equals(s[i])) {
					cb_xzxkws.setChecked(true);
				}
			}
		}
		// Each case shows its own panel and hides the other two, so switching options never leaves
		// two panels visible.
		xiugai_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				case R.id.xiugai_rb_live:
					rb_live.setChecked(true);
					rl_live.setVisibility(View.VISIBLE);
					rl_print.setVisibility(View.GONE);
					ll_post.setVisibility(View.GONE);
					break;
				case R.id.xiugai_rb_post:
					rb_post.setChecked(true);
					ll_post.setVisibility(View.VISIBLE);
					rl_live.setVisibility(View.GONE);
					rl_print.setVisibility(View.GONE);

					break;
				case R.id.xiugai_rb_print:
					rb_print.setChecked(true);
					rl_print.setVisibility(View.VISIBLE);
					rl_live.setVisibility(View.GONE);
					ll_post.setVisibility(View.GONE);
					

					break;
				default:
					break;
				}
			}
		});

		cb_sbclzfhyj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String post_apply_content;
				if (cb_sbclzfhyj.isChecked()) {
					post_apply_content = (String) cb_sbclzfhyj.getText();
				}

			}
		});
		cb_xzxkws.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String post_apply_content;
				if (cb_xzxkws.isChecked()) {
					post_apply_content = (String) cb_xzxkws.getText();
				}

			}
		});
	}

	/**
	 * The double-click guard keeps rapid taps from sending the same request twice. gain_type is
	 * read from the tag of the checked radio button rather than from the Intent, so the option the
	 * user picks here is the one that gets sent.
	 */
	public void Submit(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			RadioButton rb = (RadioButton) findViewById(xiugai_rg
					.getCheckedRadioButtonId());
			String gain_type = (String) rb.getTag();
			// The print and live branches build the same URL with no mailing fields. They differ
			// only in which button triggered them.
			switch (view.getId()) {
			case R.id.btn_print_submit:
				U.httpUtils.configCurrentHttpCacheExpiry(1000);
				U.get(U.HOST + "/mpt/mptselgain"
						+"?insId="+insId
						+ "&processKey="+processKey
						+"&opt=add"
						+ "&gain_type=" + gain_type,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// Only a body of exactly "true" shows the toast and finishes the
								// screen; any other reply leaves the screen open with no message.
								if (arg0.result.equals("true")) {
									U.toast(XiuGaiGetMethodActivity.this,"修改成功");
									finish();
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// On failure the screen stays open, so the user can tap submit
								// again.
								U.showNetErr(XiuGaiGetMethodActivity.this);
							}
						});
				break;
			case R.id.btn_live_submit:
				U.httpUtils.configCurrentHttpCacheExpiry(1000);
				U.get(U.HOST + "/mpt/mptselgain"
						+"?insId="+insId
						+ "&processKey="+processKey
						+"&opt=add"
						+ "&gain_type=" + gain_type,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								if (arg0.result.equals("true")) {
									U.toast(XiuGaiGetMethodActivity.this,"修改成功");
									finish();
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								U.showNetErr(XiuGaiGetMethodActivity.this);
							}
						});
				break;
			case R.id.btn_post_submit:
				String post_person = et_receiver.getText().toString().trim();
				String post_phone = et_phone.getText().toString().trim();
				String post_fix_phone = et_other_phone.getText().toString()
						.trim();
				String post_address = et_address.getText().toString().trim();
				String post_postcode = et_post_code.getText().toString().trim();
				// An unticked box adds nothing to its side of the comma, as in ResultGetMethodActivity.
				String post_apply_content = "";
				String post_apply_content1 = "";
				// The fields are trimmed first, so text made only of spaces counts as empty. They
				// are checked in this order: postcode, phone, other phone, address, receiver. The
				// first empty one gets a toast and no request is built.
				if (TextUtils.isEmpty(post_postcode)){
					U.toast(this, "邮政编码不能为空");
				}else if (TextUtils.isEmpty(post_phone)) {
					U.toast(this, "手机号码不能为空");
				}else if (TextUtils.isEmpty(post_fix_phone)) {
					U.toast(this, "其他手机号码不能为空");
				}else if (TextUtils.isEmpty(post_address)) {
					U.toast(this, "收件地址不能为空");
				}else if (TextUtils.isEmpty(post_person)) {
					U.toast(this, "收件人不能为空");
				}else {
				if (cb_sbclzfhyj.isChecked()) {
					post_apply_content = (String) cb_sbclzfhyj.getText();
				}
				if (cb_xzxkws.isChecked()) {
					post_apply_content1 = (String) cb_xzxkws.getText();
				}
				// Exactly one comma is always placed between the two labels. Only the second box
				// ticked gives ",label", and neither box ticked gives ",".
				post_apply_content = post_apply_content
						+ "," + post_apply_content1;
				U.httpUtils.configCurrentHttpCacheExpiry(1000);
				// The typed values are URL-encoded, so spaces, '&' or '=' in them stay in their own
				// parameter.
				U.get(U.HOST + "/mpt/mptselgain"
						+"?insId="+insId
						+ "&processKey="+processKey
						+"&opt=add"
						+ "&gain_type=" + gain_type + "&post_person="
						+ U.encodeParam(post_person) + "&post_phone=" + U.encodeParam(post_phone)
						+ "&post_fix_phone=" + U.encodeParam(post_fix_phone)
						+ "&post_address=" + U.encodeParam(post_address) + "&post_postcode="
						+ U.encodeParam(post_postcode) + "&post_apply_content="
						+ post_apply_content, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Same rule as the other branches: the screen closes only on a "true"
						// body.
						if (arg0.result.equals("true")) {
							U.toast(XiuGaiGetMethodActivity.this,"修改成功");
							finish();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(XiuGaiGetMethodActivity.this);
					}
				});
				}
				break;
			}
		
		}
	}
}
