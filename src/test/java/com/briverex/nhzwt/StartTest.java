/*
 * Robolectric tests of the start-up path, driven through helpers and a shared backend from
 * AppTestCase. The first test clears the "config" preferences and walks a first run from
 * MainActivity through the welcome, city and landing screens to the home tabs. The two saved-login
 * tests write the welcome flag and credentials first, and the backend's answer then decides
 * whether MainActivity opens home or the landing screen. One more test checks that an answer
 * arriving after the home screen is destroyed starts no activity. State that outlives a test is in
 * the "config" preferences and the static login fields of U.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.LoadingActivity;
import com.briverex.nhzwt.activity.MainActivity;
import com.briverex.nhzwt.activity.SelectCityActivity;
import com.briverex.nhzwt.activity.WelcomActivity;
import com.briverex.nhzwt.ui.SlideShowView;
import com.briverex.nhzwt.util.U;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** J1: the start, from the launcher to the home screen. */
public class StartTest extends AppTestCase {

	/**
	 * The preferences file the screens under test read and write; mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences config() {
		return context().getSharedPreferences("config", 0);
	}

	@Test
	public void firstRunGoesThroughWelcomeAndCityToTheHomeTabs() throws Exception {
		// Cleared so that no welcome flag or saved login left by another test sends MainActivity
		// past the welcome screen.
		config().edit().clear().commit();
		MainActivity main = launch(MainActivity.class, null);
		WelcomActivity welcome = next(main, WelcomActivity.class);
		tap(welcome, "开始使用");
		// Tapping the welcome button must store wel = true, the same flag the saved-login tests
		// set by hand to skip this screen.
		assertTrue(config().getBoolean("wel", false));

		SelectCityActivity select = next(welcome, SelectCityActivity.class);
		final ListView cities = (ListView) select.findViewById(R.id.select_city_listView);
		// The city list fills in after the screen opens, so tapping before the adapter holds both
		// rows would hit an empty list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cities.getAdapter() != null && cities.getAdapter().getCount() == 2;
			}
		});
		tapRow(cities, 1);
		// Row 1, the second of the two cities, must be saved under select_city.
		assertEquals("富裕", config().getString("select_city", ""));

		LoadingActivity landing = next(select, LoadingActivity.class);
		tap(landing, "进入首页");
		HomeMainActivity home = next(landing, HomeMainActivity.class);

		// The carousel is the SlideShowView's first child; its three pages arrive later, hence the
		// wait.
		final ViewPager carousel = (ViewPager) ((SlideShowView) home.findViewById(R.id.slideshowView)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return carousel.getAdapter() != null && carousel.getAdapter().getCount() == 3;
			}
		});
		// Before any tab is clicked the chat icon shows and tab 1's reservation list does not.
		assertTrue(home.findViewById(R.id.iv_online_chat).isShown());
		assertFalse(home.findViewById(R.id.lv_reservation_list).isShown());

		click(home, R.id.tv_tab1);
		assertTrue(home.findViewById(R.id.lv_reservation_list).isShown());
		assertFalse(home.findViewById(R.id.iv_online_chat).isShown());
		click(home, R.id.tv_tab3);
		assertTrue(home.findViewById(R.id.my_info_tv_name).isShown());
		// The preferences were cleared and no login happened, so the profile tab shows the
		// not-logged-in label.
		assertEquals("未登录", ((TextView) home.findViewById(R.id.my_info_tv_name)).getText().toString());
		click(home, R.id.tv_tab4);
		assertTrue(home.findViewById(R.id.tv_about).isShown());
		assertFalse(home.findViewById(R.id.my_info_tv_name).isShown());
	}

	/** No request of the xUtils stand-in is still out (each runs on a thread of its own). */
	private static boolean requestsDone() {
		// Matches the "HttpUtils GET" and "HttpUtils POST" thread names of the HttpUtils stub. A
		// thread ends once it has posted its callback to the main looper, so a true result can
		// still leave callbacks queued there.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("HttpUtils"));
	}

	@Test
	public void leavingHomeBeforeTheHotApprovalsAnswerDropsTheAnswer() throws Exception {
		ActivityController<HomeMainActivity> controller = Robolectric.buildActivity(HomeMainActivity.class).setup();
		HomeMainActivity home = controller.get();
		// Lets the requests made while home is set up finish first, so only the click's request is
		// in flight when the screen goes away.
		waitFor(StartTest::requestsDone);
		// The click and the whole teardown run inside one block synchronized on backend, so the
		// answer to the click's request is meant to come only after destroy.
		synchronized (backend) {
			click(home, R.id.iv_rmsp);
			controller.pause().stop().destroy();
		}
		// Waits for the click's request thread to end, then runs the main looper so its queued
		// callback executes; that callback must not have started any activity.
		waitFor(StartTest::requestsDone);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void savedLoginThatTheServerAcceptsOpensHomeLoggedIn() throws Exception {
		// A welcome flag plus saved credentials makes MainActivity log in at once instead of
		// showing the welcome screen, and these credentials must be ones the backend accepts.
		config().edit().putBoolean("wel", true).putString("username", "zhangsan").putString("password", "123456").commit();
		MainActivity main = launch(MainActivity.class, null);
		next(main, HomeMainActivity.class);
		// The login is kept in static fields of U: state 1 and the user id expected from the
		// backend's answer.
		assertEquals(1, U.LOGIN_STATE);
		assertEquals("10001", U.USER_ID);
	}

	@Test
	public void savedLoginThatTheServerRefusesOpensTheLanding() throws Exception {
		// Same set-up as the accepted case, but with a password the backend refuses.
		config().edit().putBoolean("wel", true).putString("username", "zhangsan").putString("password", "wrong").commit();
		MainActivity main = launch(MainActivity.class, null);
		next(main, LoadingActivity.class);
		assertEquals("用户名或错误密码", lastToast());
		assertEquals(0, U.LOGIN_STATE);

		// an answer that is no user at all
		backend.on("/userCenter/test", (p, s) -> "null");
		// The second launch logs in again with the same saved credentials; the overridden answer
		// must give its own toast and still leave LOGIN_STATE at 0.
		next(launch(MainActivity.class, null), LoadingActivity.class);
		assertEquals("登录失败", lastToast());
		assertEquals(0, U.LOGIN_STATE);
	}
}
