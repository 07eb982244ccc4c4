/*
 * Shows a rating form for one item identified by the insId extra, stores each RadioGroup choice as
 * a numeric string in a field, and on submit sends those scores with three free-text answers as
 * one GET request. Submit only sends once all six choices are made. onCreate must run initView
 * before wiring listeners, because the listeners and submit use the views it looks up. A
 * successful reply closes the screen and sends a broadcast.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

/**
 * 网上评议
 */
@SuppressLint("ResourceAsColor")
public class PYActivity extends Activity {

	private TitleBar titleBar;
	/**
	 * tv_ycxfzdsfmq and tv_sbgczczdwt label the two follow-up EditTexts, and their colour is
	 * switched together with whether those fields are enabled.
	 */
	private TextView tv_cjsj, tv_sxmc, tv_slzt,tv_ycxfzdsfmq,
			tv_sbgczczdwt;
	private EditText et_other_miaoshu, et_ycxgzd_question,et_sbgcz_question;
	private RadioGroup rg_spxl, rg_fwtd, rg_sfmq, rg_bzclcs, rg_sffs, rg_lzwt;
	private String insId;
	/**
	 * Each score stays "" until its group is checked, and submit treats "" as unanswered.
	 */
	private String spxl = "", fwtd = "", sfmq = "", bzclcs = "", sffs = "",
			lzwt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pingyi);
		// initView must come first, because the next lines dereference the views it assigns and
		// would throw a NullPointerException otherwise.
		initView();
		// Both follow-up fields start disabled and greyed because nothing in rg_sfmq or rg_sffs is
		// checked yet; only their listeners enable them.
		tv_sbgczczdwt.setTextColor(Color.parseColor("#999999"));
		tv_ycxfzdsfmq.setTextColor(Color.parseColor("#999999"));
		et_sbgcz_question.setEnabled(false);
		et_ycxgzd_question.setEnabled(false);
		Intent intent = getIntent();
		// insId is kept for the pyInsid query parameter in submit, while the other three extras
		// are only displayed.
		insId = intent.getStringExtra("insId");
		tv_cjsj.setText(intent.getStringExtra("createtime"));
		tv_slzt.setText(intent.getStringExtra("insState"));
		tv_sxmc.setText(intent.getStringExtra("aeaaName"));

		rg_spxl.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to a score string: rb_spxl_g gives "10", rb_spxl_z "5"
				// and rb_spxl_d "0". Any other id leaves spxl unchanged.
				switch (checkedId) {
				case R.id.rb_spxl_g:
					spxl = "10";
					break;
				case R.id.rb_spxl_z:
					spxl = "5";
					break;
				case R.id.rb_spxl_d:
					spxl = "0";
					break;

				default:
					break;
				}
			}
		});
		rg_fwtd.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_fwtd_g:
					fwtd = "10";
					break;
				case R.id.rb_fwtd_z:
					fwtd = "5";
					break;
				case R.id.rb_fwtd_d:
					fwtd = "0";
					break;

				default:
					break;
				}
			}
		});
		rg_sfmq.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only rb_fsmq_bmq (score "0") enables et_ycxgzd_question. The other two choices
				// disable it and clear its text, so text typed earlier is not sent once the choice
				// changes. For example, checking rb_fsmq_bmq, typing, then checking rb_fsmq_mq
				// leaves sfmq "20" and py_bwzsm empty.
				switch (checkedId) {
				case R.id.rb_fsmq_mq:
					sfmq = "20";
					et_ycxgzd_question.setEnabled(false);
					tv_ycxfzdsfmq.setTextColor(R.color.gray_font_color);
					et_ycxgzd_question.setText("");
					break;
				case R.id.rb_fsmq_jmq:
					sfmq = "10";
					et_ycxgzd_question.setEnabled(false);
					tv_ycxfzdsfmq.setTextColor(R.color.gray_font_color);
					et_ycxgzd_question.setText("");
					break;
				case R.id.rb_fsmq_bmq:
					sfmq = "0";
					et_ycxgzd_question.setEnabled(true);
					tv_ycxfzdsfmq.setTextColor(Color.parseColor("#666666"));
					break;

				default:
					break;
				}
			}
		});
		rg_bzclcs.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Four buttons map to falling scores "20", "10", "5" and "0".
				switch (checkedId) {
				case R.id.rb_bzclcs_0:
					bzclcs = "20";
					break;
				case R.id.rb_bzclcs_1:
					bzclcs = "10";
					break;
				case R.id.rb_bzclcs_2:
					bzclcs = "5";
					break;
				case R.id.rb_bzclcs_more:
					bzclcs = "0";
					break;

				default:
					break;
				}
			}
		});
		rg_sffs.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Mirrors rg_sfmq: rb_sffs_s scores "0" and opens et_sbgcz_question, while
				// rb_sffs_f scores "30", disables the field and clears it.
				switch (checkedId) {
				case R.id.rb_sffs_s:
					sffs = "0";
					et_sbgcz_question.setEnabled(true);
					tv_sbgczczdwt.setTextColor(Color.parseColor("#666666"));
					break;
				case R.id.rb_sffs_f:
					sffs = "30";
					et_sbgcz_question.setEnabled(false);
					tv_sbgczczdwt.setTextColor(R.color.gray_font_color);
					et_sbgcz_question.setText("");
					break;
					
				default:
					break;
				}
			}
		});
		rg_lzwt.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Here rb_lzwt_s gives the lower score "0" and rb_lzwt_f gives "10".
				switch (checkedId) {
				case R.id.rb_lzwt_s:
					lzwt = "0";
					break;
				case R.id.rb_lzwt_f:
					lzwt = "10";
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Looks up every view used by onCreate and submit; note that rg_sfmq is bound to the layout id
	 * rg_fsmq.
	 */
	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.new_pingyi_titlebar);
		titleBar.setTitle("网上评议");
		tv_cjsj = (TextView) findViewById(R.id.new_pingyi_tv_create_time);
		tv_sxmc = (TextView) findViewById(R.id.new_pingyi_tv_event_name);
		tv_slzt = (TextView) findViewById(R.id.new_pingyi_tv_state);
		et_other_miaoshu = (EditText) findViewById(R.id.new_pingyi_et_other_miaoshu);
		et_sbgcz_question = (EditText) findViewById(R.id.new_pingyi_et_sqgcz_question);
		et_ycxgzd_question = (EditText) findViewById(R.id.new_pingyi_tv_question);
		rg_spxl = (RadioGroup) findViewById(R.id.rg_spxl);
		rg_bzclcs = (RadioGroup) findViewById(R.id.rg_bzclcs);
		rg_fwtd = (RadioGroup) findViewById(R.id.rg_fwtd);
		rg_lzwt = (RadioGroup) findViewById(R.id.rg_lzwt);
		rg_sffs = (RadioGroup) findViewById(R.id.rg_sffs);
		rg_sfmq = (RadioGroup) findViewById(R.id.rg_fsmq);
		tv_ycxfzdsfmq = (TextView) findViewById(R.id.tv_ycxfzdsfmq);
		tv_sbgczczdwt = (TextView) findViewById(R.id.tv_sbgczczdwt);
	}

	/**
	 * 提交
	 * 
	 * @param view
	 */
	public void submit(View view) {
		//防止重复点击
		if (CommonUtils.isFastDoubleClick()) {  
            // A tap that CommonUtils.isFastDoubleClick reports as too quick is ignored, so one
            // form is not sent twice.
            return;  
        } 
		//一次性告知单不明确时的问题描述
		String py_bwzsm = et_ycxgzd_question.getText().toString().trim();
		//审批效率
		String py_spxl = spxl;
		//申报过程中的提出整改问题
		String py_sbgczsfxsdclzsl = et_sbgcz_question.getText().toString().trim();
		//申报过程中的其他描述
		String py_other_describe = et_other_miaoshu.getText().toString().trim();
		//是否存在廉政问题
		String py_sfczlzwt = lzwt;
		//申报过程是否繁琐
		String py_sbgcsffs = sffs;
		//服务态度
		String py_fwtd = fwtd;
		//一次性告知是否明确
		String py_gzdwzx = sfmq;
		//申报过程中的补正材料次数
		String py_sbgczbzclcs = bzclcs;

		// Checks the six scores in a fixed order and stops at the first empty one with a toast, so
		// only one missing choice is reported per tap. The three free-text fields are never
		// required.
		if (TextUtils.isEmpty(py_spxl)) {
			U.toast(PYActivity.this, "请为审批效率打分");
		} else if (TextUtils.isEmpty(py_fwtd)) {
			U.toast(PYActivity.this, "请为服务态度打分");
		} else if (TextUtils.isEmpty(py_gzdwzx)) {
			U.toast(PYActivity.this, "请为一次性告知单是否明确打分");
		} else if (TextUtils.isEmpty(py_sbgczbzclcs)) {
			U.toast(PYActivity.this, "请为申报过程中补正材料次数打分");
		} else if (TextUtils.isEmpty(py_sbgcsffs)) {
			U.toast(PYActivity.this, "请为申报过程是否繁琐打分");
		} else if(TextUtils.isEmpty(py_sfczlzwt)){
			U.toast(PYActivity.this, "请为是否存在廉政问题打分");
			
		}else {
			// Only the three free-text values pass through U.encodeParam; the scores are digit
			// strings set by the listeners and go in raw. The et_sbgcz_question text travels as
			// py_content, and py_shenhe_time is sent empty.
			String Url = U.HOST + "/mpc/subCouncil" + "?user_id="
					+ U.USER_ID + "&pyInsid=" + insId + "&py_bwzsm="
					+ U.encodeParam(py_bwzsm) + "&py_spxl=" + py_spxl + "&py_content="
					+ U.encodeParam(py_sbgczsfxsdclzsl) + "&py_other_describe="
					+ U.encodeParam(py_other_describe) + "&py_sfczlzwt=" + py_sfczlzwt
					+ "&py_sbgcsffs=" + py_sbgcsffs + "&py_fwtd=" + py_fwtd
					+ "&py_gzdwzx=" + py_gzdwzx + "&py_sbgczbzclcs="
					+ py_sbgczbzclcs + "&py_shenhe_time=";
			U.get(Url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject obj = new JSONObject(result);
						String msg = obj.getString("msg");
						// The reply counts as success only when its msg field is the string "1";
						// any other value shows a failure toast and keeps the form open.
						if (msg.equals("1")) {
							U.toast(PYActivity.this, "评议成功");
							finish();
							Intent intent = new Intent();
							intent.setAction("net.cnwisdom.hhzwt.action.PINGYI_ACTION");
							// The broadcast carries no extras, so only its action tells receivers
							// that a rating was submitted.
							sendBroadcast(intent);
						} else {
							U.toast(PYActivity.this, "评议失败");
						}
					} catch (Exception e) {
						// A reply that is not JSON or lacks msg ends here and shows nothing to the
						// user.
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Transport failures show the shared network-error notice, and the form stays
					// filled so the user can tap submit again.
					U.showNetErr(PYActivity.this);
				}

			});

		}
	}
}
