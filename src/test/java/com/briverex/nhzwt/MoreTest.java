/*
 * Robolectric tests drive the app's More tab and the screens it leads to, checking the results
 * through preferences, system settings, notifications, toasts and started intents. Every test
 * reaches the tab through moreTab, which launches a new home screen and clicks the fourth tab. The
 * push test runs a local push server and hands its port to the client through a system property;
 * the finally block clears that property and stops the server so that later tests don't inherit
 * them. The update tests seed the backend's version list and mark external storage mounted before
 * the download service runs. The last test points U.HOST at a loopback socket that stops sending
 * partway through.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briverex.nhzwt.activity.AboutActivity;
import com.briverex.nhzwt.activity.AgreeRegisterActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.PublicAnnouncementActivity;
import com.briverex.nhzwt.activity.VersionActivity;
import com.briverex.nhzwt.client.NotificationService;
import com.briverex.nhzwt.stub.PushServer;
import com.briverex.nhzwt.ui.UpdateService;
import com.briverex.nhzwt.util.U;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/** J40–J43: the More tab (push notices, brightness, clear cache, about, version check and update). */
public class MoreTest extends AppTestCase {

	/**
	 * Opens the "config" preferences in private mode (0), where the push switch keeps its state
	 * under the key "switchState".
	 */
	private static SharedPreferences config() {
		return context().getSharedPreferences("config", 0);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Each call launches a new HomeMainActivity, so a second call re-runs the tab's start-up
	 * against whatever the preferences now hold. The push test relies on this to see the switch
	 * come back on.
	 */
	private static HomeMainActivity moreTab() {
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab4);
		return home;
	}

