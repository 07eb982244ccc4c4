/*
 * Drives the case-lookup screen and the QR scanner against the backend held by AppTestCase. Each
 * lookup test types an application number and password, then opens the result screen. It taps the
 * actions that the application's state offers, then checks either the extras of the activity each
 * tap started, read through next, or the record left in the backend. The lookup and find helpers
 * share one fixed password. The scan test builds NV21 camera frames with frame and pushes them
 * through the capture screen's preview callback.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.briverex.nhzwt.activity.ApplyFormActivity;
import com.briverex.nhzwt.activity.BJCXActivity;
import com.briverex.nhzwt.activity.BYPZGZDActivity;
import com.briverex.nhzwt.activity.GongShiActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.LiuChengActivity;
import com.briverex.nhzwt.activity.MaterialGZDActivity;
import com.briverex.nhzwt.activity.NormalGetMethodActivity;
import com.briverex.nhzwt.activity.PYActivity;
import com.briverex.nhzwt.activity.PostGetMethodActivity;
import com.briverex.nhzwt.activity.SLGZDActivity;
import com.briverex.nhzwt.activity.SearchResultActivity;
import com.briverex.nhzwt.activity.TouSuActivity;
import com.briverex.nhzwt.activity.ZiXunActivity;
import com.briverex.nhzwt.twodimcode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** J34 case lookup and J35 QR scan, from the home entry 办件查询. */
public class LookupTest extends AppTestCase {

	@Test
	public void aNumberAndTheLoginPasswordFindAnUnsubmittedApplicationToEditOrDelete() throws Exception {
		// Validation runs in field order: with both fields empty only the number is reported, and
		// the password is checked only once a number is present.
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.iv_bjcx);
		BJCXActivity lookup = next(home, BJCXActivity.class);
		tap(lookup, "查询");
		assertEquals("申请编号不能为空", lastToast());
		type(lookup, R.id.bjcx_et_no, "NH20150610005");
		tap(lookup, "查询");
		assertEquals("登录密码不能为空", lastToast());
		type(lookup, R.id.bjcx_et_password, "654321");
		tap(lookup, "查询");
		// This password differs from the one find types, so the backend rejects the pair and no
		// result screen opens; find then overwrites both fields.
		waitFor(() -> "申请编号或登录密码错误".equals(lastToast()));
		SearchResultActivity result = find(lookup, "NH20150610005");
		assertEquals("查询结果 | NH20150610005 | 未提交 | 2015-06-10 11:00:00 | 城乡居民养老保险参保登记 | 讷河市人力资源和社会保障局 | "
				+ "修改申请 | 删除申请 |", texts(result));
		tap(result, "修改申请");
		ApplyFormActivity form = next(result, ApplyFormActivity.class);
		// MyApplyTest.extras joins the named extras in the order given with single spaces, so the
		// expected string lists flag, instance id and process key in that order.
		assertEquals("xg 6005 rs_ylbx", MyApplyTest.extras(form, "flag", "insId", "processkey"));
		// The form fills its fields after loading the stored application asynchronously, so the
		// wait must come before anything reads the applicant's name.
		waitFor(() -> texts(form).contains("参保人姓名 | 张三"));

