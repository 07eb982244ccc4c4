/*
 * Robolectric tests open the 我的 tab's application dashboard for a logged-in user and follow each
 * state's list to the screens that its row links open. They check counts, row texts, intent
 * extras, toasts and the applications stored in the backend. myApply logs in, opens the dashboard
 * and waits for its seven counts. open taps a count and waits for the list's adapter, link taps a
 * labelled link on a row built from the adapter, and confirm presses the positive button of the
 * latest dialog. Row texts come from MatterTest.rows. Tests that change data call aSecondLater
 * before the next request, so that an earlier cached answer is not reused.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briverex.nhzwt.activity.ApplyFormActivity;
import com.briverex.nhzwt.activity.BYPZActivity;
import com.briverex.nhzwt.activity.BYPZGZDActivity;
import com.briverex.nhzwt.activity.BZCLActivity;
import com.briverex.nhzwt.activity.DSFActivity;
import com.briverex.nhzwt.activity.DSHActivity;
import com.briverex.nhzwt.activity.GongShiActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.LiuChengActivity;
import com.briverex.nhzwt.activity.MaterialGZDActivity;
import com.briverex.nhzwt.activity.MyApplyActivity;
import com.briverex.nhzwt.activity.MyTongJiActivity;
import com.briverex.nhzwt.activity.NormalGetMethodActivity;
import com.briverex.nhzwt.activity.PYActivity;
import com.briverex.nhzwt.activity.PostGetMethodActivity;
import com.briverex.nhzwt.activity.SLGZDActivity;
import com.briverex.nhzwt.activity.TouSuActivity;
import com.briverex.nhzwt.activity.WTJActivity;
import com.briverex.nhzwt.activity.XiuGaiGetMethodActivity;
import com.briverex.nhzwt.activity.YPZActivity;
import com.briverex.nhzwt.activity.ZZBLActivity;
import com.briverex.nhzwt.activity.ZiXunActivity;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** J22–J30: my applications from the 我的 tab: the counts and chart, the seven lists, their actions, the delivery. */
@SuppressWarnings("unchecked")
public class MyApplyTest extends AppTestCase {

