/*
 * Runs the launch screen. It registers push tags, creates a desktop shortcut on the first run and
 * copies server addresses and category codes from resources into static fields. It then starts two
 * services and reads the app version. If the first file in <external storage>/<package>/wta is an
 * image, it is shown and a Timer opens ZitianNewsActivity after 4000 ms; otherwise that screen
 * opens at once. onPause cancels the pending switch, onResume schedules a fresh 4000 ms wait, and
 * onDestroy cancels the Timer.
 */
package com.oblarel.wangyi.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * These address fields are filled from string resources in onCreate and stay null until then.
	 */
	public static  String ServerIpAddress = null;
	public static  String PhoneIpAddress = null;
	private static final String TAG = null;
	ImageView image;
	AlphaAnimation alphaAnimation;
	String imageurl;
	String img_url_name = null;
	Thread imageThread;
	TimerTask myTimerTask;
	Timer myTimer;
	/**
	 * True only when onPause cancelled a splash task that had not yet run; onResume uses it to
	 * schedule the switch again.
	 */
	boolean splashPaused;
	String path;
	public static  String packageName;
	String img_sd_path;
	String saveFilePath;
	/**
	 * Set by getCurrentVersion, local_version being the numeric form of the version name produced
	 * by ZitianNewsActivity.ToVersion.
	 */
	static float local_version;
	static String local_version_name, NewsCount, Blocks_id, Apps_id,
			News_list, Product, Slideshow, Basic_config, CorporateCulture,
			ProducesCount, LaderOration;
	public static  String PushmsgIpAddress =null;
	File[] files;
	String filePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_image);
		// 推送消息
		PushManager.getInstance().initialize(this.getApplicationContext());
		// The appsid resource is split on commas and "全部" is added, so "12,34" becomes the three
		// tags 12, 34 and 全部, all sent in a single setTag call.
		String tag=getResources().getString(R.string.appsid);
		tag=tag+","+"全部";
		String[] tags=tag.split(",");
		Tag[] tagParam= new Tag[tags.length];
		for (int i = 0, size = tags.length; i < size; i++) {
			Tag t = new Tag();
			t.setName(tags[i]);
			tagParam[i] = t;
		}
		PushManager.getInstance().setTag(this, tagParam);
		// 创建桌面快捷方式
		SharedPreferences preferences = getSharedPreferences("first",
				Context.MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		boolean isFirst = preferences.getBoolean("isfrist", true);
		// The "isfrist" key must be spelled the same for both the read and the write below. It
		// defaults to true when absent and is then stored as false, so the shortcut is only
		// requested while the key is absent or true.
		if (isFirst) {
			createDeskShortCut();
		}
		// 将值存储
		SharedPreferences.Editor editor = preferences.edit();
		// 存入数据
		editor.putBoolean("isfrist", false);
		// 提交修改
		editor.commit();
		ServerIpAddress = getResources().getString(R.string.serveripaddress);
		PhoneIpAddress = getResources().getString(R.string.phoneipaddress);
		NewsCount = getResources().getString(R.string.newscount);
		ProducesCount = getResources().getString(R.string.producescount);
		Apps_id = getResources().getString(R.string.appsid);
		PushmsgIpAddress =getResources().getString(R.string.pushmsgipaddress);
		Basic_config = "1";
		Slideshow = "2";
		News_list = "3";
		Product = "4";
		Intent intent_s = new Intent(MainActivity.this,
				NetworkStateService.class);
		this.startService(intent_s);
		ActivityManager mActivityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 30 running services are returned; MyServiceIsStart compares each one's class
		// name with myClassName.
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(30);

		String myClassName = "com.oblarel.wangyi.activity.MyService";
		MyServiceIsStart(mServiceList, myClassName);
		Intent intent = new Intent(MainActivity.this, MyService.class);
		startService(intent);
		// version
		getCurrentVersion();
		// 停留效果
		alphaAnimation = new AlphaAnimation(0, 1);
		// 效果时间
		alphaAnimation.setDuration(3000);
		image = (ImageView) findViewById(R.id.iv);
		// 获取图片
		filePath = Environment.getExternalStorageDirectory() + "/"
				+ packageName + "/wta"; // 图片保存的路径
		// packageName must already have been set by getCurrentVersion above; if it were still
		// null, the path would contain the text "null".
		File file_dir = new File(filePath);
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}
		// 从文件管理器中加载图片
		String mypath = Environment.getExternalStorageDirectory() + "/"
				+ packageName + "/wta";
		File file = new File(mypath);
		files = file.listFiles();
		// listFiles returns null when the folder is missing or unreadable, and only the first
		// entry is tried, in an order the platform does not fix.
		if (files != null && files.length != 0) {
			img_sd_path = files[0].getAbsolutePath();
			
			Boolean flag=Utils.IsImage(img_sd_path);
			if(flag)
			{	Bitmap bitmap = BitmapFactory.decodeFile(img_sd_path);
				image.setImageBitmap(bitmap);
				
				// The TimerTask runs on the Timer's own thread after 4000 ms, opens
				// ZitianNewsActivity with the First and Init extras and closes this screen.
				myTimer = new Timer();// 实例化Timer类 
				 myTimerTask= new TimerTask() {

					public void run() {
						Intent intent = new Intent();
						intent.putExtra("First", "First");
						intent.putExtra("Init", "init");
						intent.setClass(MainActivity.this, ZitianNewsActivity.class);
						MainActivity.this.startActivity(intent);
						MainActivity.this.finish();
					}
				};
				myTimer.schedule(myTimerTask, 4000);
			}
			else
			{
				// When the first file fails Utils.IsImage, the same launch happens at once with no
				// splash delay.
				Intent frameIntent = new Intent();
				frameIntent.putExtra("First", "First");
				frameIntent.putExtra("Init", "init");
				frameIntent.setClass(this, ZitianNewsActivity.class);
				this.startActivity(frameIntent);
				this.finish();
			}
		} else {
			Intent frameIntent = new Intent();
			frameIntent.putExtra("First", "First");
			frameIntent.putExtra("Init", "init");
			frameIntent.setClass(this, ZitianNewsActivity.class);
			this.startActivity(frameIntent);
			this.finish();
		}
	}
	
	/**
	 * First opens and closes a stream to check the URL, then copies a second connection's data in
	 * 4096-byte chunks, creating parent folders first. It returns saveFilePath on success and null
	 * on any exception. A path with no '/' gives lastIndexOf -1, so substring throws and null is
	 * returned.
	 */
	public static String DownloadPic(String fileUrl, String saveFilePath) {

		try {
			// 打开网络图片
			URL url = new URL(fileUrl);
			url.openStream().close();
			Log.i("connection", "连接可用");
			URLConnection conn = url.openConnection();
			String dirPath = saveFilePath.substring(0,
					saveFilePath.lastIndexOf("/"));
			File file_dir = new File(dirPath);
			if (!file_dir.exists()) {
				file_dir.mkdirs();
			}
			File file = new File(saveFilePath);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = conn.getInputStream().read(buf, 0, 4096)) != -1) {
					fos.write(buf, 0, len);
				}
				conn.getInputStream().close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("connection", "连接不可用");
			saveFilePath = null;
		}

		return saveFilePath;
	}
	
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// The Back key ends the app by killing its own process; other keys get the default
		// handling.
		android.os.Process.killProcess(android.os.Process.myPid());// 结束所有进程
		promptExit(this);
		finish();
		return true;
	}

	/**
	 * Exceptions are only logged, which leaves the static version and package fields unchanged.
	 */
	public void getCurrentVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			local_version_name = info.versionName;
			packageName = info.packageName;
			local_version = ZitianNewsActivity.ToVersion(info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true at the first matching class name and false for an empty list.
	 */
	private boolean MyServiceIsStart(
			List<ActivityManager.RunningServiceInfo> mServiceList,
			String className) {
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private String getServiceClassName(
			List<ActivityManager.RunningServiceInfo> mServiceList) {
		String res = "";
		for (int i = 0; i < mServiceList.size(); i++) {
			res += mServiceList.get(i).service.getClassName() + " /n";
		}
		return res;
	}

	/**
	 * Shows a progress dialog and GETs params[0] with 10-second connect and read timeouts, reading
	 * the body as UTF-8. It then stores the "iconurl" of the first "Table" row in imageurl and
	 * closes the dialog.
	 */
	class MyAsyncTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd; // 进度条对话框
		private Activity activity;
		private Context context;

		public MyAsyncTask(Activity ac) {
			this.activity = ac;
			this.context = activity;
			pd = new ProgressDialog(this.context);
		}

		@Override
		protected void onPreExecute() {
			pd.setTitle("数据读取中");
			pd.setMessage("请稍候...");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// urlPath : 请求地址
			URL url;
			// result : 存放的是返回的json格式的字符串
			StringBuffer result = new StringBuffer();
			try {
				url = new URL(params[0]);
				if (url == null) {
					System.out.println("读取url地址失败");
				}
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				// 得到返回的状态码
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// 得到http传送回来的数据,也就是json数据字符串,然后你就可以解析了.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String temp;
					// readLine drops line breaks, so the lines are joined with nothing between
					// them.
					while ((temp = br.readLine()) != null) {
						result.append(temp);
					}
				} else {
					System.out.println("服务器返回错误的状态码:" + code);
				}
			} catch (IOException e) {
				System.out.println("error:\n" + e.getMessage());
			}
			// A non-200 status, an IOException or an empty body all leave result empty, which
			// onPostExecute reports as a timeout.
			return result.toString();
		}

		protected void onPostExecute(String result) {

			String jsonData;
			if (!"".equals(result)) {
				jsonData = result;

				try {
					JSONObject jsonObject = new JSONObject(jsonData);

					// Without a "Table" key, imageurl keeps its previous value.
					if (jsonObject.has("Table")) {
						JSONArray jsonArray = new JSONArray(jsonObject
								.getString("Table"));
						JSONObject json_data = (JSONObject) jsonArray.get(0);

						imageurl = json_data.getString("iconurl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {

				Toast.makeText(getApplicationContext(), "网络超时",
						Toast.LENGTH_SHORT).show();
			}
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(myTimerTask != null)
		{
			// cancel() returns true only if the task had not yet run, so a splash that already
			// opened the next screen is not scheduled again.
			splashPaused = myTimerTask.cancel();
		}
		
		Log.i("onpause","onpause"  );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A cancelled TimerTask cannot be scheduled again (Timer throws IllegalStateException), so
		// its run() is wrapped in a new task.
		if(splashPaused)
		{
			// 回到闪屏时重新计时
			final TimerTask splash = myTimerTask;
			myTimerTask = new TimerTask() {
				public void run() {
					splash.run();
				}
			};
			// The wait restarts at the full 4000 ms rather than the time left before the pause.
			myTimer.schedule(myTimerTask, 4000);
			splashPaused = false;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(myTimer != null)
		{
			// Cancelling the Timer drops any scheduled task, so no screen switch happens after
			// this activity is destroyed.
			myTimer.cancel();
		}
	}
	
	// 创建快捷方式
	public void createDeskShortCut() {
		// Sends the launcher's install-shortcut broadcast with the app name, the zitian icon and a
		// MAIN/LAUNCHER intent for MainActivity; "duplicate" set to false asks for no second copy.
		Log.i("coder", "------createShortCut--------");
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.appname));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.zitian);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 设置关联程序
		Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		// 发送广播
		sendBroadcast(shortcutIntent);

	}
}
