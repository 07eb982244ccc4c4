// Stand-in for xUtils 2 HttpCache: the GET answers that every HttpUtils keeps in memory, by url,
// each with the time it was stored; clear() forgets them all.
package com.lidroid.xutils.http;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain unbounded HashMap in this stub, unlike xUtils' HttpCache, which is an LRU memory cache
 * with a size limit; expired entries stay until clear().
 */
public class HttpCache {
	/** url -> { Long time stored, String answer } */
	private final Map<String, Object[]> answers = new HashMap<String, Object[]>();

	/** The answer kept for the url, or null when there is none younger than the expiry. */
	public synchronized String get(String url, long expiry) {
		Object[] entry = answers.get(url);
		if (entry == null || System.currentTimeMillis() - (Long) entry[0] >= expiry) {
			return null;
		}
		return (String) entry[1];
	}

	public synchronized void put(String url, String answer) {
		answers.put(url, new Object[] { System.currentTimeMillis(), answer });
	}

	public synchronized void clear() {
		answers.clear();
	}
}
