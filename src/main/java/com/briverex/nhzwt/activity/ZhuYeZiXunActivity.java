/*
 * Lets a signed-in user submit a consultation message to the server. On create, it fills the
 * applicant fields from the local userinfo row for U.USERNAME and loads the department list into
 * one spinner. Picking a department fetches that department's processes into a second spinner, and
 * these two choices set depId, processKey and processName. getVerify makes a six-digit code, keeps
 * it in temp, texts it through the server and starts a 60-second countdown, and submit will not
 * send the form unless the typed code equals temp.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * 首页咨询(留言)
 */
public class ZhuYeZiXunActivity extends Activity {

    private TitleBar titleBar;
    private EditText et_address;
    private EditText et_content;
    private EditText et_email;
    private EditText et_idcard;
    private EditText et_phone;
    private EditText et_title;
    private EditText et_username;
    private EditText et_verifycode;//验证码
    private Spinner sp_dept;
    private Spinner sp_event;
    private UserInfoOpenHelper helper;
    private SQLiteDatabase database;
    /**
     * Set only by the department spinner listener and added to the submit URL without encoding;
     * until the first selection callback it is null and goes into the URL as the text "null".
     */
    private String depId;
    /**
     * Set with processKey each time a process is picked in the event spinner; also sent unencoded.
     */
    private String processName;
    private String processKey;
    /**
     * The first instance is never scheduled; getVerify replaces it each time, and the handler
     * cancels the current one when the countdown reaches zero.
     */
    private Timer timer = new Timer();
    private TextView register_tv_verify;
    /**
     * The code submit compares against; the generator only yields 100000 to 999999, so "-1" never
     * equals a code that was sent.
     */
    private String temp = "-1";
    /**
     * Seconds left in the countdown; the timer thread decrements it and the handler reads and
     * resets it on the main thread.
     */
    private int total_time = 60;
    /**
     * Built with the constructing thread's looper, so timer ticks posted here update views on the
     * UI thread rather than the timer thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 1 is the only message sent, once per timer tick.
            switch (msg.what) {
                case 1:
                    // Even the last tick shows its count briefly, e.g. "0秒后失效", before the branch
                    // below overwrites it.
                    register_tv_verify.setText(total_time + "秒后失效");
                    if (total_time <= 0) {
                        register_tv_verify.setText("获取验证码");
                        register_tv_verify.setClickable(true);
                        // A cancelled java.util.Timer cannot be scheduled again, which is why
                        // getVerify creates a new one.
                        timer.cancel();
                        // Restored so the next request starts a full 60-second countdown.
                        total_time = 60;
                        et_phone.setEnabled(true);
                        // expired code no longer matches any input, not even an empty one
                        temp = "-1";
                    } else {
                        // Keeps the number the code was sent to from being edited while the code
                        // is still live.
                        et_phone.setEnabled(false);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhuye_zixun);
        ActivityUtil.activities.add(this);
        titleBar = (TitleBar) findViewById(R.id.zhuye_zixun_title_bar);
        titleBar.setTitle("咨询留言");
        // Must run before the database read, because the cursor branch writes into the fields it
        // looks up.
        initView();
        //查询本地数据库
        helper = new UserInfoOpenHelper(ZhuYeZiXunActivity.this);
        database = helper.getWritableDatabase();
        // Only the first matching row is used; when no row matches, every field stays empty.
        Cursor cursor = database.query("userinfo", null, "username=?", new String[]{U.USERNAME}, null,
                null, null);
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("real_name"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String id_card = cursor.getString(cursor.getColumnIndex("id_card"));
            String email = cursor.getString(cursor.getColumnIndex("mail"));
            // The stored text "null" is shown as empty for mail and address, while phone and
            // id_card are copied as they are.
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
        database.close();
        //部门
        U.showLoadingDialog(ZhuYeZiXunActivity.this);
        String url = U.HOST +
                "/mpt/mtpOnlineQuestionApply" +
                "?isIndex=Y"
                + "&vmcityout=" + U.DISHI;
        U.get(url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Expects a JSON array of objects; each map is one spinner row showing its
                    // "sname" value.
                    List<Map<String, Object>> list = mapper.readValue(result, new TypeReference<List<Map<String, Object>>>() {
                    });
                    SimpleAdapter sip = new SimpleAdapter(ZhuYeZiXunActivity.this,
                            list, R.layout.zhuye_tousu_spinner_dept_item,
                            new String[]{"sname"},
                            new int[]{R.id.text1});
                    sp_dept.setAdapter(sip);
                    sp_dept.setPrompt("请选择咨询部门");
                    // The listener set next also gets the initial selection, so the first
                    // department's processes load without the user touching the spinner.
                    sp_dept.setSelection(0);
                    sp_dept.setOnItemSelectedListener(new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            // The row is the map from the parsed list; getString throws when
                            // "depId" is missing, and the catch below then leaves depId as it was.
                            Map<?, ?> xz_dept = (Map<?, ?>) sp_dept.getItemAtPosition(
                                    position);
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(xz_dept);
                                depId = jsonObject.getString("depId");
                                //事项
                                U.get(U.HOST +
                                                "/mpt/mptgetprocess" +
                                                "?depid=" + depId,
                                        new RequestCallBack<String>() {

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                String result = responseInfo.result;
                                                // Closed before parsing, so a bad process list still
                                                // dismisses the dialog.
                                                U.closeDialog();
                                                try {
                                                    ObjectMapper mapper = new ObjectMapper();
                                                    List<Map<String, Object>> list = mapper.readValue(result, new TypeReference<List<Map<String, Object>>>() {
                                                    });
                                                    SimpleAdapter eventAdapter = new SimpleAdapter(ZhuYeZiXunActivity.this,
                                                            list, R.layout.zhuye_tousu_spinner_dept_item,
                                                            new String[]{"processName"},
                                                            new int[]{R.id.text1});
                                                    // Swapping the adapter does not clear processKey and
                                                    // processName; they keep the earlier department's
                                                    // values until this spinner's listener fires.
                                                    sp_event.setAdapter(eventAdapter);
                                                    sp_event.setPrompt("请选择咨询事项");
                                                    sp_event.setSelection(0);
                                                    sp_event.setOnItemSelectedListener(new OnItemSelectedListener() {

                                                        @Override
                                                        public void onItemSelected(AdapterView<?> parent,
                                                                                   View view, int position, long id) {
                                                            Map<?, ?> xz_event = (Map<?, ?>) sp_event.getItemAtPosition(
                                                                    position);
                                                            JSONObject jsonObject;
                                                            try {
                                                                jsonObject = new JSONObject(xz_event);
                                                                // Read from the lowercase key "processkey", while
                                                                // "processName" keeps its capital N.
                                                                processKey = jsonObject.getString("processkey");
                                                                processName = jsonObject.getString("processName");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(
                                                                AdapterView<?> parent) {
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                U.showNetErr(ZhuYeZiXunActivity.this);
                                                U.closeDialog();
                                            }
                                        });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } catch (Exception e) {
                    // If the department list cannot be parsed, both spinners stay empty and depId
                    // stays null.
                    e.printStackTrace();
                    U.closeDialog();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                U.showNetErr(ZhuYeZiXunActivity.this);
                U.closeDialog();
            }
        });
    }

    /**
     * Receives the tapped view and disables it for the length of the countdown.
     */
    public void getVerify(View view) {
        String mobile = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            U.toast(ZhuYeZiXunActivity.this, "手机号码不能为空");
        } else {
            // 六位数验证码
            int code = new SecureRandom().nextInt(900000) + 100000;
            String verify = String.valueOf(code);
            // Stored before the SMS request, so submit checks against this code even if sending
            // fails.
            temp = verify;
            // A fresh Timer is needed because the handler may have cancelled the previous one.
            timer = new Timer();
            view.setClickable(false);
            // The first tick comes after one second and then one comes each second, so 60 ticks
            // bring total_time from 60 to 0.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    total_time--;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
            // The phone number and code go into the query string unencoded.
            String url = U.HOST +
                    "/mpt/mptphonemessage" +
                    "?phone=" + mobile +
                    "&yzm=" + verify;
            U.get(url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // Only the exact body "true" counts as sent; on any other reply the countdown
                    // and temp stay as they are.
                    if (result.equals("true")) {
                        U.toast(ZhuYeZiXunActivity.this, "验证码已发送到手机上，请您注意查收");
                    } else {
                        U.toast(ZhuYeZiXunActivity.this, "验证码接收失败，请您重新获得验证码");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    U.showNetErr(ZhuYeZiXunActivity.this);
                }
            });
        }
    }

    private void initView() {
        et_address = (EditText) findViewById(R.id.zhuye_zixun_et_address);
        et_username = (EditText) findViewById(R.id.zhuye_zixun_et_username);
        et_idcard = (EditText) findViewById(R.id.zhuye_zixun_et_idcard);
        et_email = (EditText) findViewById(R.id.zhuye_zixun_et_email);
        et_title = (EditText) findViewById(R.id.zhuye_zixun_et_title);
        et_content = (EditText) findViewById(R.id.zhuye_zixun_et_content);
        et_phone = (EditText) findViewById(R.id.zhuye_zixun_et_phone);
        sp_dept = (Spinner) findViewById(R.id.zhuye_zixun_spinner_dept);
        sp_event = (Spinner) findViewById(R.id.zhuye_zixun_spinner_event);
        et_verifycode = (EditText) findViewById(R.id.register_et_verify11);
        register_tv_verify = (TextView) findViewById(R.id.register_tv_verify11);
        // setFlags replaces all existing paint flags with just underline and anti-alias.
        register_tv_verify.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线
    }

    public void submit(View view) {
        // A second tap in quick succession is ignored.
        if (CommonUtils.isFastDoubleClick()) {
            // 防双击
        } else {
            String apply_adress = et_address.getText().toString().trim();//地址
            String apply_content = et_content.getText().toString().trim();//咨询内容
            String apply_idcard = et_idcard.getText().toString().trim();//身份证
            String apply_telephone = et_phone.getText().toString().trim();//手机号码
            String apply_title = et_title.getText().toString().trim();//咨询主题
            String apply_username = et_username.getText().toString().trim();//申请人姓名
            String verifycode = et_verifycode.getText().toString().trim();
            // Checked before anything else; with no code requested, or after the countdown
            // expires, temp is "-1" and the check fails.
            if (!temp.equals(verifycode)) {
                U.toast(ZhuYeZiXunActivity.this, "验证码输入有误，请重新输入");
            } else {
                // Only the title and content are required; name, phone, ID card and address may be
                // empty.
                if (TextUtils.isEmpty(apply_title)) {
                    U.toast(ZhuYeZiXunActivity.this, "咨询主题不能为空");
                } else {
                    if (TextUtils.isEmpty(apply_content)) {
                        U.toast(ZhuYeZiXunActivity.this, "咨询内容不能为空");
                    } else {
                        // Text the user typed goes through U.encodeParam, while depId, processKey
                        // and processName are added as they are, and any that are still null
                        // become "null".
                        String url = U.HOST +
                                "/mpt/mptsavequestionapply" +
                                "?apply_username=" + U.encodeParam(apply_username)
                                + "&apply_telephone=" + U.encodeParam(apply_telephone)
                                + "&apply_idcard=" + U.encodeParam(apply_idcard)
                                + "&apply_adress=" + U.encodeParam(apply_adress)
                                + "&apply_title=" + U.encodeParam(apply_title)
                                + "&apply_department_id=" + depId
                                + "&apply_content=" + U.encodeParam(apply_content)
                                + "&processKey=" + processKey
                                + "&processName=" + processName;
                        U.get(url, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String msg = jsonObject.getString("msg");
                                    // msg "1" carries the lookup number and password; for "0" the
                                    // toast shows the raw "0", and any other value shows nothing.
                                    if (msg.equals("1")) {
                                        String searchPwd = jsonObject.getString("searchPwd");
                                        String searchNum = jsonObject.getString("searchNum");
                                        Intent intent = new Intent(ZhuYeZiXunActivity.this, ZiXunResultActivity.class);
                                        intent.putExtra("searchPwd", searchPwd);
                                        intent.putExtra("searchNum", searchNum);
                                        startActivity(intent);
                                        // Finishing means that going back from the result screen
                                        // does not return to the filled form.
                                        ZhuYeZiXunActivity.this.finish();
                                    } else if (msg.equals("0")) {
                                        U.toast(ZhuYeZiXunActivity.this, msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                U.showNetErr(ZhuYeZiXunActivity.this);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Clears only the title and content; the applicant details, verification code and spinner
     * choices are kept.
     */
    public void reset(View view) {
        et_content.setText("");//咨询内容
        et_title.setText("");//咨询主题
    }

}
