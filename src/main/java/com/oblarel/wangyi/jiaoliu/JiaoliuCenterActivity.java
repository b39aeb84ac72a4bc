/*
 * Hosts a JavaScript-enabled WebView that opens the page given in the url extra and keeps every
 * followed link inside itself. The back key walks the page history before leaving the activity.
 * The activity registers with SysApplication, so a program-wide exit also closes it.
 */
package com.oblarel.wangyi.jiaoliu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblarel.wangyi.activity.SysApplication;
import com.oblarel.wangyi.appbywta.R;

/**
 * 交流中心的发帖(add)、回复(replay)页面
 */
public class JiaoliuCenterActivity extends Activity {
	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		SysApplication.getInstance().addActivity(this);
		webView = (WebView) findViewById(R.id.wv_center);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		// Comparing from the literal copes with a missing status. Example: status "add", url
		// ".../post" and bid "7" load ".../post?bid=7"; any other status loads the url unchanged.
		if ("add".equals(getIntent().getStringExtra("status"))) {
			url += "?bid=" + getIntent().getStringExtra("bid");// 发帖到当前版块
		}
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
