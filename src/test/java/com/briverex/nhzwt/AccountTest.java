/*
 * Drives the account screens end to end on Robolectric against the backend helper. The helper's
 * users, sms and binds tables act as the server's data and can be read or rewritten during a test.
 * Each test launches real activities, types into fields, taps by label and follows started screens
 * with next. It then checks toasts, view text, the config preferences, the local userinfo database
 * and backend rows. The seeded account has id 10001, and the order of the city list matters, since
 * rows 0 and 1 are different cities.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briverex.nhzwt.activity.AgreeRegisterActivity;
import com.briverex.nhzwt.activity.BindOtherNoActivity;
import com.briverex.nhzwt.activity.FindPwdActivity;
import com.briverex.nhzwt.activity.FindPwdCompleteActivity;
import com.briverex.nhzwt.activity.FindPwdNextActivity;
import com.briverex.nhzwt.activity.HomeIndexSelectCityActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.LoginActivity;
import com.briverex.nhzwt.activity.LoginSelectCityActivity;
import com.briverex.nhzwt.activity.MainActivity;
import com.briverex.nhzwt.activity.MyZhangHaoActivity;
import com.briverex.nhzwt.activity.RegisterActivity;
import com.briverex.nhzwt.activity.SetNewPhoneActivity;
import com.briverex.nhzwt.activity.SetNewPhoneNextActivity;
import com.briverex.nhzwt.activity.SetNewPwdActivity;
import com.briverex.nhzwt.activity.UpdateInfoActivity;
import com.briverex.nhzwt.activity.UsernameInfoActivity;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.util.U;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/** J2, J4–J11: log in, switch city, register, recover the password, my account, bound accounts. */
public class AccountTest extends AppTestCase {

	/**
	 * Runs before each test so screens start with U.CITY and U.GO_HOME set.
	 * logInFromTheMyTabWithTheCityPicker clears both again so that the city picker is needed.
	 */
	@Before
	public void cityChosen() {
		U.CITY = "讷河";
		U.GO_HOME = 1;
	}

	private Map<String, Object> user(String name) {
		// Returns the backend's row for the user. switchCityFromHomeChecksTheLoginOnTheNewServer
		// writes into it to change what the server accepts afterwards.
		return backend.find("users", "user_name", name);
	}

