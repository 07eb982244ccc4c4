/*
 * Drives the consultation, complaint and evaluation flows through the app's real screens against
 * the per-test backend, then checks both the toasts the screens show and the records the backend
 * stored. The private helpers log in through the login screen, read the SMS code the backend
 * recorded, choose spinner entries once their data has arrived, and open the lists under the 我的
 * tab. AppTestCase starts a new backend for every test, so the "consults" and "complaints" lists
 * start empty and get(0) is always the record the current test created. Requests run on worker
 * threads, so each step waits on a visible effect before the next step.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briverex.nhzwt.activity.BYPZActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.LoginActivity;
import com.briverex.nhzwt.activity.MyApplyActivity;
import com.briverex.nhzwt.activity.MyTouSuActivity;
import com.briverex.nhzwt.activity.MyZiXunActivity;
import com.briverex.nhzwt.activity.PYActivity;
import com.briverex.nhzwt.activity.TouSuActivity;
import com.briverex.nhzwt.activity.TouSuResultActivity;
import com.briverex.nhzwt.activity.YPZActivity;
import com.briverex.nhzwt.activity.ZhuYeTouSuActivity;
import com.briverex.nhzwt.activity.ZhuYeZiXunActivity;
import com.briverex.nhzwt.activity.ZiXunActivity;
import com.briverex.nhzwt.activity.ZiXunResultActivity;
import com.briverex.nhzwt.stub.Start;
import com.briverex.nhzwt.util.U;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** J31–J33, J36, J37: evaluate and complain about an application, consult about a matter, consult and complain from the home screen, my consultations and complaints. */
public class AdviceTest extends AppTestCase {

