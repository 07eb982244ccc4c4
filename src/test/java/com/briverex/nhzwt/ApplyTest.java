/*
 * Covers the online application flow. It fills forms that the screen builds from the matter's
 * field list, uploads materials from device files, the gallery and the camera, chooses how the
 * result is delivered, saves, submits corrections and downloads files. Files are written to
 * Robolectric's emulated external storage. Results from child screens are handed back with
 * receiveResult, because Robolectric does not return them itself. The packed values are checked in
 * U.JSON, which holds the form values as JSON, then "#_#", then a map of form counts. Stored
 * records are checked in the backend's "applications" and "drafts" lists.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.nhzwt.activity.ApplyFormActivity;
import com.briverex.nhzwt.activity.ChooseMorePicturesActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.OneTimeToldSingleActivity;
import com.briverex.nhzwt.activity.ResultGetMethodActivity;
import com.briverex.nhzwt.activity.ShangChuanCLActivity;
import com.briverex.nhzwt.activity.ShowApplyResultActivity;
import com.briverex.nhzwt.activity.ShowBigPictureActivity;
import com.briverex.nhzwt.activity.StartApplyMaterialActivity;
import com.briverex.nhzwt.activity.YangBiaoActivity;
import com.briverex.nhzwt.util.U;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J21: applying online, from the notice's 在线申请 to the submitted application. */
@SuppressWarnings("unchecked")
public class ApplyTest extends AppTestCase {

	@Test
	public void theFormBuildsItsFieldsAddsAndDeletesFormsAndPacksTheValues() throws Exception {
		// Logs in, opens the matter's notice, taps 在线申请 and waits for the fields.
		ApplyFormActivity form = form("mz_dbsq", "101");
		input(form.getWindow().getDecorView(), "申请人姓名", "张三");
		input(form.getWindow().getDecorView(), "家庭人口", "3");
		// Two forms are added and the last one is deleted, which leaves one added member form
		// after the initial one.
		tap(form, "添加");
		tap(form, "添加");
		LinearLayout main = (LinearLayout) form.findViewById(R.id.ll_main);
		// The search is limited to the last child, so only the form just added is deleted.
		tap(byText(main.getChildAt(main.getChildCount() - 1), "删除"));
		View added = main.getChildAt(main.getChildCount() - 1);
		input(added, "成员姓名", "李小梅");
		tap(byText(added, "重病"));
		// Searching the whole window finds the first 残疾, which belongs to the first member form,
		// jtcy_dbsq0.
		tap(form, "残疾");
		tap(form, "下一步");
		next(form, StartApplyMaterialActivity.class);

		// Part 0 holds the form values and part 1 the form counts.
		String[] json = U.JSON.split("#_#");
		Map<String, Object> forms = new ObjectMapper().readValue(json[0], Map.class);
		// The count is 2 member forms, although three were created and one was deleted.
		assertEquals("{\"jtcy_dbsq\":2,\"basicform_dbsq\":1}", json[1]);
		// Each form's value is itself a JSON string, so it is parsed a second time.
		Map<String, Object> basic = new ObjectMapper().readValue((String) forms.get("basicform_dbsq0"), Map.class);
		assertEquals("张三", basic.get("sqrxm"));
		// The gender was never touched, so this is the value the screen chose by default.
		assertEquals("男", basic.get("xb"));
		assertEquals("3", basic.get("jtrk"));
		assertEquals("残疾", new ObjectMapper().readValue((String) forms.get("jtcy_dbsq0"), Map.class).get("cyzk"));
		Map<String, Object> member = new ObjectMapper().readValue((String) forms.get("jtcy_dbsq1"), Map.class);
		assertEquals("李小梅", member.get("cyxm"));
		assertEquals("配偶", member.get("gx"));
		// A choice is stored comma-joined. Removing the commas compares the single chosen value
		// whatever the separators are.
		assertEquals("重病", member.get("cyzk").toString().replace(",", ""));
	}