		// The result screen stays usable after the form opened on top of it, so the delete action
		// is tapped on the same instance.
		tap(result, "删除申请");
		MyApplyTest.confirm();
		waitFor(() -> "删除成功".equals(lastToast()));
		// Only the heading is left once the row is deleted, and the backend check below shows the
		// record itself is gone.
		assertEquals("查询结果 |", texts(result));
		assertNull(backend.find("applications", "insId", "6005"));
		// Clears the recorded toasts so the final wait can pass only on a toast raised by the
		// repeated query, not on the identical error shown earlier.
		ShadowToast.reset();
		// The number no longer exists, so a query with the correct password still in the fields
		// now fails like a wrong password.
		tap(lookup, "查询");
		waitFor(() -> "申请编号或登录密码错误".equals(lastToast()));
	}

	@Test
	public void aPendingApplicationShowsItsNoticeDeliveryAndConsultAndIsRevokedAPayableOneWhereToPay() throws Exception {
		// A pending application offers its material notice, delivery choice, consultation and
		// revocation; revoking removes the backend record just as deleting does.
		SearchResultActivity result = lookup("NH20150609004");
		tap(result, "材料告知单");
		assertTrue(texts(next(result, MaterialGZDActivity.class)).contains(
				"NH20150609004 | 个体工商户设立登记 | 张三 | 讷河市市场监督管理局 | 2015-06-09 14:20:00 | 确定"));
		tap(result, "获取方式");
		assertTrue(texts(next(result, NormalGetMethodActivity.class)).contains("您选择的是自行打印方式获取审批结果"));
		tap(result, "咨询");
		assertEquals("个体工商户设立登记 讷河市市场监督管理局 sc_gtdj 103", MyApplyTest.extras(next(result, ZiXunActivity.class),
				"processname", "dept", "processkey", "department_id"));
		tap(result, "撤销申请");
		MyApplyTest.confirm();
		waitFor(() -> "撤销成功".equals(lastToast()));
		assertEquals("查询结果 |", texts(result));
		assertNull(backend.find("applications", "insId", "6004"));

		// A payable application shows 收费 both as its state and as an action, and its delivery
		// choice is on-site pickup rather than self-printing.
		result = lookup("NH20150611006");
		assertEquals("查询结果 | NH20150611006 | 收费 | 2015-06-11 08:55:00 | 居民身份证申领 | 讷河市公安局 | 收费 | 获取方式 |",
				texts(result));
		tap(result, "获取方式");
		assertTrue(texts(next(result, NormalGetMethodActivity.class)).contains("您选择的是现场自取方式获取审批结果"));
		click(result, R.id.search_result_tv_dsf_sf); // the state above it reads 收费 too
		assertEquals("请您到下面的网站进行缴费\n网址:http://www.portal.example",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the dialog opens the payment site named in its message as an ACTION_VIEW
		// intent.
		MyApplyTest.confirm();
		Intent pay = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.portal.example", pay.getAction() + " " + pay.getData());
	}

	@Test
	public void anApplicationInProgressShowsItsFlowDeliveryAndNoticeACorrectionIsEditedAndSubmitted() throws Exception {
		// An application in progress lists each step of its flow with its progress, and its
		// delivery is by post, with the recipient's contact details and the document sent.
		SearchResultActivity result = lookup("NH20150608003");
		tap(result, "查看流程");
		assertTrue(texts(next(result, LiuChengActivity.class)).endsWith("网上申报(已办完) | 窗口受理(已办完) | 科室审核(正在办理中) |"));
		tap(result, "获取方式");
		assertTrue(texts(next(result, PostGetMethodActivity.class)).contains(
				"张三 | 13800000001 | 0452-1234567 | 讷河市雨亭大街18号 | 161300 | ,行政许可文书"));
		tap(result, "受理告知单");
		SLGZDActivity notice = next(result, SLGZDActivity.class);
		// The acceptance notice loads its body asynchronously, so a known field is awaited before
		// its ending is checked.
		waitFor(() -> texts(notice).contains("李梅"));
		assertTrue(texts(notice).endsWith("讷河市民政局 | 20个工作日 | 2015-06-08 14:00:00 |"));
		tap(result, "咨询");
		assertEquals("城乡居民最低生活保障申请 101", MyApplyTest.extras(next(result, ZiXunActivity.class), "processname", "department_id"));

		// An application sent back for correction opens the form with flag bzxg, its run number
		// and the step that returned it.
		result = lookup("NH20150612007");
		tap(result, "补正修改");
		ApplyFormActivity form = next(result, ApplyFormActivity.class);
		assertEquals("bzxg 6007 NH20150612007 窗口受理", MyApplyTest.extras(form, "flag", "insId", "runnumber", "nodeName"));
		waitFor(() -> texts(form).contains("女方姓名 | 李梅"));
		tap(result, "补正提交");
		// The submit dialog sends the correction on its negative button: afterwards the list
		// empties and the backend record has supplied set to true.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		// result is reassigned above, so the lambda needs this effectively final copy.
		SearchResultActivity submitted = result;
		waitFor(() -> texts(submitted).equals("查询结果 |"));
		assertEquals(true, backend.find("applications", "insId", "6007").get("supplied"));
	}

	@Test
	public void aRejectedOrApprovedApplicationShowsItsNoticesIsComplainedOfAndEvaluatedOnce() throws Exception {
		// A rejected application offers its refusal notice, published attachment, complaint form
		// and evaluation form; the approved one below offers the same links with its own values.
		SearchResultActivity result = lookup("NH20150606002");
		tap(result, "不予批准告知单");
		BYPZGZDActivity notice = next(result, BYPZGZDActivity.class);
		waitFor(() -> texts(notice).contains("讷河市通江街5号"));
		assertTrue(texts(notice).endsWith("原住址 | 讷河市通江街5号 | 讷河市公安局 | 5个工作日 | 2015-06-08 09:00:00 |"));
		tap(result, "公示附件");
		assertTrue(texts(next(result, GongShiActivity.class)).endsWith("不予批准决定 | 附件名称： | 不予批准决定书.txt | 下载 |"));
		tap(result, "投诉");
		assertEquals("NH20150606002 户口迁入 102",
				MyApplyTest.extras(next(result, TouSuActivity.class), "runnumber", "aeaaName", "department_id"));
		tap(result, "评议");
		assertEquals("6002 2015-06-06 20:10:00 不予批准 户口迁入",
				MyApplyTest.extras(next(result, PYActivity.class), "insId", "createtime", "insState", "aeaaName"));

		result = lookup("NH20150601001");
		tap(result, "公示附件");
		assertTrue(texts(next(result, GongShiActivity.class)).contains("公示附件 | 目录名称： | 审批结果 | 附件名称： | 准予低保决定书.txt"));
		tap(result, "投诉");
		assertEquals("NH20150601001 101", MyApplyTest.extras(next(result, TouSuActivity.class), "runnumber", "department_id"));
		tap(result, "评议");
		assertEquals("6001 批准", MyApplyTest.extras(next(result, PYActivity.class), "insId", "insState"));

		// An application already evaluated shows 已评议 in place of the 评议 link.
		result = lookup("NH20150520008");
		tap(result, "已评议"); // a disabled link: the tap starts nothing
		assertNull(shadowOf(result).peekNextStartedActivity());
	}

	/** A camera preview frame (NV21) showing the QR code of the text, or an empty scene. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// NV21 takes w*h luma bytes followed by w*h/2 chroma bytes: for a 640x480 preview that is
		// 307200 + 153600 = 460800 bytes.
		byte[] b = new byte[w * h * 3 / 2];
		// Chroma 128 is neutral, so the frame stays grey; the next fill then paints the whole luma
		// plane white.
		Arrays.fill(b, (byte) 128);
		Arrays.fill(b, 0, w * h, (byte) 255);
		if (text != null) {
			// The 300x300 matrix needs w and h of at least 300, otherwise the offsets below go
			// negative or run past a row.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (m.get(x, y))
						b[((h - 300) / 2 + y) * w + (w - 300) / 2 + x] = 0;
		}
		return b;
	}

	@Test
	public void scanDecodesTheQrCodeInThePreview() throws Exception {
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.iv_bjcx);
		BJCXActivity lookup = next(home, BJCXActivity.class);
		tap(lookup, "扫一扫");
		CaptureActivity capture = next(lookup, CaptureActivity.class);
		final TextView result = (TextView) capture.findViewById(R.id.capture_result);
		// The camera is a private field of the capture screen, read by reflection so frames can be
		// pushed through its callback and sized to its preview.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A frame with no code must leave the prompt unchanged; the wait on decoding shows the
		// frame was processed before the text is read.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(capture, "decoding")); // ready for the next frame
		assertEquals("请将二维码对准取景框", result.getText().toString());
		// The decoded text is shown after the 扫描结果： prefix, unchanged, including its Chinese
		// characters and space.
		shadowOf(camera).invokePreviewCallback(frame("办件编号 NH20150601001", size.width, size.height));
		waitFor(() -> result.getText().toString().startsWith("扫描结果："));
		assertEquals("扫描结果：办件编号 NH20150601001", result.getText().toString());
	}

	/** zhangsan, logged in as LoginActivity leaves it, looks the number up with his password. */
	private SearchResultActivity lookup(String number) throws Exception {
		// loggedIn sets the app to the logged-in state, and the lookup screen is then launched
		// directly, without the home entry.
		loggedIn();
		return find(launch(BJCXActivity.class, null), number);
	}

	private static SearchResultActivity find(BJCXActivity lookup, String number) throws Exception {
		// Both fields are overwritten, so this works on a fresh screen and on one holding earlier
		// input, as in the first test.
		type(lookup, R.id.bjcx_et_no, number);
		type(lookup, R.id.bjcx_et_password, "123456");
		tap(lookup, "查询");
		// A failed query starts no result screen, so callers use find only with a number and
		// password that match.
		return next(lookup, SearchResultActivity.class);
	}
}
