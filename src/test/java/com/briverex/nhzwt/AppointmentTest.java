/*
 * Robolectric tests that book an appointment and manage the user's own appointments, driving the
 * real screens against the backend inherited from AppTestCase. Loading runs asynchronously, so
 * every check first polls with waitFor until a list reaches an expected row count, then reads rows
 * by building fresh views from the adapter. Each test walks from screen to screen with launch,
 * next and tap, then checks both what the screens show and what the backend stored.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briverex.nhzwt.activity.AgreeRegisterActivity;
import com.briverex.nhzwt.activity.AppointmentMattersActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.LoginActivity;
import com.briverex.nhzwt.activity.MyAppointmentActivity;
import com.briverex.nhzwt.activity.ReservationsSubmitActivity;
import com.briverex.nhzwt.stub.Start;
import com.briverex.nhzwt.util.U;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** J38 book an appointment, J39 my appointments. */
public class AppointmentTest extends AppTestCase {

	/**
	 * Runs before every test because U's fields are static and would otherwise carry one test's
	 * city and home flag into the next.
	 */
	@Before
	public void city() {
		U.CITY = "讷河";
		U.GO_HOME = 1;
	}

	/** Data rows of a DragListView (without its header and footer). */
	private static int rows(ListView l) {
		// Returns -1 while no adapter is set, so a wait for zero or more rows keeps polling until
		// the list exists; e.g. 12 adapter items with one header and one footer give 10.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static void waitRows(ListView l, int n) throws Exception {
		waitFor(() -> rows(l) == n);
	}

	/** The texts of a data row (from 1, after the header). */
	private static String row(ListView l, int position) {
		// Builds a fresh view for the position rather than reading a visible child, so rows off
		// screen work too; the regex drops one trailing " |" so rows compare as "a | b".
		return Start.texts(l.getAdapter().getView(position, null, l)).replaceAll(" \\|$", "");
	}

