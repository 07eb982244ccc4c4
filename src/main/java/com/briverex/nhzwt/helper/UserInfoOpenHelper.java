/*
 * Creates and opens the local SQLite database userinfo.db at schema version 1, holding a single
 * userinfo table of account and business profile fields stored as text. SQLiteOpenHelper calls
 * onCreate only when the database file does not exist yet, so edits to the CREATE statement never
 * reach a database already on the device.
 */
package com.briverex.nhzwt.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserInfoOpenHelper extends SQLiteOpenHelper {
	public UserInfoOpenHelper(Context context) {
		super(context, "userinfo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an autoincrementing integer key, and the first text columns after it are declared
		// NOT NULL, so inserts must supply them; every later column is optional text.
		String sql = "CREATE TABLE userinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,username TEXT NOT　NULL,"
				+ "password TEXT NOT NULL,real_name TEXT NOT NULL,id_card TEXT NOT NULL,phone TEXT NOT NULL," +
				"user_id TEXT,pwd TEXT,address TEXT,create_time TEXT,last_login_time TEXT,business_name TEXT," +
				"business_zzcodenumber TEXT ,business_person TEXT,business_id_card TEXT,business_code TEXT," +
				"province TEXT,city TEXT,country TEXT,mail TEXT,tel TEXT,postcode TEXT,business_nowadd TEXT," +
				"business_loginadd TEXT,business_type TEXT,business_tel TEXT,business_fax TEXT,business_money TEXT," +
				"business_info TEXT,business_scope TEXT,flag TEXT,last_login_ip TEXT,stop_type TEXT,be_stop TEXT," +
				"jj_time TEXT,stop_time TEXT,answer TEXT,question TEXT,question_type TEXT,business_flag TEXT," +
				"radion_falg TEXT,radion_flag_two TEXT,aeaa_flag TEXT,group_flag TEXT)";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
