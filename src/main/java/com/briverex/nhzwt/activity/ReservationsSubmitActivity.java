/*
 * Shows the signed-in user's name, phone and ID card from the local database, loads the bookable
 * time slots for the item named by the "processKey" extra, lists them as radio buttons and sends
 * the chosen slot back to the server. Init reads the user, then getData fetches slots into jsArray
 * and builds one radio button per entry. Checking a button sets selectedSlot, which submitData
 * confirms with a dialog before commitData sends it and closes the screen on success. The
 * agreement checkbox turns the submit button on and off.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.U;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the listener for the slot group, the agreement checkbox and the two
 * clickable views, so each callback works on the shared fields below.
 */
public class ReservationsSubmitActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	
	
	/**
	 * Each starts empty and is filled from the intent, the userinfo row or the selected slot;
	 * commitData copies them into the booking query.
	 */
	private String id_card = "",real_name = "",phone = "" ,processKey = "",id = "",select_time = "";
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;
	private TitleBar titleBar;
	private TextView appointment_tv_name,appointment_tv_phone,appointment_tv_id_card;
	private RadioGroup appointment_rb_times;
	private TextView appointment_tv_agreement;
	private Button appointment_btn_submit;
	private CheckBox appointment_cb_agreement;
	/**
	 * jsArray keeps the server's slot list in display order, and selectedSlot is the entry whose
	 * index equals the checked radio button id; it stays null until a slot is checked.
	 */
	private JSONArray  jsArray;
	private JSONObject selectedSlot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservations_submit_layout);
		Init();
	}

	private void Init() {
		processKey = this.getIntent().getStringExtra("processKey");
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("预约办理");
		appointment_tv_name = (TextView) findViewById(R.id.appointment_tv_name);
		appointment_tv_phone = (TextView) findViewById(R.id.appointment_tv_phone);
		appointment_tv_id_card = (TextView) findViewById(R.id.appointment_tv_id_card);
		appointment_rb_times = (RadioGroup) findViewById(R.id.appointment_rb_times);
		appointment_btn_submit = (Button) findViewById(R.id.appointment_btn_submit);
		appointment_cb_agreement = (CheckBox) findViewById(R.id.appointment_cb_agreement);
		appointment_tv_agreement = (TextView) findViewById(R.id.appointment_tv_agreement);

		// The listener is attached before setChecked(true), so if the box starts unchecked the
		// callback runs and gives the submit button its enabled look.
		appointment_cb_agreement.setOnCheckedChangeListener(this);
		appointment_cb_agreement.setChecked(true);
		appointment_tv_agreement.setOnClickListener(this);
		appointment_btn_submit.setOnClickListener(this);

		setuser();
		
		
		processKey = this.getIntent().getStringExtra("processKey");//事项标示
		getData();

	}
	
	private void setuser() {
		helper = new UserInfoOpenHelper(this);
		database = helper.getWritableDatabase();
		// Selects the local user row whose username equals U.USERNAME.
		Cursor c = database.query("userinfo", null, "username=?",new String[] { U.USERNAME }, null, null, null);

		// The loop never advances the cursor, so the fields end up with the first matching row's
		// values; with no match they keep their initial values.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				id_card = c.getString(c.getColumnIndex("id_card"));
				phone = c.getString(c.getColumnIndex("phone"));
				real_name = c.getString(c.getColumnIndex("real_name"));
			}
		}
		
		appointment_tv_name.setText(real_name);//姓名
		appointment_tv_phone.setText(phone);//电话
		appointment_tv_id_card.setText(id_card);//身份证
	}

	private void getData() {

		// Both callbacks close this loading dialog before doing anything else.
		U.showLoadingDialog(this);
		String url = U.HOST + "/appnhjk/projects/set_appointment"+ "?user_id=" + U.USER_ID +"&processKey="+processKey;
		Log.i("url---", url);
		U.get(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				U.closeDialog();
				String result = responseInfo.result;
				Log.i("预约时间", result);
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// An error_code of 0 means success; 10016 and 10001 show their own
						// messages, and any other code shows nothing.
						int status = jsonObject.getInt("error_code");
						if (status == 0) {
							jsArray = jsonObject.getJSONArray("results");
							// With no slots the submit button is greyed and made unclickable, and
							// selectedSlot stays null.
							if(jsArray.length()==0){
								U.toast(ReservationsSubmitActivity.this, "此事项未设置预约时间，暂时不可预约");
								appointment_btn_submit.setClickable(false);
								appointment_btn_submit.setBackgroundColor(getResources().getColor(R.color.grey));
							}else{
								for (int i = 0; i < jsArray.length(); i++) {
									RadioButton radio_button = new RadioButton(ReservationsSubmitActivity.this);// 动态生成单选按钮
									radio_button.setText(jsArray.getJSONObject(i).getString("appdate"));
									radio_button.setLayoutParams(new LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT));// 设置按钮的大小
									radio_button.setButtonDrawable(R.drawable.selector_radiobutton_orange);
									radio_button.setTextSize(15);
									radio_button.setGravity(Gravity.CENTER_VERTICAL);
									radio_button.setCompoundDrawablePadding(10);
									radio_button.setPadding(10, 15, 0,0);
									// Each button's id is its index in jsArray, which is what lets
									// onCheckedChanged read the slot directly; with three slots
									// the ids are 0, 1 and 2, and checking id 2 selects jsArray
									// entry 2.
									radio_button.setId(i);
									appointment_rb_times.addView(radio_button);
								}
								// The listener is set before check(0) so that checking the first
								// slot fires the callback and fills selectedSlot.
								appointment_rb_times.setOnCheckedChangeListener(ReservationsSubmitActivity.this);
								appointment_rb_times.check(0);
							}
						} else if(10016 == status){
							U.toast(ReservationsSubmitActivity.this, "缺少必要参数");
						} else if(10001 == status){
							U.toast(ReservationsSubmitActivity.this, "预约超过三次未办理就不允许预约");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					U.toast(ReservationsSubmitActivity.this, "结果为空");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.closeDialog();
				U.showNetErr(ReservationsSubmitActivity.this);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			selectedSlot = jsArray.getJSONObject(checkedId);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	/**
	 * Shows a titled dialog whose single confirm button runs the given listener.
	 */
	private void showDialog(String msg,DialogInterface.OnClickListener onClickListener){
		  
		new AlertDialog.Builder(this)
		 .setTitle("提示")
		 .setMessage(msg)
		 .setPositiveButton("确定",onClickListener)
		 .create().show();	
	
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			appointment_btn_submit.setClickable(true);
			appointment_btn_submit.setBackgroundResource(R.drawable.shape_circle_cornrer_blue_button);
		}else{
			appointment_btn_submit.setClickable(false);
			appointment_btn_submit.setBackgroundColor(getResources().getColor(R.color.grey));
		}
	}
	/**
	 * Asks for confirmation showing the slot's appdate before sending the booking; with no slot
	 * to choose (none came from the server) it does nothing.
	 */
	public void submitData(){
		  if (selectedSlot == null) {
			return;
		  }
		  String message = "";
		  try {
			message = "您确定在"+selectedSlot.getString("appdate")+"时间段办理？";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		  new AlertDialog.Builder(this)
		 .setTitle("提示")
		 .setMessage(message)
		 .setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				commitData();
			}
		})
		 .setNegativeButton("取消", null)
		 .create().show();
	}
	@Override
	public void onClick(View v) {
		// Opens the agreement screen for the agreement text, or starts the confirm step for the
		// submit button.
		switch (v.getId()) {
		case R.id.appointment_tv_agreement:
			startActivity(new Intent(this, AgreeRegisterActivity.class));//预约协议
			break;
		case R.id.appointment_btn_submit:
			submitData();
			break;
		default:
			break;
		}
	}
	
    /**
     * Called only from the dialog's confirm button, after submitData has checked that selectedSlot
     * is not null.
     */
    private void commitData() {

        U.showLoadingDialog(this);  
        try {
        	// If a key is missing, the rest of the block is skipped and the fields keep their
        	// earlier values; id is set before select_time, so it may be updated alone.
        	id = selectedSlot.getString("id");
        	String time = selectedSlot.getString("setTime");
        	time = time.replace(" ", "");
        	// select_time is built by joining date, setDate and setTime with spaces removed; for
        	// example, a setTime of "09:00 - 10:00" contributes "09:00-10:00".
        	select_time = selectedSlot.getString("date")+selectedSlot.getString("setDate")+ time;
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // The booking query sends the slot id and the built time, along with the phone and ID card
        // read from the local database.
        String url = U.HOST+"/appnhjk/projects/add_appointment"+
        		                         "?processKey=" + processKey+
        		                         "&id=" + id+
        		                         "&phone=" + phone+
        		                         "&cardid=" + id_card+
        		                         "&select_time=" + select_time+
        		                         "&user_id=" + U.USER_ID;
        Log.i("url---", url);
        URL u = null;
		try {
			u = new URL(url);
			@SuppressWarnings("unused")
			URI uu = new URI(u.getProtocol(), u.getHost(), u.getPath(),u.getQuery(),null);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

        U.get(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                U.closeDialog();
                String result = responseInfo.result;           
                Log.i("提交预约",result);
                if (result != null) {
                	try {
    					JSONObject jsonObject = new JSONObject(result);
    					int status = jsonObject.getInt("error_code");
    					// On success the server's "results" text is shown as a toast and the
    					// activity finishes, returning to the previous screen.
    					if (status == 0) {           
    						U.toast(ReservationsSubmitActivity.this, jsonObject.getString("results"));
    						finish();
    					}else if(10016 == status){
    						U.toast(ReservationsSubmitActivity.this, "缺少必要参数");
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}                  
                } else {
					U.toast(ReservationsSubmitActivity.this, "结果为空");
				}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	U.closeDialog();
            	U.showNetErr(ReservationsSubmitActivity.this);
			}
        });
    }
	
	
	

}