	private static void more(ListView l) {
		// The footer is the adapter's last item; the 查看更多 view inside it is found and tapped to
		// request the next page.
		tap(byText(l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l), "查看更多"));
	}

	private static void confirm() {
		// Acts on whichever dialog was shown last, so it must follow directly on the dialog it is
		// meant to confirm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Intent submitFor(String processKey) {
		return new Intent(context(), ReservationsSubmitActivity.class).putExtra("processKey", processKey);
	}

	private static RadioGroup slots(ReservationsSubmitActivity a, int n) throws Exception {
		RadioGroup g = (RadioGroup) a.findViewById(R.id.appointment_rb_times);
		// The slot buttons appear only after the times are loaded, so waiting for the child count
		// also waits for that load.
		waitFor(() -> g.getChildCount() == n);
		return g;
	}

	@Test
	public void bookFromTheAppointmentTab() throws Exception {
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab1);
		ListView deps = (ListView) home.findViewById(R.id.lv_reservation_list);
		waitRows(deps, 3);
		tapRow(deps, 1);
		AppointmentMattersActivity matters = next(home, AppointmentMattersActivity.class);
		ListView list = (ListView) matters.findViewById(R.id.online_apply_event_list);
		waitRows(list, 2);
		assertEquals("城乡居民最低生活保障申请 | 讷河市民政局", row(list, 1));

		// While logged out, tapping a matter leads to login instead of the booking form.
		tapRow(list, 1);
		LoginActivity login = next(matters, LoginActivity.class);
		type(login, R.id.login_et_username, "zhangsan");
		type(login, R.id.login_et_password, "123456");
		tap(login, "登录");
		waitFor(() -> U.LOGIN_STATE == 1);

		// The same row tapped again after U.LOGIN_STATE becomes 1 now opens the booking form.
		tapRow(list, 1);
		ReservationsSubmitActivity submit = next(matters, ReservationsSubmitActivity.class);
		RadioGroup slots = slots(submit, 6);
		// The applicant's details must already be filled in from the logged-in account.
		assertTrue(texts(submit).contains("张三 | 13800000001 | 230281199001011231"));
		tap(submit, "《预约协议》");
		// getNextStartedActivity shows that the agreement link requested AgreeRegisterActivity
		// without actually starting it.
		assertEquals(AgreeRegisterActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());

		// Picks the second of the six slots; its text is later compared with the stored apptime.
		tap(slots.getChildAt(1));
		tap(submit, "提交预约");
		confirm();
		waitFor(submit::isFinishing);
		assertEquals("预约成功", lastToast());
		// The booking must appear in the backend as a new record with id 13, the matter's
		// processKey, flag 待办 and the slot text as apptime.
		Map<String, Object> booked = backend.find("appointments", "id", "13");
		assertEquals("mz_dbsq", booked.get("processKey"));
		assertEquals("待办", booked.get("flag"));
		assertEquals("13800000001", booked.get("phone"));
		assertEquals(((TextView) slots.getChildAt(1)).getText().toString(), booked.get("apptime"));

		// A new form for the same matter shows five slots, one fewer, and no longer offers the
		// booked time.
		ReservationsSubmitActivity again = launch(ReservationsSubmitActivity.class, submitFor("mz_dbsq"));
		slots(again, 5);
		assertFalse(texts(again).contains(booked.get("apptime").toString()));
	}

	@Test
	public void myAppointmentsMoreRefreshAndRevoke() throws Exception {
		loggedIn();
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab3);
		click(home, R.id.my_info_appointment);
		MyAppointmentActivity mine = next(home, MyAppointmentActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.lv_myappointment);
		// The first page of the user's appointments holds ten rows.
		waitRows(list, 10);
		assertEquals("NO.1 | 城乡居民最低生活保障申请 | 民政局 | 2015-05-17 10:12:00 | 2015-05-19 下午 14:00 - 16:00 | 待办 | 撤销", row(list, 1));
		assertTrue(row(list, 3).endsWith("已办 | 已完成"));

		more(list);
		// Load-more raises the list from 10 to 12 rows.
		waitRows(list, 12);
		tap(byText(list.getAdapter().getView(1, null, list), "撤销"));
		assertEquals("您确定要撤销吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// After a confirmed revoke the list reloads from page one, so another matter moves into
		// row 1 and the count drops back to 10.
		waitFor(() -> row(list, 1).contains("个体工商户设立登记"));
		waitRows(list, 10); // page 1 again
		assertEquals("撤销成功", lastToast());
		// The revoked record, id 12, is deleted from the backend rather than just flagged.
		assertNull(backend.find("appointments", "id", "12"));

		more(list);
		waitRows(list, 11);
		drag(list, 10); // a tap: the list lays its rows out again
		assertTrue(row(list, 11).startsWith("NO.11 | 内地居民结婚登记 | 民政局"));
		// A long drag acts as pull-to-refresh and reloads only the first page of ten.
		drag(list, 200);
		waitRows(list, 10);
	}

	@Test
	public void matterListRefreshesAndLoadsMoreOfItsOwnMatters() throws Exception {
		loggedIn();
		AppointmentMattersActivity matters = launch(AppointmentMattersActivity.class, new Intent()
				.putExtra("department_id", "103").putExtra("department_name", "讷河市市场监督管理局"));
		ListView list = (ListView) matters.findViewById(R.id.online_apply_event_list);
		waitRows(list, 1);
		// 21 matters are added for department 103 after the first load, which showed one, so the
		// department has 22 in all.
		for (int i = 1; i <= 21; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("processKey", "sc_" + i);
			m.put("processName", "市场事项" + i);
			m.put("department_id", "103");
			m.put("appointment", true);
			backend.list("matters").add(m);
		}
		// A refresh picks up the new matters: 10 rows, then 20 after one load-more, then 22.
		drag(list, 200);
		waitRows(list, 10);
		assertEquals("个体工商户设立登记 | 讷河市市场监督管理局", row(list, 1));
		more(list);
		waitRows(list, 20);
		more(list); // the pages after the first load-more
		waitRows(list, 22);
		tapRow(list, 22);
		// Row 22 is the last matter added, so the booking intent it starts must carry processKey
		// sc_21.
		assertEquals("sc_21", shadowOf(matters).getNextStartedActivity().getStringExtra("processKey"));
	}

	@Test
	public void theStandInsRefusalsComeBackAsToasts() throws Exception {
		loggedIn(); // no local userinfo row: no phone, no ID card
		// The submission is refused because phone and ID card are missing; the refusal arrives as
		// a toast and the form stays open.
		ReservationsSubmitActivity submit = launch(ReservationsSubmitActivity.class, submitFor("ga_hjqr"));
		slots(submit, 6);
		tap(submit, "提交预约");
		confirm();
		waitFor(() -> "缺少必要参数".equals(lastToast()));
		assertFalse(submit.isFinishing());

		// no slots: submit turns grey; ticking the agreement again makes it tappable, and a tap asks nothing
		backend.list("appointment_times").clear();
		// With appointment_times emptied, the screen toasts that no times are set instead of
		// showing slots.
		ReservationsSubmitActivity none = launch(ReservationsSubmitActivity.class, submitFor("ga_hjqr"));
		waitFor(() -> "此事项未设置预约时间，暂时不可预约".equals(lastToast()));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		click(none, R.id.appointment_cb_agreement);
		click(none, R.id.appointment_cb_agreement);
		tap(none, "提交预约");
		// assertSame compares dialog identity, so no new dialog was created by the submit tap.
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(none.isFinishing());
	}
}
