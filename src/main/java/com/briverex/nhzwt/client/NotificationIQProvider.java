/*
 * Smack IQ provider that builds a NotificationIQ from a notification element. parseIQ pulls parser
 * events one by one and copies the text of the id, apiKey, title, message and uri child tags into
 * the matching setters, stopping at the closing notification tag.
 */
package com.briverex.nhzwt.client;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 实现 IQProvider 接口，接收一个 xml 消息，将其转换为 IQ packet
 */
public class NotificationIQProvider implements IQProvider {

	/**
	 * 解析 NotificationIQChildElement，将其转成 NotificationIQ
	 */
	@Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {

		NotificationIQ notification = new NotificationIQ();
		boolean done = false;
		
		// 循环遍历下一个事件，检查事件标签的名字，如果与 NotificationIQ 相应属性匹配，则调用 NotificationIQ 的属性设置方法
		while (!done) {
			// Tags with other names are skipped. The loop stops at the END_TAG named notification
			// and leaves the parser positioned on that tag.
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("id".equals(parser.getName())) {
					notification.setId(parser.nextText());
				} else if ("apiKey".equals(parser.getName())) {
					notification.setApiKey(parser.nextText());
				} else if ("title".equals(parser.getName())) {
					notification.setTitle(parser.nextText());
				} else if ("message".equals(parser.getName())) {
					notification.setMessage(parser.nextText());
				} else if ("uri".equals(parser.getName())) {
					notification.setUri(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}
        
		return notification;
	}
    
}
