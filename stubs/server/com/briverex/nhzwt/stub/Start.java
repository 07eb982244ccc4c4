// The app's start on its host: starts the stand-ins on 127.0.0.1, launches MainActivity (the launcher) in
// Robolectric pointed at them, lets the splash move on by itself and prints the screen that then shows.
// Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package com.briverex.nhzwt.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverex.nhzwt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(0);
		ChatServer chat = ChatServer.start(0);
		PushServer push = PushServer.start(0);
		backend.chatPort = chat.port();
		System.setProperty("nhzwt.host", backend.url());
		System.setProperty("nhzwt.city.host", backend.url());
		System.setProperty("nhzwt.xmpp.port", String.valueOf(push.port()));
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			long end = System.currentTimeMillis() + 10000;
			while (shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			Intent next = shadowOf(main).getNextStartedActivity();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(cls, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Screen: " + cls.getName());
			System.out.println("Shows: " + texts(screen.getWindow().getDecorView()));
		} finally {
			backend.stop();
			chat.stop();
			push.stop();
		}
	}

	/** The texts of the visible views under the given one, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