	/** Logs zhangsan in on the login screen (it also keeps his profile in the local userinfo table). */
	private void logIn() throws Exception {
		// U's fields are static and outlive a test in the same JVM, so they are set again before
		// every login screen is built.
		U.CITY = "讷河";
		U.GO_HOME = 1;
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.login_et_username, "zhangsan");
		type(login, R.id.login_et_password, "123456");
		tap(login, "登录");
		// Login answers on a worker thread. waitFor idles the main looper until LOGIN_STATE turns
		// 1, and the screens opened afterwards rely on that state.
		waitFor(() -> U.LOGIN_STATE == 1);
	}

	/** Asks for the SMS code and types the one the stand-in was asked to send. */
	private String smsCode(Activity a, int field) throws Exception {
		// The toast shows that the request was made. Only after it has the backend stored an "sms"
		// record for the phone, whose "yzm" entry is the code to type.
		assertEquals("验证码已发送到手机上，请您注意查收", toastAfter(a, "获取验证码"));
		// String.valueOf accepts the code whether the backend stored it as a number or as a
		// string.
		String code = String.valueOf(backend.find("sms", "phone", "13800000001").get("yzm"));
		type(a, field, code);
		return code;
	}

	/** Waits until the spinner lists the given texts under the key, and selects the one at the position. */
	private static void pick(final Spinner s, final String key, String texts, int position) throws Exception {
		// The adapter is set asynchronously and can be replaced when another spinner changes.
		// Matching item 0 against the start of the expected texts waits for the right list, not
		// just any list. For example, it waits until the first "sname" is 民政局.
		waitFor(() -> s.getAdapter() != null && texts.startsWith(String.valueOf(((Map<?, ?>) s.getItemAtPosition(0)).get(key))));
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < s.getCount(); i++)
			shown.append(i == 0 ? "" : " ").append(((Map<?, ?>) s.getItemAtPosition(i)).get(key));
		// Joining every item with spaces and comparing for equality checks the count and the
		// order, not just membership.
		assertEquals(texts, shown.toString());
		s.setSelection(position, false); // as on a device, the listener hears of it when laid out
		// 100 ms of looper time lets the layout pass deliver onItemSelected, which is what starts
		// any dependent reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Opens the 我的 tab's entry, whose screen gets the stand-in's answer, and returns its list. */
	private static ListView mine(int entry, Class<? extends Activity> screen) throws Exception {
		// A new home screen is launched each time, so nothing depends on the state of earlier
		// screens.
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab3);
		click(home, entry);
		// Every screen except MyZiXunActivity is looked up by the complaint list's id.
		return (ListView) next(home, screen).findViewById(
				screen == MyZiXunActivity.class ? R.id.my_zixun_list : R.id.my_tousu_list);
	}

	/** The texts of the list's row at the position. */
	private static String row(ListView list, int position) {
		// The row view is built fresh from the adapter, so rows that are not laid out can still be
		// read.
		return Start.texts(list.getAdapter().getView(position, null, list));
	}

	/** 我的 tab → 我的申报 → the list of the state's applications. */
	private static <T extends Activity> T finished(String state, Class<T> screen) throws Exception {
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab3);
		click(home, R.id.my_info_apply);
		MyApplyActivity apply = next(home, MyApplyActivity.class);
		TextView approved = (TextView) apply.findViewById(R.id.my_shenbao_tv_ypz);
		// The approved count reads "0" until the counts request answers. Opening a state before
		// then would find no entries.
		waitFor(() -> !"0".equals(approved.getText().toString()));
		return MyApplyTest.open(apply, state, screen);
	}

	/** The stand-in's evaluation of the application: its scores and texts. */
	private String council(String insId) {
		// Returns the evaluation record whose pyInsid equals insId.
		Map<String, Object> c = backend.find("councils", "pyInsid", insId);
		// user_id comes first, then the nine score and text keys in a fixed order, joined by
		// single spaces so that one string comparison checks them all.
		StringBuilder sb = new StringBuilder(String.valueOf(c.get("user_id")));
		for (String k : new String[] {"py_spxl", "py_fwtd", "py_gzdwzx", "py_sbgczbzclcs", "py_sbgcsffs", "py_sfczlzwt",
				"py_bwzsm", "py_content", "py_other_describe"})
			sb.append(' ').append(c.get(k));
		return sb.toString();
	}

	/** What DSHActivity (and the other application lists) pass for the matter mz_dbsq of 讷河市民政局. */
	private static Intent consultAbout() {
		// The extras name the matter, its department and its process key. The form shows the first
		// two in its header.
		return new Intent(context(), ZiXunActivity.class).putExtra("processname", "城乡居民最低生活保障申请")
				.putExtra("dept", "讷河市民政局").putExtra("processkey", "mz_dbsq").putExtra("department_id", "101");
	}

	@Test
	public void consultAboutAMatterWithTheSmsCode() throws Exception {
		// Logging in fills the form's header from the user's stored profile. Without it the header
		// check fails.
		logIn();
		ZiXunActivity form = launch(ZiXunActivity.class, consultAbout());
		assertTrue(texts(form).contains("城乡居民最低生活保障申请 | 讷河市民政局 | 张三 | 230281199001011231 | 13800000001"));
		// The code has to be requested and typed before submitting, or the form refuses with the
		// wrong-code toast.
		smsCode(form, R.id.register_et_verify1);
		type(form, R.id.zx_et_zxzt, "收入证明 & 户籍证明");
		type(form, R.id.zx_et_content, "家庭收入证明由哪里开具？");
		assertEquals("提交成功", toastAfter(form, "提交"));
		ZiXunResultActivity result = next(form, ZiXunResultActivity.class);
		// The list was empty when the test started, so the first record is this submission.
		Map<String, Object> c = backend.list("consults").get(0);
		assertTrue(texts(result).contains("咨询编号是：" + c.get("number") + " | 咨询密码是：" + c.get("pwd")));
		assertEquals("10001 讷河市民政局 城乡居民最低生活保障申请 收入证明 & 户籍证明", c.get("user_id") + " " + c.get("department_name")
				+ " " + c.get("apply_processName") + " " + c.get("apply_title"));
	}

	@Test
	public void consultFromHomeThenMyConsultationsListIt() throws Exception {
		logIn();
		// Blanking the phone number before the home screen loads departments checks that a
		// department with an empty tel is still listed.
		backend.find("departments", "department_id", "102").put("tel", ""); // a department without a phone number
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.iv_zixun);
		ZhuYeZiXunActivity form = next(home, ZhuYeZiXunActivity.class);
		final Spinner matters = (Spinner) form.findViewById(R.id.zhuye_zixun_spinner_event);
		// The first matter list has to arrive before a department is picked. The later pick then
		// waits for the list that follows the department choice, whose first item differs.
		waitFor(() -> matters.getAdapter() != null);
		// Position 1 is 公安局. Selecting it reloads the matters for that department.
		pick((Spinner) form.findViewById(R.id.zhuye_zixun_spinner_dept), "sname", "民政局 公安局 市场监管局 人社局", 1);
		pick(matters, "processName", "户口迁入 居民身份证申领", 1);
		smsCode(form, R.id.register_et_verify11);
		type(form, R.id.zhuye_zixun_et_title, "补领身份证 & 户口本");
		type(form, R.id.zhuye_zixun_et_content, "身份证丢失后在哪里补领？");
		// No toast is checked here. Reaching the result screen is enough to show that the submit
		// succeeded.
		tap(form, "提交");
		ZiXunResultActivity result = next(form, ZiXunResultActivity.class);
		Map<String, Object> c = backend.list("consults").get(0);
		assertTrue(texts(result).contains("咨询编号是：" + c.get("number") + " | 咨询密码是：" + c.get("pwd")));

		ListView list = mine(R.id.my_info_zixun, MyZiXunActivity.class);
		assertEquals(1, list.getAdapter().getCount());
		// The row shows the matter, the department's full name, the title and the content, then
		// the creation time the backend stored.
		assertEquals("居民身份证申领 | 讷河市公安局 | 补领身份证 & 户口本 | 身份证丢失后在哪里补领？ | " + c.get("apply_create_time") + " |",
				row(list, 0));
	}

	@Test
	public void complainFromHomeThenMyComplaintsListIt() throws Exception {
		logIn();
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.iv_tousu);
		ZhuYeTouSuActivity form = next(home, ZhuYeTouSuActivity.class);
		final Spinner depts = (Spinner) form.findViewById(R.id.zhuye_tousu_spinner_dept);
		// The initial type lists four departments.
		waitFor(() -> depts.getCount() == 4);
		// The phone is blanked only after the first load, so it affects only the reload that the
		// type change triggers.
		backend.find("departments", "department_id", "102").put("tel", ""); // a department without a phone number
		((Spinner) form.findViewById(R.id.zhuye_tousu_spinner_type)).setSelection(1, false); // 服务投诉
		// Changing the type reloads the departments, and the list grows to five.
		waitFor(() -> depts.getCount() == 5);
		pick(depts, "sname", "民政局 公安局 市场监管局 人社局 法制办", 4); // the one the screen adds itself
		type(form, R.id.zhuye_tousu_et_apply_no, "NH20150606002");
		type(form, R.id.zhuye_tousu_et_title, "办理超时 & 未告知");
		type(form, R.id.zhuye_tousu_et_content, "窗口未按时告知不予批准的理由");
		assertEquals("提交成功", toastAfter(form, "提交"));
		TouSuResultActivity result = next(form, TouSuResultActivity.class);
		Map<String, Object> c = backend.list("complaints").get(0);
		assertTrue(texts(result).contains("投诉编号是：" + c.get("number") + " | 投诉密码是：" + c.get("pwd")));
		// Choosing type position 1 on this screen stores apply_type "legal".
		assertEquals("10001 legal", c.get("user_id") + " " + c.get("apply_type"));

		ListView list = mine(R.id.my_info_tousu, MyTouSuActivity.class);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("NH20150606002 | 户口迁入 | 讷河市人民政府法制办公室 | 办理超时 & 未告知 | 窗口未按时告知不予批准的理由 | "
				+ c.get("apply_create_time") + " |", row(list, 0));
	}

	@Test
	public void consultAndComplainAskALoginFirst() throws Exception {
		// startBackend left LOGIN_STATE at 0, so both icons must start the login screen. next()
		// asserts the class that was started.
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.iv_zixun);
		next(home, LoginActivity.class);
		click(home, R.id.iv_tousu);
		next(home, LoginActivity.class);
	}

	@Test
	public void anExpiredCodeLetsNoEmptyCodeThrough() throws Exception {
		logIn();
		ZhuYeZiXunActivity form = launch(ZhuYeZiXunActivity.class, null);
		smsCode(form, R.id.register_et_verify11);
		TextView ask = (TextView) form.findViewById(R.id.register_tv_verify11);
		// The ask button's countdown text shows that the timer has started.
		waitFor(() -> ask.getText().toString().endsWith("秒后失效"));
		// Reflection is needed because total_time is private. Setting it to 1 ends the countdown
		// on its next tick instead of after a real minute.
		Field left = ZhuYeZiXunActivity.class.getDeclaredField("total_time");
		left.setAccessible(true);
		left.setInt(form, 1); // the minute is up
		// Once the button reads 获取验证码 again, the sent code has lapsed.
		waitFor(() -> "获取验证码".equals(ask.getText().toString()));
		type(form, R.id.register_et_verify11, "");
		type(form, R.id.zhuye_zixun_et_title, "补领身份证");
		type(form, R.id.zhuye_zixun_et_content, "身份证丢失后在哪里补领？");
		// An empty code must be refused even after the code has expired, and nothing reaches the
		// backend.
		assertEquals("验证码输入有误，请重新输入", toastAfter(form, "提交"));
		assertTrue(backend.list("consults").isEmpty());
	}

	@Test
	public void theLoadingDialogClosesWhenTheDepartmentsCannotBeHad() throws Exception {
		// Sets U's login fields directly, because this test only needs the screens to open.
		loggedIn();
		backend.on("/mpt/mptcreate", (p, s) -> ""); // an answer that is no list
		launch(ZhuYeTouSuActivity.class, null);
		// The latest dialog is the loading dialog that the launch opened. Waiting until it is
		// hidden shows that the bad-answer path dismisses it.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		backend.on("/mpt/mtpOnlineQuestionApply", (p, s) -> "");
		launch(ZhuYeZiXunActivity.class, null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		backend.on("/mpt/mtpOnlineQuestionApply", (p, s) -> null); // the request fails
		launch(ZhuYeZiXunActivity.class, null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aConsultationNeedsTheSentCodeAndItsTexts() throws Exception {
		logIn();
		ZiXunActivity form = launch(ZiXunActivity.class, consultAbout());
		type(form, R.id.zx_et_zxzt, "收入证明");
		type(form, R.id.zx_et_content, "家庭收入证明由哪里开具？");
		// No code has been requested yet, so the submit is refused.
		assertEquals("验证码输入有误，请重新输入", toastAfter(form, "提交"));
		String code = smsCode(form, R.id.register_et_verify1);
		// Dropping the first character and appending "0" gives a wrong code of the same length.
		// For example, "123456" becomes "234560".
		type(form, R.id.register_et_verify1, code.substring(1) + "0");
		assertEquals("验证码输入有误，请重新输入", toastAfter(form, "提交"));
		type(form, R.id.register_et_verify1, code);
		type(form, R.id.zx_et_zxzt, "");
		// With the right code in place, the empty subject is the next check to fail.
		assertEquals("您的咨询主题不能为空", toastAfter(form, "提交"));
		// None of the three refused submits reached the backend.
		assertTrue(backend.list("consults").isEmpty());
	}

	@Test
	public void aComplaintNeedsAKnownApplicationAndItsTexts() throws Exception {
		logIn();
		// Department 101, the one picked below, has its phone blanked before the screen loads.
		backend.find("departments", "department_id", "101").put("tel", ""); // a department without a phone number
		ZhuYeTouSuActivity form = launch(ZhuYeTouSuActivity.class, null);
		pick((Spinner) form.findViewById(R.id.zhuye_tousu_spinner_dept), "sname", "民政局 公安局 市场监管局 人社局", 0);
		type(form, R.id.zhuye_tousu_et_apply_no, "NH20150699999");
		type(form, R.id.zhuye_tousu_et_content, "未按承诺时限办结");
		// An application number the backend does not know is rejected first.
		assertEquals("事项编号不存在", toastAfter(form, "提交"));
		type(form, R.id.zhuye_tousu_et_apply_no, "NH20150601001");
		// With a known number but no title, the submit still fails.
		assertEquals("处理失败", toastAfter(form, "提交"));
		type(form, R.id.zhuye_tousu_et_title, "办理超时");
		assertEquals("提交成功", toastAfter(form, "提交"));
		next(form, TouSuResultActivity.class);
		assertEquals("rule", backend.list("complaints").get(0).get("apply_type")); // still 违纪投诉 after the refused tries
	}

	@Test
	public void anApprovedApplicationIsEvaluatedThenListedAsEvaluated() throws Exception {
		logIn();
		// Waits for the counts, then opens the list of approved applications.
		YPZActivity ypz = finished("已批准", YPZActivity.class);
		// Taps the 评议 link in the first row, which starts the evaluation screen.
		MyApplyTest.link(ypz, 0, "评议");
		PYActivity py = next(ypz, PYActivity.class);
		assertTrue(texts(py).contains("城乡居民最低生活保障申请 | 2015-06-01 09:25:00 | 已批准"));
		EditText unclear = (EditText) py.findViewById(R.id.new_pingyi_tv_question);
		EditText problem = (EditText) py.findViewById(R.id.new_pingyi_et_sqgcz_question);
		// Both question fields start disabled until the ratings are chosen.
		assertFalse(unclear.isEnabled() || problem.isEnabled());
		// A submit with no rating names the first missing rating in its toast.
		assertEquals("请为审批效率打分", toastAfter(py, "提交"));
		// Taps each rating by its text. The chosen ratings enable the two question fields.
		for (String rating : new String[] {"审批效率高", "服务态度一般", "告知单不明确", "补正1次", "申报过程繁琐", "不存在廉政问题"})
			tap(py, rating);
		assertTrue(unclear.isEnabled() && problem.isEnabled());
		type(py, R.id.new_pingyi_tv_question, "未写明收入证明由谁开具");
		type(py, R.id.new_pingyi_et_sqgcz_question, "往返窗口两次 & 重复提交");
		type(py, R.id.new_pingyi_et_other_miaoshu, "工作人员耐心");
		// Lets the one-second answer cache lapse, so the answers that follow come fresh from the
		// backend.
		aSecondLater();
		assertEquals("评议成功", toastAfter(py, "提交"));
		// The scores follow the nine keys in order, then the three texts typed above.
		assertEquals("10001 10 5 0 10 0 10 未写明收入证明由谁开具 往返窗口两次 & 重复提交 工作人员耐心", council("6001"));
		// After a successful evaluation the list screen is started again, now showing the
		// evaluated state.
		YPZActivity list = next(ypz, YPZActivity.class);
		waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null);
		// The row now reads 已评议 where the evaluate link used to be.
		assertEquals("NH20150601001 | 城乡居民最低生活保障申请 | 讷河市民政局 | 已批准 | 2015-06-01 09:25:00 | 公示 | 已评议 | 投诉 |",
				row((ListView) list.findViewById(R.id.list), 0));
	}

	@Test
	public void complainAboutARejectedApplicationOnlyOnce() throws Exception {
		logIn();
		// Opens the list of rejected applications once the counts have loaded.
		BYPZActivity bypz = finished("不予批准", BYPZActivity.class);
		MyApplyTest.link(bypz, 0, "投诉");
		TouSuActivity form = next(bypz, TouSuActivity.class);
		// The complaint form shows the user's profile, the application number, the matter and the
		// default type.
		assertTrue(texts(form).contains("张三 | 230281199001011231 | 13800000001 | zhangsan@example.com | 讷河市雨亭大街18号 | NH20150606002 | "
				+ "户口迁入 | 违纪投诉"));
		Spinner types = (Spinner) form.findViewById(R.id.tousu_spinner);
		assertEquals(2, types.getCount()); // the two types that the screen sends
		assertEquals("违纪投诉 服务投诉", types.getItemAtPosition(0) + " " + types.getItemAtPosition(1));
		// Selects 服务投诉. Idling lets the listener record the selection before the submit.
		types.setSelection(1, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		type(form, R.id.ts_et_theme, "不予批准理由不清 & 未答复");
		type(form, R.id.ts_et_content, "告知单未说明缺少哪项材料");
		assertEquals("提交成功", toastAfter(form, "提交"));
		TouSuResultActivity result = next(form, TouSuResultActivity.class);
		Map<String, Object> c = backend.list("complaints").get(0);
		assertTrue(texts(result).contains("投诉编号是：" + c.get("number") + " | 投诉密码是：" + c.get("pwd")));
		// As on the home screen's form, type position 1 is stored as "legal".
		assertEquals("10001 NH20150606002 户口迁入 讷河市公安局 legal 不予批准理由不清 & 未答复", c.get("user_id") + " " + c.get("runnumber")
				+ " " + c.get("aeaaName") + " " + c.get("department_name") + " " + c.get("apply_type") + " " + c.get("apply_title"));

		// A second complaint on the same row. The form starts empty again.
		MyApplyTest.link(bypz, 0, "投诉");
		TouSuActivity again = next(bypz, TouSuActivity.class);
		type(again, R.id.ts_et_content, "仍未答复");
		// The empty subject is reported before the duplicate check runs.
		assertEquals("您的投诉主题不能为空", toastAfter(again, "提交"));
		type(again, R.id.ts_et_theme, "再次投诉");
		assertEquals("事项已投诉过请勿重复投诉", toastAfter(again, "提交"));
		// The refused duplicate added nothing, so the list holds only the first complaint.
		assertEquals(1, backend.list("complaints").size());
	}
}
