// Stand-in for Getui's PushManager (not served here): no push service; it keeps the initialisation and the tags set.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	private Context appContext;
	private Tag[] tags = new Tag[0];

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			appContext = app != null ? app : context;
		}
	}

	/** Returns 0 (success). */
	public synchronized int setTag(Context context, Tag[] tags) {
		this.tags = tags != null ? tags.clone() : new Tag[0];
		return 0;
	}
}
