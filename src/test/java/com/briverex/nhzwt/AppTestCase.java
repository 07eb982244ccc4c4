/*
 * Base for the Robolectric tests: every test gets a new Backend, and the app's static host fields
 * and HTTP cache are pointed at it and reset. The helpers act as a user would. A tap first
 * advances the paused main looper by 600 ms. waitFor idles that looper while polling a condition
 * in real time. next() turns the intent a screen started into a launched activity, because
 * Robolectric does not start activities on its own. Subclasses rely on the reset here, because U's
 * fields are static and would otherwise carry over between tests.
 */
package com.briverex.nhzwt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.nhzwt.stub.Backend;
import com.briverex.nhzwt.stub.Start;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts a fresh backend stand-in for each test and drives the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		// The URL is read back from the started backend, so the port it bound does not matter to
		// the tests.
		backend = Backend.start(0);
		// Both system properties and U.HOST point at the backend, so every host setting the app
		// reads resolves to it.
		System.setProperty("nhzwt.host", backend.url());
		System.setProperty("nhzwt.city.host", backend.url());
		U.HOST = backend.url();
		U.LOGIN_STATE = 0;
		// A zero expiry and an emptied shared cache keep a previous test's answers from being
		// served again.
		U.httpUtils.configCurrentHttpCacheExpiry(0);
		HttpUtils.sHttpCache.clear();
		// lastClickTime is private and static. Zeroing it keeps the first tap of this test from
		// counting as a double tap of the previous test's last tap.
		Field last = CommonUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		// The user works the screens by touch, as on a phone (lists then keep no selected row).
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void stopBackend() {
		// Stops the backend after every test, which the next test's new Backend.start needs.
		backend.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (requests run on worker threads); fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses the wall clock because requests run on real threads, not on the paused
		// looper.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything posted to the main thread, including the results that worker threads
			// hand back.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives the worker threads real time to progress between checks.
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// first requests are sent.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the screen that the given one starts, and launches it as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place so that it can be taken below.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// Taking the intent consumes it, so a later next() on the same screen sees the following
		// start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once when the screen started something other than the expected class.
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(expected, intent);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the view that shows the text and returns the toast that follows. */
	protected static String toastAfter(Activity a, String text) throws Exception {
		// The count is taken before the tap, so a toast with the same text from an earlier step is
		// not mistaken for the new one.
		final int before = ShadowToast.shownToastCount();
		tap(a, text);
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return lastToast();
	}

	/** zhangsan logged in, as LoginActivity leaves U's fields. */
	protected static void loggedIn() {
		U.LOGIN_STATE = 1;
		// The chained assignment gives both fields the same id, "10001".
		U.USER_ID = U.APPPERONID = "10001";
		U.USERNAME = "zhangsan";
		U.APPPERSONNAME = "张三";
	}

	/** Screens keep some answers for a second (configCurrentHttpCacheExpiry(1000)); a user takes longer. */
	protected static void aSecondLater() throws InterruptedException {
		Thread.sleep(1000);
	}

	/** A finger down on the list's first row and up at y: a pull to refresh (200) or a tap (10). */
	protected static void drag(View list, int y) {
		// All three events share the down time t and follow it by 50 ms and 100 ms, as a real
		// gesture would.
		long t = SystemClock.uptimeMillis();
		// The finger goes down at (10, 10), which is on the first row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		// Idles so the handling that the gesture posted runs before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user's tap on a list's row (position counts header rows). */
	protected static void tapRow(ListView list, int position) {
		// Advances 600 ms of looper time for the same double-tap guard that tap(View) respects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The row view is built fresh from the adapter, and its position and id are passed as a
		// real tap would pass them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		tap(a.findViewById(id));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The texts of the visible views under the given one, in order. */
	protected static String texts(Activity a) {
		return Start.texts(a.getWindow().getDecorView());
	}

	/** Finds the visible view that shows the given text. */
	protected static View byText(View v, String text) {
		// An invisible or gone view hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The search is depth-first in child order, and the first exact text match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A user's tap on the view that shows the given text. */
	protected static void tap(Activity a, String text) {
		View v = byText(a.getWindow().getDecorView(), text);
		// Fails with the missing text instead of a NullPointerException.
		org.junit.Assert.assertNotNull("no view shows " + text, v);
		tap(v);
	}

	/** A user's tap: some time after the last one (the screens ignore fast double taps). */
	protected static void tap(View v) {
		// Advancing the paused looper moves Robolectric's clock forward by 600 ms before the
		// click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
