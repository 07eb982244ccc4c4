// Stands in for the service agent's side of the online consultation (activity/OnlineChatActivity): a TCP server on
// 127.0.0.1 speaking the screen's line protocol (client lines are fields joined by "__##__##__", server lines are
// JSON objects with type, msg, from, to). It takes the user (or reports the queue when every agent is busy),
// greets, answers each message quoting it, and goes offline (type 4) when told to.
package com.briverex.nhzwt.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ChatServer {

	static final String SEP = "__##__##__", AGENT = "agent01";

	/** How many agents serve at once; users beyond them are told their place in the queue. */
	public volatile int agents = 1;

	private ServerSocket server;
	private final List<String> received = new ArrayList<String>();
	/** Guarded by this. */
	private final List<Session> all = new ArrayList<Session>(), serving = new ArrayList<Session>(),
			waiting = new ArrayList<Session>();

	public static ChatServer start(int port) throws IOException {
		ChatServer s = new ChatServer();
		s.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(s::accept, "chat-accept");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		for (Session s : sessions(all))
			s.close();
	}

	/** Every line received so far, from all clients, in order. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/** The agent leaves every chat in progress: type 4, then the connection is closed. */
	public void offline() {
		for (Session s : sessions(serving)) {
			s.send(json("type", "4", "msg", "客服已下线", "from", AGENT, "to", s.user));
			s.close();
		}
	}

	/** Runs alone on args[0] (or a free port); a line "offline" on standard input calls offline(). */
	public static void main(String[] args) throws IOException {
		ChatServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("chat server on 127.0.0.1:" + s.port() + "; type offline to end the chats");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null; )
			if (line.trim().equals("offline"))
				s.offline();
		s.stop();
	}

	private void accept() {
		try {
			while (true) {
				Session s = new Session(server.accept());
				synchronized (this) {
					all.add(s);
				}
				new Thread(s, "chat-client").start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	private synchronized List<Session> sessions(List<Session> l) {
		return new ArrayList<Session>(l);
	}

	/** First registration line: serve the user now, or queue them. */
	private synchronized void join(Session s) {
		if (serving.size() < agents) {
			serving.add(s);
			s.send(json("type", "0", "msg", "", "from", AGENT, "to", s.user));
		} else {
			waiting.add(s);
			s.send(json("type", "-2", "user", s.user, "supportnum", agents, "num", serving.size() + waiting.size()));
		}
	}

	/** A connection ended: the first user waiting (if any) gets the freed agent. */
	private synchronized void leave(Session s) {
		all.remove(s);
		waiting.remove(s);
		if (serving.remove(s) && !waiting.isEmpty() && serving.size() < agents) {
			Session next = waiting.remove(0);
			serving.add(next);
			next.send(json("type", "0", "msg", "", "from", AGENT, "to", next.user));
		}
	}

	/**
	 * A JSON object from name/value pairs. Non-ASCII characters are written as \\u escapes: the screen reads
	 * with the platform's default charset.
	 */
	static String json(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "\"" : ",\"").append(kv[i]).append("\":");
			if (kv[i + 1] instanceof Number) {
				b.append(kv[i + 1]);
				continue;
			}
			b.append('"');
			for (char c : String.valueOf(kv[i + 1]).toCharArray()) {
				if (c < 0x20 || c > 0x7e || c == '"' || c == '\\')
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
		return b.append('}').toString();
	}

	private class Session implements Runnable {
		final Socket socket;
		final Writer out;
		String user = "";

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				for (String line; (line = in.readLine()) != null; ) {
					synchronized (received) {
						received.add(line);
					}
					String[] f = line.split(Pattern.quote(SEP), -1);
					if (f.length > 1 && f[0].equals("phone") && f[1].equals("7")) {
						// the screen leaves; type 7 ends its reader in every state and lets its back() finish
						send(json("type", "7", "msg", "", "from", AGENT, "to", user));
						break;
					} else if (f.length == 5 && f[0].isEmpty() && f[1].equals("客户端")) {
						user = f[2];
						join(this);
					} else if (f.length == 4 && f[0].isEmpty() && f[3].startsWith("phone")) {
						send(json("type", "-1", "msg", "您好，我是在线客服，请问有什么可以帮您？", "from", AGENT, "to", user));
					} else if (f.length >= 3) {
						String text = line.substring(f[0].length() + f[1].length() + 2 * SEP.length());
						send(json("type", "1", "msg", "您好，关于“" + text + "”：我们已收到您的咨询，工作人员会尽快为您解答。",
								"from", AGENT, "to", user));
					}
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				close();
			}
		}

		synchronized void send(String line) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				// the client has gone; its reader ends the session
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			leave(this);
		}
	}
}
