/*
 * Displays the delivery details for one application from Intent extras and lets the user go on to
 * change them. onCreate reads every extra into a field, fills the TextViews, and highlights the
 * delivery mode when gain_type is "post". xiugai forwards the same fields unchanged to
 * XiuGaiGetMethodActivity and closes this screen, so the values read here must stay in the fields.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;

/**
 * 获取方式
 */
public class PostGetMethodActivity extends Activity {

	private TitleBar titleBar;
	private TextView tv_address, tv_content, tv_method, tv_other_phone,
			tv_phone, tv_post_code, tv_receiver;
	/**
	 * Filled once in onCreate from extras of the same names, then passed on unchanged by xiugai.
	 */
	private String post_person, post_phone, insId, processKey, gain_type,
			post_fix_phone, post_address, post_apply_content, post_postcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_get_method);
		titleBar = (TitleBar) findViewById(R.id.post_get_method_titlebar);
		titleBar.setTitle("获取方式");
		tv_address = (TextView) findViewById(R.id.post_get_method_tv_address);
		tv_content = (TextView) findViewById(R.id.post_get_method_tv_content);
		tv_method = (TextView) findViewById(R.id.post_tv_get_method);
		tv_other_phone = (TextView) findViewById(R.id.post_get_method_tv_other_phone);
		tv_phone = (TextView) findViewById(R.id.post_get_method_tv_phone);
		tv_post_code = (TextView) findViewById(R.id.post_get_method_tv_post_code);
		tv_receiver = (TextView) findViewById(R.id.post_get_method_tv_receiver);

		Intent intent = getIntent();
		insId = intent.getStringExtra("insId");
		processKey = intent.getStringExtra("processKey");
		gain_type = intent.getStringExtra("gain_type");
		post_person = intent.getStringExtra("post_person");
		post_phone = intent.getStringExtra("post_phone");
		post_fix_phone = intent.getStringExtra("post_fix_phone");
		post_address = intent.getStringExtra("post_address");
		post_apply_content = intent.getStringExtra("post_apply_content");
		post_postcode = intent.getStringExtra("post_postcode");
		
		// Splits the content at each comma and drops a side that is the literal text "null": "A,
		// null" shows "A", and "null,null" shows nothing. Each comma found overwrites the text, so
		// the last comma decides. With no comma, tv_content keeps its layout text.
		String applyContent = post_apply_content;
		int length = applyContent.length();
		for(int i = 0;i<applyContent.length();i++){
			String s = applyContent.substring(i,i+1);
			if(s.equals(",")){
				String left = applyContent.substring(0,i).trim();
				String right = applyContent.substring(i+1,length).trim();
				if(left.equals("null") && right.equals("null")){
					tv_content.setText("");
				}else if(left.equals("null")){
					tv_content.setText(right);
				}else if(right.equals("null")){
					tv_content.setText(left);
				}else{
					tv_content.setText(post_apply_content);
				}
			}
		}
		tv_address.setText(post_address);
		tv_other_phone.setText(post_fix_phone);
		tv_phone.setText(post_phone);
		tv_post_code.setText(post_postcode);
		tv_receiver.setText(post_person);
		
		// Other gain_type values leave tv_method as the layout sets it.
		if(gain_type.equals("post")){
			String tip = "尊敬的申请人，您选择的是邮寄方式获取审批结果。";
			// The red span covers the four characters starting at the first 邮 in tip, which is the
			// phrase 邮寄方式. SPAN_EXCLUSIVE_INCLUSIVE also extends it to text inserted at its end.
			int tipstart = tip.indexOf("邮");
			int tipend = tipstart+"邮寄方式".length();
			SpannableStringBuilder s = new SpannableStringBuilder(tip);
			s.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), tipstart, tipend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_method.setText(s);
		}
		
	}
	
	/**
	 * 修改选项
	 * @param view
	 */
	public void xiugai(View view) {
		// A tap that CommonUtils.isFastDoubleClick reports as too quick is ignored, so the edit
		// screen is not opened twice.
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		Intent intent  =new  Intent(PostGetMethodActivity.this, XiuGaiGetMethodActivity.class);
		intent.putExtra("gain_type", gain_type);
		intent.putExtra("post_person", post_person);
		intent.putExtra("post_phone", post_phone);
		intent.putExtra("post_fix_phone", post_fix_phone);
		intent.putExtra("post_address", post_address);
		intent.putExtra("post_apply_content", post_apply_content);
		intent.putExtra("post_postcode", post_postcode);
		intent.putExtra("insId", insId);
		intent.putExtra("processKey", processKey);
		startActivity(intent);
		// Finishing here means that closing the edit screen does not return to this one.
		finish();
	}
	/**
	 * 关闭
	 * @param view
	 */
	public void close(View view) {
		finish();
	}

}
