/*
 * Keeps an in-memory list of key-value maps for the logged-in user, shared across the process and
 * lost when it ends. Every access is synchronized on the class. getCache builds a new list on each
 * call, but the maps in it are the stored ones, not copies.
 */
package com.oblarel.wangyi.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CollectCach:登录用户的缓存（userid、telephone、SentCost、SentTime）
 */
public class CollectCach {
	private static final List<Map<String, String>> cache = new ArrayList<Map<String, String>>();

	/** key 为 null 时返回全部，否则返回含有该 key 的项 */
	public static synchronized List<Map<String, String>> getCache(String key) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> map : cache) {
			if (key == null || map.containsKey(key)) {
				list.add(map);
			}
		}
		return list;
	}

	public static synchronized void setCache(HashMap<String, String> map) {
		cache.add(map);
	}

	public static synchronized void clearAll() {
		cache.clear();
	}
}
