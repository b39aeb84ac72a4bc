// Stand-in for ShareSDK's ShareSDK (not served here): no sharing service; it only keeps the application context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context appContext;

	private ShareSDK() {
	}

	public static synchronized void initSDK(Context context) {
		if (context != null && appContext == null) {
			Context app = context.getApplicationContext();
			appContext = app != null ? app : context;
		}
	}
}
