/*
 * Keeps one process-wide instance created by init with the given context. Each further call to
 * init replaces the previous instance.
 */
package com.oblarel.wangyi.jiaoliu;

import android.content.Context;

/**
 * 表情解析，程序启动时初始化
 */
public class SmileyParser {

	private static SmileyParser sInstance;
	private final Context mContext;

	private SmileyParser(Context context) {
		mContext = context;
	}

	public static void init(Context context) {
		sInstance = new SmileyParser(context);
	}
}
