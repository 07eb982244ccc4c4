/*
 * Shows the applicant which way they chose to receive the approval result, taken from the
 * launching intent's "gain_type" extra, with the chosen method in red. The edit handler passes the
 * same three extras on to XiuGaiGetMethodActivity and closes this screen, while close just
 * finishes it.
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

public class NormalGetMethodActivity extends Activity {
    private TitleBar titleBar;
    private TextView tv_get_method;
    private String gain_type;
    private String insId;
    private String processKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_get_method);

        titleBar = (TitleBar) findViewById(R.id.normal_get_method_titlebar);
        tv_get_method = (TextView) findViewById(R.id.tv_get_method);
        titleBar.setTitle("审批结果获取方式");

        Intent intent = getIntent();
        gain_type = intent.getStringExtra("gain_type");
        insId = intent.getStringExtra("insId");
        processKey = intent.getStringExtra("processKey");

        // Only "print" and "get" set the text; any other value leaves the view as the layout
        // defines it.
        if(gain_type.equals("print")){
            String tip = "尊敬的申请人，您选择的是自行打印方式获取审批结果。";
            // The span starts at the first such character, index 12 after the 12-character
            // greeting, and ends six characters later at 18.
            int tipstart = tip.indexOf("自");
            int tipend = tipstart + "自行打印方式".length();
            SpannableStringBuilder s = new SpannableStringBuilder(tip);
            // With EXCLUSIVE_INCLUSIVE, text inserted at the span's end would also turn red, but
            // text inserted at its start would not.
            s.setSpan(new ForegroundColorSpan(Color.rgb(255,0,0)),tipstart,tipend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_get_method.setText(s);
        }else if(gain_type.equals("get")){
            String tip = "尊敬的申请人，您选择的是现场自取方式获取审批结果。";
            int tipstart = tip.indexOf("现");
            int tipend = tipstart + "现场自取方式".length();
            SpannableStringBuilder s = new SpannableStringBuilder(tip);
            s.setSpan(new ForegroundColorSpan(Color.rgb(255,0,0)),tipstart,tipend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_get_method.setText(s);
        }
    }

    public void xiugai(View view) {
        // Navigation is skipped whenever CommonUtils.isFastDoubleClick returns true.
        if(!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(this, XiuGaiGetMethodActivity.class);
            intent.putExtra("gain_type", gain_type);
            intent.putExtra("insId", insId);
            intent.putExtra("processKey", processKey);
            startActivity(intent);
            // Finishing here keeps this screen off the back stack beneath the edit screen.
            finish();
        }
    }

    public void close(View view) {
        finish();
    }
}