	/** A user's drag of the bar to about the given value, then release. */
	private static void drag(SeekBar bar, int value) {
		// Maps value onto the track as the left padding plus the track width scaled by value/max.
		// For example, with paddings of 16, a width of 288 and a max of 255, value 200 gives 16 +
		// 256*200/255 ≈ 216.8. The product is an int and is then divided by a float, so the
		// fraction survives. The bar's own rounding is why callers check "about" the value.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same x and at mid-height, 100 ms apart, so the bar sees both a
		// touch that moves the thumb and a release.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	@Test
	public void pushSwitchStartsTheClientThatShowsPushedNotices() throws Exception {
		// Port 0 lets the server take any free port. The property has to be set before the service
		// is created, because the client reads its port from it.
		final PushServer push = PushServer.start(0);
		System.setProperty("nhzwt.xmpp.port", String.valueOf(push.port()));
		try {
			// Removing the key starts from the unset state, so the first tap must turn the switch
			// on.
			config().edit().remove("switchState").commit();
			HomeMainActivity home = moreTab();
			tap(home.findViewById(R.id.wiperSwitch1));
			assertEquals("开", config().getString("switchState", ""));
			Intent started = shadowOf(home).getNextStartedService();
			assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
			// The activity only records the start; building the service from that same intent and
			// calling create is what makes it connect, which the server counts as one client
			// online.
			ServiceController<NotificationService> client = Robolectric.buildService(NotificationService.class, started).create();
			waitFor(() -> push.online() == 1);

			// push reports true with one client connected. The client turns the pushed title and
			// text into a single system notification, which is what the next lines wait for.
			assertTrue(push.push("办件提醒", "您的申请已受理", ""));
			waitFor(() -> shadowOf(notifications()).size() == 1);
			Notification n = shadowOf(notifications()).getAllNotifications().get(0);
			assertEquals("办件提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("您的申请已受理", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

			// the next start keeps the switch on (and starts the client again); a tap turns it off
			HomeMainActivity again = moreTab();
			assertEquals(NotificationService.class.getName(), shadowOf(again).getNextStartedService().getComponent().getClassName());
			tap(again.findViewById(R.id.wiperSwitch1));
			assertEquals("关", config().getString("switchState", ""));
			// Switching off stops the service through the activity. Destroying the controller is
			// what closes the connection, and the test then waits until zero clients are online.
			assertEquals(NotificationService.class.getName(), shadowOf(again).getNextStoppedService().getComponent().getClassName());
			client.destroy();
			waitFor(() -> push.online() == 0);
		} finally {
			System.clearProperty("nhzwt.xmpp.port");
			push.stop();
		}
	}

	@Test
	public void brightnessBarSetsSystemAndWindowOnReleaseAtLeast80() throws Exception {
		HomeMainActivity home = moreTab();
		SeekBar bar = (SeekBar) home.findViewById(R.id.seekBar);
		// 200 is above the floor, so the stored setting follows the drag within its rounding (over
		// 190) and equals the bar's progress. The window takes the same value divided by 255.
		drag(bar, 200);
		int set = Settings.System.getInt(home.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		assertTrue(set > 190 && set == bar.getProgress());
		assertEquals(set / 255f, home.getWindow().getAttributes().screenBrightness, 0.001);

		// 30 is below the floor, so the setting reads 80 and the window reads 80/255 ≈ 0.314.
		drag(bar, 30);
		assertEquals(80, Settings.System.getInt(home.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(80 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001);
	}

	@Test
	public void clearCacheAsksThenConfirms() throws Exception {
		// an announcement list opened before keeps its answer for a minute, until the cache is cleared
		U.httpUtils.configCurrentHttpCacheExpiry(60 * 1000);
		// With the news list empty, the first open toasts "暂无信息！". That answer stays in the http
		// cache for the minute set above.
		backend.list("news").clear();
		launch(PublicAnnouncementActivity.class, null);
		waitFor(() -> "暂无信息！".equals(lastToast()));
		Map<String, Object> news = new LinkedHashMap<String, Object>();
		news.put("ID", "1200");
		news.put("TITLE", "最新公告");
		news.put("ADD_DATE", 1440000000000L);
		// The new row is only reachable once the cache is cleared. The final wait for an adapter
		// on a freshly opened list is what shows the clearing took effect.
		backend.list("news").add(news);
		// Resets the toasts, so later checks only see toasts raised after this point.
		ShadowToast.reset();

		HomeMainActivity home = moreTab();
		tap(home, "清除缓存");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要清除缓存吗？", shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog with no toast and without clearing anything.
		tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		assertEquals(null, lastToast());

		tap(home, "清除缓存");
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("清除成功", lastToast());
		final ListView list = (ListView) launch(PublicAnnouncementActivity.class, null).findViewById(R.id.public_announcementlist);
		waitFor(() -> list.getAdapter() != null);
	}

	@Test
	public void aboutShowsTheVersionTheAgreementAndChecksForUpdates() throws Exception {
		HomeMainActivity home = moreTab();
		tap(home, "关于");
		AboutActivity about = next(home, AboutActivity.class);
		assertEquals("讷河政务通V1.0", ((TextView) about.findViewById(R.id.about_tv_name_version)).getText().toString());
		tap(about, "使用协议");
		// Only the start of the agreement screen is checked; the screen itself is not built.
		assertEquals(AgreeRegisterActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		// With the backend's default versions nothing is newer, so the check gives a toast and
		// starts no VersionActivity.
		tap(about, "检查更新");
		waitFor(() -> "当前版本为最新版本".equals(lastToast()));
		assertEquals(null, shadowOf(about).getNextStartedActivity());

		// An empty version list gives a toast of its own, distinct from the "up to date" one.
		backend.list("versions").clear();
		tap(about, "检查更新");
		waitFor(() -> "暂无可用资源!".equals(lastToast()));
	}

	@Test
	public void newerVersionDownloadsWithProgressThenAsksToInstall() throws Exception {
		// id and file_real_name travel on into the download service's intent, and size is the
		// length the finished file must have.
		Map<String, Object> release = new LinkedHashMap<String, Object>();
		release.put("id", "1001");
		release.put("version", "1.1");
		release.put("description", "新增在线咨询");
		release.put("file_real_name", "nhzwt_1.1.apk");
		release.put("size", 5400000);
		backend.list("versions").add(release);
		// Marked mounted so that the download has external storage to write into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		AboutActivity about = launch(AboutActivity.class, null);
		tap(about, "检查更新");
		VersionActivity version = next(about, VersionActivity.class);
		assertEquals("讷河政务通V1.1", ((TextView) version.findViewById(R.id.tv_version)).getText().toString());
		assertEquals("新增在线咨询", ((TextView) version.findViewById(R.id.version_tv_contents)).getText().toString());
		tap(version, "下载");
		assertEquals("正在后台下载，稍后会自动安装", lastToast());
		// Tapping 下载 finishes the version screen at once; the work carries on in the service it
		// started.
		assertTrue(version.isFinishing());

		Intent download = shadowOf(version).getNextStartedService();
		assertEquals("1001", download.getStringExtra("id"));
		assertEquals("nhzwt_1.1.apk", download.getStringExtra("file_real_name"));
		// The stand-in answers under its own lock: holding it keeps the download waiting while the start shows.
		synchronized (backend) {
			// Flags 0 and start id 1 begin the download. The first progress notification, id 0,
			// must read 0% before any bytes arrive.
			Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
			Notification progress = shadowOf(notifications()).getNotification(0);
			assertEquals("0%", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		// The install intent is started from the application rather than an activity, so it is
		// read from the application's shadow once it appears.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertTrue(apk.getName().endsWith("nhzwt_1.1.apk"));
		// The file holds all 5400000 bytes given as size, and the progress notification is gone
		// once the download succeeds.
		assertEquals(5400000, apk.length());
		waitFor(() -> "下载成功".equals(lastToast()));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void aDownloadCutOffPartwayIsReportedAsFailed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Loopback only, with a backlog of 1: there is one connection, and the thread answers it
		// with headers that promise 5400000 bytes followed by just two bytes of body.
		try (ServerSocket network = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread cutOff = new Thread(() -> {
				try (Socket s = network.accept()) {
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 5400000\r\n\r\nPK".getBytes("UTF-8"));
					out.flush();
					Thread.sleep(3000); // the rest never comes: the service's read times out
				} catch (Exception e) {
				}
			});
			cutOff.start();
			// U.HOST is static, so setting it here routes the service's download to this socket.
			U.HOST = "http://127.0.0.1:" + network.getLocalPort() + "/hz_root";
			// Here size travels as a string, while title is an int resource id.
			Intent download = new Intent(context(), UpdateService.class).putExtra("id", "1001")
					.putExtra("file_real_name", "nhzwt_1.1.apk").putExtra("title", R.string.app_name).putExtra("size", "5400000");
			Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
			waitFor(() -> lastToast() != null);
			assertEquals("下载失败", lastToast());
			// A failed download starts no install screen.
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}
}
