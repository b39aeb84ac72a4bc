/*
 * Shows a list with a single row, and that row is a WebView loading a remote exchange page whose
 * query carries the app id and a block id. The block id defaults to News_Blocks_id and is replaced
 * by the launching intent's "bid" extra if present. Pull-to-refresh swaps in a new adapter, so
 * getView inflates a fresh WebView and reloads the page. Each page start arms a 20-second Timer
 * that posts MSG_PAGE_TIMEOUT to mHandler, and a page still loading at that point is replaced by a
 * tap-to-reload image. Link taps inside the page open JiaoliuCenterActivity, and a finished page
 * has its groupInfo() script function called.
 */
package com.oblarel.wangyi.jiaoliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblarel.wangyi.activity.BaseActivity;
import com.oblarel.wangyi.activity.MyListView;
import com.oblarel.wangyi.activity.ShowWebImageActivity;
import com.oblarel.wangyi.activity.SysApplication;
import com.oblarel.wangyi.activity.ZitianNewsActivity;
import com.oblarel.wangyi.appbywta.R;

import java.util.Timer;
import java.util.TimerTask;

public class ExchangeActivity extends BaseActivity {

	private final int MSG_PAGE_TIMEOUT = 1;
	/**
	 * Holds only the timer of the latest page load, because onPageStarted cancels the previous one
	 * before replacing it.
	 */
	private Timer mTimer;
	/**
	 * In milliseconds: 20 * 1000 = 20000, so a load gets 20 seconds before the timeout check runs.
	 */
	private long timeout = 20 * 1000;
	Activity activity;
	MyListView mListView;
	ListViewAdapter listadapter;
	String path;
	/**
	 * Assigned in getView, not onCreate, so it is the WebView of the most recently inflated row
	 * and stays null until the list first draws.
	 */
	WebView wv_center;
	RelativeLayout progress_zz;
	ImageView imageview;

	String appid;
	String bid;

	String wv_href;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_topic_product);
		SysApplication.getInstance().addActivity(this);
		mListView=(MyListView) findViewById(R.id.myListView);
		
		progress_zz = (RelativeLayout) findViewById(R.id.back_layout);
		progress_zz.setVisibility(View.VISIBLE);
		
		appid = this.getResources().getString(R.string.appsid);
		bid = News_Blocks_id;//默认的bid
		
		activity = ExchangeActivity.this;

		Intent intent = getIntent();
		if (intent.hasExtra("bid")) {
			bid = intent.getStringExtra("bid");
			//切换时获取bid
		}
		// Setting the adapter makes the list call getView, which is where the page load actually
		// starts.
		listadapter = new ListViewAdapter();
		mListView.setAdapter(listadapter);
		mListView.setonRefreshListener(refreshListener);

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("Exchange", "onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Exchange", "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Drops a pending timeout message so handleMessage does not run after the WebView is
		// destroyed.
		mHandler.removeMessages(MSG_PAGE_TIMEOUT);
		wv_center.destroy();
	}
	
	private MyListView.OnRefreshListener refreshListener  = new MyListView.OnRefreshListener() {
		// Rebuilding the adapter re-runs getView, which replaces wv_center and reloads path; the
		// spinner stays until onPageFinished hides it, although onRefreshComplete is called at
		// once.
		public void onRefresh() {
			progress_zz.setVisibility(View.VISIBLE);
			listadapter=new ListViewAdapter();
			mListView.setAdapter(listadapter);
			mListView.onRefreshComplete();
		}
	};

	/**
	 * Created on the main thread as a field, so messages posted from the Timer thread are handled
	 * where views may be changed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAGE_TIMEOUT: // 超时的处理
				// Progress below 100 after the timeout means the load stalled; for example,
				// progress 80 shows the reload image and hides the list.
				if (wv_center.getProgress() < 100) {
					imageview.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					Load404Page();
					wv_center.destroy();
				} else {
					imageview.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	public class ListViewAdapter extends BaseAdapter {
		/**
		 * 加载列表的项目数量
		 */
		@Override
		public int getCount() {
			// Always one row, which holds the whole page.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 当有新项目加载的时候
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater lay = getLayoutInflater();
			// Inflates a new view on every call and ignores convertView, so each call loads the
			// page again.
			View view = lay.inflate(R.layout.layout_main, null);
			wv_center = (WebView) view.findViewById(R.id.wv_center);
			// Looked up in the activity's layout, not in the inflated row.
			imageview = (ImageView) findViewById(R.id.imageView);

			path = "http://api3.portal.example:8282/163/ExchangeCenter.aspx?"
					+ "appid=" + appid + "&" + "bid=" + bid;//点击交流跳转页面

			wv_center.loadUrl(path);
			wv_center.getSettings().setJavaScriptEnabled(true);
			wv_center.getSettings().setBuiltInZoomControls(false);// 确定是否缩放图像
			// Exposes openImage to page scripts under the name "imagelistner".
			wv_center.addJavascriptInterface(new JavascriptInterface(
					ExchangeActivity.this), "imagelistner");
			wv_center.setWebViewClient(webViewClient);
			imageview.setOnClickListener(reloadClickListener);
			wv_center.setWebChromeClient(webChromeClient);

			return view;
		}
	}

	private void Load404Page() {
		wv_center.setVisibility(View.GONE);
		progress_zz.setVisibility(View.GONE);
		imageview.setVisibility(View.VISIBLE);
	}

	/**
	 * Restarts the section through ZitianNewsActivity with the same bid, name and position, then
	 * finishes this screen.
	 */
	public View.OnClickListener reloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("First", "jiaoliu");
			intent.putExtra("bid", bid);
			intent.putExtra("name", getIntent().getStringExtra("name"));
			intent.putExtra("Second", ZitianNewsActivity.positions);
			intent.setClass(ExchangeActivity.this, ZitianNewsActivity.class);
			startActivity(intent);
			finish();
		}
	};

	private void addImageClickListner() {
		// 添加点击图片监听
		wv_center.loadUrl("javascript:groupInfo();");
	}

	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void openImage(String img, String url) {
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.putExtra("imgurl", url);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
		}
	}

	public WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// Scales the WebView's 0–100 progress to the window's 0–10000 range, for example 45
			// becomes 4500.
			activity.setProgress(newProgress * 100);

		}
	};

	public WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addImageClickListner();
			progress_zz.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
			if (mTimer != null) {
				mTimer.cancel(); // 重定向或重新加载时只留最新的计时
			}
			mTimer = new Timer();
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					Message m = new Message();
					m.what = MSG_PAGE_TIMEOUT;
					mHandler.sendMessage(m);
					// The timer is one-shot: after posting its message it cancels and purges
					// itself.
					mTimer.cancel();
					mTimer.purge();
				}
			};
			mTimer.schedule(tt, timeout);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 拦截
			Intent intent = new Intent();
			if (url.endsWith("Add.aspx")) {
				intent.putExtra("status", "add");
			} else {
				intent.putExtra("status", "replay");
			}
			intent.putExtra("url", url);
			intent.putExtra("bid", bid);
			intent.setClass(ExchangeActivity.this, JiaoliuCenterActivity.class);
			startActivity(intent);
			return true;
		}
	};

}
