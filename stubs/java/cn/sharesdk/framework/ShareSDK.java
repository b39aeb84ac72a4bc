// Stand-in for ShareSDK's ShareSDK (not served here): no sharing service to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
