/*
 * Background service that keeps an XMPP push connection open and turns each notification IQ into a
 * system notification. onCreate starts a thread for connect, which loads host and port, registers
 * the NotificationIQ provider and listener, connects, registers a random account on first run and
 * logs in. connection and stopped are shared between that thread and onDestroy and are only
 * touched under synchronized(this). That lets a connection that finishes after the service is
 * destroyed be closed instead of kept. NotificationPacketListener acknowledges SET IQs and posts
 * one notification per packet.
 */
package com.briverex.nhzwt.client;

import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.activity.HomeMainActivity;

/**
 * 推送服务：在子线程里连上 XMPP 推送服务器（没有账号先注册），登录后把收到的 NotificationIQ 显示为通知
 */
public class NotificationService extends Service {

	/**
	 * LogUtil isn't imported, so it is taken from this package.
	 */
	private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);

	private static final String XMPP_USERNAME = "xmpp_username";
	private static final String XMPP_PASSWORD = "xmpp_password";

	private XMPPConnection connection;
	/**
	 * Set only by onDestroy. connect checks it after connecting to drop a connection the service
	 * no longer wants.
	 */
	private boolean stopped;
	/**
	 * Each notification gets a new id, so earlier ones stay in the notification bar instead of
	 * being replaced.
	 */
	private int notificationId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread() {
			@Override
			public void run() {
				// Network work stays off the main thread. Any failure is logged by connect, and no
				// retry is made.
				connect();
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		final XMPPConnection conn;
		synchronized (this) {
			stopped = true;
			// The connection is taken and cleared under the lock, so connect and onDestroy never
			// both end up owning it.
			conn = connection;
			connection = null;
		}
		if (conn != null) {
			// disconnect is a network call, so it runs on its own thread instead of the main
			// thread inside onDestroy.
			new Thread() {
				@Override
				public void run() {
					conn.disconnect();
				}
			}.start();
		}
		super.onDestroy();
	}

	private void connect() {
		SharedPreferences sp = getSharedPreferences(ServiceManager.PREFS, Context.MODE_PRIVATE);
		try {
			// 服务器地址在 res/raw/androidpn.properties，系统属性 nhzwt.xmpp.port 可改端口
			Properties props = new Properties();
			InputStream in = getResources().openRawResource(R.raw.androidpn);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			String host = props.getProperty("xmppHost", "127.0.0.1");
			// The system property wins over the file, which wins over 5222. trim lets a value such
			// as " 5223 " parse.
			int port = Integer.parseInt(System.getProperty("nhzwt.xmpp.port", props.getProperty("xmppPort", "5222")).trim());

			ConnectionConfiguration config = new ConnectionConfiguration(host, port);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(false);
			config.setRosterLoadedAtLogin(false);
			XMPPConnection conn = new XMPPConnection(config);
			// Registered before connect, so notification IQs that arrive right after connecting
			// already parse into NotificationIQ and pass the PacketTypeFilter.
			ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT_NAME, NotificationIQ.NAMESPACE,
					new NotificationIQProvider());
			conn.addPacketListener(new NotificationPacketListener(conn), new PacketTypeFilter(NotificationIQ.class));
			conn.connect();
			// If onDestroy ran while connect was blocking, stopped is already true, so the fresh
			// connection is closed here and never stored.
			synchronized (this) {
				if (stopped) {
					conn.disconnect();
					return;
				}
				connection = conn;
			}

			String username = sp.getString(XMPP_USERNAME, "");
			String password = sp.getString(XMPP_PASSWORD, "");
			if (username.equals("")) {
				// A UUID with its dashes removed is 32 hex characters, used for both the name and
				// the password.
				username = UUID.randomUUID().toString().replace("-", "");
				password = UUID.randomUUID().toString().replace("-", "");
				new AccountManager(conn).createAccount(username, password);
				// The credentials are saved only after createAccount succeeds. If registration
				// throws, the preferences stay empty and the next start tries again.
				sp.edit().putString(XMPP_USERNAME, username).putString(XMPP_PASSWORD, password).commit();
				Log.i(LOGTAG, "account registered: " + username);
			}
			conn.login(username, password, "nhzwt");
			Log.i(LOGTAG, "logged in as " + username);
		} catch (Exception e) {
			Log.e(LOGTAG, "push connection failed", e);
		}
	}

	/** 每个 NotificationIQ 显示为一条通知，并回 result */
	private class NotificationPacketListener implements PacketListener {

		private final XMPPConnection conn;

		NotificationPacketListener(XMPPConnection conn) {
			this.conn = conn;
		}

		@Override
		public void processPacket(Packet packet) {
			NotificationIQ iq = (NotificationIQ) packet;
			if (iq.getType() == IQ.Type.SET) {
				// A SET request gets a result IQ with the same id as the acknowledgement. Other IQ
				// types are only shown.
				conn.sendPacket(IQ.createResultIQ(iq));
			}
			// Read for every notification, so an icon that ServiceManager sets later applies
			// without restarting the service.
			int icon = getSharedPreferences(ServiceManager.PREFS, Context.MODE_PRIVATE)
					.getInt(ServiceManager.NOTIFICATION_ICON, R.drawable.notification);
			Intent intent = new Intent(NotificationService.this, HomeMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Every notification uses request code 0 and the same Intent, so they all share one
			// PendingIntent that opens HomeMainActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(NotificationService.this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(NotificationService.this)
					.setSmallIcon(icon)
					.setTicker(iq.getTitle())
					.setContentTitle(iq.getTitle())
					.setContentText(iq.getMessage())
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.build();
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(++notificationId, notification);
		}
	}
}
