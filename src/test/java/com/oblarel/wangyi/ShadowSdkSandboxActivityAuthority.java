/*
 * Robolectric shadow whose SDK sandbox check answers false for any context and intent, so an
 * activity start that consults it goes ahead as an ordinary launch.
 */
package com.oblarel.wangyi;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host fix: LocalActivityManager.startActivity asks this hidden class, which fails under Robolectric 35. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
