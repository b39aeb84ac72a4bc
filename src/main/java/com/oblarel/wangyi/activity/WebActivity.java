/*
 * Shows one news item or product in a WebView, chosen by the "mykind" and "id" intent extras, with
 * back navigation, a collect (favorite) action, sharing and full-screen video. onCreate builds the
 * page address, marks the collect label from the login cache and the local collectinfo table,
 * configures the WebView and its clients, and starts readTask. readTask fetches the item's JSON
 * when the intent carries "notice", otherwise it uses intent extras. It then caches the item in
 * NewsProColInfoCach and attaches the click listeners. A one-shot Timer started on each page start
 * and the main-thread mHandler swap in an error image when loading has not finished in time. A
 * script injected after each page load reports image taps back through the "imagelistner"
 * JavaScript bridge.
 */
package com.oblarel.wangyi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.CollectCach;
import com.oblarel.wangyi.utility.DataHelper;
import com.oblarel.wangyi.utility.HttpDataUtils;
import com.oblarel.wangyi.utility.NetUtil;
import com.oblarel.wangyi.utility.News;
import com.oblarel.wangyi.utility.NewsProColInfoCach;
import com.oblarel.wangyi.utility.Products;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives the ShareSDK platform callbacks, which it leaves empty.
 */
public class WebActivity extends BaseActivity implements
		PlatformActionListener {
	Activity activity;
	/**
	 * Milliseconds the page may take to load before the timeout message is sent, so 20 seconds.
	 */
	private long timeout = 20000;
	private Timer mTimer;
	private final int MSG_PAGE_TIMEOUT = 1;
	WebSettings settings;
	Intent in;
	TextView tv;
	private static final String FILENAME = "filename";
	String info, title, resolution, count_discuss, detal_discuss, conabstract,
			imagelurl, id, mykind;
	WebView webView;
	ImageView image, imageview;
	ListView set_list;
	RelativeLayout linearlayout, dis_btn, progress_zz, relativelayout,
			linearlayoutshare;
	TextView save;
	List<Map<String, Object>> set_source;
	ImageButton set_more, more;
	String price, disprice, notices;
	/**
	 * Created in a field initializer on the UI thread, so it runs messages on the main looper and
	 * can touch views that the Timer thread must not.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_PAGE_TIMEOUT:
				// The page counts as loaded only when getProgress() has reached 100. For example,
				// at 60 after 20 s the error image is shown and the WebView is destroyed.
				if (!(webView == null || webView.getProgress() < 100)) {
					imageview.setVisibility(View.GONE);
				} else {
					imageview.setVisibility(View.VISIBLE);
					Load404Page();
					webView.destroy();
				}
				break;

			}

		}
	};
	String path;
	News news;
	Products products = null;
	Cursor cursor = null;
	private List<News> mData = new ArrayList<News>();
	private List<Products> mDatas = new ArrayList<Products>();
	/**
	 * True when any configured entry has type "UserManage". showShare then adds a points key to
	 * shared links.
	 */
	boolean flag = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web);
		SysApplication.getInstance().addActivity(this);
		ShareSDK.initSDK(this);
		// The width value already contains the height parameter. For a 720x1280 screen this yields
		// "720&height=1280", so "width=" + resolution becomes "width=720&height=1280".
		resolution = getScreenWidth() + "&height=" + getScreenHeight();
		webView = (WebView) findViewById(R.id.webview);

		image = (ImageView) findViewById(R.id.image);
		tv = (TextView) findViewById(R.id.topic_tv);
		dis_btn = (RelativeLayout) findViewById(R.id.topic);
		imageview = (ImageView) findViewById(R.id.imageView);
		set_more = (ImageButton) findViewById(R.id.set_more);
		set_list = (ListView) findViewById(R.id.set_list);
		save = (TextView) findViewById(R.id.save);
		webView.getSettings().setJavaScriptEnabled(true);
		progress_zz = (RelativeLayout) findViewById(R.id.progress);
		linearlayout = (RelativeLayout) findViewById(R.id.linearlayout);
		linearlayoutshare = (RelativeLayout) findViewById(R.id.linearlayoutshare);
		relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
		frameLayout = (FrameLayout) findViewById(R.id.framelayout);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout1.setVisibility(View.VISIBLE);
		progress_zz.setVisibility(View.VISIBLE);
		getXmlInfo();
		// The match is case-insensitive and every entry is checked, so duplicates simply repeat
		// the same effect.
		for (int i = 0; i < infosorts.size(); i++) {
			if (infosorts.get(i).getType().equalsIgnoreCase("UserManage")) {
				linearlayout.setVisibility(View.VISIBLE);// 积分开启
				flag = true;
			}
		}
		activity = this;
		in = getIntent();
		id = in.getStringExtra("id");
		mykind = in.getStringExtra("mykind");
		// mykind must be present; "produce" selects the product detail page, and any other value
		// selects the news page.
		if (mykind.equalsIgnoreCase("produce")) {
			path = "http://api.appserver.example:8282/163/ProductsDetial.aspx?width="
					+ resolution + "&pid=" + id;
		} else {
			path = "http://api.appserver.example:8282/163/NewsDetail.aspx?width=" + resolution
					+ "&nid=" + id;
		}
		// Both caches are read with a null argument. The login cache's first entry supplies the
		// telephone, and the item cache's first entry supplies the id to look up.
		final List<Map<String, String>> receiveDate = NewsProColInfoCach
				.getCache(null);
		List<Map<String, String>> telDate = CollectCach.getCache(null);
		if (telDate != null && telDate.size() > 0) {
			if (telDate.get(0).get("telephone") != null
					&& !telDate.get(0).get("telephone")
							.equalsIgnoreCase("")) {
				telephone = telDate.get(0).get("telephone");
				// The cursor stays open in a field so onClick can test it, and onDestroy closes
				// it. Without a cached item the label keeps its layout default.
				if (!(receiveDate == null || receiveDate.size() <= 0)) {
					String id = receiveDate.get(0).get("id");
					DataHelper dbHelper = new DataHelper(WebActivity.this);
					String mysql = "select * from  collectinfo where server_id="
							+ id + "  and  phone_number=" + telephone;
					cursor = dbHelper.getNewsInfo(mysql, null);
					if (cursor != null && cursor.getCount() > 0) {
						save.setText("已收藏");
					} else {
						save.setText("收藏");
					}
					dbHelper.close();
				}
			} else {
				save.setText("收藏");
			}
		}

		// readTask is the only place that attaches the click listeners, so without a connection
		// they stay unattached.
		if (!NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		} else {
			new readTask().execute();
		}
		settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The bridge name must match window.imagelistner in the script that addImageClickListner
		// injects.
		webView.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistner");
		webView.getSettings().setDatabaseEnabled(true);
		// One private app directory serves both the web database and the geolocation permission
		// store.
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(dir);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);
		webView.loadUrl(path);
		chromeClient = new MyChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webvi, String weburl) {
				if (weburl.startsWith("mailto:") || weburl.startsWith("geo:")
						|| weburl.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(weburl));

					startActivity(intent);
				} else if (weburl.contains("http://") || weburl.contains("https://")) {

					Intent intent = new Intent();
					intent.putExtra("weburl", weburl);
					intent.setClass(WebActivity.this, NewAboutActivity.class);
					startActivity(intent);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress_zz.setVisibility(View.VISIBLE);
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
				// 网络可用时启动加载超时计时器
				if (NetUtil.isNetworkConnected(WebActivity.this)) {

					// 初始化Timer对象
					if (mTimer != null) {
						mTimer.cancel();
					}
					mTimer = new Timer();
					// 创建计时task任务
					TimerTask tt = new TimerTask() {
						// 定时任务，当到达指定时间之后会自动的执行run方法中的内容
						@Override
						public void run() {
							Message m = new Message();
							m.what = MSG_PAGE_TIMEOUT;

							mHandler.sendMessage(m);

							// Cancelling inside run ends the Timer thread after its single firing.
							mTimer.cancel();
							mTimer.purge();
						}
					};
					mTimer.schedule(tt, timeout);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Any load error hides the WebView and progress overlay and shows the error image,
				// which onClick treats as a retry button.
				Load404Page();
				Toast.makeText(activity, "无法连接至服务器请检查网络 ！" + description,
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				try {

					progress_zz.setVisibility(View.GONE);
					// The injected script must run after the DOM exists, and any failure here is
					// silently ignored.
					addImageClickListner();
				} catch (Exception e) {
				}
			}

		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Requesting focus on touch-down lets form fields in the page receive input.
					// Returning false leaves the event to the WebView.
					if (!webView.hasFocus()) {
						webView.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		Html.ImageGetter imgGetter = new Html.ImageGetter() {

			Drawable drawable = null;

			@Override
			public Drawable getDrawable(String source) {

				// Fetches the image synchronously over HTTP and fixes its bounds to 200x300. On
				// failure it returns whatever drawable the previous call stored, or null on the
				// first call.
				try {
					InputStream is = new DefaultHttpClient().execute(
							new HttpGet(source)).getEntity().getContent();
					Bitmap bm = BitmapFactory.decodeStream(is);
					drawable = new BitmapDrawable(bm);
					drawable.setBounds(0, 0, 200, 300);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return drawable;
			}
		};
		// Every request from this WebView carries the extra " Rong/2.0" token in its User-Agent
		// header.
		String USER_AGENT_STRING = webView.getSettings().getUserAgentString()
				+ " Rong/2.0";
		webView.getSettings().setUserAgentString(USER_AGENT_STRING);
		if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
	}

	/**
	 * A non-null myView means a full-screen video view is showing.
	 */
	public boolean inCustomView() {
		return (myView != null);
	}

	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		webView.saveState(outState);
	}

	private FrameLayout frameLayout = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	// view=null的时候，不是全屏的状态
	private View myView = null;
	private WebChromeClient chromeClient = null;
	RelativeLayout layout1;

	/**
	 * Swaps the page layout for frameLayout while video is full screen, and restores the layout
	 * when the video exits.
	 */
	public class MyChromeClient extends WebChromeClient {
		private View xprogressvideo;

		// 播放网络视频的时候会回调
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			layout1.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			// 如果已有全屏视图，立即结束新的全屏请求
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}
			frameLayout.addView(view);
			myView = view;
			myCallBack = callback;
			frameLayout.setVisibility(View.VISIBLE);
		}

		// 视频播放退出的时候会回调
		@Override
		public void onHideCustomView() {
			if (myView != null) {
				myView.setVisibility(View.GONE);
				frameLayout.removeView(myView);
				myView = null;
				frameLayout.setVisibility(View.GONE);
				// The WebView is notified only after the view has been removed and the normal
				// layout restored.
				myCallBack.onCustomViewHidden();
				webView.setVisibility(View.VISIBLE);
				layout1.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants location only when the requesting origin has the same authority (host and
			// port) as the page path. The false argument keeps the decision from being remembered.
			callback.invoke(origin, Uri.parse(path).getAuthority()
					.equals(Uri.parse(origin).getAuthority()), false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.d("ZR", consoleMessage.message() + " at "
					+ consoleMessage.sourceId() + ":"
					+ consoleMessage.lineNumber());
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public View getVideoLoadingProgressView() { // 视频加载时进程loading
			// Inflated lazily once and reused for every later video load.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater
						.from(WebActivity.this);
				xprogressvideo = inflater.inflate(
						R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			WebActivity.this.setTitle(title);
		}
	}

	public void addJavaScriptMap(Object obj, String objName) {
		webView.addJavascriptInterface(obj, objName);
	}

	/**
	 * doInBackground fetches data only for intents with a "notice" extra. Otherwise both lists
	 * stay empty and onPostExecute falls back to the intent extras.
	 */
	public class readTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			if (in.hasExtra("notice")) {
				if (mykind.equalsIgnoreCase("produce")) {
					mDatas = getproduceJson(id);// 加载数据
				} else {
					mData = getJson(id);// 加载数据
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if ((mData == null || mData.size() == 0)
					&& (mDatas == null || mDatas.size() == 0)) {

				title = in.getStringExtra("title");
				info = in.getStringExtra("info");

				conabstract = in.getStringExtra("conabstract");
				imagelurl = in.getStringExtra("imagelurl");
				count_discuss = in.getStringExtra("discuss");
			} else {
				// News data wins over product data. The cache is cleared before one map is stored,
				// so later getCache(null).get(0) returns this item.
				if (!(mData == null || mData.size() == 0)) {
					title = mData.get(0).getTitle();
					info = mData.get(0).getCrawl_url();
					conabstract = mData.get(0).getCon_abstract();
					imagelurl = mData.get(0).getImageurl();
					// The kindid value is what fills count_discuss here.
					count_discuss = mData.get(0).getKindid() + "";
					NewsProColInfoCach.clearAll();// 清除缓存
					HashMap<String, String> cacheMap = new HashMap<String, String>();
					cacheMap.put("id", id);
					cacheMap.put("info", info);
					cacheMap.put("title", title);
					cacheMap.put("discuss", count_discuss);
					cacheMap.put("imagelurl", imagelurl);
					cacheMap.put("conabstract", conabstract);
					cacheMap.put("mykind", mykind);
					cacheMap.put("mediastate", mData.get(0).getMediaState());
					NewsProColInfoCach.setCache(cacheMap);
				} else if (!(mDatas == null || mDatas.size() == 0)) {
					title = mDatas.get(0).getTitle();
					info = mDatas.get(0).getCrawl_url();
					conabstract = mDatas.get(0).getCon_abstract();
					imagelurl = mDatas.get(0).getImageurl();
					disprice = mDatas.get(0).getDiscount_price() + "";
					price = mDatas.get(0).getPrice() + "";
					NewsProColInfoCach.clearAll();// 清除缓存
					HashMap<String, String> cacheMap = new HashMap<String, String>();
					cacheMap.put("id", id);
					cacheMap.put("info", info);
					cacheMap.put("title", title);
					cacheMap.put("discuss", "0");
					cacheMap.put("conabstract", conabstract);
					cacheMap.put("mykind", "produce");
					cacheMap.put("disprice", disprice);
					cacheMap.put("price", price);
					cacheMap.put("imagelurl", imagelurl);
					NewsProColInfoCach.setCache(cacheMap);
				}
			}

			// Both branches hide the comment label and button.
			if (mykind.equalsIgnoreCase("produce")) {
				tv.setVisibility(View.GONE);
				dis_btn.setVisibility(View.GONE);

			} else {
				tv.setVisibility(View.GONE);
				dis_btn.setVisibility(View.GONE);
			}
			// A missing or empty count becomes "0", giving a "0评论" label.
			if (count_discuss == null || count_discuss.equalsIgnoreCase("")) {
				count_discuss = "0";
			}

			tv.setText(count_discuss + "评论");
			detal_discuss = "http://api.appserver.example:8282/163/DiscussMs.aspx?id=" + id;
			// Listeners are attached only after the item fields are filled, so their clicks always
			// see the loaded data.
			dis_btn.setOnClickListener(WebActivity.this);
			set_more.setVisibility(View.VISIBLE);
			set_more.setOnClickListener(WebActivity.this);
			linearlayoutshare.setOnClickListener(WebActivity.this);
			linearlayout.setOnClickListener(WebActivity.this);
			imageview.setOnClickListener(WebActivity.this);
			image.setOnClickListener(WebActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Mirrors onKeyDown's back handling: leave full screen, go back in history, return to the
		// list screen for "notice" launches, or finish.
		case R.id.image:
			if (inCustomView()) {
				hideCustomView();
			} else if (webView.canGoBack()) {
				webView.goBack();
			} else if (getIntent().hasExtra("notice")) {
				Intent intent = new Intent();
				intent.putExtra("First", "First");
				intent.putExtra("Second", "0");
				intent.setClass(this, ZitianNewsActivity.class);
				startActivity(intent);
				if (webView != null && webView.isShown()) {
					webView.loadUrl("about:blank");
				}
				this.finish();
			} else {
				if (webView != null && webView.isShown()) {
					webView.loadUrl("about:blank");
				}
				this.finish();
			}
			break;

		case R.id.imageView:
			// Relaunches this activity with the same item extras and finishes the current one,
			// which acts as a reload after the error image.
			intent = new Intent();
			if (getIntent().hasExtra("notice")) {
				intent.putExtra("notice", "notice");
			}
			intent.putExtra("First", "detail");
			intent.putExtra("info", info);
			intent.putExtra("discuss", count_discuss);
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			intent.putExtra("mykind", mykind);
			intent.putExtra("imagelurl", imagelurl);
			intent.putExtra("Second", ZitianNewsActivity.positions);
			intent.setClass(this, WebActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.topic:
			intent = new Intent();
			intent.putExtra("First", "disdetail");
			intent.putExtra("disdetail", detal_discuss);
			intent.putExtra("id", id);
			intent.putExtra("mykind", mykind);
			intent.putExtra("discuss", count_discuss);
			intent.putExtra("info", path);
			intent.setClass(this, DiscussDetail.class);
			startActivity(intent);
			break;
		case R.id.set_more:
			if (relativelayout.isShown()) {
				relativelayout.setVisibility(View.GONE);
			} else {
				relativelayout.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.linearlayout:
			// Collects only when no stored row was found and the label does not already read as
			// collected. It assumes the item cache holds at least one entry.
			if ((cursor == null || cursor.getCount() <= 0) && !save.getText().toString().equals("已收藏")) {
				String[] newsInfo = new String[12];
				// 1.id 2.phonenumber 3.标题 4.摘要 5.点击率 6.图片地址 7.新闻地址 8.kind
				// 9.price 10.discount_price 11.flag 12.mediastate
				List<Map<String, String>> receiveDate = NewsProColInfoCach
						.getCache(null);
				List<Map<String, String>> telDate = CollectCach.getCache(null);
				if (telDate != null && telDate.size() > 0) {
					if (telDate.get(0).get("telephone") != null
							&& !telDate.get(0).get("telephone")
									.equalsIgnoreCase("")) {
						telephone = telDate.get(0).get("telephone");

						// Both branches fill the 12 insert columns in order. News items store zero
						// prices and flag "true", while products store their prices, flag "false"
						// and mediastate "0".
						if (receiveDate.get(0).get("mykind")
								.equalsIgnoreCase("news")) {
							newsInfo[0] = receiveDate.get(0).get("id");
							newsInfo[1] = telephone;
							newsInfo[2] = receiveDate.get(0).get("title");
							newsInfo[3] = receiveDate.get(0)
									.get("conabstract");
							newsInfo[4] = "0";
							newsInfo[5] = receiveDate.get(0).get("imagelurl");
							newsInfo[6] = receiveDate.get(0).get("info");

							newsInfo[7] = "0";
							newsInfo[8] = "0";
							newsInfo[9] = "0";
							newsInfo[10] = "true";
							newsInfo[11] = receiveDate.get(0).get("mediastate");
						} else {
							newsInfo[0] = receiveDate.get(0).get("id");
							newsInfo[1] = telephone;
							newsInfo[2] = receiveDate.get(0).get("title");
							newsInfo[3] = receiveDate.get(0)
									.get("conabstract");
							newsInfo[4] = "0";
							newsInfo[5] = receiveDate.get(0).get("imagelurl");
							newsInfo[6] = receiveDate.get(0).get("info");

							newsInfo[7] = "0";
							newsInfo[8] = receiveDate.get(0).get("price");
							newsInfo[9] = receiveDate.get(0).get("disprice");
							newsInfo[10] = "false";
							newsInfo[11] = "0";
						}
						addSqliteNewInfo(newsInfo);
					} else {
						// With no stored telephone the user is sent to the login screen and this
						// activity finishes.
						progress_zz.setVisibility(View.VISIBLE);
						Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
						intent = new Intent();
						intent.putExtra("First", "login");
						intent.setClass(WebActivity.this, ZitianNewsActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					progress_zz.setVisibility(View.VISIBLE);
					Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
					intent = new Intent();
					intent.putExtra("First", "login");
					intent.setClass(WebActivity.this, ZitianNewsActivity.class);
					startActivity(intent);
					finish();
				}

			}
			if (relativelayout.isShown()) {
				relativelayout.setVisibility(View.GONE);
			}
			break;
		case R.id.linearlayoutshare:
			if (relativelayout.isShown()) {
				relativelayout.setVisibility(View.GONE);
			}
			// Not silent and no preset platform, so the share picker is shown.
			showShare(false, null);
			break;

		}
	}

	private void Load404Page() {
		webView.setVisibility(View.GONE);
		progress_zz.setVisibility(View.GONE);
		imageview.setVisibility(View.VISIBLE);
	}

	// 注入js函数监听
	@SuppressWarnings("unused")
	private void addImageClickListner() {
		// Builds a string like {root:[{title:'a',url:"u1"},{title:'b',url:"u2"}]} from every img
		// whose parent is not an A element and drops the trailing comma. It then makes each such
		// image call openImage with that list and its own src.
		String myUrl = "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); var mydata=\"{root:[\";"
				+ "for(var j=0;j<objs.length;j++){if(objs[j].parentElement.tagName=='A') continue; "
				+ "mydata+=\"{title:'\"+objs[j].title+\"',url:\\\"\"+objs[j].src+\"\\\"},\";"
				+ "}"
				+ "var lastIndDot = mydata.lastIndexOf(',');"
				+ "if((lastIndDot+1)== mydata.length) mydata = mydata.substring(0,lastIndDot);"
				+ "mydata+=\"]}\";"
				+ "for(var i=0;i<objs.length;i++)  "
				+ "{objs[i].onclick=function(){ if(this.parentElement.tagName!='A') window.imagelistner.openImage(mydata,this.src);  }"
				+ " }" + "})()";
		webView.loadUrl(myUrl);
	}

	@Override
	protected void onDestroy() {
		// Stops a pending timeout, releases the collect cursor, then destroys the WebView.
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (cursor != null) {
			cursor.close();
		}
		if (webView.isShown()) {
			webView.loadUrl("");
		}
		webView.destroy();
	}

	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Passes the image list string and the tapped URL on to ShowWebImageActivity.
		 */
		public void openImage(String img, String url) {
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.putExtra("imgurl", url);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(img);
		}

	}

	@SuppressLint("NewApi")
	private static String Encode(String string) {
		String dstr = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			dstr = new BigInteger(1, md.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return dstr;
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Pauses the WebView only when it is visible.
		if (webView.isShown()) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	private void showShare(boolean silent, String platform) {
		// Replaces info with the public view link for sharing, so later actions in this activity
		// see the share link rather than the detail URL.
		if (mykind.equalsIgnoreCase("produce")) {
			info = "http://site.appserver.example/ProductView.aspx?appid="
					+ getResources().getString(R.string.appsid) + "&pid=" + id;
		} else {
			info = "http://site.appserver.example/NewsView.aspx?appid="
					+ getResources().getString(R.string.appsid) + "&nid=" + id;
		}

		// With points enabled and a stored telephone, key = Encode(appsid + telephone) is
		// appended. Without a login the link has no key and a toast says no points are earned.
		if (flag) {
			if (telephone == null || telephone.equalsIgnoreCase("")) {
				Toast.makeText(WebActivity.this, "在未登录时分享无积分",
						Toast.LENGTH_LONG).show();
			} else {
				info += "&key=" + Encode( getResources().getString(R.string.appsid) + telephone);

			}
		}
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.appname));
		// address是接收短信的地址
		oks.setAddress("12345678901");
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(info + "&type=1");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(title + "-" + getString(R.string.appname) + info
				+ "&type=1");
		// imageUrl在微信、Facebook、微博、人人、Twitter、邮箱等平台使用
		oks.setImageUrl(imagelurl);
		// url在微信、Facebook、微博、QQ空间和Linked-In中使用
		oks.setUrl(info + "&type=1");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.appname));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.appserver.example");
		oks.setVenueName("www.appserver.example");
		oks.setVenueDescription("www.appserver.example");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 将快捷分享的操作结果将通过OneKeyShareCallback回调
		oks.setCallback(new OneKeyShareCallback());
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Packs the same share fields as showShare into intent extras, with the callback class given
	 * by name.
	 */
	private Intent getShareIntent(boolean silent, String platform) {
		Intent i = new Intent();
		// 图标
		i.putExtra("notif_icon", R.drawable.share_icon);
		// 通知标题
		i.putExtra("notif_title", getString(R.string.appname));

		// title标题，微信、QQ和QQ空间等平台使用
		i.putExtra("title", title);
		// titleUrl是标题的网络链接，仅在QQ空间和QQ好友使用

		i.putExtra("titleUrl", info + "&type=1");
		// text是分享文本，所有平台都需要这个字段
		i.putExtra("text", title + "-" + getString(R.string.appname) + info
				+ "&type=1");
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
		i.putExtra("imageUrl", imagelurl);
		// url仅在微信（包括好友和朋友圈）中使用,每个平台都不一样
		i.putExtra("url", info + "&type=1");
		// comment是我对这条分享的评论，仅在人人网使用
		i.putExtra("comment", getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		i.putExtra("site", getString(R.string.appname));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		i.putExtra("siteUrl", "http://www.appserver.example");
		if (platform != null) {
			i.putExtra("platform", platform);
		}
		// 是否直接分享（true则直接分享）
		i.putExtra("silent", silent);
		i.putExtra("callback", OneKeyShareCallback.class.getName());

		return i;
	}

	/**
	 * 添加新闻到数据到数据库
	 * 
	 * @param insertdate
	 */
	public void addSqliteNewInfo(String[] insertdate) {
		try {
			DataHelper dbHelper = new DataHelper(WebActivity.this);
			// 1.id 2.电话号码 3.标题 4.摘要 5.点击率 6.图片地址 7.新闻地址 8.kind
			// 9.price 10.discount_price 11.flag 12.mediastate

			String insertsql = "insert into  collectinfo(server_id,phone_number,title,con_abstract"
					+ ",clicknumber,imageurl,crawl_url,kindid,price,discount_price,flag,mediastate) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			dbHelper.saveNewsInfo(insertsql, insertdate);
			Log.i("addSqliteNewInfo", "添加成功");
			Toast.makeText(WebActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
			save.setText("已收藏");
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any exception, and an empty list when the response is null or lacks "Table".
	 * Each entry's detail URL is rebuilt from its id and the current resolution, and kindid must
	 * parse as an integer.
	 */
	private List<News> getJson(String id) {
		String ipaddress = null;
		List<News> newsList = new ArrayList<News>();
		try {
			ipaddress = "http://api.appserver.example:8181/Default.aspx?type=AppNewBlocksDetial&id="
					+ id;

			String jsonData = HttpDataUtils.getJsonData(ipaddress);
			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.has("Table")) {
					JSONArray array = new JSONArray(jsonObject.getString("Table"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject json_data = (JSONObject) array.get(i);
						news = new News();
						news.set_id(json_data.getInt("id"));
						news.setTitle(json_data.getString("title"));
						news.setCrawl_url("http://api.appserver.example:8282/163/NewsDetail.aspx?"
								+ "width=" + resolution + "&nid="
								+ json_data.getString("id"));
						news.setCon_abstract(json_data.getString("abstract"));
						news.setImageurl(json_data.getString("imageurl"));
						news.setKindid(Integer.parseInt(json_data
								.getString("kindid")));
						news.setMediaState(json_data.getString("mediastate"));
						newsList.add(news);
					}
					return newsList;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return newsList;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the progress overlay that the login redirect turned on, for example.
		progress_zz.setVisibility(View.GONE);
	}

	/**
	 * Reads only the first "Table" entry, with trimmed prices parsed as floats. Returns null for a
	 * null response or any exception, and an empty list when "Table" is missing.
	 */
	private List<Products> getproduceJson(String id) {
		String ipaddress = null;
		List<Products> productList = new ArrayList<Products>();
		try {
			ipaddress = "http://api.appserver.example:8181/Default.aspx?type=ProductsDetial&pid=" + id;

			String jsonData = HttpDataUtils.getJsonData(ipaddress);
			if (jsonData != null) {

				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.has("Table")) {
					JSONArray array = new JSONArray(jsonObject.getString("Table"));
					JSONObject json_data = (JSONObject) array.get(0);
					products = new Products();
					products.set_id(json_data.getInt("id"));
					products.setTitle(json_data.getString("title"));
					products.setCrawl_url("http://api.appserver.example:8282/163/"
							+ "ProductsDetial.aspx?" + "width="
							+ resolution + "&pid="
							+ json_data.getString("id"));
					products.setCon_abstract(json_data.getString("abstract"));
					products.setImageurl(json_data.getString("imageurl"));
					products.setPrice(Float.parseFloat(json_data
							.getString("price").trim()));
					products.setDiscount_price(Float.parseFloat(json_data
							.getString("discount_price").trim()));

					productList.add(products);

				}

			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return productList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the full-screen exit reports the key as handled. The other paths act and then
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;// 结束这个方法，不再向下执行
			} else if (this.webView.canGoBack()) {// 如果存在返回上一级，返回上一级
				this.webView.goBack();
			} else if (getIntent().hasExtra("notice")) {
				Intent intent = new Intent();

				intent.putExtra("First", "First");
				intent.putExtra("Second", "0");
				intent.setClass(this, ZitianNewsActivity.class);
				startActivity(intent);

				if (webView != null && webView.isShown()) {
					webView.loadUrl("about:blank");
				}
				this.finish();

			} else {
				if (webView != null && webView.isShown()) {
					webView.loadUrl("about:blank");
				}
				this.finish();
			}
		}

		return false;
	}

}