	@Test
	public void materialsAreUploadedFromDocumentsGalleryAndCameraAndChecked() throws Exception {
		// Writes a document to the storage root, where the upload screen lists it.
		deviceFile("户口簿.txt", "户主：张三".getBytes("UTF-8"));
		File gallery = deviceFile("DCIM/hukou.png", png(Color.RED));
		ApplyFormActivity form = form("ga_sfzsl", "102");
		input(form.getWindow().getDecorView(), "申领人姓名", "张三");
		tap(form, "下一步");
		StartApplyMaterialActivity material = next(form, StartApplyMaterialActivity.class);
		ListView list = (ListView) material.findViewById(R.id.lv_material);
		waitFor(() -> list.getAdapter() != null);
		// Every material starts with [0] files. The "*" row marks the required one.
		assertEquals("* | 居民户口簿[0] | 上传 / | 居民身份证申领登记表[0] | 上传", MatterTest.rows(list));
		tap(material, "下一步");
		// The required 居民户口簿 has no file yet, so 下一步 is refused with its name.
		waitFor(() -> "请上传必须上传的材料：居民户口簿".equals(lastToast()));

		tap(byText(list.getChildAt(0), "上传"));
		ShangChuanCLActivity upload = next(material, ShangChuanCLActivity.class);
		ListView documents = (ListView) upload.findViewById(R.id.shangchuancl_listview);
		assertEquals("户口簿", MatterTest.rows(documents));
		// Checking the document's box selects it for the upload.
		tap(documents.getChildAt(0).findViewById(R.id.upload_material_word_cb));

		tap(upload, "图片上传");
		GridView photos = (GridView) upload.findViewById(R.id.shangchuancl_gridview);
		// Taps the add tile, then 相册, which starts the picture chooser.
		addPhoto(photos, 1);
		ChooseMorePicturesActivity choose = next(upload, ChooseMorePicturesActivity.class);
		ListView pictures = (ListView) choose.findViewById(R.id.lv_pictures);
		waitFor(() -> pictures.getAdapter().getCount() == 1);
		tap(pictures.getChildAt(0));
		tap(choose, "确定");
		// Robolectric does not deliver the chooser's result to the upload screen, so it is handed
		// back here.
		shadowOf(upload).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		// The camera intent needs the media provider in place before the add tile is tapped again.
		mediaStore();
		addPhoto(photos, 0);
		Intent camera = shadowOf(upload).getNextStartedActivity();
		// The camera is expected to write to the file URI given in EXTRA_OUTPUT, so the test
		// writes the photo there itself.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		write(shot, png(Color.BLUE));
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		// Three tiles: the gallery picture, the photo and the add tile.
		waitFor(() -> photos.getAdapter().getCount() == 3);

		// Tile 0 is the gallery picture, whose path the big-picture screen receives.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		ShowBigPictureActivity big = next(upload, ShowBigPictureActivity.class);
		assertEquals(gallery.getAbsolutePath(), big.getIntent().getStringExtra("path"));
		tap(big, "删除");
		shadowOf(upload).receiveResult(big.getIntent(), shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
		// After the delete, the photo and the add tile remain.
		waitFor(() -> photos.getAdapter().getCount() == 2);

		// Lets the one-second cache lapse before the upload request.
		aSecondLater();
		tap(upload, "上传");
		waitFor(() -> "上传成功".equals(lastToast()));
		// The draft holds the document first and then the photo. The deleted gallery picture is
		// not sent.
		List<Map<String, Object>> files = (List<Map<String, Object>>) backend.list("drafts").get(0).get("materials");
		assertEquals(2, files.size());
		assertEquals("户口簿.txt", files.get(0).get("file_real_name"));
		assertEquals("户主：张三", new String((byte[]) files.get(0).get("data"), "UTF-8"));
		assertTrue(Arrays.equals(Files.readAllBytes(shot.toPath()), (byte[]) files.get(1).get("data")));

		// After the upload the material list is started again, and it shows two files for 居民户口簿.
		StartApplyMaterialActivity reloaded = next(material, StartApplyMaterialActivity.class);
		ListView list2 = (ListView) reloaded.findViewById(R.id.lv_material);
		waitFor(() -> list2.getAdapter() != null && MatterTest.rows(list2).contains("居民户口簿[2]"));
		tap(reloaded, "下一步");
		// With the required material present, 下一步 opens the delivery screen with type "tj".
		assertEquals("tj", next(reloaded, ResultGetMethodActivity.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void aBasicFieldMustBeFilledAndADateIsPicked() throws Exception {
		ApplyFormActivity form = form("mz_hydj", "101");
		tap(form, "下一步");
		// An empty basic form is refused before anything is sent.
		assertEquals("申请基本表单至少填一项", lastToast());
		((ViewGroup) byText(form.getWindow().getDecorView(), "登记日期").getParent()).getChildAt(1).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 5 means June. It is packed as "2015-6-18", with no zero
		// padding.
		picker.getDatePicker().updateDate(2015, 5, 18);
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		tap(form, "下一步");
		next(form, StartApplyMaterialActivity.class);
		// The quotes appear escaped because each form's values are a JSON string inside the outer
		// JSON.
		assertTrue(U.JSON.contains("\\\"djrq\\\":\\\"2015-6-18\\\""));
	}

	@Test
	public void postDeliveryNeedsItsFieldsAndASubmitIsAwaitingReview() throws Exception {
		// Fills the form and opens the delivery screen directly with type "tj".
		ResultGetMethodActivity method = delivery("ga_sfzsl", "102", "申领人姓名");
		tap(method, "邮政邮寄");
		tap(method, "提交");
		// The receiver is checked first. The delivery content is checked only once every address
		// field is filled.
		assertEquals("收件人不能为空", lastToast());
		type(method, R.id.et_receiver_name, "张三");
		type(method, R.id.et_receiver_phone, "13800000001");
		type(method, R.id.et_other_phone, "0452-1234567");
		type(method, R.id.et_postal_code, "161300");
		type(method, R.id.et_receiver_address, "讷河市雨亭大街18号");
		tap(method, "提交");
		assertEquals("至少选择一种邮寄内容", lastToast());
		tap(method, "行政许可文书");
		tap(method, "提交");
		// Confirms the submit in the dialog that 提交 opens.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		ShowApplyResultActivity result = next(method, ShowApplyResultActivity.class);

		Map<String, Object> app = last(backend.list("applications"));
		assertEquals("待审核", app.get("state"));
		assertEquals("10001", app.get("user_id"));
		assertEquals(app.get("runnumber"), ((TextView) result.findViewById(R.id.result_tv_no)).getText().toString());
		// The screen shows the received time as converted by U.t2t, so the expected value goes
		// through the same conversion.
		assertEquals(U.t2t((String) app.get("received_time")), ((TextView) result.findViewById(R.id.result_tv_time)).getText().toString());
		Map<String, Object> gain = (Map<String, Object>) app.get("gain");
		assertEquals("post", gain.get("gain_type"));
		// The stored content starts with a comma before the single chosen item.
		assertEquals(",行政许可文书", gain.get("post_apply_content"));
		assertEquals("张三", ((Map<String, Object>) ((Map<String, Object>) app.get("forms")).get("basicform_sfzsl0")).get("slrxm"));
	}

	@Test
	public void aSavedApplicationStaysUnsubmitted() throws Exception {
		ResultGetMethodActivity method = delivery("rs_ylbx", "104", "参保人姓名");
		tap(method, "保存");
		// The positive button saves. After the save succeeds, a second dialog asks whether to go
		// home.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> "保存成功，您确认要回到主页么？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The negative button of the second dialog goes home and finishes the delivery screen.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		next(method, HomeMainActivity.class);
		assertTrue(method.isFinishing());
		Map<String, Object> app = last(backend.list("applications"));
		assertEquals("未提交", app.get("state"));
		assertEquals("rs_ylbx", app.get("processKey"));
		// A saved application stores no delivery choice.
		assertEquals(null, app.get("gain"));
	}

	@Test
	public void aSampleFormIsDownloadedAndAnUploadedFileDeleted() throws Exception {
		// The first material's upload screen is opened with one document on the device.
		StartApplyMaterialActivity material = uploadOfTheFirstMaterial();
		ShangChuanCLActivity upload = next(material, ShangChuanCLActivity.class);
		tap(((ListView) upload.findViewById(R.id.shangchuancl_listview)).getChildAt(0).findViewById(R.id.upload_material_word_cb));
		tap(upload, "上传");
		material = next(material, StartApplyMaterialActivity.class);
		ListView reloaded = (ListView) material.findViewById(R.id.lv_material);
		// Waits until both material rows are laid out again after the upload.
		waitFor(() -> reloaded.getChildCount() == 2);

		// Tapping the first row opens the list of its uploaded files.
		tapRow(reloaded, 0);
		YangBiaoActivity files = next(material, YangBiaoActivity.class);
		assertEquals("户口簿.txt | 下载 | 删除", MatterTest.rows((ListView) files.findViewById(R.id.fj_listView)));
		tap(files, "删除");
		// Lets the cache lapse, so the list reload after the delete gets fresh counts.
		aSecondLater();
		// In this dialog the negative button confirms the delete.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		waitFor(() -> "删除成功".equals(lastToast()));
		assertTrue(((List<Object>) backend.list("drafts").get(0).get("materials")).isEmpty());
		// The material list reloads and shows the count back at zero.
		waitFor(() -> MatterTest.rows(reloaded).contains("居民户口簿[0]"));

		tapRow(reloaded, 1);
		YangBiaoActivity samples = next(material, YangBiaoActivity.class);
		tap(samples, "下载");
		// The sample is saved under hz on the storage card, under its display name.
		File saved = new File(U.getSdcardPath() + "/hz/居民身份证申领登记表（样表）.doc");
		waitFor(() -> lastToast() != null && lastToast().equals("下载完成" + saved));
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("居民身份证申领登记表\n姓名"));
	}

	@Test
	public void aCorrectionReopensTheSavedValuesAndIsSubmittedAsACorrection() throws Exception {
		// A saved application in 补正 with two member forms and two uploaded materials. Single
		// quotes keep the literal readable and are turned into double quotes before parsing.
		Map<String, Object> app = new ObjectMapper().readValue(("{'insId':'30009','runnumber':'2015060130009',"
				+ "'user_id':'10001','appPersonName':'张三','processKey':'mz_dbsq','state':'补正','received_time':"
				+ "'2015-06-01 09:30:00','finish_time':'','businessDep':'101','sonleveldep':'101',"
				+ "'counts':{'basicform_dbsq':1,'jtcy_dbsq':2},'forms':{'basicform_dbsq0':{'sqrxm':'张三','xb':'女',"
				+ "'jtrk':'3','sqly':'收入低'},'jtcy_dbsq0':{'cyxm':'张小明','gx':'子女','cyzk':'在校学生'},"
				+ "'jtcy_dbsq1':{'cyxm':'李梅','gx':'配偶','cyzk':''}},'materials':[{'insId':'30009','menu_id':'1',"
				+ "'attachId':'f30009_1.txt','file_name':'f30009_1.txt','file_real_name':'身份证.txt'},{'insId':'30009',"
				+ "'menu_id':'2','attachId':'f30009_2.txt','file_name':'f30009_2.txt','file_real_name':'户口簿.txt'}]}")
				.replace('\'', '"'), Map.class);
		// Appending it to the backend's list lets the form load it by insId.
		backend.list("applications").add(app);
		deviceFile("收入证明.txt", "月收入：800元".getBytes("UTF-8"));
		loggedIn();
		// The bzxg flag and the node name mark this as a correction of the saved application.
		Intent intent = new Intent().putExtra("processkey", "mz_dbsq").putExtra("insId", "30009")
				.putExtra("runnumber", "2015060130009").putExtra("businessdep", "101").putExtra("sonleveldep", "101")
				.putExtra("reason", "请补充家庭收入情况证明").putExtra("flag", "bzxg").putExtra("nodeName", "窗口受理");
		ApplyFormActivity form = launch(ApplyFormActivity.class, intent);
		// Waits until the saved values have been loaded into the fields.
		waitFor(() -> texts(form).contains("李梅"));
		assertTrue(texts(form).contains("张三 | 性别 | 女 | 家庭人口 | 3 | 申请理由 | 收入低"));
		assertTrue(((CheckBox) byText(form.getWindow().getDecorView(), "在校学生")).isChecked());
		input(form.getWindow().getDecorView(), "申请理由", "家庭收入低于低保标准");
		tap(form, "下一步");
		StartApplyMaterialActivity material = next(form, StartApplyMaterialActivity.class);
		ListView list = (ListView) material.findViewById(R.id.lv_material);
		// Waits for the three material rows before tapping 上传 on the third one.
		waitFor(() -> list.getChildCount() == 3);
		tap(byText(list.getChildAt(2), "上传"));
		ShangChuanCLActivity upload = next(material, ShangChuanCLActivity.class);
		tap(((ListView) upload.findViewById(R.id.shangchuancl_listview)).getChildAt(0).findViewById(R.id.upload_material_word_cb));
		tap(upload, "上传");
		material = next(material, StartApplyMaterialActivity.class);
		tap(material, "下一步");
		ResultGetMethodActivity method = next(material, ResultGetMethodActivity.class);
		tap(method, "提交");
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		next(method, HomeMainActivity.class);
		assertEquals("提交成功！", lastToast());
		// app is the very map in the backend's list, so the backend's changes on submit show here.
		assertEquals("待审核", app.get("state"));
		assertEquals("窗口受理", app.get("nodeName"));
		// The two earlier materials plus the one uploaded here make three.
		assertEquals(3, ((List<Object>) app.get("materials")).size());
		Map<String, Object> forms = (Map<String, Object>) app.get("forms");
		assertEquals("家庭收入低于低保标准", ((Map<String, Object>) forms.get("basicform_dbsq0")).get("sqly"));
		assertEquals("在校学生", ((Map<String, Object>) forms.get("jtcy_dbsq0")).get("cyzk"));
		assertEquals("李梅", ((Map<String, Object>) forms.get("jtcy_dbsq1")).get("cyxm"));
	}

	@Test
	public void anAddedNumberTakesADecimalPointAndAChoiceWithoutOptionsIsSentEmpty() throws Exception {
		// Changes the matter's definition before the form is built from it.
		List<Map<String, Object>> forms = (List<Map<String, Object>>) backend.find("matters", "processKey", "mz_dbsq").get("forms");
		((List<Map<String, Object>>) forms.get(0).get("fields")).get(1).put("options", new java.util.ArrayList<Object>());
		((List<Map<String, Object>>) forms.get(1).get("fields")).add(new ObjectMapper().readValue(
				"{\"fieldname\":\"月收入\",\"fieldsort\":\"numinput\",\"fieldsign\":\"ysr\"}", Map.class));
		ApplyFormActivity form = form("mz_dbsq", "101");
		input(form.getWindow().getDecorView(), "申请人姓名", "张三");
		tap(form, "添加");
		LinearLayout main = (LinearLayout) form.findViewById(R.id.ll_main);
		View added = main.getChildAt(main.getChildCount() - 1);
		EditText income = (EditText) ((ViewGroup) byText(added, "月收入").getParent()).getChildAt(1);
		// Keys from the virtual keyboard pass through the field's input rules, as typing would.
		// setText would bypass them.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("1.5".toCharArray()))
			income.dispatchKeyEvent(key);
		assertEquals("1.5", income.getText().toString());
		tap(form, "下一步");
		next(form, StartApplyMaterialActivity.class);
		Map<String, Object> sent = new ObjectMapper().readValue(U.JSON.split("#_#")[0], Map.class);
		assertEquals("", new ObjectMapper().readValue((String) sent.get("basicform_dbsq0"), Map.class).get("xb"));
		// The added member form is the second one, jtcy_dbsq1.
		assertEquals("1.5", new ObjectMapper().readValue((String) sent.get("jtcy_dbsq1"), Map.class).get("ysr"));
	}

	@Test
	public void aCorrectionSentByPostKeepsItsNode() throws Exception {
		Map<String, Object> app = backend.find("applications", "insId", "6007");
		// With nodeName removed, the stored node can only come from the intent.
		app.remove("nodeName");
		loggedIn();
		ApplyFormActivity form = launch(ApplyFormActivity.class, new Intent().putExtra("processkey", "mz_hydj")
				.putExtra("insId", "6007").putExtra("businessdep", "101").putExtra("sonleveldep", "101")
				.putExtra("flag", "bzxg").putExtra("nodeName", "窗口受理"));
		waitFor(() -> texts(form).contains("李梅"));
		tap(form, "下一步");
		next(form, StartApplyMaterialActivity.class);
		// The delivery screen is launched with type "type_bzxg", as for a correction.
		ResultGetMethodActivity method = launch(ResultGetMethodActivity.class, new Intent().putExtra("type", "type_bzxg"));
		tap(method, "邮政邮寄");
		type(method, R.id.et_receiver_name, "张三");
		type(method, R.id.et_receiver_phone, "13800000001");
		type(method, R.id.et_other_phone, "0452-1234567");
		type(method, R.id.et_postal_code, "161300");
		type(method, R.id.et_receiver_address, "讷河市雨亭大街18号");
		tap(method, "行政许可文书");
		tap(method, "提交");
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		next(method, HomeMainActivity.class);
		// After the submit by post, the application is awaiting review and has the node from the
		// intent.
		assertEquals("待审核 窗口受理", app.get("state") + " " + app.get("nodeName"));
	}

	@Test
	public void anUploadCutOffClosesItsDialogAndTheRetrySendsEachFileOnce() throws Exception {
		StartApplyMaterialActivity material = uploadOfTheFirstMaterial();
		ShangChuanCLActivity upload = next(material, ShangChuanCLActivity.class);
		tap(((ListView) upload.findViewById(R.id.shangchuancl_listview)).getChildAt(0).findViewById(R.id.upload_material_word_cb));
		String host = U.HOST;
		// Nothing listens on port 1, so the upload fails.
		U.HOST = "http://127.0.0.1:1/hz_root"; // the network is gone
		tap(upload, "上传");
		// The loading dialog must close on the failure path too.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(context().getString(R.string.neterr), lastToast());
		U.HOST = host;
		tap(upload, "上传");
		waitFor(() -> "上传成功".equals(lastToast()));
		// The retry stores the file once. The failed try added nothing.
		assertEquals(1, ((List<Object>) backend.list("drafts").get(0).get("materials")).size());
	}

	@Test
	public void theAddTileFollowsChosenPicturesAndAPhotoTakenWhileTheScreenWasRecreatedIsShown() throws Exception {
		deviceFile("DCIM/hukou.png", png(Color.RED));
		ActivityController<ShangChuanCLActivity> screen = Robolectric.buildActivity(ShangChuanCLActivity.class,
				new Intent().putExtra("menu_id", "1")).setup();
		tap(screen.get(), "图片上传");
		GridView photos = (GridView) screen.get().findViewById(R.id.shangchuancl_gridview);
		addPhoto(photos, 1);
		ChooseMorePicturesActivity choose = next(screen.get(), ChooseMorePicturesActivity.class);
		ListView pictures = (ListView) choose.findViewById(R.id.lv_pictures);
		waitFor(() -> pictures.getAdapter().getCount() == 1);
		tap(pictures.getChildAt(0));
		tap(choose, "确定");
		shadowOf(screen.get()).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals(2, photos.getCount()); // the picture and the add tile

		mediaStore();
		addPhoto(photos, 0);
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png(Color.BLUE));
		screen.recreate(); // the system took the screen while the camera was open
		// The camera result goes to the new instance that replaced the old one.
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The new instance shows the photo and the add tile.
		assertEquals(2, ((GridView) screen.get().findViewById(R.id.shangchuancl_gridview)).getCount());
	}

	@Test
	public void aDownloadCutOffOrWithoutStorageClosesItsDialogAndSaysWhy() throws Exception {
		// The same file record serves both the sample list and the attachment list.
		String file = "[{\"file_real_name\":\"登记表.doc\",\"file_name\":\"yb_sfzsl_djb.doc\",\"ftp_path\":\"/attach\","
				+ "\"server_ip\":\"127.0.0.1\",\"server_out_ip\":\"127.0.0.1\"}]";
		Map<String, String> result = new java.util.HashMap<String, String>();
		result.put("yb", file);
		result.put("fj", file);
		YangBiaoActivity files = launch(YangBiaoActivity.class,
				new Intent().putExtra("result", new ObjectMapper().writeValueAsString(result)));
		String host = U.HOST;
		U.HOST = "http://127.0.0.1:1/hz_root"; // the network is gone
		// Each list's download is tried against the unreachable host.
		for (int id : new int[] {R.id.yangbiao_listView, R.id.fj_listView}) {
			ListView l = (ListView) files.findViewById(id);
			tap(byText(l.getAdapter().getView(0, null, l), "下载"));
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("网络请求失败", lastToast());
			// Clears the toasts so the next iteration's check sees only its own toast.
			ShadowToast.reset();
		}
		U.HOST = host;
		// With the storage unmounted, the download stops before any request with its own message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ListView samples = (ListView) files.findViewById(R.id.yangbiao_listView);
		tap(byText(samples.getAdapter().getView(0, null, samples), "下载"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("内存卡不可用", lastToast());
	}

	// ---- helpers ----

	/** The form of the matter filled in its field labelled so, then the delivery screen as the materials' 下一步 opens it. */
	private ResultGetMethodActivity delivery(String processKey, String department, String label) throws Exception {
		// Fills the matter's form under the given label and waits for the material screen. The
		// delivery screen is then launched as 下一步 would launch it.
		ApplyFormActivity form = form(processKey, department);
		input(form.getWindow().getDecorView(), label, "张三");
		tap(form, "下一步");
		next(form, StartApplyMaterialActivity.class);
		return launch(ResultGetMethodActivity.class, new Intent().putExtra("type", "tj"));
	}

	/** Logs in, opens the matter's notice and taps 在线申请. */
	private ApplyFormActivity form(String processKey, String department) throws Exception {
		// The form flow needs U's login fields, which are set directly.
		loggedIn();
		Intent intent = new Intent().putExtra("processKey", processKey).putExtra("department_id", department);
		OneTimeToldSingleActivity notice = launch(OneTimeToldSingleActivity.class, intent);
		tap(notice, "在线申请");
		final ApplyFormActivity form = next(notice, ApplyFormActivity.class);
		// The fields are built after the matter's definition arrives, so the helper waits for the
		// first child.
		waitFor(() -> ((ViewGroup) form.findViewById(R.id.ll_main)).getChildCount() > 0);
		return form;
	}

	/** Types into the field labelled so under the given view. */
	private static void input(View under, String label, String text) {
		// The label's parent row holds the input as its second child.
		ViewGroup row = (ViewGroup) byText(under, label).getParent();
		((EditText) row.getChildAt(1)).setText(text);
	}

	/** A file on the device's storage. */
	/** A filled identity-card form's materials, with 上传 tapped on the first one (a file is on the device). */
	private StartApplyMaterialActivity uploadOfTheFirstMaterial() throws Exception {
		// Puts the document on the device, fills the identity-card form and goes on to the
		// materials.
		deviceFile("户口簿.txt", "户主：张三".getBytes("UTF-8"));
		ApplyFormActivity form = form("ga_sfzsl", "102");
		input(form.getWindow().getDecorView(), "申领人姓名", "张三");
		tap(form, "下一步");
		StartApplyMaterialActivity material = next(form, StartApplyMaterialActivity.class);
		ListView list = (ListView) material.findViewById(R.id.lv_material);
		// Waits for both material rows before tapping the first row's 上传.
		waitFor(() -> list.getChildCount() == 2);
		tap(byText(list.getChildAt(0), "上传"));
		return material;
	}

	private static File deviceFile(String name, byte[] data) throws Exception {
		// Mounts the storage first, so the app sees the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		write(f, data);
		return f;
	}

	private static void write(File f, byte[] data) throws Exception {
		// Creates missing parents such as DCIM before writing.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	private static byte[] png(int color) {
		// A 40 by 30 bitmap in one color, encoded as PNG. PNG ignores the quality of 100.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The device's media store, as far as a camera intent needs it: a scanned file keeps its file uri. */
	private static void mediaStore() {
		// call answers with the file URI of the path in arg under EXTRA_STREAM. All other
		// operations return nothing.
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle b = new Bundle();
				b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return b;
			}

			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		// Registered under the "media" authority, which MediaStore's URIs use.
		info.authority = "media";
		media.attachInfo(context(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	/** A tap on the grid's add tile, then on 相机 (0) or 相册 (1). */
	private static void addPhoto(GridView photos, int which) {
		// The add tile is always the adapter's last position.
		int last = photos.getAdapter().getCount() - 1;
		photos.performItemClick(photos.getAdapter().getView(last, null, photos), last, last);
		// Index 0 of the dialog's list is 相机 and index 1 is 相册.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private static Map<String, Object> last(List<Map<String, Object>> list) {
		// The most recently added record, which is the one the current test created.
		return list.get(list.size() - 1);
	}
}
