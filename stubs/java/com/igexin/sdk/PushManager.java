// Stand-in for Getui's PushManager (not served here): no push service; it keeps the initialisation and the tags set.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private Context context;
	private Tag[] tags;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		this.context = context;
	}

	/** Returns 0 (success). */
	public int setTag(Context context, Tag[] tags) {
		this.tags = tags;
		return 0;
	}
}
