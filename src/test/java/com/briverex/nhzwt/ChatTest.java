/*
 * Robolectric tests of the online consultation screen against a ChatServer that is started before
 * each test and stopped after it. The server's port goes both to the backend, which the home
 * screen's entry uses, and to the intents openChat builds. Each test checks what the screen lists,
 * what the server received, and how the send button and the reader thread respond to queueing, the
 * agent going offline and a dropped connection.
 */
package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.activity.OnlineChatActivity;
import com.briverex.nhzwt.stub.ChatServer;
import com.briverex.nhzwt.ui.ChatMsgEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** J44: online consultation with a service agent. */
public class ChatTest extends AppTestCase {

	private static final String GREETING = "您好，我是在线客服，请问有什么可以帮您？";
	/**
	 * The exact message the server must receive last when the user leaves the chat.
	 */
	private static final String LEAVE = "phone__##__##__7__##__##__0__##__##__0__##__##__0__##__##__0__##__##__0";

	private ChatServer chat;

	@Before
	public void startChat() throws Exception {
		// The listening port is read back with port() and handed to the backend before login.
		chat = ChatServer.start(0);
		backend.chatPort = chat.port();
		loggedIn();
	}

	@After
	public void stopChat() {
		// Stopping the server after every test gives the next test a fresh server with no queued
		// users.
		chat.stop();
	}

	private OnlineChatActivity openChat() {
		Intent intent = new Intent(context(), OnlineChatActivity.class);
		intent.putExtra("ip", "127.0.0.1");
		intent.putExtra("port", chat.port());
		return launch(OnlineChatActivity.class, intent);
	}

	/** The texts of all the chat's rows, shown or scrolled away. */
	private static String rows(OnlineChatActivity screen) {
		// Reads items from the adapter instead of the visible child views, so rows scrolled off
		// screen still count; every text is followed by " | ".
		ListAdapter rows = ((ListView) screen.findViewById(R.id.msg_list_view)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++)
			sb.append(((ChatMsgEntity) rows.getItem(i)).getText()).append(" | ");
		return sb.toString();
	}

	private static String reply(String text) {
		// The reply the server is expected to send back for a message.
		return "您好，关于“" + text + "”：我们已收到您的咨询，工作人员会尽快为您解答。";
	}

	@Test
	public void chatFromMyTabSendsShowsTheReplyAndLeaves() throws Exception {
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.tv_tab3);
		tap(home, "在线咨询");
		final OnlineChatActivity screen = next(home, OnlineChatActivity.class);
		waitFor(() -> texts(screen).contains(GREETING));

		type(screen, R.id.input_text, "营业执照怎么办理？");
		tap(screen, "发送");
		waitFor(() -> texts(screen).contains(reply("营业执照怎么办理？")));
		assertTrue(texts(screen).contains("营业执照怎么办理？ | "));
		// Outgoing messages join the user name, the agent and the text with the __##__##__
		// separator.
		assertTrue(chat.received().contains("zhangsan__##__##__agent01__##__##__营业执照怎么办理？"));

		tap(screen, "返回");
		assertTrue(screen.isFinishing());
		waitFor(() -> chat.received().contains(LEAVE)); // written off the main thread
		List<String> received = chat.received();
		// The leave message must be the very last one received, so nothing is sent after leaving.
		assertEquals(LEAVE, received.get(received.size() - 1));
	}

	@Test
	public void twoQuickRepliesAreBothShownAndALostConnectionEndsTheReader() throws Exception {
		final OnlineChatActivity screen = openChat();
		waitFor(() -> texts(screen).contains(GREETING));
		for (String text : new String[] {"营业执照怎么办理？", "需要带哪些材料？"}) {
			type(screen, R.id.input_text, text);
			screen.findViewById(R.id.send).performClick(); // the second before the screen shows the first reply
		}
		// The pause lets both replies arrive; then five rows are expected: the greeting, the two
		// questions and the two replies, in that order.
		Thread.sleep(500);
		waitFor(() -> ((ListView) screen.findViewById(R.id.msg_list_view)).getCount() == 5);
		assertEquals(GREETING + " | 营业执照怎么办理？ | 需要带哪些材料？ | " + reply("营业执照怎么办理？") + " | "
				+ reply("需要带哪些材料？") + " | ", rows(screen));

		chat.stop();
		// The reader thread is read by reflection from the private mThread field; once the server
		// stops, it must end within two seconds.
		Field reader = OnlineChatActivity.class.getDeclaredField("mThread");
		reader.setAccessible(true);
		Thread worker = (Thread) reader.get(screen);
		worker.join(2000);
		assertFalse(worker.isAlive());

		// With the server gone, a new screen reports 连接失败 and keeps send disabled.
		final OnlineChatActivity refused = openChat();
		waitFor(() -> texts(refused).contains("连接失败"));
		assertFalse(refused.findViewById(R.id.send).isEnabled());
	}

	@Test
	public void queuedUserGetsTheAgentWhenFreedAndSeesTheAgentLeave() throws Exception {
		final OnlineChatActivity first = openChat();
		waitFor(() -> texts(first).contains(GREETING));
		final OnlineChatActivity second = openChat();
		// A second user is told they are first in the queue, and send stays disabled until the
		// first user leaves and the greeting arrives.
		waitFor(() -> texts(second).contains("您当前排在1位"));
		assertFalse(second.findViewById(R.id.send).isEnabled());

		tap(first, "返回");
		waitFor(() -> texts(second).contains(GREETING));
		assertTrue(second.findViewById(R.id.send).isEnabled());
		// When the server takes the agent offline, the waiting screen says so and disables send
		// again.
		chat.offline();
		waitFor(() -> texts(second).contains("客服已下线"));
		assertFalse(second.findViewById(R.id.send).isEnabled());
	}
}
