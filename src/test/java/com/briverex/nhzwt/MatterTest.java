/*
 * Drives the screens that find a matter and the one-time notice that leads to the apply form. The
 * screens covered are the department and category pages of the apply screen, the department and
 * category matter lists, and the name search. Matters come from the backend's matters list, which
 * addMatters grows with copies of its first entry so that paging can be tested. In a DragListView
 * the row count is the adapter count minus two, for header and footer, and tap position 1 is the
 * first row. loadMore and refresh wait for the adapter to change before a test reads it.
 * Department lists and name search load ten matters a page, categories twenty.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.briverex.nhzwt.activity.ApplyActivity;
import com.briverex.nhzwt.activity.ApplyFormActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.LoginActivity;
import com.briverex.nhzwt.activity.OneTimeToldSingleActivity;
import com.briverex.nhzwt.activity.OnlineApplyProvinceActivity;
import com.briverex.nhzwt.activity.OnlineApplyTypeActivity;
import com.briverex.nhzwt.activity.ProvinceOnlineApplyActivity;
import com.briverex.nhzwt.activity.ProvinceOnlineApplyMoreActivity;
import com.briverex.nhzwt.activity.ProvinceOnlineApplyMoreOtherActivity;
import com.briverex.nhzwt.activity.SearchEventActivity;
import com.briverex.nhzwt.stub.Start;
import com.briverex.nhzwt.util.U;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** J17–J20: finding a matter by department, by category and by name, and its one-time notice. */
public class MatterTest extends AppTestCase {

	@Test
	public void aDepartmentsMatterOpensItsNotice() throws Exception {
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.iv_apply);
		ApplyActivity apply = next(home, ApplyActivity.class);
		// Page 0 is the department list.
		ListView departments = page(apply, 0);
		assertEquals("讷河市民政局 / 讷河市公安局 / 讷河市市场监督管理局 / 讷河市人力资源和社会保障局", rows(departments));

