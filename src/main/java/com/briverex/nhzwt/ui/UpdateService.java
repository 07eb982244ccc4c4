/*
 * Downloads an update package on a worker thread and shows its progress in one notification.
 * onStartCommand reads the title, file name, id and size extras, builds the download URL and posts
 * a 0% notification, and then the thread calls downloadUpdateFile. That method streams the
 * response to disk, rewrites the notification as the percentage grows, and finally launches the
 * package installer and stops the service. The result reaches the user as a toast through
 * updateHandler, so the worker thread never shows UI itself. The notification fields are read and
 * replaced from both threads.
 */
package com.briverex.nhzwt.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.util.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private int title = 0;// 标题
	private String id;
	private String size = "0";
	private String file_real_name;// 文件的真实名称
	private File updateDir = null;// 下载路径
	private File updateFile = null;// 文件名

	/**
	 * The Handler is created along with the service, so it is bound to the main thread's Looper.
	 * Message 17 carries the success text and 34 the failure text, and both are shown as short
	 * toasts.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 下载完成，点击安装 **/
			case 17:
				String result1 = (String) msg.obj;
				Toast.makeText(UpdateService.this, result1, Toast.LENGTH_SHORT)
						.show();
				break;
			/** 失败 **/
			case 34:
				String result = (String) msg.obj;
				Toast.makeText(UpdateService.this, result, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	private NotificationManager updateNotificationManager = null;// 通知栏
	private Notification updateNotification = null;// 通知
	private Intent updateIntent = null;// 点击通知之后要发生的事件
	private PendingIntent updatePendingIntent = null;

	/** Notification.setLatestEventInfo 已从SDK中移除，用Builder重建通知 **/
	private void setLatestEventInfo(Context context, CharSequence contentTitle,
			CharSequence contentText, PendingIntent contentIntent) {
		// Each call swaps in a freshly built notification, and since every post uses id 0, each
		// notify call replaces the same entry on screen.
		updateNotification = new Notification.Builder(context)
				.setSmallIcon(updateNotification.icon)
				.setTicker(updateNotification.tickerText)
				.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent).build();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// size must parse as an integer, because downloadUpdateFile divides by it to get the
		// percentage. A missing value throws NumberFormatException and "0" throws
		// ArithmeticException, and both end in the failure toast.
		title = intent.getIntExtra("title", 0);
		file_real_name = intent.getStringExtra("file_real_name");
		id = intent.getStringExtra("id");
		size = intent.getStringExtra("size");
		final String down_url = U.HOST + U.URL_VERSION_DOWNLOAD + "?id=" + id;
		// Without mounted external storage, updateDir and updateFile stay null, so the worker's
		// first exists() call throws and that also ends in the failure toast.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {// 判断是否有SD卡
			updateDir = new File(Environment.getExternalStorageDirectory()
					+ "/hz");
			updateFile = new File(updateDir.getPath() + file_real_name);
		}

		/** 创建通知 **/
		updateNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		/** 设置通知的事件消息 **/
		updateIntent = new Intent(this, HomeMainActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);

		// These two fields must be set before setLatestEventInfo, which copies icon and tickerText
		// into the rebuilt notification.
		updateNotification.icon = R.drawable.logo;// logo
		updateNotification.tickerText = "开始下载";
		setLatestEventInfo(UpdateService.this, "讷河政务通",
				"0%", updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);

		/** 开始下载 **/
		new Thread() {
			@Override
			public void run() {

				try {
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}
					if (!updateFile.exists()) {
						updateFile.createNewFile();
					}
					// 下载函数 ＞0成功
					long downloadSize = downloadUpdateFile(down_url, updateFile);
					// Zero comes back on a non-200 response or an empty body, and in that case no
					// toast is sent from here.
					if (downloadSize > 0) {
						// 下载成功
						Message message = Message.obtain();
						message.what = 17;
						message.obj = "下载成功";
						updateHandler.sendMessage(message);

					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = 34;
					message.obj = "下载失败";
					updateHandler.sendMessage(message);
				}
			}
		}.start();
		// Restarted with the same intent after the process is killed: the download needs its extras.
		return START_REDELIVER_INTENT;
	}

	@SuppressLint({ "NewApi", "NewApi" })
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		// Counts the progress notifications posted so far, not bytes.
		int downloadCount = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		updateTotalSize = Integer.parseInt(size);

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			// Both timeouts are in milliseconds: one second to connect and two seconds to wait
			// between reads.
			httpConnection.setConnectTimeout(1000);
			httpConnection.setReadTimeout(2000);
			System.out.println("总长度" + updateTotalSize);
			if (httpConnection.getResponseCode() == 200) {
				is = httpConnection.getInputStream();// 获取下载数据输入流
			} else {
				// 网络请求失败
				Message message = Message.obtain();
				message.obj = "网络请求失败";
				message.what = 273;
				updateHandler.sendMessage(message);
				return totalSize;
			}

			fos = new FileOutputStream(saveFile, false);// 输出流
			byte buffer[] = new byte[1024];// 数据块
			while (true) {// 循环读取
				int readsize = is.read(buffer);
				// read returns -1 at end of stream, and this check also stops the loop on a
				// zero-length read.
				if (readsize <= 0) {
					break;
				}
				fos.write(buffer, 0, readsize); // 写入文件
				totalSize += readsize; // 累加
				System.out.println(totalSize);
				// 为了防止频繁的通知导致应用吃紧，百分比超过已通知次数时才通知一次
				if (downloadCount == 0
						|| (int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
					// The first chunk always posts a notification; after that, the percentage
					// minus one must exceed the count. With size 1,000,000 and 1024-byte reads,
					// the first read posts 0% and sets the count to 1, the next post waits until
					// 30,720 bytes give 3%, and after that it posts about once per percent. A
					// small file can post on every read.
					downloadCount++;

					// 改变通知栏
					setLatestEventInfo(UpdateService.this,
							"正在下载", (int) (totalSize * 100 / updateTotalSize)
									+ "%", updatePendingIntent);
					/** 将下载任务添加到通知栏 **/
					updateNotificationManager.notify(0, updateNotification);
				}
			}
			fos.flush();

			/** 下载完成，通知安装 **/
			setLatestEventInfo(UpdateService.this, "下载完成",
					(int) (totalSize * 100 / updateTotalSize) + "%",
					updatePendingIntent);

			/** 安装文件 **/
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			// The path is built with the same expression as updateFile, so the installer opens
			// exactly the file just written.
			Uri uri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory()
					+ "/hz"
					+ file_real_name));
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The stack places HomeMainActivity's declared parent activities beneath it, so
			// tapping the final notification opens HomeMainActivity with a normal back stack.
			TaskStackBuilder stackBuilder = TaskStackBuilder
					.create(getApplicationContext());
			stackBuilder.addParentStack(HomeMainActivity.class);

			// Adds the Intent that starts the Activity to the top of the stack
			Intent intentn = new Intent(getApplicationContext(),
					HomeMainActivity.class);
			stackBuilder.addNextIntent(intentn);
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateNotification.contentIntent = pendingIntent;

			updateNotificationManager.notify(0, updateNotification);
			// cancelAll removes every notification this app has posted, including the one updated
			// just above.
			updateNotificationManager.cancelAll();

			// 下载完成后震动一下
			Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(1000);

			// 停止服务
			stopSelf();
			this.startActivity(installIntent);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown after logging so the worker's catch can send failure
			// message 34, while the finally block still releases the connection and both streams.
			throw e;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}

		}
		return totalSize;
	}

}