	@Test
	public void theDashboardCountsEachStateAndThePieTellsTheSliceTapped() throws Exception {
		MyApplyActivity apply = myApply();
		// The seeded data holds one application in each state except 已批准, which has two. The
		// values are in the order that counts reads them.
		assertEquals("1 1 1 1 1 1 2", counts(apply));
		tap(apply, "统计");
		MyTongJiActivity statistics = next(apply, MyTongJiActivity.class);
		LinearLayout holder = (LinearLayout) statistics.findViewById(R.id.tongji_ll);
		// The chart can only be touched once it is laid out. Each poll advances the main looper by
		// 20 ms until the holder has a child with a height.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return holder.getChildCount() > 0 && holder.getChildAt(0).getHeight() > 0;
		});
		GraphicalView pie = (GraphicalView) holder.getChildAt(0);
		// 未提交 正在办理 待收费 不予批准 待受理 已批准 补正 = 1 1 1 1 1 2 1 clockwise from 3 o'clock: 已批准 is 225°-315°,
		// straight up from the centre (the view less the margins top 20, left 30, bottom 25, right 0)
		float x = (30 + pie.getWidth()) / 2f, y = (20 + pie.getHeight() - 25) / 2f;
		// Moves up from the centre by a quarter of the smaller of width-30 and height-45, which
		// stays inside the pie. For a 480×400 view this gives x = 255, y = 197.5 and an offset of
		// min(450, 355)/4 = 88.75, so the touch lands at y = 108.75, inside the 225°-315° slice.
		touch(pie, x, y - Math.min(pie.getWidth() - 30, pie.getHeight() - 45) / 4f);
		// The tapped slice holds 2 applications, and the toast prints the count as a double.
		assertEquals("还有2.0个", lastToast());
		// The point (1, 1) lies in the corner, outside the pie.
		touch(pie, 1, 1);
		assertEquals("没有点击在饼状图上", lastToast());
	}

	@Test
	public void anUnsubmittedApplicationIsEditedOrDeleted() throws Exception {
		MyApplyActivity apply = myApply();
		WTJActivity wtj = open(apply, "未提交", WTJActivity.class);
		assertEquals("NH20150610005 | 城乡居民养老保险参保登记 | 讷河市人力资源和社会保障局 | 未提交 | 2015-06-10 11:00:00 | 修改 | 删除",
				rows(wtj));
		// 修改 asks for confirmation first; the form then opens with flag xg and the application's
		// insId and processkey.
		link(wtj, 0, "修改");
		confirm();
		ApplyFormActivity form = next(wtj, ApplyFormActivity.class);
		assertEquals("xg 6005 rs_ylbx", extras(form, "flag", "insId", "processkey"));
		waitFor(() -> texts(form).contains("参保人姓名 | 张三"));

		link(wtj, 0, "删除");
		// Steps past the cached answer, so that the delete and the list refresh reach the backend.
		aSecondLater();
		confirm();
		waitFor(() -> "删除成功".equals(lastToast()));
		assertEquals("", rows(wtj));
		assertNull(backend.find("applications", "insId", "6005"));
		// The dashboard refreshes by itself and the 未提交 count drops from 1 to 0. Tapping a zero
		// count toasts instead of opening a list.
		waitFor(() -> counts(apply).equals("0 1 1 1 1 1 2"));
		tap(apply, "未提交");
		assertEquals("内容为空", lastToast());
	}

	@Test
	public void anApplicationUnderReviewShowsItsNoticeAndDeliveryIsConsultedOnAndRevoked() throws Exception {
		MyApplyActivity apply = myApply();
		DSHActivity dsh = open(apply, "待审核", DSHActivity.class);
		assertEquals("NH20150609004 | 个体工商户设立登记 | 讷河市市场监督管理局 | 待审核 | 2015-06-09 14:15:00 | 撤销申请 | 咨询 | 材料补正 | "
				+ "获取方式", rows(dsh));
		link(dsh, 0, "材料补正");
		assertTrue(texts(next(dsh, MaterialGZDActivity.class)).contains(
				"NH20150609004 | 个体工商户设立登记 | 张三 | 讷河市市场监督管理局 | 2015-06-09 14:20:00 | 确定"));
		link(dsh, 0, "获取方式");
		assertTrue(texts(next(dsh, NormalGetMethodActivity.class)).contains("您选择的是自行打印方式获取审批结果"));
		// consult taps 咨询, confirms its notice, and returns four extras from the consult screen.
		assertEquals("个体工商户设立登记 讷河市市场监督管理局 sc_gtdj 103", consult(dsh, 0));

		link(dsh, 0, "撤销申请");
		aSecondLater();
		confirm();
		waitFor(() -> "撤销成功".equals(lastToast()));
		assertEquals("", rows(dsh));
		assertNull(backend.find("applications", "insId", "6004"));
		// Revoking removes the application from the backend, and the 待审核 count drops from 1 to 0.
		waitFor(() -> counts(apply).equals("1 0 1 1 1 1 2"));
	}

	@Test
	public void anApplicationAwaitingPaymentShowsItsNoticeAndWhereToPay() throws Exception {
		DSFActivity dsf = open(myApply(), "待收费", DSFActivity.class);
		// This list shows its date in a different format from the other lists.
		assertEquals("NH20150611006 | 居民身份证申领 | 讷河市公安局 | 待收费 | 2015年6月11日 | 公示 | 收费", rows(dsf));
		link(dsf, 0, "公示");
		GongShiActivity notice = next(dsf, GongShiActivity.class);
		assertEquals("NH20150611006 | 居民身份证申领 | 张三 | 2015-06-11 09:00:00 | 2015-06-11 10:30:00 | 待收费 | 公示附件 | 目录名称： | "
				+ "缴费通知 | 附件名称： | 缴费通知书.txt | 下载 |", texts(notice).substring(texts(notice).indexOf("NH")));
		link(dsf, 0, "收费");
		assertEquals("请您到下面的网站进行缴费\n网址:http://www.portal.example",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the payment dialog starts an ACTION_VIEW intent for the address shown in the
		// message.
		confirm();
		Intent pay = shadowOf(dsf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.portal.example", pay.getAction() + " " + pay.getData());
	}

	@Test
	public void anApplicationInProgressShowsItsFlowDeliveryAndAcceptanceNoticeAndIsConsultedOn() throws Exception {
		ZZBLActivity zzbl = open(myApply(), "正在办理", ZZBLActivity.class);
		assertEquals("NH20150608003 | 城乡居民最低生活保障申请 | 正在办理 | 2015-06-08 10:00:00 | 获取方式 | 查看流程 | 受理告知单 | 咨询",
				rows(zzbl));
		link(zzbl, 0, "查看流程");
		// The flow lists each node with its state and ends at the node that is still in progress.
		assertTrue(texts(next(zzbl, LiuChengActivity.class)).endsWith(
				"网上申报(已办完) | 窗口受理(已办完) | 科室审核(正在办理中) |"));
		link(zzbl, 0, "获取方式");
		assertTrue(texts(next(zzbl, PostGetMethodActivity.class)).contains(
				"张三 | 13800000001 | 0452-1234567 | 讷河市雨亭大街18号 | 161300 | ,行政许可文书"));

		link(zzbl, 0, "受理告知单");
		SLGZDActivity notice = next(zzbl, SLGZDActivity.class);
		// The notice fills in after a request, so the test waits for one of its late fields before
		// checking the rest.
		waitFor(() -> texts(notice).contains("李梅"));
		assertTrue(texts(notice).contains("NH20150608003 | 张三 | 您（单位、个人）于2015-06-08 14:00:00提交的关于《城乡居民最低生活保障申请》"));
		assertTrue(texts(notice).contains("申请人姓名 | 张三 | 性别 | 男 | 家庭人口 | 3 | 申请理由 | 家庭收入低于低保标准 | 成员姓名 | 张小明"));
		assertTrue(texts(notice).endsWith("讷河市民政局 | 20个工作日 | 2015-06-08 14:00:00 |"));
		// checked collects the ticked box labels in view order, joined by spaces.
		assertEquals("在校学生 重病 残疾", checked(notice));
		assertEquals("城乡居民最低生活保障申请 讷河市民政局 mz_dbsq 101", consult(zzbl, 0));
	}

	@Test
	public void aCorrectionIsEditedSubmittedThenConsultedOn() throws Exception {
		MyApplyActivity apply = myApply();
		BZCLActivity bzcl = open(apply, "补正", BZCLActivity.class);
		assertEquals("NH20150612007 | 内地居民结婚登记 | 讷河市民政局 | 补正 | 2015-06-12 14:55:00 | 补正修改 | 补正提交", rows(bzcl));
		link(bzcl, 0, "补正修改");
		ApplyFormActivity form = next(bzcl, ApplyFormActivity.class);
		// The form receives flag bzxg together with the correction reason and the node that asked
		// for it.
		assertEquals("bzxg 6007 请补充双方近期半身免冠合影照片 窗口受理", extras(form, "flag", "insId", "reason", "nodeName"));
		waitFor(() -> texts(form).contains("女方姓名 | 李梅"));

		link(bzcl, 0, "补正提交");
		aSecondLater();
		confirm();
		// After submitting, the row's state becomes 补正反馈 and its links become 咨询 and 获取方式. The
		// backend marks the application supplied.
		waitFor(() -> rows(bzcl).contains("补正反馈"));
		assertEquals("NH20150612007 | 内地居民结婚登记 | 讷河市民政局 | 补正反馈 | 2015-06-12 14:55:00 | 咨询 | 获取方式", rows(bzcl));
		assertEquals(true, backend.find("applications", "insId", "6007").get("supplied"));
		assertEquals("内地居民结婚登记 讷河市民政局 mz_hydj 101", consult(bzcl, 0));
		link(bzcl, 0, "获取方式");
		assertEquals("print 6007 mz_hydj", extras(next(bzcl, NormalGetMethodActivity.class), "gain_type", "insId", "processKey"));
	}

	@Test
	public void twoCorrectionsTappedOneAfterTheOtherEachOpenTheirOwnForm() throws Exception {
		// A copy of application 6007 with its own insId, time and reason makes a second correction
		// row.
		Map<String, Object> other = new LinkedHashMap<String, Object>(backend.find("applications", "insId", "6007"));
		other.put("insId", "6017");
		other.put("create_time", "2015-06-13 09:00:00");
		other.put("reason", "请补充户口簿");
		backend.list("applications").add(other);
		BZCLActivity bzcl = open(myApply(), "补正", BZCLActivity.class);
		ListView l = (ListView) bzcl.findViewById(R.id.list);
		// Idling for 600 ms lets the list finish loading before the two taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// the second tap comes before the answer to the first
		byText(l.getAdapter().getView(0, null, l), "补正修改").performClick();
		byText(l.getAdapter().getView(1, null, l), "补正修改").performClick();
		// Each form must carry the reason of the application whose insId it got, so an answer
		// meant for one tap cannot fill the other tap's form.
		for (int i = 0; i < 2; i++) {
			ApplyFormActivity form = next(bzcl, ApplyFormActivity.class);
			assertEquals(backend.find("applications", "insId", form.getIntent().getStringExtra("insId")).get("reason"),
					form.getIntent().getStringExtra("reason"));
		}
	}

	@Test
	public void aRejectedApplicationIsEvaluatedComplainedOfAndShowsItsNotices() throws Exception {
		BYPZActivity bypz = open(myApply(), "不予批准", BYPZActivity.class);
		assertEquals("NH20150606002 | 户口迁入 | 讷河市公安局 | 不予批准 | 2015-06-06 20:10:00 | 评议 | 投诉 | 公示 | 不予批准告知单", rows(bypz));
		link(bypz, 0, "评议");
		assertEquals("6002 2015-06-06 20:10:00 不予批准 户口迁入",
				extras(next(bypz, PYActivity.class), "insId", "createtime", "insState", "aeaaName"));
		link(bypz, 0, "投诉");
		assertEquals("NH20150606002 户口迁入 102", extras(next(bypz, TouSuActivity.class), "runnumber", "aeaaName", "department_id"));
		link(bypz, 0, "公示");
		assertTrue(texts(next(bypz, GongShiActivity.class)).endsWith("不予批准决定 | 附件名称： | 不予批准决定书.txt | 下载 |"));

		link(bypz, 0, "不予批准告知单");
		BYPZGZDActivity notice = next(bypz, BYPZGZDActivity.class);
		waitFor(() -> texts(notice).contains("讷河市通江街5号"));
		assertTrue(texts(notice).startsWith("不予批准告知单 | NH20150606002 | 张三 | 您（单位、个人）于2015-06-08 09:00:00提交的关于《户口迁入》"));
		assertTrue(texts(notice).endsWith("原住址 | 讷河市通江街5号 | 讷河市公安局 | 5个工作日 | 2015-06-08 09:00:00 |"));
		assertEquals("购房", checked(notice));
	}

	@Test
	public void anApprovedApplicationIsEvaluatedOnceComplainedOfAndShowsItsNotice() throws Exception {
		YPZActivity ypz = open(myApply(), "已批准", YPZActivity.class);
		assertEquals("NH20150601001 | 城乡居民最低生活保障申请 | 讷河市民政局 | 已批准 | 2015-06-01 09:25:00 | 公示 | 评议 | 投诉 / "
				+ "NH20150520008 | 就业创业证首次申领 | 讷河市人力资源和社会保障局 | 已批准 | 2015-05-20 09:00:00 | 公示 | 已评议 | 投诉",
				rows(ypz));
		// 已评议 on an application that was already evaluated opens nothing. Only the 评议 tap on row 0
		// starts a screen, as the empty peek below shows.
		link(ypz, 1, "已评议");
		link(ypz, 0, "评议");
		assertEquals("6001 已批准 城乡居民最低生活保障申请", extras(next(ypz, PYActivity.class), "insId", "insState", "aeaaName"));
		assertNull(shadowOf(ypz).peekNextStartedActivity());
		link(ypz, 0, "投诉");
		assertEquals("NH20150601001 城乡居民最低生活保障申请 101",
				extras(next(ypz, TouSuActivity.class), "runnumber", "aeaaName", "department_id"));
		link(ypz, 0, "公示");
		assertTrue(texts(next(ypz, GongShiActivity.class)).contains("已批准 | 公示附件 | 目录名称： | 审批结果 | 附件名称： | 准予低保决定书.txt"));
	}

	@Test
	public void theDeliveryIsChangedToPostAndBackToPickingUp() throws Exception {
		DSHActivity dsh = open(myApply(), "待审核", DSHActivity.class);
		link(dsh, 0, "获取方式");
		NormalGetMethodActivity normal = next(dsh, NormalGetMethodActivity.class);
		tap(normal, "修改");
		XiuGaiGetMethodActivity change = next(normal, XiuGaiGetMethodActivity.class);
		// The stored gain type is print, so that radio button starts checked.
		assertTrue(((RadioButton) change.findViewById(R.id.xiugai_rb_print)).isChecked());
		tap(change, "邮寄");
		type(change, R.id.xiugai_et_receiver, "李四");
		type(change, R.id.xiugai_et_phone, "13900000002");
		type(change, R.id.xiugai_et_other_phone, "0452-7654321");
		type(change, R.id.xiugai_et_postcode, "161300");
		// The space and the & in the address check that the text is stored unchanged.
		type(change, R.id.xiugai_et_receive_address, "讷河市通江街5号 3单元&201室");
		tap(change, "行政许可文书");
		tap(change, "提交");
		waitFor(() -> "修改成功".equals(lastToast()));
		assertTrue(change.isFinishing());
		// post_apply_content keeps a leading comma before the chosen document.
		assertEquals("讷河市通江街5号 3单元&201室 ,行政许可文书", gain("6004").get("post_address") + " " + gain("6004").get("post_apply_content"));

		aSecondLater();
		link(dsh, 0, "获取方式");
		PostGetMethodActivity post = next(dsh, PostGetMethodActivity.class);
		assertTrue(texts(post).contains("李四 | 13900000002 | 0452-7654321 | 讷河市通江街5号 3单元&201室 | 161300 | ,行政许可文书"));
		tap(post, "修改");
		change = next(post, XiuGaiGetMethodActivity.class);
		assertEquals("李四 行政许可文书", ((TextView) change.findViewById(R.id.xiugai_et_receiver)).getText() + " " + checked(change));
		tap(change, "现场领取");
		tap(change, "提交");
		// Switching back to picking up leaves the gain record holding only gain_type; the post
		// fields are dropped.
		waitFor(() -> "get".equals(gain("6004").get("gain_type")));
		assertEquals(1, gain("6004").size());
	}

	@Test
	public void refusedOrIncompleteActionsChangeNothing() throws Exception {
		DSHActivity dsh = open(myApply(), "待审核", DSHActivity.class);
		link(dsh, 0, "获取方式");
		NormalGetMethodActivity normal = next(dsh, NormalGetMethodActivity.class);
		tap(normal, "修改");
		XiuGaiGetMethodActivity change = next(normal, XiuGaiGetMethodActivity.class);
		tap(change, "邮寄");
		// The postcode is validated before the mobile number, and a failed check leaves the
		// backend's gain type as print.
		tap(change, "提交");
		assertEquals("邮政编码不能为空", lastToast());
		type(change, R.id.xiugai_et_postcode, "161300");
		tap(change, "提交");
		assertEquals("手机号码不能为空", lastToast());
		assertEquals("print", gain("6004").get("gain_type"));

		// meanwhile the department accepted it: it can no longer be revoked; an old one has no delivery
		backend.find("applications", "insId", "6004").put("state", "正在办理");
		backend.find("applications", "insId", "6004").remove("gain");
		aSecondLater(); // past the cached answer of 获取方式
		// Revoking an application that has been accepted removes nothing: the row stays and the
		// state is unchanged.
		link(dsh, 0, "撤销申请");
		confirm();
		link(dsh, 0, "获取方式");
		// With no gain record, 获取方式 toasts instead of opening a screen.
		waitFor(() -> "历史数据无审批结果获取方式".equals(lastToast()));
		assertEquals(1, ((ListView) dsh.findViewById(R.id.list)).getCount());
		assertEquals("正在办理", backend.find("applications", "insId", "6004").get("state"));
	}

	@Test
	public void withoutApplicationsThereIsNothingToCountOrList() throws Exception {
		// With no applications, the chart screen shows a message instead of a chart, and tapping a
		// count toasts instead of opening a list.
		backend.list("applications").clear();
		MyApplyActivity apply = myApply();
		tap(apply, "统计");
		MyTongJiActivity statistics = next(apply, MyTongJiActivity.class);
		waitFor(() -> texts(statistics).contains("您还没有任何申请"));
		tap(apply, "已批准");
		assertEquals("内容为空", lastToast());
		assertNull(shadowOf(apply).peekNextStartedActivity());
	}

	// ---- helpers ----

	/** zhangsan logged in as LoginActivity leaves it; then 我的 tab → 我的申报. */
	private MyApplyActivity myApply() throws Exception {
		loggedIn();
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab3);
		click(home, R.id.my_info_apply);
		MyApplyActivity apply = next(home, MyApplyActivity.class);
		// The counts start at zero, so the wait ends once any count is non-zero. When the backend
		// list is empty it ends at once, because zeros are then the final answer.
		waitFor(() -> backend.list("applications").isEmpty() || !counts(apply).equals("0 0 0 0 0 0 0"));
		return apply;
	}

	/** The counts shown: 未提交 待审核 待收费 正在办理 补正 不予批准 已批准. */
	private static String counts(Activity apply) {
		StringBuilder sb = new StringBuilder();
		// The ids follow the order of the count string, and entries are joined by single spaces.
		for (int id : new int[] {R.id.my_shenbao_tv_wtj, R.id.my_shenbao_tv_dsh, R.id.my_shenbao_tv_dsf,
				R.id.my_shenbao_tv_zzbl, R.id.my_shenbao_tv_bzcl, R.id.my_shenbao_tv_bypz, R.id.my_shenbao_tv_ypz})
			sb.append(sb.length() == 0 ? "" : " ").append(((TextView) apply.findViewById(id)).getText());
		return sb.toString();
	}

	/** Taps the state's count on the dashboard and waits for the list it opens. */
	static <T extends Activity> T open(Activity apply, String state, Class<T> screen) throws Exception {
		tap(apply, state);
		T list = next(apply, screen);
		// A list screen is ready only once its adapter is set.
		waitFor(() -> ((ListView) list.findViewById(R.id.list)).getAdapter() != null);
		return list;
	}

	private static String rows(Activity list) {
		return MatterTest.rows((ListView) list.findViewById(R.id.list));
	}

	/** A tap on the link of the list's row. */
	static void link(Activity list, int row, String text) {
		ListView l = (ListView) list.findViewById(R.id.list);
		// The row is built fresh from the adapter with no view to reuse, so the link can be tapped
		// whether or not the row is on screen.
		tap(byText(l.getAdapter().getView(row, null, l), text));
	}

	static void confirm() {
		// Presses only the most recent dialog, so it must follow the step that shows that dialog.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** 咨询 on the row, 下一步 in its notice: the consult screen's extras. */
	private static String consult(Activity list, int row) throws Exception {
		link(list, row, "咨询");
		confirm();
		return extras(next(list, ZiXunActivity.class), "processname", "dept", "processkey", "department_id");
	}

	static String extras(Activity a, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys)
			sb.append(sb.length() == 0 ? "" : " ").append(a.getIntent().getStringExtra(k));
		return sb.toString();
	}

	/** The labels of the ticked boxes on the screen. */
	private static String checked(Activity a) {
		StringBuilder sb = new StringBuilder();
		checked(a.getWindow().getDecorView(), sb);
		// trim drops the space left after the last label.
		return sb.toString().trim();
	}

	private static void checked(View v, StringBuilder sb) {
		// A depth-first walk, so labels come out in the order of the view tree.
		if (v instanceof CheckBox && ((CheckBox) v).isChecked())
			sb.append(((CheckBox) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				checked(((ViewGroup) v).getChildAt(i), sb);
	}

	/** A finger down and up at the point, then the click it makes. */
	private static void touch(View v, float x, float y) {
		// The down and up events give the view the touch point, and the tap that follows fires its
		// click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		tap(v);
	}

	private Map<String, Object> gain(String insId) {
		// Returns null when the application has no gain record.
		return (Map<String, Object>) backend.find("applications", "insId", insId).get("gain");
	}
}
