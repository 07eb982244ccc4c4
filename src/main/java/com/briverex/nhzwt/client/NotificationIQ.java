/*
 * Push notification IQ with the fields id, apiKey, title, message and uri. A provider fills it
 * through the setters, and the service reads back only the title and message. getChildElementXML
 * rebuilds the child element under the notification name and namespace, writing each non-null
 * field as an escaped child tag.
 */
package com.briverex.nhzwt.client;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 推送服务器发来的通知：&lt;notification xmlns="androidpn:iq:notification"&gt;
 */
public class NotificationIQ extends IQ {

	/**
	 * Together with NAMESPACE, this is the key the provider is registered under, so incoming
	 * elements parse into this class.
	 */
	public static final String ELEMENT_NAME = "notification";

	public static final String NAMESPACE = "androidpn:iq:notification";

	private String id;
	private String apiKey;
	private String title;
	private String message;
	private String uri;

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "title", title);
		append(buf, "message", message);
		append(buf, "uri", uri);
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	/**
	 * Null fields are left out entirely. Values are XML-escaped, so a title "A&B" is written as
	 * <title>A&amp;B</title>.
	 */
	private static void append(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append("<").append(name).append(">").append(StringUtils.escapeForXML(value)).append("</").append(name).append(">");
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