		// Department list rows have no header, so position 0 is the first department.
		tapRow(departments, 0);
		OnlineApplyProvinceActivity matters = next(apply, OnlineApplyProvinceActivity.class);
		ListView list = loaded(matters, R.id.online_apply_event_list);
		assertEquals("城乡居民最低生活保障申请 | 讷河市民政局 | 行政给付 / 内地居民结婚登记 | 讷河市民政局 | 行政确认", rows(list));
		// Position 2 is the second matter because position 0 holds the list's header.
		tapRow(list, 2);
		// ProvinceOnlineApplyActivity only routes: it starts the next screen and finishes itself,
		// as the isFinishing check shows.
		ProvinceOnlineApplyActivity router = next(matters, ProvinceOnlineApplyActivity.class);
		OneTimeToldSingleActivity notice = next(router, OneTimeToldSingleActivity.class);
		assertEquals("mz_hydj", notice.getIntent().getStringExtra("processKey"));
		assertEquals("101", notice.getIntent().getStringExtra("department_id"));
		assertTrue(router.isFinishing());
	}

	@Test
	public void aMatterWithSubItemsGoesThroughItsGroupsOrStraightToTheSubItems() throws Exception {
		// Department 103's second matter leads through a list of groups, each with its own
		// sub-items.
		OnlineApplyProvinceActivity matters = launch(OnlineApplyProvinceActivity.class, department("103"));
		ListView list = loaded(matters, R.id.online_apply_event_list);
		assertEquals("个体工商户设立登记 | 讷河市市场监督管理局 | 行政许可 / 食品经营许可 | 讷河市市场监督管理局 | 行政许可", rows(list));
		tapRow(list, 2);
		ProvinceOnlineApplyMoreActivity more = next(next(matters, ProvinceOnlineApplyActivity.class),
				ProvinceOnlineApplyMoreActivity.class);
		ListView groups = loaded(more, R.id.province_online_apply_more_list);
		assertEquals("食品销售经营者 / 餐饮服务经营者", rows(groups));
		tapRow(groups, 1);
		ProvinceOnlineApplyMoreOtherActivity group = next(more, ProvinceOnlineApplyMoreOtherActivity.class);
		ListView items = loaded(group, R.id.province_online_apply_more_other_list);
		assertEquals("食品经营许可（餐饮服务）", rows(items));
		tapRow(items, 0);
		assertEquals("sc_spjy_cy", next(group, OneTimeToldSingleActivity.class).getIntent().getStringExtra("processKey"));

		// Department 104's second matter lists its sub-items directly, and a tap opens the notice
		// with the department id passed on.
		matters = launch(OnlineApplyProvinceActivity.class, department("104"));
		list = loaded(matters, R.id.online_apply_event_list);
		tapRow(list, 2);
		more = next(next(matters, ProvinceOnlineApplyActivity.class), ProvinceOnlineApplyMoreActivity.class);
		items = loaded(more, R.id.province_online_apply_more_list);
		assertEquals("就业创业证首次申领 / 就业创业证补领", rows(items));
		tapRow(items, 1);
		Intent started = next(more, OneTimeToldSingleActivity.class).getIntent();
		assertEquals("rs_jycyz_bl", started.getStringExtra("processKey"));
		assertEquals("104", started.getStringExtra("department_id"));
	}

	@Test
	public void aDepartmentsMattersRefreshAndShowTheNextPage() throws Exception {
		// Department 102 holds 2 seed matters plus the 11 added; a first page of ten leaves 3 for
		// the second page, giving 10 + 3 = 13.
		addMatters("102", "户籍管理", "户籍事项", 11);
		OnlineApplyProvinceActivity matters = launch(OnlineApplyProvinceActivity.class, department("102"));
		ListView list = loaded(matters, R.id.online_apply_event_list);
		assertEquals(10, list.getAdapter().getCount() - 2);
		loadMore(list);
		assertTrue(rows(list).startsWith("户口迁入 | 讷河市公安局 | 行政许可 / "));
		assertTrue(rows(list).endsWith("户籍事项10 | 讷河市公安局 | 行政许可"));
		assertEquals(13, list.getAdapter().getCount() - 2);
		// Once every matter is loaded the footer is hidden, so no further page can be asked for.
		assertTrue(footer(list) == null);
		// A refresh drops the loaded pages and shows only the first ten again.
		refresh(list);
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertTrue(rows(list).startsWith("户口迁入 | 讷河市公安局 | 行政许可 / "));
	}

	@Test
	public void aCategoryListsItsMattersTwentyAtATimeUntilItsCount() throws Exception {
		// The category's 1 seed matter plus 20 copies make 21: a first page of twenty and a second
		// page of one.
		addMatters("101", "社会救助", "救助事项", 20);
		ApplyActivity apply = launch(ApplyActivity.class, null);
		tap(apply, "按类别");
		ListView categories = page(apply, 1);
		assertEquals("社会救助 / 婚姻登记 / 户籍管理 / 企业开办 / 社会保障", rows(categories));
		tapRow(categories, 0);
		OnlineApplyTypeActivity type = next(apply, OnlineApplyTypeActivity.class);
		ListView list = loaded(type, R.id.online_apply_event_type_draglist);
		assertEquals(20, list.getAdapter().getCount() - 2);
		loadMore(list);
		assertEquals(21, list.getAdapter().getCount() - 2);
		assertTrue(footer(list) == null);
		// Position 21 is the 21st row, the last copy; addMatters gives it the same processKey and
		// processName, so both extras match.
		tapRow(list, 21);
		OneTimeToldSingleActivity notice = next(type, OneTimeToldSingleActivity.class);
		assertEquals("救助事项19", notice.getIntent().getStringExtra("processKey"));
		assertEquals("救助事项19", notice.getIntent().getStringExtra("processName"));
	}

	@Test
	public void aRefreshedListStartsAgainAtItsFirstPageAndLoadsMore() throws Exception {
		addMatters("102", "户籍管理", "户籍事项", 11);
		ListView list = loaded(launch(OnlineApplyProvinceActivity.class, department("102")), R.id.online_apply_event_list);
		loadMore(list);
		// After a refresh the next load-more must fetch page two again, so the count is 13 once
		// more, with no rows repeated or skipped.
		refresh(list);
		loadMore(list);
		assertEquals(13, list.getAdapter().getCount() - 2);

		addMatters("101", "社会救助", "救助事项", 20);
		// The category screen takes the category name in the selectoption extra.
		OnlineApplyTypeActivity type = launch(OnlineApplyTypeActivity.class, new Intent().putExtra("selectoption", "社会救助"));
		ListView matters = loaded(type, R.id.online_apply_event_type_draglist);
		loadMore(matters);
		refresh(matters);
		assertEquals(20, matters.getAdapter().getCount() - 2);
		assertTrue(rows(matters).startsWith("城乡居民最低生活保障申请 | "));
		loadMore(matters);
		assertEquals(21, matters.getAdapter().getCount() - 2);
	}

	@Test
	public void searchByNameFindsRefreshesAndPagesTheMatches() throws Exception {
		ApplyActivity apply = launch(ApplyActivity.class, null);
		click(apply, R.id.apply_search);
		SearchEventActivity search = next(apply, SearchEventActivity.class);
		ListView list = (ListView) search.findViewById(R.id.search_event_result_list);
		// An empty name is rejected with a toast before any query.
		tap(search, "查询");
		assertEquals("查询的事项名称不能为空", lastToast());
		type(search, R.id.et_event_name, "护照");
		tap(search, "查询");
		waitFor(() -> "查询结果为空".equals(lastToast()));
		// When nothing matches, only a toast appears and the result list stays hidden.
		assertFalse(list.isShown());

		type(search, R.id.et_event_name, "食品经营");
		tap(search, "查询");
		waitFor(() -> list.getAdapter() != null && list.isShown());
		assertEquals("食品经营许可（食品销售） | 讷河市市场监督管理局 | 行政许可 / 食品经营许可（餐饮服务） | 讷河市市场监督管理局 | 行政许可",
				rows(list));
		tapRow(list, 2);
		assertEquals("sc_spjy_cy", next(search, OneTimeToldSingleActivity.class).getIntent().getStringExtra("processKey"));

		// The nine copies added after the search make 2 + 9 = 11 matches, so the next page brings
		// one more row.
		addMatters("103", "企业开办", "食品经营备案", 9);
		loadMore(list);
		assertEquals(11, list.getAdapter().getCount() - 2);
		assertTrue(rows(list).startsWith("食品经营许可（食品销售） | "));
		assertTrue(rows(list).contains("食品经营备案8"));
		refresh(list);
		assertEquals(10, list.getAdapter().getCount() - 2);
	}

	@Test
	public void searchByNameLoadsMoreAgainAfterARefreshOrANewSearch() throws Exception {
		addMatters("103", "企业开办", "食品经营备案", 25);
		// Index size-25 is the first of the 25 copies; its sp_type becomes the number 1 instead of
		// a category text, and the tap on the first row below is expected to start nothing.
		backend.list("matters").get(backend.list("matters").size() - 25).put("sp_type", 1);
		SearchEventActivity search = launch(SearchEventActivity.class, null);
		ListView list = (ListView) search.findViewById(R.id.search_event_result_list);
		type(search, R.id.et_event_name, "食品经营备案");
		tap(search, "查询");
		waitFor(() -> list.getAdapter() != null);
		tapRow(list, 1);
		assertTrue(shadowOf(search).getNextStartedActivity() == null);
		// 25 matches load ten at a time, so one load-more gives 20.
		loadMore(list);
		assertEquals(20, list.getAdapter().getCount() - 2);
		refresh(list);
		assertEquals(10, list.getAdapter().getCount() - 2);
		loadMore(list);
		assertEquals(20, list.getAdapter().getCount() - 2);
		// A new search with the same name restarts at the first page, and the load-more after it
		// must again reach 20.
		tap(search, "查询");
		waitFor(() -> list.getAdapter().getCount() - 2 == 10);
		loadMore(list);
		assertEquals(20, list.getAdapter().getCount() - 2);
	}

	@Test
	public void theNoticeShowsTheMatterAndAppliesOnceLoggedIn() throws Exception {
		Intent intent = new Intent().putExtra("processKey", "ga_sfzsl").putExtra("department_id", "102");
		OneTimeToldSingleActivity notice = launch(OneTimeToldSingleActivity.class, intent);
		// The web page address is built from the backend URL and the process key; the department
		// id is not part of it.
		String url = shadowOf((WebView) notice.findViewById(R.id.one_time_told_single_webview)).getLastLoadedUrl();
		assertEquals(backend.url() + "/basicform/formoneoff.html?processKey=ga_sfzsl", url);

		// Before login the apply action opens the login screen instead of the form.
		tap(notice, "在线申请");
		next(notice, LoginActivity.class);
		// With the global login state set to 1, the second tap opens the form.
		U.LOGIN_STATE = 1;
		tap(notice, "在线申请");
		ApplyFormActivity form = next(notice, ApplyFormActivity.class);
		waitFor(() -> texts(form).contains("申领人姓名 | 申领原因 | 首次申领"));
		// Opening the form records the process key and the department in U's static fields.
		assertEquals("ga_sfzsl", U.PROCESSKEY);
		assertEquals("102", U.BUSINESSDEP);
	}

	// ---- helpers ----

	private static Intent department(String id) {
		return new Intent().putExtra("department_id", id);
	}

	/** The list of ApplyActivity's page (0 departments, 1 categories), once loaded. */
	private static ListView page(FragmentActivity a, int page) throws Exception {
		// FragmentPagerAdapter tags each page fragment "android:switcher:" + pager id + ":" +
		// position, so the page's list is reached through that tag; a page not yet created makes
		// findFragmentByTag return null.
		String tag = "android:switcher:" + R.id.apply_viewPager + ":" + page;
		ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.home_apply_list_view);
		// The adapter appears only once the page's data has arrived.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static ListView loaded(android.app.Activity a, int id) throws Exception {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The texts of the list's rows, one "a | b" per row, rows joined by " / " (a DragListView's header and footer left out). */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Header and footer positions report not enabled, so only data rows are kept.
			if (list.getAdapter().isEnabled(i)) {
				String t = Start.texts(list.getAdapter().getView(i, null, list));
				// Each row text ends with " |", which the substring drops: "a | b |" becomes "a |
				// b".
				sb.append(sb.length() == 0 ? "" : " / ").append(t.substring(0, t.length() - 2));
			}
		}
		return sb.toString();
	}

	/** A DragListView's footer "查看更多", or null when it is hidden. */
	private static View footer(ListView list) {
		// The footer is the adapter's last position; byText looks in that view for the text.
		return byText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "查看更多");
	}

	/** A user's tap on a DragListView's footer, then the wait for the next page. */
	private static void loadMore(ListView list) throws Exception {
		final android.widget.ListAdapter before = list.getAdapter();
		final int count = before.getCount();
		tap(footer(list));
		// The next page may arrive in a new adapter or in the same one with more rows, so either
		// change ends the wait.
		waitFor(() -> list.getAdapter() != before || list.getAdapter().getCount() != count);
	}

	/** A user's pull down on a DragListView whose first row is at the top, then the wait for the reload. */
	private static void refresh(ListView list) throws Exception {
		final android.widget.ListAdapter before = list.getAdapter();
		// A pull-down is expected to refresh only with the first row at the top, so the list is
		// scrolled there before the 200-pixel drag.
		list.setSelection(0);
		waitFor(() -> true);
		drag(list, 200);
		// Only a new adapter ends the wait, so a refresh is expected to replace the adapter, not
		// update it.
		waitFor(() -> list.getAdapter() != before);
	}

	/** n more applicable matters (copies of the seed's first) in the department and category given. */
	@SuppressWarnings("unchecked")
	private void addMatters(String department, String category, String name, int n) {
		// Each copy keeps every other field of the first seed matter; the puts below give it a
		// distinct key, name and code and place it in the department and category given.
		Map<String, Object> template = backend.list("matters").get(0);
		for (int i = 0; i < n; i++) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(template);
			// Suffixes run 0..n-1, so with n = 11 the last copy is 户籍事项10.
			m.put("processKey", name + i);
			m.put("processName", name + i);
			m.put("sp_code", "T" + i);
			m.put("sp_type", "行政许可");
			m.put("department_id", department);
			m.put("category", category);
			backend.list("matters").add(m);
		}
	}
}
