/*
 * Shows the web page passed in the "disdetail" extra in a WebView, with a comment box and send
 * button underneath. Pressing disbtn starts readTask, which calls postDiscuss on a worker thread
 * to send the typed text with the latest coordinates. Those coordinates come from
 * MyLocationListenner, fed by the Baidu location client started in onCreate and stopped in
 * onDestroy. On the UI thread the task hides the progress overlay, reports the result and reloads
 * the page after a successful post. disbtn stays unclickable from the tap until readTask finishes
 * or an early check fails.
 */
package com.oblarel.wangyi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.DataHelper;
import com.oblarel.wangyi.utility.HttpDataUtils;
import com.oblarel.wangyi.utility.NetUtil;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DiscussDetail extends  BaseActivity{
	WebView webView;
	Activity activity;
	String postResult;
	String path;
	TextView tv;
	ImageView image;
	String id;
	EditText diset;
	WebSettings settings;
	RelativeLayout layout_writetie;
	ImageButton disbtn;
	ImageButton dis_btn;
	/**
	 * Built in onCreate, given its options by setLocationOption, started at the end of onCreate
	 * and stopped in onDestroy.
	 */
	private LocationClient mLocClient;
	/**
	 * Overwritten by MyLocationListenner on each fix and read by postDiscuss; a comment posted
	 * before the first fix sends both as empty strings.
	 */
	String lat = "", lon = ""; 
	String count_discuss;
	RelativeLayout dislayout;//评论层
	String mykind;
	String webpath;
	RelativeLayout progress_zz;
	/**
	 * Created with the activity so it already exists when onCreate registers it with mLocClient.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mLocClient = new LocationClient(this.getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detail);
		allActivity.add(this);
		layout_writetie=(RelativeLayout) findViewById(R.id.layout_writetie);
		dislayout=(RelativeLayout)findViewById(R.id.dislayout);
		disbtn=(ImageButton) findViewById(R.id.disbtn);
		diset=(EditText) findViewById(R.id.diset);
		webView = (WebView) findViewById(R.id.webview);
		image = (ImageView) findViewById(R.id.image);
		tv = (TextView) findViewById(R.id.topic_tv);
		dis_btn = (ImageButton) findViewById(R.id.topic);
		mIsStart = false;
		mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		setLocationOption();
		tv.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		progress_zz=(RelativeLayout) findViewById(R.id.progress);
		progress_zz.setVisibility(View.VISIBLE);
		activity = this;
		Intent intent = this.getIntent();
		path = intent.getStringExtra("disdetail");
		id = intent.getStringExtra("id");
		count_discuss = intent.getStringExtra("discuss");
		mykind = intent.getStringExtra("mykind");
		webpath = intent.getStringExtra("info");

		dis_btn.setVisibility(View.GONE);
		webView.loadUrl(path);
		settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		setLocationOption();
		// From here the client reports a fix about every 3000 ms, the scan span set in
		// setLocationOption.
		mLocClient.start();


		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs 0 to 100 while the Activity progress bar runs 0 to 10000,
				// so 50 percent becomes 5000.
				activity.setProgress(progress * 100);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity, "无法连接至服务器请检查网络 ！ " + description,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the overlay shown during the first load, and again after webView.reload()
				// following a successful post.
				progress_zz.setVisibility(View.GONE);
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Focus is taken on touch down so the page can receive keyboard input;
					// returning false lets the WebView still handle the touch itself.
					if (!webView.hasFocus()) {
						webView.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		dislayout.setVisibility(View.VISIBLE);
		diset.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the comment box hides layout_writetie; returning false keeps the normal
				// EditText focus and keyboard behaviour.
				if(layout_writetie.isShown()){
					layout_writetie.setVisibility(View.GONE);
				}
				return false;
			}
		});
		disbtn.setClickable(true);
		disbtn.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
			finish();
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.disbtn:
			// Stays disabled until the post ends; each branch that does not start readTask turns
			// it back on, and readTask's onPostExecute does so otherwise.
			disbtn.setClickable(false);
			if (!NetUtil.isNetworkConnected(this)) {
				Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
				disbtn.setClickable(true);
				break;
			}
			String msg = diset.getText().toString();
			// Only the empty string is refused, so text made of spaces is still posted.
			if (msg != null && !msg.equalsIgnoreCase("")) {
				progress_zz.setVisibility(View.VISIBLE);
				new readTask().execute();
			} else {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
				disbtn.setClickable(true);
			}
			break;
		default:
			break;
		}
	}
	// 点击空白区域隐藏软键
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		// Only touch-down events are checked, and every event is still passed to super so views
		// receive it as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { 
			View v = getCurrentFocus(); 
			if (isShouldHideInput(v, ev)) { 
				// v is non-null here because isShouldHideInput returns true only for a focused
				// EditText.
				hideSoftInput(v.getWindowToken()); 
			} 
		} 
		return super.dispatchTouchEvent(ev); 
	} 
	private void hideSoftInput(IBinder token) { 
		if (token != null) { 
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS); 
		} 
	} 
	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside it. For a
	 * box at (0,1700) sized 1080x120, the inside is 0<x<1080 and 1700<y<1820, so a tap at y=900
	 * returns true and the keyboard closes.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) { 
		if (v != null && (v instanceof EditText)) { 
			int[] leftTop = { 0, 0 }; 
			v.getLocationInWindow(leftTop); 
			int left = leftTop[0]; 
			int top = leftTop[1]; 
			int bottom = top + v.getHeight(); 
			int right = left + v.getWidth(); 
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) { 
				// 点击的是输入框区域，保留点击EditText的事件 
				return false; 
			} else { 
				return true; 
			} 
		} 
		return false; 
	} 
	/**
	 * Called from readTask's worker thread. The reply must be JSON whose "error" field holds an
	 * array, and the "Text" of its first element becomes the result. A null reply, or any
	 * exception such as a missing key or an empty array, yields null.
	 */
	public String postDiscuss(){
		try{
			String msg = diset.getText().toString();
			String default_url ="http://api3.newsplatform.example:8181/Default.aspx?type=discuss&types=0&categories_id=3";
			// Encoding keeps spaces, '&' and Chinese text from breaking the query, so "a b&c" is
			// sent as "a+b%26c"; id, lat and lon are appended unencoded.
			msg =  URLEncoder.encode(msg,"UTF-8");
			String url=default_url + "&kindid=" + id + "&lat="
					+ lat + "&lon=" + lon + "&contents=" + msg;
			String jsonData = HttpDataUtils.getJsonData(url);
			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = new JSONArray(
						jsonObject.getString("error"));
				JSONObject json_data = (JSONObject)jsonArray.get(0);
				postResult = json_data.getString("Text");
			} else {
				postResult = null;
			}
		}
		 catch (Exception e) {
			 e.printStackTrace();
			 postResult = null; 
			}
		return postResult;
	}
	/**
	 * Writes newDisCount into the kindid column of the news row whose _id equals id, using its own
	 * DataHelper that it closes afterwards.
	 */
	public void addCollection(String newDisCount, String id) {
		DataHelper dbHelper = new DataHelper(this);
		String[] newsInfoArray = { newDisCount, id };
		dbHelper.saveNewsInfo(
				"Update  news  set  kindid=? where _id=?",
				newsInfoArray);
		dbHelper.close();
	}
	/*
	 * 后台提交评论，完成后刷新页面
	 */
	public class readTask extends AsyncTask<Object, Void, Void> {
		/*
		 * Constructor
		 */
		public readTask() {
		}

		/**
		 * Returns nothing; the outcome travels through the shared postResult field, which
		 * onPostExecute reads on the UI thread.
		 */
		@Override
		protected Void doInBackground(Object... params) {

			// get data from the internet and parse to json
			postResult = postDiscuss();
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			progress_zz.setVisibility(View.GONE);
			webView = (WebView) findViewById(R.id.webview);
			diset = (EditText) findViewById(R.id.diset);
			// Only "Success", in any letter case, counts. Success clears the box and reloads the
			// page; failure keeps the typed text so it can be sent again.
			if (postResult != null && postResult.equalsIgnoreCase("Success")) {
				webView = (WebView) findViewById(R.id.webview);
				Toast.makeText(DiscussDetail.this, "评论成功", Toast.LENGTH_LONG).show();
				discussState=0;
				webView.reload();
				disbtn.setClickable(true);
				diset.setText("");
			} else {
				discussState=1;
				Toast.makeText(DiscussDetail.this, "评论失败", Toast.LENGTH_LONG).show();
				disbtn.setClickable(true);
			}
		}

	}
	/**
	 * matches() needs the whole string to be digits, so "123" and "" give true, "12a" gives false,
	 * and a null str throws NullPointerException.
	 */
	protected boolean isNumeric(String str) { 
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();  
	} 

	/**
	 * 使用百度地图自带的消息中心推送消息，需要实现BDNotifyListener回调来监听消息推送
	 */
	public class NotifyLister extends BDNotifyListener {

		/**
		 * Vibrates for 1000 ms, using the Vibrator obtained in onCreate.
		 */
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator.vibrate(1000);// 震动提醒
		}

	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, so the last known coordinates stay in place.
			if (location != null){
				lat = String.valueOf(location.getLatitude());
				lon = String.valueOf(location.getLongitude());
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				lat = String.valueOf(poiLocation.getLatitude());
				lon = String.valueOf(poiLocation.getLongitude());
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocClient.stop();

	}

	private boolean mIsStart;
	private Vibrator mVibrator;
	/**
	 * Options must be set before mLocClient.start() for them to apply to the updates it delivers.
	 */
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		// Interval between periodic location requests, in milliseconds.
		option.setScanSpan(3000);
		option.setPriority(2);
		option.setPoiNumber(10);
		option.disableCache(true);
		mLocClient.setLocOption(option);

	}
}