	/** The code the SMS gateway stand-in was last asked to send to the phone. */
	private String smsCode(String phone) {
		// String.valueOf turns whatever type the yzm column holds into the text typed into a code
		// field.
		return String.valueOf(backend.find("sms", "phone", phone).get("yzm"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in on the login screen; returns the toast it shows. */
	private static String logIn(String name, String password) throws Exception {
		// A new login screen per call keeps earlier typing out of later attempts, which lets
		// loginRefusalsShowTheScreensToasts make four tries in a row.
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.login_et_username, name);
		type(login, R.id.login_et_password, password);
		return toastAfter(login, "登录");
	}

	/** Hands the result that the finished screen set back to the screen that started it. */
	private static void returnResult(Activity from, Activity to) {
		// Asserting isFinishing first makes a screen that never finished fail here. The request
		// intent is from's own intent, so Robolectric can match it to the startActivityForResult
		// call.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Types into the field and moves on to the next one, as a user does. */
	private static void typeAndLeave(Activity a, int id, String text, int next) {
		// Moving focus to next makes the first field lose focus. That is when the password screens
		// in passwordsWithSpecialCharactersAreRefused show their refusal toast.
		a.findViewById(id).requestFocus();
		type(a, id, text);
		a.findViewById(next).requestFocus();
	}

	/** Waits until the screen's loading dialog is gone. */
	private static void loaded() throws Exception {
		// The dialog is captured before waiting, so a dialog opened later does not change which
		// one is awaited. Call this right after the screen shows its loading dialog.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void logInFromTheMyTabWithTheCityPicker() throws Exception {
		// An empty city and GO_HOME 0 give the first-run state, so the login screen must get its
		// city from the picker.
		U.CITY = "";
		U.GO_HOME = 0;
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab3);
		tap(home, "我的账号");
		LoginActivity login = next(home, LoginActivity.class);
		click(login, R.id.login_tv_change_city);
		LoginSelectCityActivity picker = next(login, LoginSelectCityActivity.class);
		final ListView cities = (ListView) picker.findViewById(R.id.login_select_city_listView);
		waitFor(() -> cities.getAdapter() != null);
		tapRow(cities, 0);
		// The picker finishes with the chosen row. Handing its result to login is what fills the
		// city label checked next.
		returnResult(picker, login);
		assertEquals("讷河", text(login, R.id.login_tv_change_city));

		type(login, R.id.login_et_username, "zhangsan");
		type(login, R.id.login_et_password, "123456");
		assertEquals("登录成功", toastAfter(login, "登录"));
		next(login, HomeMainActivity.class);
		assertEquals(1, U.LOGIN_STATE);
		// home is the same instance launched above, so its name label must have been refreshed
		// after the login screen returned to it.
		assertEquals("zhangsan", text(home, R.id.my_info_tv_name));
		assertEquals("10001", context().getSharedPreferences("config", 0).getString("userid", ""));
		// The login must also save the profile in the local userinfo table. The four columns are
		// joined so that one assertion reports every mismatch.
		Cursor row = new UserInfoOpenHelper(context()).getReadableDatabase().query("userinfo",
				new String[] {"user_id", "real_name", "phone", "country"}, "username=?", new String[] {"zhangsan"},
				null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("10001 张三 13800000001 讷河市",
				row.getString(0) + " " + row.getString(1) + " " + row.getString(2) + " " + row.getString(3));
		row.close();
	}

	@Test
	public void loginRefusalsShowTheScreensToasts() throws Exception {
		// The first two refusals come from empty fields. The last two need the server's answers
		// for an unknown name and for a wrong password.
		assertEquals("用户名不能为空", logIn("", "123456"));
		assertEquals("密码不能为空", logIn("zhangsan", ""));
		assertEquals("用户名不存在,请切换城市或注册新账号", logIn("lisi", "123456"));
		assertEquals("用户名或错误密码,请重试", logIn("zhangsan", "654321"));
		assertEquals(0, U.LOGIN_STATE);
	}

	@Test
	public void switchCityFromHomeChecksTheLoginOnTheNewServer() throws Exception {
		logIn("zhangsan", "123456");
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		TextView label = (TextView) home.findViewById(R.id.zhuye_select_city);
		tap(label);
		final HomeIndexSelectCityActivity select = next(home, HomeIndexSelectCityActivity.class);
		final ListView cities = (ListView) select.findViewById(R.id.login_select_city_listView);
		waitFor(() -> cities.getAdapter() != null);
		// Row 1 is a different city from the one set in cityChosen. The switch succeeds because
		// the stored password still matches.
		tapRow(cities, 1);
		waitFor(select::isFinishing);
		assertEquals("切换成功", lastToast());
		assertEquals("富裕", label.getText().toString());

		// the next city's server no longer takes the password
		user("zhangsan").put("password", "654321");
		// Switching back to row 0 checks the saved login again. With the password changed, the app
		// shows the refusal and opens the login screen.
		tap(label);
		HomeIndexSelectCityActivity again = next(home, HomeIndexSelectCityActivity.class);
		final ListView list = (ListView) again.findViewById(R.id.login_select_city_listView);
		waitFor(() -> list.getAdapter() != null);
		tapRow(list, 0);
		next(again, LoginActivity.class);
		assertEquals("用户名或错误密码", lastToast());
	}

	@Test
	public void aCityListThatCannotBeReadClosesTheLoadingDialog() throws Exception {
		// The city list route now answers with plain text that is not JSON. Both pickers must
		// still close their loading dialog, since loaded() returns only once it is hidden.
		backend.on("/mpc/changeArea", (p, s) -> "系统维护中");
		launch(LoginSelectCityActivity.class, null);
		loaded();
		launch(HomeIndexSelectCityActivity.class, null);
		loaded();
	}

	/**
	 * Password and confirmation are fixed and equal. Any refusal a caller meets therefore comes
	 * from the name, phone or ID card it passes.
	 */
	private static void fill(RegisterActivity reg, String name, String phone, String idCard) {
		type(reg, R.id.register_et_username, name);
		type(reg, R.id.register_et_password, "abc123");
		type(reg, R.id.register_et_confirm, "abc123");
		type(reg, R.id.register_et_real_name, "王五");
		type(reg, R.id.register_et_sfzh, idCard);
		type(reg, R.id.register_et_phone, phone);
	}

	@Test
	public void registerWithTheSmsCodeAndTheAgreementThenLogIn() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		tap(login, "注册");
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.tv_xieyi);
		AgreeRegisterActivity agree = next(reg, AgreeRegisterActivity.class);
		final WebView page = (WebView) agree.findViewById(R.id.agree_register_webview);
		// The agreement page is loaded with loadDataWithBaseURL, so the shadow's last such call
		// holds the page text.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("讷河政务通使用协议"));

		fill(reg, "wangwu01", "13900000002", "230281199202021234");
		assertEquals("验证码已发送到手机上，请您注意查收", toastAfter(reg, "获取验证码"));
		// The code is read from the backend's sms table, where the request for a code recorded it.
		type(reg, R.id.register_et_verify, smsCode("13900000002"));
		assertEquals("注册成功", toastAfter(reg, "注册"));
		returnResult(reg, login);
		// Nothing is typed on the login screen: the login succeeds only with the credentials the
		// registration result put into it.
		assertEquals("登录成功", toastAfter(login, "登录"));
		assertEquals("王五", U.APPPERSONNAME);
		// The new account takes the next id after the seeded 10001.
		assertEquals("10002", U.USER_ID);
	}

	@Test
	public void registerRefusesATakenNamePhoneOrIdCard() throws Exception {
		RegisterActivity reg = launch(RegisterActivity.class, null);
		fill(reg, "zhangsan", "13900000002", "230281199202021234");
		// One code is requested and reused for all four attempts, and each fill overwrites every
		// field.
		toastAfter(reg, "获取验证码");
		type(reg, R.id.register_et_verify, smsCode("13900000002"));
		assertEquals("用户名已存在", toastAfter(reg, "注册"));
		fill(reg, "wangwu01", "13800000001", "230281199202021234");
		assertEquals("手机号码已存在", toastAfter(reg, "注册"));
		fill(reg, "wangwu01", "13900000002", "230281199001011231");
		assertEquals("身份证号已存在", toastAfter(reg, "注册"));
		fill(reg, "zhangsan", "13800000001", "230281199001011231");
		assertEquals("用户名、手机号码、身份证号已存在", toastAfter(reg, "注册"));
		// A refused attempt must not leave a row behind; only the seeded user remains.
		assertEquals(1, backend.list("users").size());
	}

	@Test
	public void passwordsWithSpecialCharactersAreRefused() throws Exception {
		RegisterActivity reg = launch(RegisterActivity.class, null);
		// Each field is checked when focus leaves it, before any submit.
		typeAndLeave(reg, R.id.register_et_password, "abc&123", R.id.register_et_confirm);
		assertEquals("密码不合法", lastToast());
		SetNewPwdActivity change = launch(SetNewPwdActivity.class, null);
		typeAndLeave(change, R.id.set_pwd_oldpwd, "123#456", R.id.set_pwd_newpwd);
		assertEquals("原密码不合法", lastToast());
		typeAndLeave(change, R.id.set_pwd_newpwd, "abc@def", R.id.set_pwd_confirmpwd);
		assertEquals("新密码不合法", lastToast());
		FindPwdCompleteActivity done = launch(FindPwdCompleteActivity.class, null);
		typeAndLeave(done, R.id.find_pwd_complete_et_new_pwd, "abc!def", R.id.find_pwd_complete_et_confirm_pwd);
		assertEquals("密码不合法", lastToast());
	}

	/**
	 * A plus sign sent unencoded in a query or form body decodes as a space. Each step therefore
	 * asserts that the backend holds the exact text: register, recovery, login, the city switch
	 * that checks the login again, the password change and the automatic login at start.
	 */
	@Test
	public void aNameAndPasswordWithAPlusReachTheServerAsTyped() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		tap(login, "注册");
		RegisterActivity reg = next(login, RegisterActivity.class);
		fill(reg, "wang+wu01", "13900000002", "230281199202021234");
		type(reg, R.id.register_et_password, "ab+c12");
		type(reg, R.id.register_et_confirm, "ab+c12");
		toastAfter(reg, "获取验证码");
		type(reg, R.id.register_et_verify, smsCode("13900000002"));
		assertEquals("注册成功", toastAfter(reg, "注册"));
		assertEquals("ab+c12", user("wang+wu01").get("password"));

		FindPwdActivity find = launch(FindPwdActivity.class, null);
		type(find, R.id.find_pwd_et_username, "wang+wu01");
		tap(find, "下一步");
		FindPwdNextActivity verify = next(find, FindPwdNextActivity.class);
		toastAfter(verify, "获取验证码");
		type(verify, R.id.find_pwd_next_et_yzm, smsCode("13900000002"));
		tap(verify, "下一步");
		final FindPwdCompleteActivity done = next(verify, FindPwdCompleteActivity.class);
		type(done, R.id.find_pwd_complete_et_new_pwd, "ab+d34");
		type(done, R.id.find_pwd_complete_et_confirm_pwd, "ab+d34");
		tap(done, "完成");
		waitFor(done::isFinishing);
		// The recovery flow must also pass the new password through unchanged.
		assertEquals("ab+d34", user("wang+wu01").get("password"));

		assertEquals("登录成功", logIn("wang+wu01", "ab+d34"));
		final HomeIndexSelectCityActivity select = launch(HomeIndexSelectCityActivity.class, null);
		final ListView cities = (ListView) select.findViewById(R.id.login_select_city_listView);
		waitFor(() -> cities.getAdapter() != null);
		tapRow(cities, 1);
		waitFor(select::isFinishing);
		assertEquals("切换成功", lastToast());

		SetNewPwdActivity change = launch(SetNewPwdActivity.class, null);
		type(change, R.id.set_pwd_oldpwd, "ab+d34");
		type(change, R.id.set_pwd_newpwd, "ab+e56");
		type(change, R.id.set_pwd_confirmpwd, "ab+e56");
		assertEquals("更改密码成功！", toastAfter(change, "确定"));
		assertEquals("ab+e56", user("wang+wu01").get("password"));
		// the next start logs in by itself with the saved name and password
		U.LOGIN_STATE = 0;
		// With U.LOGIN_STATE cleared and wel set in config, MainActivity goes on to
		// HomeMainActivity. The login there must use the stored name, plus sign included.
		context().getSharedPreferences("config", 0).edit().putBoolean("wel", true).commit();
		next(launch(MainActivity.class, null), HomeMainActivity.class);
		assertEquals(1, U.LOGIN_STATE);
	}

