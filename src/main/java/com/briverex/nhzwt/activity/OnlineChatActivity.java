/*
 * Runs a customer-service chat screen over one TCP socket whose host and port come from the
 * launching Intent. onCreate connects on a background thread, sends a handshake line and starts a
 * worker. The worker reads the server line by line, parses the JSON part of each line and posts
 * coded Messages to mHandler on the main thread. The shared field state moves from 1 (handshake
 * sent) to 2 (registration sent) to 3 (chatting), and to 0 when the agent goes offline; the worker
 * and the handler both read it and act only on codes valid for its current value. Outgoing lines
 * go through a single-thread executor. back() and the Back key send a fixed line, queue the
 * closing of reader, writer and socket on that executor, and finish.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.ChatMsgEntity;
import com.briverex.nhzwt.ui.ChatMsgViewAdapter;
import com.briverex.nhzwt.util.U;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OnlineChatActivity extends Activity implements View.OnClickListener {
	private static String TAG = OnlineChatActivity.class.getSimpleName();
	private Button mBtnSend;
	private EditText mEditTextContent;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();// 每一项Item的信息集合
	private Thread mThread = null;
	private Socket mSocket = null;
	private BufferedReader mBufferedReader = null;
	private PrintStream mPrintWriter = null;
	/**
	 * A single thread runs writes one at a time in the order they were submitted. A close task
	 * queued after a send therefore runs only after that line has been printed, and no socket
	 * write runs on the main thread.
	 */
	private ExecutorService mWriter = Executors.newSingleThreadExecutor();// 写socket的线程
	private String mStrMSG = "";
	/**
	 * Set to 1 by the connect thread, to 2 by the worker, and to 3 and then 0 by the handler; any
	 * other value makes both the worker and the handler ignore input.
	 */
	private int state = 0;
	/**
	 * Loop condition of the worker; it is cleared when the server sends type 7, or type 4 in state
	 * 3.
	 */
	private boolean flag = true;
	private String verify;// 验证码
	private String from;// 客服id
	/**
	 * 1 once the handshake is written and the worker is running; back() and onKeyDown use it to
	 * choose between a plain close and the fixed line plus queued close.
	 */
	private int online = 0;
	/**
	 * Becomes -1 when the handler receives code 34 (server type 7); the exit timer watches it.
	 */
	private int exit = 0;
	private Timer timer = new Timer();
	private int total_time = 10;
	/**
	 * Set to 1 by the exit timer's thread once exit is -1; back() reads it right after scheduling,
	 * so it only reflects ticks that have already run.
	 */
	private int zt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_chat);
		initView();// 初始化view
		Intent intent = getIntent();
		final String SERVERIP = intent.getStringExtra("ip");
		final int SERVERPORT = intent.getIntExtra("port", 0);
		// Math.random() is in [0, 1), so the result is an eight-digit number from 10000000 to
		// 99999999; for example 0.5 gives 45000000 + 10000000 = 55000000. The same value is reused
		// in the later registration line.
		int randomNum = (int) (Math.random() * 90000000 + 10000000);
		verify = String.valueOf(randomNum);
		new Thread() {
			@Override
			public void run() {
				try {
					mSocket = new Socket();
					// Gives up after 5000 ms. A timeout or a refused connection goes to the
					// IOException branch below.
					mSocket.connect(new InetSocketAddress(SERVERIP, SERVERPORT),
							5000);
					if (mSocket.isConnected() || mSocket != null) {
						mBufferedReader = new BufferedReader(
								new InputStreamReader(mSocket.getInputStream()));
						mPrintWriter = new PrintStream(
								mSocket.getOutputStream(), true, "utf-8");
						// Handshake fields, split by the __##__##__ marker: a leading empty field,
						// the literal 客户端, the user name twice, and "phone" followed by the verify
						// number.
						mPrintWriter.print("__##__##__" + "客户端" + "__##__##__"
								+ U.USERNAME + "__##__##__"
								+ U.USERNAME + "__##__##__phone"
								+ verify + "\n");
						mPrintWriter.flush();
						// state is set before the worker starts, so the first server line is
						// already parsed by the state-1 rules.
						state = 1;
						flag = true;
						mThread = new Thread(mRunnable);
						mThread.start();// 线程启动
						online = 1;
					} else {
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.setDate(getDate());
						entity.setName("");
						entity.setMsgType(true);
						entity.setText("连接失败");
						mDataArrays.add(entity);
						mBtnSend.setEnabled(false);
						mEditTextContent.setEnabled(false);
						online = 0;
						try {
							if (mSocket != null) {
								mSocket.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (IOException ex) {
					// The failure notice is posted to the main thread because only that thread may
					// touch the list and the buttons. initData runs later in onCreate on that same
					// thread, so mAdapter is assigned before this runnable can run.
					mHandler.post(new Runnable() {
						public void run() {
							ChatMsgEntity entity = new ChatMsgEntity();
							entity.setDate(getDate());
							entity.setName("");
							entity.setMsgType(true);
							entity.setText("连接失败");
							mDataArrays.add(entity);
							mAdapter.notifyDataSetChanged();
							mBtnSend.setEnabled(false);
							mEditTextContent.setEnabled(false);
						}
					});
					online = 0;
					try {
						if (mSocket != null) {
							mSocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// Runs after the connect thread is started; anything that thread adds to mDataArrays
		// appears once the adapter is attached.
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.msg_list_view);
		mBtnSend = (Button) findViewById(R.id.send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.input_text);
	}

	private void initData() {
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.send:
			send();
			break;
		}

	}

	/**
	 * 发送消息方法
	 */
	private void send() {
		String contString = mEditTextContent.getText().toString();
		// Empty input is ignored; text made only of spaces is still shown and sent.
		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setName("");
			entity.setMsgType(false);
			entity.setText(contString);
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();
			// Scrolls to the newly added last row.
			mListView.setSelection(mListView.getCount() - 1);
			// The outgoing line is user name, agent id and text. The trailing newline ends it,
			// because the server reads line by line. It is written off the main thread.
			final String line = U.USERNAME + "__##__##__" + from
					+ "__##__##__" + contString + "\n";
			mWriter.execute(new Runnable() {
				public void run() {
					mPrintWriter.print(line);
					mPrintWriter.flush();
				}
			});
			mEditTextContent.setText("");
		}
	}

	/**
	 * 获取当前系统时间
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();

		// Calendar.MONTH is zero-based, hence the +1. No field is zero-padded, so minute 5 prints
		// as "5" and not "05".
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins);

		return sbBuffer.toString();
	}

	/**
	 * When the connection never came up, the screen just finishes and closes the socket. Otherwise
	 * it sends the fixed line, may start the exit timer, and queues the close.
	 */
	public void back(View v) {
		if (online == 0) {
			finish();
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (online == 1) {
			// Queued on mWriter ahead of the close task below, so this line is written before the
			// socket is closed.
			mWriter.execute(new Runnable() {
				public void run() {
					mPrintWriter
							.print("phone__##__##__7__##__##__0__##__##__0__##__##__0__##__##__0__##__##__0"
									+ "\n");
					mPrintWriter.flush();
				}
			});
			if (exit == 0) {
				timer = new Timer();
				// First tick after 1000 ms, then one every 1000 ms on the Timer's own thread. Each
				// tick decrements total_time and stops the timer after exit turns -1.
				timer.schedule(new TimerTask() {
					public void run() {
						total_time--;
						if (exit == -1) {
							zt = 1;
							timer.cancel();
						}
					}
				}, 1000, 1000);
			}
			// In either branch the reader, writer and socket are closed in that order, after the
			// line above and off the main thread, and the screen finishes. Closing the socket also
			// ends the worker's blocked readLine.
			if (zt == 1) {
				mThread.interrupt();
				mHandler.removeCallbacks(mThread);
				mHandler.removeCallbacks(mRunnable);
				mWriter.execute(new Runnable() {
					public void run() {
						try {
							if (mBufferedReader != null) {
								mBufferedReader.close();
							}
							if (mPrintWriter != null) {
								mPrintWriter.close();
							}

							if (mSocket != null) {
								mSocket.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				finish();
			} else {
				mThread.interrupt();
				mHandler.removeCallbacks(mThread);
				mHandler.removeCallbacks(mRunnable);
				mWriter.execute(new Runnable() {
					public void run() {
						try {
							if (mBufferedReader != null) {
								mBufferedReader.close();
							}
							if (mPrintWriter != null) {
								mPrintWriter.close();
							}

							if (mSocket != null) {
								mSocket.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the system does not finish the activity itself. The
		// branches below finish it only after queuing the same fixed line and close as back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (online == 0) {
				finish();
				try {
					if (mSocket != null) {
						mSocket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mWriter.execute(new Runnable() {
					public void run() {
						mPrintWriter
								.print("phone__##__##__7__##__##__0__##__##__0__##__##__0__##__##__0__##__##__0"
										+ "\n");
						mPrintWriter.flush();
					}
				});
				if (exit == 0) {
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							total_time--;
							if (exit == -1) {
								zt = 1;
								timer.cancel();
							}
						}
					}, 1000, 1000);
				}
				if (zt == 1) {
					mThread.interrupt();
					mHandler.removeCallbacks(mThread);
					mHandler.removeCallbacks(mRunnable);
					mWriter.execute(new Runnable() {
						public void run() {
							try {
								if (mBufferedReader != null) {
									mBufferedReader.close();
								}
								if (mPrintWriter != null) {
									mPrintWriter.close();
								}

								if (mSocket != null) {
									mSocket.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					finish();
				} else {
					mThread.interrupt();
					mHandler.removeCallbacks(mThread);
					mHandler.removeCallbacks(mRunnable);
					mWriter.execute(new Runnable() {
						public void run() {
							try {
								if (mBufferedReader != null) {
									mBufferedReader.close();
								}
								if (mPrintWriter != null) {
									mPrintWriter.close();
								}

								if (mSocket != null) {
									mSocket.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					finish();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Worker loop: reads the server one line at a time and turns each into a Handler message. 34
	 * is type 7 (disconnect), 273 is queue status, 546 is the agent's first reply, and 17 is chat
	 * or agent offline. It ends when flag is cleared by type 7 or type 4, or when the connection
	 * ends (readLine returns null or throws).
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

			while (flag) {
				try {
					if (mBufferedReader == null) {
						System.out.println("返回值为空");
						continue;
					}
					// Blocks until a whole line arrives. Null means the server closed the stream,
					// and an exception (for example after the socket is closed) also ends the
					// loop.
					mStrMSG = mBufferedReader.readLine();
					if (mStrMSG == null) {
						break;
					}
					// The appended newline is trailing whitespace, which JSONObject accepts after
					// the closing brace.
					mStrMSG += "\n";
					System.out.println(mStrMSG);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				try {
					// Drops any prefix before the first "{". A line with no "{" gives indexOf -1,
					// so substring throws and the catch at the bottom skips the line.
					String newStr = mStrMSG.substring(
							mStrMSG.indexOf("{"),
							mStrMSG.length());
					if (state == 1) {
						JSONObject jsonObject = new JSONObject(newStr);
						String type = jsonObject.getString("type");// -2:前方排队 7:断开连接
						int supportnum = 0, num = 0;
						if (type.equals("7")) {
							Message msg = Message.obtain();
							msg.obj = type;
							msg.what = 34;
							mHandler.sendMessage(msg);
							flag = false;
							mHandler.removeCallbacks(mRunnable);
						} else if (type.equals("-2")) {
							// Its value is discarded, but a type -2 line without "user" throws
							// JSONException and is skipped whole.
							jsonObject.getString("user");
							supportnum = jsonObject.getInt("supportnum");// 当前网页客服个数
							num = jsonObject.getInt("num");// 当前排队个数

							if (supportnum > 0) {
								Message msg = Message.obtain();
								msg.obj = type;
								msg.arg1 = supportnum;
								msg.arg2 = num;
								msg.what = 273;
								mHandler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.obj = type;
								msg.arg1 = supportnum;
								msg.arg2 = num;
								msg.what = 273;
								mHandler.sendMessage(msg);
							}
						} else if (type.equals("-1") || type.equals("0")) {
							// Reads the counts as type -2 does; a line without them passes the check.
							supportnum = jsonObject.optInt("supportnum");
							num = jsonObject.optInt("num");
							// Registers when the queue is short enough, for example num 2 and
							// supportnum 2 (2 <= 2 and 2 < 3). With num 5 and supportnum 2 it
							// falls through to a queue notice. Missing counts read as 0, and 0 <=
							// 0 and 0 < 3, so such a line registers.
							if (num <= supportnum && num < 3) {
								// 在此发送注册信息
								mPrintWriter.print("__##__##__"
										+ U.USERNAME
										+ "__##__##__"
										+ U.USERNAME
										+ "__##__##__" + "phone"
										+ verify + "\n");
								mPrintWriter.flush();
								// Changed on the worker thread, so the next server line is parsed
								// with the state-2 rules.
								state = 2;

							} else {
								Message msg = Message.obtain();
								msg.obj = type;
								msg.arg1 = supportnum;
								msg.arg2 = num;
								msg.what = 273;
								mHandler.sendMessage(msg);
							}

						}
					} else if (state == 2) {
						JSONObject jsonObject = new JSONObject(newStr);
						// The value is unused, but a line lacking "to" throws here and is skipped.
						// Lines lacking "msg" are skipped the same way.
						jsonObject.getString("to");
						// Overwritten by every state-2 line; send() uses it as the recipient
						// field.
						from = jsonObject.getString("from");// 来自服务器
						String type = jsonObject.getString("type");
						// The text reaches the handler in the Message's data.
						String content = jsonObject.getString("msg");

						if (type.equals("7")) {
							Message msg = Message.obtain();
							msg.obj = type;
							msg.what = 34;
							mHandler.sendMessage(msg);
							flag = false;
							mHandler.removeCallbacks(mRunnable);
						} else {
							Message msg = Message.obtain();
							msg.obj = type;
							// state becomes 3 only when the handler runs. A line read before that
							// is still parsed by these state-2 rules.
							msg.what = 546;
							msg.getData().putString("msg", content);
							mHandler.sendMessage(msg);
						}

					} else if (state == 3) {
						JSONObject jsonObject = new JSONObject(newStr);
						String type = jsonObject.getString("type");
						String content = jsonObject.getString("msg");
						// As in state 2, these lookups only require the keys; a line missing
						// either one is skipped.
						jsonObject.getString("from");
						jsonObject.getString("to");
						if (type.equals("7")) {
							Message msg = Message.obtain();
							msg.obj = type;
							msg.what = 34;
							mHandler.sendMessage(msg);
							flag = false;
							mHandler.removeCallbacks(mRunnable);
						} else if (type.equals("1")) {
							Message msg = Message.obtain();
							msg.obj = type;
							msg.what = 17;
							msg.getData().putString("msg", content);
							mHandler.sendMessage(msg);
						} else if (type.equals("4")) {
							Message msg = Message.obtain();
							msg.obj = type;
							msg.what = 17;
							mHandler.sendMessage(msg);
							flag = false;
							mHandler.removeCallbacks(mRunnable);
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Created while the activity is built on the main thread, so messages and posted runnables
	 * from the worker and the connect thread run there. Each state accepts only its own codes;
	 * others are dropped.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				try {
					if (state == 1) {

						switch (msg.what) {
						case 34:
							// 断开标识
							exit = -1;
							break;
						case 273:
							String type = (String) msg.obj;
							int supportnum = msg.arg1;
							int num = msg.arg2;
							if (type.equals("-2")) {
								ChatMsgEntity entity = new ChatMsgEntity();
								// The worker sends code 273 for -2 whatever the agent count is,
								// and the wording is chosen here. For example supportnum 1 and num
								// 3 shows place 3 - 1 = 2, while supportnum 0 shows the no-agent
								// notice. Input stays disabled in both cases.
								if (supportnum > 0) {
									entity.setDate(getDate());
									entity.setName("");
									entity.setMsgType(true);
									entity.setText("由于当前咨询人员较多，客服人员正在逐一解答，您当前排在"
											+ (num - 1) + "位，请您耐心等候，如给您带来不便敬请谅解!!");
									mDataArrays.add(entity);
									mAdapter.notifyDataSetChanged();
									mBtnSend.setEnabled(false);
									mEditTextContent.setEnabled(false);
								} else {
									entity.setDate(getDate());
									entity.setName("");
									entity.setMsgType(true);
									entity.setText("没有客服");
									mDataArrays.add(entity);
									mAdapter.notifyDataSetChanged();
									mBtnSend.setEnabled(false);
									mEditTextContent.setEnabled(false);
								}
							} else {
								// The exact negation of the worker's register test. For example
								// num 3 and supportnum 5 fails num < 3 there, so here it shows
								// place 2 and disables input.
								if ((type.equals("-1") || type.equals("0"))
										&& (num > supportnum || num >= 3)) {
									ChatMsgEntity entity = new ChatMsgEntity();
									entity.setDate(getDate());
									entity.setName("");
									entity.setMsgType(true);
									entity.setText("由于当前咨询人员较多，客服人员正在逐一解答，您当前排在"
											+ (num - 1) + "位，请您耐心等候，如给您带来不便敬请谅解!!");
									mDataArrays.add(entity);
									mAdapter.notifyDataSetChanged();
									mBtnSend.setEnabled(false);
									mEditTextContent.setEnabled(false);

								}
							}
							break;
						}
					} else if (state == 2) {
						switch (msg.what) {
						case 34:
							// 断开标识
							exit = -1;
							break;
						case 546:
							String type = (String) msg.obj;

							ChatMsgEntity entity = new ChatMsgEntity();
							entity.setDate(getDate());
							entity.setName("");
							entity.setMsgType(true);
							entity.setText(msg.getData().getString("msg"));
							mDataArrays.add(entity);
							mAdapter.notifyDataSetChanged();

							// Only type -1 opens the input and moves to chatting; any other type
							// disables input and adds a notice to go back and try again.
							if (type.equals("-1")) {
								mBtnSend.setEnabled(true);
								mEditTextContent.setEnabled(true);
								state = 3;
							} else {
								mBtnSend.setEnabled(false);
								mEditTextContent.setEnabled(false);
								entity = new ChatMsgEntity();
								entity.setDate(getDate());
								entity.setName("");
								entity.setMsgType(true);
								entity.setText("无法与客服建立连接，请返回重新进行在线咨询");
								mDataArrays.add(entity);
								mAdapter.notifyDataSetChanged();
							}
							break;
						}
					} else if (state == 3) {
						switch (msg.what) {
						case 34:
							// 断开标识
							exit = -1;
							break;
						case 17:
							String type = (String) msg.obj;
							if (type.equals("1")) {// 普通对话标识
								ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(getDate());
								entity.setName("");
								entity.setMsgType(true);
								entity.setText(msg.getData().getString("msg"));
								mDataArrays.add(entity);
								mAdapter.notifyDataSetChanged();
							} else if (type.equals("4")) {// 客服下线标识
								ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(getDate());
								entity.setName("");
								entity.setMsgType(true);
								entity.setText("客服已下线");
								mBtnSend.setEnabled(false);
								mEditTextContent.setEnabled(false);
								mDataArrays.add(entity);
								mAdapter.notifyDataSetChanged();
								// Drops queued code-17 messages. With state 0, no later message
								// matches any branch, and the worker has already cleared flag for
								// this type.
								mHandler.removeCallbacks(mRunnable);
								mHandler.removeCallbacks(mThread);
								mHandler.removeMessages(17);
								state = 0;
								try {
									if (mBufferedReader != null) {
										mBufferedReader.close();
									}
									if (mPrintWriter != null) {
										mPrintWriter.close();
									}

									if (mSocket != null) {
										mSocket.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}

							}

							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown rejects new tasks but still runs queued ones, so a close task queued by back()
		// or onKeyDown before finish() still executes.
		mWriter.shutdown();
	}
}
