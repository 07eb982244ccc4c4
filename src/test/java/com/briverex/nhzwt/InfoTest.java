/*
 * Robolectric tests of the public information screens: announcements, policies and their search,
 * approval notices with their tabs and search, hot approvals and statistics. Tests add rows to the
 * backend's lists, open a screen from home or directly, and then page it through the list footer,
 * refresh it by dragging, and cause load failures by pointing U.HOST at a URL that nothing answers
 * before restoring it. Most paging checks expect pages of twenty rows and a footer that hides once
 * everything is loaded. Row counts exclude the header and footer, while row positions count the
 * header.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.nhzwt.activity.BJTongJiActivity;
import com.briverex.nhzwt.activity.GongShiActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.OneTimeToldSingleActivity;
import com.briverex.nhzwt.activity.PublicAnnouncementActivity;
import com.briverex.nhzwt.activity.PublicAnnouncementActivityDetail;
import com.briverex.nhzwt.activity.RMSPActivity;
import com.briverex.nhzwt.activity.SPGSActivity;
import com.briverex.nhzwt.activity.SearchSPGSActivity;
import com.briverex.nhzwt.activity.SearchZCFGResultActivity;
import com.briverex.nhzwt.activity.ZCFGActivity;
import com.briverex.nhzwt.activity.ZCFGDetailActivity;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/** J12–J16: announcements, policies, approval notices, hot approvals and case statistics. */
public class InfoTest extends AppTestCase {