	@Test
	public void recoverThePasswordWithTheSmsCode() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		tap(login, "忘记密码");
		FindPwdActivity find = next(login, FindPwdActivity.class);
		type(find, R.id.find_pwd_et_username, "zhangsan");
		tap(find, "下一步");
		FindPwdNextActivity verify = next(find, FindPwdNextActivity.class);
		// The verification screen fills in the phone stored for the name typed on the previous
		// screen.
		assertEquals("13800000001", text(verify, R.id.find_pwd_next_et_phone));
		toastAfter(verify, "获取验证码");
		type(verify, R.id.find_pwd_next_et_yzm, smsCode("13800000001"));
		tap(verify, "下一步");
		final FindPwdCompleteActivity done = next(verify, FindPwdCompleteActivity.class);
		type(done, R.id.find_pwd_complete_et_new_pwd, "abcdef");
		type(done, R.id.find_pwd_complete_et_confirm_pwd, "abcdef");
		tap(done, "完成");
		waitFor(done::isFinishing);

		// The old password is refused afterwards, which shows that the server record changed and
		// not only the screen.
		assertEquals("用户名或错误密码,请重试", logIn("zhangsan", "123456"));
		assertEquals("登录成功", logIn("zhangsan", "abcdef"));
	}

	@Test
	public void recoveryRefusesAnUnknownUserAndAWrongAnswer() throws Exception {
		FindPwdActivity find = launch(FindPwdActivity.class, null);
		type(find, R.id.find_pwd_et_username, "lisi");
		assertEquals("用户名不存在", toastAfter(find, "下一步"));
		type(find, R.id.find_pwd_et_username, "zhangsan");
		tap(find, "下一步");
		FindPwdNextActivity verify = next(find, FindPwdNextActivity.class);
		((Spinner) verify.findViewById(R.id.find_pwd_next_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("您母亲的姓名是？", text(verify, R.id.find_pwd_next_mibao_question));
		type(verify, R.id.find_pwd_next_et_answer, "王芳");
		assertEquals("密保答案不正确", toastAfter(verify, "下一步"));
		type(verify, R.id.find_pwd_next_et_answer, "李梅");
		// The right answer lets the flow continue and hands the user's id to the final screen as
		// the user_id extra.
		tap(verify, "下一步");
		assertEquals("10001", next(verify, FindPwdCompleteActivity.class).getIntent().getStringExtra("user_id"));
	}

	@Test
	public void viewTheProfileFromTheMyTab() throws Exception {
		logIn("zhangsan", "123456");
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab3);
		tap(home, "我的账号");
		MyZhangHaoActivity account = next(home, MyZhangHaoActivity.class);
		tap(account, "账号资料");
		UsernameInfoActivity info = next(account, UsernameInfoActivity.class);
		String shown = texts(info);
		assertTrue(shown, shown.contains("张三") && shown.contains("13800000001")
				&& shown.contains("230281199001011231") && shown.contains("讷河市雨亭大街18号"));
		// The row username_info_ll_qymc stays hidden for this account.
		assertFalse(info.findViewById(R.id.username_info_ll_qymc).isShown());
	}

	@Test
	public void editTheProfileKeepsTheSavedSecurityQuestion() throws Exception {
		logIn("zhangsan", "123456");
		MyZhangHaoActivity account = launch(MyZhangHaoActivity.class, null);
		tap(account, "修改信息");
		UpdateInfoActivity edit = next(account, UpdateInfoActivity.class);
		final Spinner district = (Spinner) edit.findViewById(R.id.public_spinner_country);
		waitFor(() -> district.getAdapter() != null);
		// The district spinner first shows the district saved for the user; its items are maps
		// keyed by DistrictName.
		assertEquals("讷河市", ((Map<?, ?>) district.getSelectedItem()).get("DistrictName"));
		// Choosing row 1 must change the saved province, city and county codes along with the
		// address.
		district.setSelection(1);
		type(edit, R.id.public_et_address, "富裕县富裕镇1号");
		type(edit, R.id.public_et_real_name, "张三丰");
		assertEquals("修改成功", toastAfter(edit, "提交"));
		Map<String, Object> u = user("zhangsan");
		assertEquals("富裕县富裕镇1号 23 2302 230227", u.get("address") + " " + u.get("province") + " "
				+ u.get("city") + " " + u.get("county"));
		// The edit form has no question fields, yet the submit must keep the stored question and
		// answer.
		assertEquals("您母亲的姓名是？ 李梅", u.get("question") + " " + u.get("answer"));

		tap(account, "账号资料");
		String shown = texts(next(account, UsernameInfoActivity.class));
		assertTrue(shown, shown.contains("富裕县富裕镇1号") && shown.contains("张三丰"));
	}

	@Test
	public void editTheProfileWithoutTheSavedCityOrWithoutAProfile() throws Exception {
		logIn("zhangsan", "123456");
		// Reads the route's real reply straight from the backend, so the stripped copy below
		// differs only in the removed fields.
		final String answer = new Scanner(new URL(backend.url() + "/mpt/mptxguser?userid=10001").openStream(), "UTF-8")
				.useDelimiter("\\A").next();
		// Drops the cityName and districtName entries. The screen must still show the spinner and
		// preselect the user's district.
		backend.on("/mpt/mptxguser", (p, s) -> answer.replaceAll(",\"(city|district)Name\":\"[^\"]*\"", ""));
		UpdateInfoActivity edit = launch(UpdateInfoActivity.class, null);
		final Spinner district = (Spinner) edit.findViewById(R.id.public_spinner_country);
		waitFor(() -> district.getAdapter() != null);
		assertTrue(district.isShown());
		assertEquals("讷河市", ((Map<?, ?>) district.getSelectedItem()).get("DistrictName"));

		// the server knows no profile for the user
		backend.on("/mpt/mptxguser", (p, s) -> "null");
		UpdateInfoActivity empty = launch(UpdateInfoActivity.class, null);
		loaded();
		// With no profile loaded, a submit must end with the failure toast.
		assertEquals("修改失败", toastAfter(empty, "提交"));
	}

	@Test
	public void changeThePhoneWithCodesSentToTheOldAndTheNewPhone() throws Exception {
		logIn("zhangsan", "123456");
		MyZhangHaoActivity account = launch(MyZhangHaoActivity.class, null);
		tap(account, "更换手机号码");
		SetNewPhoneActivity old = next(account, SetNewPhoneActivity.class);
		assertEquals("13800000001", text(old, R.id.set_new_phone_et_oldphone));
		// Each step sends its own code: first to the stored phone, then to the new number typed on
		// the next screen.
		toastAfter(old, "获取验证码");
		type(old, R.id.set_new_phone_et_yzm, smsCode("13800000001"));
		tap(old, "下一步");
		SetNewPhoneNextActivity fresh = next(old, SetNewPhoneNextActivity.class);
		type(fresh, R.id.set_new_phone_next_et_new_phone, "13900000009");
		toastAfter(fresh, "获取验证码");
		type(fresh, R.id.set_new_phone_next_et_yzm, smsCode("13900000009"));
		assertEquals("修改成功", toastAfter(fresh, "提交"));
		// The backend row, and not only the screen, must hold the new number.
		assertEquals("13900000009", user("zhangsan").get("phone"));

		tap(account, "账号资料");
		assertTrue(texts(next(account, UsernameInfoActivity.class)).contains("13900000009"));
	}

	@Test
	public void changeThePasswordNeedsTheOldOne() throws Exception {
		logIn("zhangsan", "123456");
		MyZhangHaoActivity account = launch(MyZhangHaoActivity.class, null);
		tap(account, "修改密码");
		SetNewPwdActivity change = next(account, SetNewPwdActivity.class);
		type(change, R.id.set_pwd_oldpwd, "111111");
		type(change, R.id.set_pwd_newpwd, "abcdef");
		type(change, R.id.set_pwd_confirmpwd, "abcdef");
		// The retry changes only the old-password field. It succeeds, so the refused attempt left
		// the stored password as it was.
		assertEquals("更改密码失败！原始密码输入错误!", toastAfter(change, "确定"));
		type(change, R.id.set_pwd_oldpwd, "123456");
		assertEquals("更改密码成功！", toastAfter(change, "确定"));
		// the next start logs in by itself with the new password
		U.LOGIN_STATE = 0;
		context().getSharedPreferences("config", 0).edit().putBoolean("wel", true).commit();
		next(launch(MainActivity.class, null), HomeMainActivity.class);
		assertEquals(1, U.LOGIN_STATE);
		// A manual login with the new password also works afterwards.
		assertEquals("登录成功", logIn("zhangsan", "abcdef"));
	}

	@Test
	public void bindSinaWhileTencentIsBoundThenUnbindTencent() throws Exception {
		logIn("zhangsan", "123456");
		// Both are cleared so that what the screen shows has to come from the backend's binds
		// table.
		U.SINA = "";
		U.TENCENT = "";
		Map<String, Object> tencent = new LinkedHashMap<String, Object>();
		tencent.put("user_id", "10001");
		tencent.put("type", "tencent");
		tencent.put("screen_name", "腾讯用户甲");
		tencent.put("zh_id", "tencent-a");
		// Seeds a bind row for user 10001, so the screen opens with that binding already shown as
		// bound.
		backend.list("binds").add(tencent);

		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab3);
		tap(home, "账号绑定");
		final BindOtherNoActivity bind = next(home, BindOtherNoActivity.class);
		assertEquals("已绑定 腾讯用户甲", text(bind, R.id.bind_tencent_weibo) + " "
				+ text(bind, R.id.tencent_weibo_username));

		click(bind, R.id.bind_xinlang);
		// The wait ends when the bind_xinlang button shows the bound label. The screen name shown
		// must then match the row that the binding added to the backend.
		waitFor(() -> text(bind, R.id.bind_xinlang).equals("已绑定"));
		assertEquals("绑定成功", lastToast());
		assertEquals(text(bind, R.id.sina_username), backend.find("binds", "type", "sina").get("screen_name"));

		click(bind, R.id.bind_tencent_weibo);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(bind, R.id.bind_tencent_weibo).equals("绑定"));
		assertEquals("解除腾讯微博平台授权成功", lastToast());
		assertNull(backend.find("binds", "type", "tencent"));
	}
}
