/*
 * Prefixes a class's simple name with "Androidpn_" to form a log tag.
 */
package com.briverex.nhzwt.client;

/**
* Builds log tags.
*/
public class LogUtil {

	public static String makeLogTag(Class cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

}
