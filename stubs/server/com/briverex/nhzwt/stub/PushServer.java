// Stands in for the XMPP push server that client/NotificationService connects to: on 127.0.0.1 it speaks just
// enough XMPP for a Smack 3.2.1 client (stream header with empty features, account registration in
// jabber:iq:register, non-SASL login in jabber:iq:auth) and push() sends a notification iq to every logged-in client.
package com.briverex.nhzwt.stub;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {

	private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

	private ServerSocket server;
	/** Registered accounts: username to password. */
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	public static PushServer start(int port) throws IOException {
		final PushServer s = new PushServer();
		s.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(s::accept, "push-accept");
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
		for (Session s : sessions)
			s.close();
	}

	/** How many clients are logged in. */
	public int online() {
		int n = 0;
		for (Session s : sessions)
			if (s.jid != null)
				n++;
		return n;
	}

	/** Sends a notification to every logged-in client; true when at least one got it. */
	public boolean push(String title, String message, String uri) {
		boolean any = false;
		for (Session s : sessions) {
			String jid = s.jid;
			if (jid == null)
				continue;
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
			any |= s.send("<iq type=\"set\" id=\"push-" + id + "\" from=\"" + esc(s.host) + "\" to=\"" + esc(jid) + "\">"
					+ "<notification xmlns=\"androidpn:iq:notification\"><id>" + id + "</id><apiKey>stub</apiKey>"
					+ "<title>" + esc(title) + "</title><message>" + esc(message) + "</message><uri>" + esc(uri)
					+ "</uri></notification></iq>");
		}
		return any;
	}

	/** Runs alone on 5222 (or args[0]) and pushes each line "title|message|uri" read from standard input. */
	public static void main(String[] args) throws IOException {
		PushServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5222);
		System.out.println("push server on 127.0.0.1:" + s.port() + "; type title|message|uri to push");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			String[] f = line.split("\\|", 3);
			boolean sent = s.push(f[0], f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : "");
			System.out.println(sent ? "pushed to " + s.online() + " client(s)" : "no client logged in");
		}
		s.stop();
	}

	private void accept() {
		try {
			while (true) {
				Session s = new Session(server.accept());
				sessions.add(s);
				new Thread(s, "push-client").start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/** One client connection: reads its stream with a pull parser and answers stanza by stanza. */
	private class Session implements Runnable {
		final Socket socket;
		final Writer out;
		String host = "127.0.0.1";
		/** Full address once logged in. */
		volatile String jid;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		}

		public void run() {
			try {
				XmlPullParser p = new MXParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
					if (e == XmlPullParser.START_TAG && p.getDepth() == 1) {
						String to = p.getAttributeValue("", "to");
						if (to != null && !to.isEmpty())
							host = to;
						send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
								+ " xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
								+ UUID.randomUUID().toString().substring(0, 8) + "\" from=\"" + esc(host)
								+ "\" version=\"1.0\"><stream:features/>");
					} else if (e == XmlPullParser.START_TAG && p.getDepth() == 2) {
						stanza(p);
					} else if (e == XmlPullParser.END_TAG && p.getDepth() == 1) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				// connection gone or broken XML: drop it
			} finally {
				close();
			}
		}

		/** Reads one stanza (the parser is on its start tag) and answers iq get/set. */
		private void stanza(XmlPullParser p) throws Exception {
			boolean iq = "iq".equals(p.getName());
			String type = p.getAttributeValue("", "type"), id = p.getAttributeValue("", "id");
			String ns = null;
			Map<String, String> f = new HashMap<String, String>();
			int depth = p.getDepth();
			for (int e = p.next(); e != XmlPullParser.END_TAG || p.getDepth() != depth; e = p.next()) {
				if (e == XmlPullParser.END_DOCUMENT)
					throw new IOException("stream ended inside a stanza");
				if (e == XmlPullParser.START_TAG && p.getDepth() == depth + 1)
					ns = p.getNamespace();
				else if (e == XmlPullParser.START_TAG && p.getDepth() == depth + 2)
					f.put(p.getName(), p.nextText());
			}
			// Only iq get and set stanzas get an answer here; presence and message stanzas are
			// read and then dropped, unlike an XMPP server, which delivers messages and presence
			// to the addresses they name, so a client of this stub gets no presence from others
			// and no message it sends reaches anyone.
			if (!iq || !("get".equals(type) || "set".equals(type)))
				return; // presence, messages, and the clients' results for our pushes
			String user = f.get("username") == null ? "" : f.get("username");
			String password = f.get("password") == null ? "" : f.get("password");
			if ("jabber:iq:register".equals(ns) && "get".equals(type)) {
				result(id, null, "<query xmlns=\"jabber:iq:register\"><username/><password/></query>");
			} else if ("jabber:iq:register".equals(ns)) {
				if (user.isEmpty() || password.isEmpty()) {
					error(id, "406", "modify", "not-acceptable");
					return;
				}
				synchronized (accounts) {
					if (accounts.containsKey(user)) {
						error(id, "409", "cancel", "conflict");
						return;
					}
					accounts.put(user, password);
				}
				result(id, null, "");
			} else if ("jabber:iq:auth".equals(ns) && "get".equals(type)) {
				result(id, null, "<query xmlns=\"jabber:iq:auth\"><username>" + esc(user)
						+ "</username><password/><resource/></query>");
			} else if ("jabber:iq:auth".equals(ns)) {
				String resource = f.get("resource");
				boolean ok;
				synchronized (accounts) {
					ok = password.equals(accounts.get(user));
				}
				if (!ok) {
					error(id, "401", "auth", "not-authorized");
				} else if (resource == null || resource.isEmpty()) {
					error(id, "406", "modify", "not-acceptable");
				} else {
					String full = user + "@" + host + "/" + resource;
					result(id, full, "");
					jid = full;
				}
			} else {
				error(id, "501", "cancel", "feature-not-implemented");
			}
		}

		private void result(String id, String to, String body) {
			send("<iq type=\"result\" id=\"" + esc(id) + "\" from=\"" + esc(host) + "\""
					+ (to == null ? "" : " to=\"" + esc(to) + "\"") + ">" + body + "</iq>");
		}

		private void error(String id, String code, String type, String condition) {
			send("<iq type=\"error\" id=\"" + esc(id) + "\" from=\"" + esc(host) + "\"><error code=\"" + code
					+ "\" type=\"" + type + "\"><" + condition + " xmlns=\"" + STANZAS + "\"/></error></iq>");
		}

		synchronized boolean send(String xml) {
			try {
				out.write(xml);
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			jid = null;
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
