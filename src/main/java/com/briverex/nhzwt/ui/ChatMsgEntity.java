/*
 * One chat message with a date, text and direction flag, all readable by ChatMsgViewAdapter. Name
 * can be set but is never read back. The strings start as "", and msgType starts as true, meaning
 * received.
 */
package com.briverex.nhzwt.ui;

/**
 * 在线交流的一条消息。msgType为true表示收到的消息（客服或系统提示），false表示自己发出的。
 */
public class ChatMsgEntity {
	private String name = "";
	private String date = "";
	private String text = "";
	private boolean msgType = true;

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
