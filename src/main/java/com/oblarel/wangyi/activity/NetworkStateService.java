/*
 * A started service that listens for connectivity changes for as long as it lives and shows a
 * toast whenever a change leaves no network connected. The receiver is registered in onCreate and
 * removed in onDestroy, so the two calls always come in pairs.
 */
package com.oblarel.wangyi.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.widget.Toast;

import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.NetUtil;

/**
 * 监听网络变化，网络断开时提示
 */
public class NetworkStateService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!NetUtil.isNetworkConnected(context)) {
				Toast.makeText(context, R.string.notnetworkenabled, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; returning null leaves starting as the only way to run it.
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