	/** Opens the home screen's entry and returns the screen it starts. */
	private <T extends Activity> T fromHome(int entry, Class<T> screen) throws Exception {
		// Every call launches a new home screen, so the returned screen is always one that a fresh
		// home started.
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, entry);
		return next(home, screen);
	}

	/** Waits until the list shows the given number of data rows (besides its header and footer). */
	private static void rows(final ListView list, final int n) throws Exception {
		// Keeps polling while the adapter is null; e.g. 22 adapter items with one header and one
		// footer give 20 data rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == n);
	}

	/** The text of the given view in the row at the position (headers counted). */
	private static String row(ListView list, int position, int id) {
		// Builds a fresh view for the position, so rows off screen can be read; position 0 is the
		// header and data starts at 1.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The list's footer text view ("查看更多" while more can be loaded). */
	private static TextView footer(ListView list) {
		// The adapter's last item is the footer, and its first child is read as the text view.
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/**
	 * keyValues is read in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
	 * the last key.
	 */
	private void add(String list, Object... keyValues) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		backend.list(list).add(m);
	}

	@Test
	public void announcementsRefreshMoreAndDetail() throws Exception {
		// The existing news is copied aside and the list emptied, so the screen shows its no-data
		// toast and view; the copy is then put back.
		List<Map<String, Object>> seed = new ArrayList<Map<String, Object>>(backend.list("news"));
		backend.list("news").clear();
		PublicAnnouncementActivity empty = launch(PublicAnnouncementActivity.class, null);
		waitFor(() -> "暂无信息！".equals(lastToast()));
		assertTrue(empty.findViewById(R.id.textNoneData).isShown());
		backend.list("news").addAll(seed);

		// 22 extra items, each ADD_DATE one day (86400000 ms) earlier than the one before, so they
		// list in the order added.
		for (int i = 0; i < 22; i++)
			add("news", "ID", "" + (1100 + i), "TITLE", "公告" + i, "ADD_DATE", 1400000000000L - i * 86400000L,
					"CONTENT", "<p>内容" + i + "</p>");
		// The home entry iv_online_chat is the one that opens announcements.
		PublicAnnouncementActivity screen = fromHome(R.id.iv_online_chat, PublicAnnouncementActivity.class);
		DragListView list = (DragListView) screen.findViewById(R.id.public_announcementlist);
		rows(list, 20);
		// An item newer than all the others is added after the first load; the refresh must put it
		// in row 1 while still showing only 20 rows.
		add("news", "ID", "1200", "TITLE", "最新公告", "ADD_DATE", 1440000000000L, "CONTENT", "<p>新的<b>内容</b></p>");
		drag(list, 200);
		waitFor(() -> row(list, 1, R.id.publiAnnounceTextNname).equals("最新公告"));
		rows(list, 20);

		// A single load-more is expected to show every item.
		tap(footer(list));
		final int all = backend.list("news").size();
		rows(list, all);
		Set<String> titles = new HashSet<String>();
		for (int i = 1; i <= all; i++)
			titles.add(row(list, i, R.id.publiAnnounceTextNname));
		// All titles must be distinct, so no page was added twice.
		assertEquals(all, titles.size());
		assertEquals("查看更多", footer(list).getText().toString());

		tapRow(list, 1);
		PublicAnnouncementActivityDetail detail = next(screen, PublicAnnouncementActivityDetail.class);
		assertEquals("最新公告", ((TextView) detail.findViewById(R.id.textPubliDetailTitle)).getText().toString());
		// The detail shows CONTENT with its HTML tags removed, leaving plain text.
		assertEquals("新的内容", ((TextView) detail.findViewById(R.id.textPubliDetailContent)).getText().toString().trim());
	}

	@Test
	public void policiesPagedSearchedAndShown() throws Exception {
		// 21 policies are added; since load-more ends at 25, four policies were already there.
		for (int i = 0; i < 21; i++)
			add("policies", "id", "" + (2100 + i), "c_title", "旧规定" + i, "c_symbol", "讷政发〔2010〕" + i + "号",
					"d_publishTime", "2010-01-" + (10 + i), "i_wailian", "否", "c_address", "");
		ZCFGActivity screen = fromHome(R.id.iv_zcfg, ZCFGActivity.class);
		DragListView list = (DragListView) screen.findViewById(R.id.zcfg_list);
		rows(list, 20);
		assertEquals("关于推行网上审批工作的实施意见", row(list, 1, R.id.zcfg_tv_name));
		tap(footer(list));
		rows(list, 25);
		assertEquals("行政许可法", row(list, 25, R.id.zcfg_tv_name));
		// With all 25 loaded, the footer is hidden; a refresh then returns to the first 20.
		assertEquals(View.GONE, footer(list).getVisibility());
		drag(list, 200);
		rows(list, 20);

		tapRow(list, 1);
		ZCFGDetailActivity detail = next(screen, ZCFGDetailActivity.class);
		final TextView title = (TextView) detail.findViewById(R.id.zcfg_tv_title);
		waitFor(() -> title.getText().toString().equals("关于推行网上审批工作的实施意见"));
		assertTrue(((TextView) detail.findViewById(R.id.tv_post_dept_name)).getText().toString().contains("讷政办发〔2015〕7号"));
		// The detail's body goes into the WebView as data with a base URL, so the text is checked
		// there.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.news_content)).getLastLoadDataWithBaseURL().data
				.contains("为方便群众办事"));

		tap(screen, "搜索");
		SearchZCFGResultActivity search = next(screen, SearchZCFGResultActivity.class);
		tap(search, "查询");
		// A search with every field empty is refused with a toast and runs no query.
		assertEquals("请至少填写一项再进行查询", lastToast());
		type(search, R.id.search_zcfg_et_title, "行政");
		tap(search, "查询");
		ListView found = (ListView) search.findViewById(R.id.search_zcfg_result_listview);
		rows(found, 2);
		assertEquals("行政许可法", row(found, 2, R.id.zcfg_tv_name));
		tapRow(found, 2);
		ZCFGDetailActivity link = next(search, ZCFGDetailActivity.class);
		// The second search hit opens by loading a backend URL into the WebView instead of data,
		// and its title view is hidden.
		assertEquals(backend.url() + "/zcfg/xzxkf.html", shadowOf((WebView) link.findViewById(R.id.news_content)).getLastLoadedUrl());
		assertFalse(link.findViewById(R.id.zcfg_tv_title).isShown());
	}

	@Test
	public void approvalNoticesTabsSearchDetailAndDownload() throws Exception {
		// 19 approved notices are added; load-more ends at 21 rows, so two approved notices
		// existed before.
		for (int i = 0; i < 19; i++)
			add("notices", "insId", "" + (5100 + i), "processKey", "rs_ylbx", "runnumber", "NH2014" + (1000 + i),
					"appPersonName", "参保人" + i, "insState", "批准", "receviedTime", "2014-03-" + (10 + i) + " 09:00:00",
					"startTime", "", "completeTime", "2014-04-01 09:00:00");
		SPGSActivity screen = fromHome(R.id.iv_spgs, SPGSActivity.class);
		DragListView approved = (DragListView) screen.findViewById(R.id.spgs_ypz_list);
		rows(approved, 20);
		assertEquals("李四", row(approved, 1, R.id.pz_tv_username));
		tap(footer(approved));
		rows(approved, 21);

		// Each entry holds the tab's label, its list id, the name view id and the expected first
		// name; each of these tabs has exactly one row.
		Object[][] tabs = {{"不予批准", R.id.spgs_bypz_listview, R.id.bpz_tv_username, "王五"},
				{"公示中", R.id.spgs_gsz_listView, R.id.gsz_tv_username, "赵六"},
				{"已撤销", R.id.spgs_ycx_listview, R.id.ycx_tv_username, "张三"}};
		for (Object[] tab : tabs) {
			tap(screen, (String) tab[0]);
			ListView list = (ListView) screen.findViewById((Integer) tab[1]);
			rows(list, 1);
			assertEquals(tab[3], row(list, 1, (Integer) tab[2]));
		}

		tap(screen, "搜索");
		SearchSPGSActivity search = next(screen, SearchSPGSActivity.class);
		tap(search, "查询");
		assertEquals("请至少填写一项进行查询", lastToast());
		type(search, R.id.spgs_ypz_search_tv_appPersonName, "张三");
		type(search, R.id.spgs_ypz_search_tv_apply_time, "2015-5-4");
		tap(search, "查询");
		ListView found = (ListView) search.findViewById(R.id.search_spgs_listview);
		rows(found, 1);
		tapRow(found, 1);
		GongShiActivity gongshi = next(search, GongShiActivity.class);
		assertEquals("NH20150504001", ((TextView) gongshi.findViewById(R.id.gs_tv_sqbh)).getText().toString());
		assertEquals("城乡居民最低生活保障申请", ((TextView) gongshi.findViewById(R.id.gs_tv_spsx)).getText().toString());
		assertEquals("批准", ((TextView) gongshi.findViewById(R.id.gs_tv_dqyw)).getText().toString());

		// External storage must report mounted before the download writes its file under
		// U.getSdcardPath().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File saved = new File(U.getSdcardPath() + "/hz/准予低保决定书.txt");
		tap(gongshi, "下载");
		// The toast only starts with 下载完成, so a prefix check is used; the saved file's text is
		// compared after that.
		waitFor(() -> lastToast() != null && lastToast().startsWith("下载完成"));
		assertEquals("准予低保决定书：经审核，张三的城乡居民最低生活保障申请符合条件，准予批准。",
				new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	/**
	 * The four insState values; notice is called with them in rotation to mix states.
	 */
	private static final String[] STATES = {"批准", "不予批准", "公示中", "已撤销"};
	/**
	 * Counter shared by all notice calls in one test; it supplies increasing day offsets, insIds
	 * and run numbers.
	 */
	private int received;

	/** A notice of the given state, each received a day after the one before (so listed before it). */
	private void notice(String state) {
		// received++ gives the old value to the day and the new one to the ids: the first call
		// gets day offset 0 and insId 8001.
		String day = LocalDate.of(2013, 1, 1).plusDays(received++) + " 09:00:00";
		add("notices", "insId", "" + (8000 + received), "processKey", "rs_ylbx", "runnumber", "NH2013" + (1000 + received),
				"appPersonName", "申请人" + received, "insState", state, "receviedTime", day, "startTime", "", "completeTime", day);
	}

	/** The insId that the row at the position (headers counted) opens. */
	private static Object opens(ListView list, int position) {
		// Reads the insId tag the adapter puts on a freshly built row, so pages can be compared
		// across reloads.
		return list.getAdapter().getView(position, null, list).getTag(R.id.spgs_insId);
	}

	/** Taps the view while the network is down and waits for the failure's toast. */
	private static void offline(View v) throws Exception {
		// The old host is saved and put back after the wait; any new toast ends the wait, whatever
		// it says.
		String host = U.HOST;
		U.HOST = "http://127.0.0.1:1/hz_root";
		int before = ShadowToast.shownToastCount();
		tap(v);
		waitFor(() -> ShadowToast.shownToastCount() > before);
		U.HOST = host;
	}

	/** A finger down and up on the view. */
	private static void touch(View v) {
		// A down and up at the same point inside the view; idling the main looper runs whatever
		// the touch posted, such as opening the picker.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the loading dialog is gone. */
	private static void noDialog() throws Exception {
		// Assumes some dialog has already been shown in the test, since it calls isShowing on the
		// latest one.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Each tab after a recreation: 60 rows (three full pages) loaded to the end, then page 2 again after a refresh
	 * and a failed load-more, and after the tab's reload; the loading dialog closes on empty answers.
	 */
	@Test
	public void approvalNoticeTabsPageOnAfterRecreationRefreshAndFailure() throws Exception {
		String[] tabs = {"已批准", "不予批准", "公示中", "已撤销"};
		int[] lists = {R.id.spgs_ypz_list, R.id.spgs_bypz_listview, R.id.spgs_gsz_listView, R.id.spgs_ycx_listview};
		// With every approved notice removed, the first load is empty: it must toast 内容为空 and
		// close its loading dialog.
		backend.list("notices").removeIf(n -> "批准".equals(n.get("insState")));
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.iv_spgs);
		ActivityController<SPGSActivity> controller = Robolectric.buildActivity(SPGSActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		waitFor(() -> "内容为空".equals(lastToast()));
		noDialog();
		// After recreate the controller holds a new activity, which must close its own loading
		// dialog as well.
		controller.recreate();
		SPGSActivity screen = controller.get();
		noDialog();

		// Brings each state up to 60 notices: the stream counts that state's existing rows and
		// notice adds the rest, e.g. 59 when one exists.
		for (String state : STATES)
			for (long i = backend.list("notices").stream().filter(n -> state.equals(n.get("insState"))).count(); i < 60; i++)
				notice(state);
		// For each tab: load 20, 40 and 60 rows; a refresh goes back to 20; a failed load-more
		// must not advance the page, so the next success brings page 2 again with the same insId
		// in row 21.
		for (int k = 0; k < 4; k++) {
			tap(screen, tabs[k]);
			DragListView list = (DragListView) screen.findViewById(lists[k]);
			rows(list, 20);
			tap(footer(list));
			rows(list, 40);
			assertEquals("查看更多", footer(list).getText().toString());
			Object page2 = opens(list, 21);
			tap(footer(list));
			rows(list, 60);
			assertEquals(View.GONE, footer(list).getVisibility());
			drag(list, 200);
			rows(list, 20);
			assertEquals(View.VISIBLE, footer(list).getVisibility());
			offline(footer(list));
			tap(footer(list));
			rows(list, 40);
			assertEquals(tabs[k], page2, opens(list, 21));
			tap(footer(list));
			rows(list, 60);
			// Tapping the current tab again reloads it from page one, and the next load-more must
			// again bring the same page 2.
			tap(screen, tabs[k]);
			rows(list, 20);
			assertEquals(View.VISIBLE, footer(list).getVisibility());
			tap(footer(list));
			rows(list, 40);
			assertEquals(tabs[k], page2, opens(list, 21));
		}

		tap(screen, "已批准");
		DragListView approved = (DragListView) screen.findViewById(R.id.spgs_ypz_list);
		// With approved notices gone, both an empty load-more and an empty refresh must close the
		// loading dialog.
		backend.list("notices").removeIf(n -> "批准".equals(n.get("insState")));
		tap(footer(approved));
		noDialog();
		drag(approved, 200);
		noDialog();
	}

	/**
	 * The date picker opens again after a cancel; rows of every state mixed show their own item when scrolled;
	 * 60 rows loaded to the end, page 2 again after a refresh and a failed load-more, a new search from page 1.
	 */
	@Test
	public void approvalNoticeSearchPagesMixedStatesAndPicksDatesAgain() throws Exception {
		// 60 notices in turn across the four states, 15 of each, all named 申请人 followed by a
		// number.
		for (int i = 0; i < 60; i++)
			notice(STATES[i % 4]);
		SearchSPGSActivity search = launch(SearchSPGSActivity.class, null);
		View date = search.findViewById(R.id.spgs_ypz_search_tv_apply_time);
		// A second touch after a cancel must open a new picker that is showing, not reuse the
		// cancelled one.
		touch(date);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		picker.cancel();
		touch(date);
		assertNotSame(picker, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();

		type(search, R.id.spgs_ypz_search_tv_appPersonName, "申请人");
		tap(search, "查询");
		ListView found = (ListView) search.findViewById(R.id.search_spgs_listview);
		rows(found, 20);
		Object first = opens(found, 1);
		// Scrolls 100 pixels at a time and checks every visible data row's tag against its item's
		// insId, so a recycled view cannot keep an old row's id; position 0 (header) and 21
		// (footer) are skipped.
		for (int step = 0; step < 20; step++) {
			found.scrollListBy(100);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < found.getChildCount(); i++) {
				int position = found.getFirstVisiblePosition() + i;
				if (position > 0 && position <= 20)
					assertEquals(((JSONObject) found.getItemAtPosition(position)).getString("insId"),
							found.getChildAt(i).getTag(R.id.spgs_insId));
			}
		}

		found.setSelection(0);
		tap(footer(found));
		rows(found, 40);
		assertEquals("查看更多", footer(found).getText().toString());
		Object page2 = opens(found, 21);
		tap(footer(found));
		rows(found, 60);
		assertEquals(View.GONE, footer(found).getVisibility());
		drag(found, 200);
		rows(found, 20);
		assertEquals(View.VISIBLE, footer(found).getVisibility());
		// A failed load-more from page one; the next successful tap must still return page 2.
		offline(footer(found));
		tap(footer(found));
		rows(found, 40);
		assertEquals(page2, opens(found, 21));
		tap(footer(found));
		rows(found, 60);
		// A new query starts again at page one with the same first row and a visible footer.
		tap(search, "查询");
		rows(found, 20);
		assertEquals(first, opens(found, 1));
		assertEquals(View.VISIBLE, footer(found).getVisibility());
	}

	@Test
	public void hotApprovalsOpenTheMattersNotice() throws Exception {
		List<Map<String, Object>> matters = new ArrayList<Map<String, Object>>(backend.list("matters"));
		// With no matters, opening hot approvals toasts 结果为空; the matters are put back before the
		// screen is opened again.
		backend.list("matters").clear();
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.iv_rmsp);
		waitFor(() -> "结果为空".equals(lastToast()));
		backend.list("matters").addAll(matters);

		backend.list("applications").clear();
		// Three applications: two for ga_sfzsl and one for mz_hydj; this list has no header, so
		// rows start at position 0.
		for (int i = 0; i < 3; i++)
			add("applications", "insId", "" + (7000 + i), "processKey", i < 2 ? "ga_sfzsl" : "mz_hydj", "state", "待审核",
					"received_time", "2015-06-0" + (i + 1) + " 10:00:00", "finish_time", "");
		click(home, R.id.iv_rmsp);
		RMSPActivity screen = next(home, RMSPActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.rmsp_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("居民身份证申领", row(list, 0, R.id.rmsp_tv_name));
		assertEquals("内地居民结婚登记", row(list, 1, R.id.rmsp_tv_name));
		tapRow(list, 0);
		OneTimeToldSingleActivity notice = next(screen, OneTimeToldSingleActivity.class);
		assertEquals("ga_sfzsl", notice.getIntent().getStringExtra("processKey"));
		// Opening a hot approval also sets the static U.SP_OBJECT.
		assertEquals("个人", U.SP_OBJECT);
	}

	@Test
	public void statisticsShowWhatTheServerCounts() throws Exception {
		BJTongJiActivity screen = fromHome(R.id.iv_tongji, BJTongJiActivity.class);
		final TextView monthAccepted = (TextView) screen.findViewById(R.id.tv_bysl);
		waitFor(() -> monthAccepted.getText().length() > 0);
		// Fetches the statistics endpoint directly; the \A delimiter reads the whole response as
		// one token.
		Scanner in = new Scanner(new URL(backend.url() + "/mpc/bjtjlist").openStream(), "UTF-8");
		JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
		in.close();
		String[] keys = {"system_month_banjie", "system_month_shouli", "system_all_banjie", "system_all_shouli", "timeNum", "ipNum"};
		int[] views = {R.id.tv_bybj, R.id.tv_bysl, R.id.tv_ljbj, R.id.tv_ljsl, R.id.tv_gzsjwsbbl, R.id.tv_ydsbbl};
		// Keys and views are paired by index, and each key's server value must appear exactly in
		// its view.
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], answer.getString(keys[i]), ((TextView) screen.findViewById(views[i])).getText().toString());
	}

	/** The action while the network is down; returns the screen's message about it. */
	private String offline(Runnable action) throws Exception {
		// Unlike the View overload, this one sets U.HOST back to backend.url() rather than to a
		// saved value, and returns the toast text.
		final int before = ShadowToast.shownToastCount();
		U.HOST = "http://127.0.0.1:1/hz_root";
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		U.HOST = backend.url();
		return lastToast();
	}

	/** A pull down on the list from its first row. */
	private static void pull(ListView list) {
		// setSelection(0) plus idling puts the first row at the top before the drag.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 200);
	}

	@Test
	public void announcementsAfterAFailedLoadOrRefreshShowEachOnce() throws Exception {
		// 39 items are added; the first successful load-more ends at 42, so three items existed
		// before.
		for (int i = 0; i < 39; i++)
			add("news", "ID", "" + (1300 + i), "TITLE", "通知" + i, "ADD_DATE", 1400000000000L - i * 86400000L,
					"CONTENT", "<p>" + i + "</p>");
		PublicAnnouncementActivity screen = launch(PublicAnnouncementActivity.class, null);
		DragListView list = (DragListView) screen.findViewById(R.id.public_announcementlist);
		rows(list, 20);
		String neterr = context().getString(R.string.neterr);
		// A failed load-more must report the network error and leave the list as it was.
		assertEquals(neterr, offline(() -> tap(footer(list))));
		tap(footer(list));
		rows(list, 42);
		// A failed refresh must also report the error; the load-more after it runs until the
		// footer reads 查看更多 again.
		assertEquals(neterr, offline(() -> pull(list)));
		tap(footer(list));
		waitFor(() -> footer(list).getText().toString().equals("查看更多"));
		Set<String> titles = new HashSet<String>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			titles.add(row(list, i, R.id.publiAnnounceTextNname));
		// 42 distinct titles and an adapter of 44 (42 plus header and footer) show that no item
		// appears twice.
		assertEquals(42, titles.size());
		assertEquals(42, list.getAdapter().getCount() - 2);
	}

	@Test
	public void policiesPageToAMultipleOfTwentyAndAgainAfterARefresh() throws Exception {
		// 56 policies are added to the four already there, making 60: exactly three full pages.
		for (int i = 0; i < 56; i++)
			add("policies", "id", "" + (2200 + i), "c_title", "规章" + i, "c_symbol", "讷政发〔2009〕" + i + "号",
					"d_publishTime", "2009-01-01", "i_wailian", "否", "c_address", "");
		ZCFGActivity screen = launch(ZCFGActivity.class, null);
		DragListView list = (DragListView) screen.findViewById(R.id.zcfg_list);
		rows(list, 20);
		tap(footer(list));
		rows(list, 40);
		assertEquals("查看更多", footer(list).getText().toString());
		// A failed load-more keeps the footer text, and the next tap still brings the third page.
		offline(() -> tap(footer(list)));
		assertEquals("查看更多", footer(list).getText().toString());
		tap(footer(list));
		rows(list, 60);
		// At 60 rows the footer is hidden even though the last page was full; a refresh shows it
		// again.
		assertEquals(View.GONE, footer(list).getVisibility());
		pull(list);
		rows(list, 20);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		tap(footer(list));
		rows(list, 40);
	}

	@Test
	public void policySearchPagesToAMultipleOfTwentyAndAgainAfterARefreshOrANewSearch() throws Exception {
		// 60 matching policies, so the search result is also exactly three full pages.
		for (int i = 0; i < 60; i++)
			add("policies", "id", "" + (2300 + i), "c_title", "规章" + i, "c_symbol", "讷政发〔2009〕" + i + "号",
					"d_publishTime", "2009-01-01", "i_wailian", "否", "c_address", "");
		SearchZCFGResultActivity search = launch(SearchZCFGResultActivity.class, null);
		type(search, R.id.search_zcfg_et_title, "规章");
		tap(search, "查询");
		ListView list = (ListView) search.findViewById(R.id.search_zcfg_result_listview);
		rows(list, 20);
		tap(footer(list));
		rows(list, 40);
		assertEquals("查看更多", footer(list).getText().toString());
		offline(() -> tap(footer(list)));
		assertEquals("查看更多", footer(list).getText().toString());
		tap(footer(list));
		rows(list, 60);
		assertEquals(View.GONE, footer(list).getVisibility());
		pull(list);
		rows(list, 20);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		tap(footer(list));
		rows(list, 40);
		tap(footer(list));
		rows(list, 60);
		// A new query resets to page one, shows the footer and pages on from there.
		tap(search, "查询");
		rows(list, 20);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		tap(footer(list));
		rows(list, 40);
	}

	@Test
	public void aFailedAttachmentDownloadClosesItsDialogAndSaysSo() throws Exception {
		// Fetches a notice's content directly and passes it as the result extra, so the screen
		// opens without a search.
		Scanner in = new Scanner(new URL(backend.url() + "/mpc/wsgsContent?insId=5001&processKey=mz_dbsq").openStream(), "UTF-8");
		GongShiActivity gongshi = launch(GongShiActivity.class, new Intent().putExtra("result", in.useDelimiter("\\A").next()));
		in.close();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// While the network is down, the download must toast 网络请求失败 and close its progress dialog.
		assertEquals("网络请求失败", offline(() -> tap(gongshi, "下载")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
