/*
 * Shows the logged-in user's profile from the local userinfo table, looked up by U.USERNAME.
 * onCreate first binds every view in initView, then queries and copies the row's columns into
 * string fields. It then closes the database and fills the text views. The flag column picks the
 * layout: "1" hides the four company rows and their companion views, and "2" shows them. A column
 * whose stored text is the literal "null" is shown as empty.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.U;

/**
 * 个人信息界面
 * 
 */
public class UsernameInfoActivity extends Activity {
	private TextView tv_real_name, tv_id_card, tv_address,
			tv_business_name, tv_business_person, tv_business_id_card,
			tv_zzcodenumber, tv_phone, tv_last_login_time, tv_create_time;
	/**
	 * These four rows and the four Views below are toggled together by the flag column.
	 */
	private LinearLayout ll_fddbr,ll_fddbrsfzh,ll_qymc,ll_zzjgdmz;
	private View view_fddbr,view_fddbrsfzh,view_qymc,view_zzjgdmz;
	private SQLiteDatabase database;
	private UserInfoOpenHelper helper;
	/**
	 * These hold column values copied from the cursor. Each stays null if no row matches
	 * U.USERNAME.
	 */
	private String address = null, business_id_card = null, business_name = null,
			business_person = null, id_card = null, real_name = null,
			phone = null, last_login_time = null, create_time = null,business_zzcodenumber=null;
	/**
	 * This is the account type from the flag column. Per the branch comments below, "1" is
	 * personal and "2" is company.
	 */
	private String flag=null;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.username_info);
		// Views must be bound before the visibility and setText calls below use them.
		initView();
		helper = new UserInfoOpenHelper(UsernameInfoActivity.this);
		database = helper.getWritableDatabase();
		// Selects all columns of rows whose username equals U.USERNAME. The argument array binds
		// the value rather than splicing it into the SQL text.
		Cursor cursor = database.query("userinfo", null, "username=?",
				new String[] { U.USERNAME }, null, null, null);
		if (cursor.moveToFirst()) {
			// The cursor is not moved inside the loop, so every pass rereads the first row. The
			// fields end up holding that row's values however many rows match.
			for (int i = 0; i < cursor.getCount(); i++) {
				flag = cursor.getString(cursor.getColumnIndex("flag"));
				address = cursor.getString(cursor.getColumnIndex("address"));
				business_id_card = cursor.getString(cursor
						.getColumnIndex("business_id_card"));
				create_time = cursor.getString(cursor
						.getColumnIndex("create_time"));
				last_login_time = cursor.getString(cursor
						.getColumnIndex("last_login_time"));
				phone = cursor.getString(cursor.getColumnIndex("phone"));
				real_name = cursor.getString(cursor.getColumnIndex("real_name"));
				id_card = cursor.getString(cursor.getColumnIndex("id_card"));
				business_person = cursor.getString(cursor
						.getColumnIndex("business_person"));
				business_name = cursor.getString(cursor
						.getColumnIndex("business_name"));
				business_zzcodenumber = cursor.getString(cursor
						.getColumnIndex("business_zzcodenumber"));
			}
		}
		// Everything after this point uses only the copied strings, not the database.
		database.close();
		// A flag other than "1" or "2" leaves the four rows as the layout defines them.
		if (flag.equals("1")) {// flag为1代表属于个人账号登录
			ll_fddbr.setVisibility(View.GONE);
			ll_fddbrsfzh.setVisibility(View.GONE);
			ll_qymc.setVisibility(View.GONE);
			ll_zzjgdmz.setVisibility(View.GONE);
			view_fddbr.setVisibility(View.GONE);
			view_fddbrsfzh.setVisibility(View.GONE);
			view_qymc.setVisibility(View.GONE);
			view_zzjgdmz.setVisibility(View.GONE);
		} else if (flag.equals("2")) {// 企业账号登录，显示这几个法定代表人，法定代表人身份证号，企业名称，组织机构代码证号
			ll_fddbr.setVisibility(View.VISIBLE);
			ll_fddbrsfzh.setVisibility(View.VISIBLE);
			ll_qymc.setVisibility(View.VISIBLE);
			ll_zzjgdmz.setVisibility(View.VISIBLE);
			view_fddbr.setVisibility(View.VISIBLE);
			view_fddbrsfzh.setVisibility(View.VISIBLE);
			view_qymc.setVisibility(View.VISIBLE);
			view_zzjgdmz.setVisibility(View.VISIBLE);
		}
		// The literal text "null", as distinct from a Java null, marks an empty value in the
		// stored data and is shown as an empty string. The same check repeats for each field
		// below.
		if (address.equals("null")) {
			tv_address.setText("");
		} else {
			tv_address.setText(address);
		}
		if (business_id_card.equals("null")) {
			tv_business_id_card.setText("");
		} else {
			tv_business_id_card.setText(business_id_card);
		}
		if (business_name.equals("null")) {
			tv_business_name.setText("");
		} else {
			tv_business_name.setText(business_name);
		}
		if (business_person.equals("null")) {
			tv_business_person.setText("");
		} else {
			tv_business_person.setText(business_person);
		}
		if (create_time.equals("null")) {
			tv_create_time.setText("");
		} else {
			tv_create_time.setText(create_time);
		}
		if (id_card.equals("null")) {
			tv_id_card.setText("");
		} else {
			tv_id_card.setText(id_card);
		}
		if (last_login_time.equals("null")) {
			tv_last_login_time.setText("");
		} else {
			tv_last_login_time.setText(last_login_time);
		}
		if (phone.equals("null")) {
			tv_phone.setText("");
		} else {
			tv_phone.setText(phone);
		}
		if (real_name.equals("null")) {
			tv_real_name.setText("");
		} else {
			tv_real_name.setText(real_name);
		}
		if (business_zzcodenumber.equals("null")) {
			tv_zzcodenumber.setText("");
		} else {
			tv_zzcodenumber.setText(business_zzcodenumber);
		}
	}

	/**
	 * Sets the title, then looks up by id every text view, the four toggled rows and their
	 * companion views from the username_info layout.
	 */
	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("个人资料");
		tv_phone = (TextView) findViewById(R.id.username_info_tv_phone);
		tv_real_name = (TextView) findViewById(R.id.username_info_tv_realname);
		tv_id_card = (TextView) findViewById(R.id.username_info_tv_sfzh);
		tv_address = (TextView) findViewById(R.id.username_info_tv_address);
		tv_business_name = (TextView) findViewById(R.id.username_info_tv_business_name);
		tv_zzcodenumber = (TextView) findViewById(R.id.username_info_tv_zzcodenumber);
		tv_business_person = (TextView) findViewById(R.id.username_info_tv_business_person);
		tv_business_id_card = (TextView) findViewById(R.id.username_info_tv_business_id_card);
		tv_create_time = (TextView) findViewById(R.id.username_info_tv_create_time);
		tv_last_login_time = (TextView) findViewById(R.id.username_info_tv_last_login_time);
		ll_fddbr = (LinearLayout) findViewById(R.id.username_info_ll_fddbr);
		ll_fddbrsfzh = (LinearLayout) findViewById(R.id.username_info_ll_fddbrsfzh);
		ll_qymc = (LinearLayout) findViewById(R.id.username_info_ll_qymc);
		ll_zzjgdmz = (LinearLayout) findViewById(R.id.username_info_ll_zzjgdmz);
		
		view_fddbr = findViewById(R.id.username_info_fddbr_view);
		view_fddbrsfzh = findViewById(R.id.username_info_fddbrsfzh_view);
		view_qymc = findViewById(R.id.username_info_qymc_view);
		view_zzjgdmz = findViewById(R.id.username_info_zzjgdmz_view);
	}
}
