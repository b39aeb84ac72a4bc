/*
 * Turns the three outcomes of a share action into a short toast for success, failure or
 * cancellation. Each callback posts its message to the main thread through show, using the
 * application instance as the toast's context.
 */
package com.oblarel.wangyi.activity;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.jiaoliu.SNSApplication;

import java.util.HashMap;

/**
 * 快捷分享的结果回调：提示分享成功、失败或取消
 */
public class OneKeyShareCallback implements PlatformActionListener {

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		show(R.string.share_completed);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// On error the stack trace is printed before the failure toast is shown.
		t.printStackTrace();
		show(R.string.share_failed);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		show(R.string.share_canceled);
	}

	// 回调可能不在主线程，提示交给主线程
	private void show(final int textId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SNSApplication.getInstance(), textId,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
