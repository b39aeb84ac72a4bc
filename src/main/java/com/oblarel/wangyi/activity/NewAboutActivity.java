/*
 * Hosts a WebView that loads the URL passed in the "weburl" extra, under a top bar with back and
 * share buttons, a progress overlay and retry and failure images. The WebChromeClient handles
 * progress, geolocation prompts and page titles, and answers HTML file inputs by storing the
 * page's ValueCallback in mUploadMessage and showing a chooser overlay. The overlay's buttons
 * start a camera or gallery activity, and onActivityResult turns the result into a file Uri that
 * is handed back to the page. The WebViewClient switches the progress and retry views, and the
 * flag field holds back in-page link loads until a page has finished. Sharing builds a OnekeyShare
 * from the current URL and the last known page title, and a JavascriptInterface exposed as
 * "imagelistner" lets page scripts open images or report the title.
 */
package com.oblarel.wangyi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.oblarel.wangyi.appbywta.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

public class NewAboutActivity extends BaseActivity {
	String id;// 小页面id
	LinearLayout progress_zz, progressimage;
	/**
	 * Static, so every instance shares it and each onCreate overwrites it; the static load()
	 * therefore acts on the WebView and URL of the most recently created activity.
	 */
	static WebView webView;
	// 图片
	ImageView imageFailed, image404, share_app, iv_title;
	ImageView image;// 回退
	TextView maintitle;
	RelativeLayout layout_top;// 返回和分享
	static String path;
	Intent myintent;
	// 分辨率
	String resolution;
	WebSettings settings;

	/** 拍照 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/** 从相册选择 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/** 拍的照片存放路径 */
	public static final String KEY_PHOTO_PATH = "photo_path";
	private Uri photoUri;
	/** 弹出的dialog */
	private LinearLayout dialogLayout;
	private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	RelativeLayout releativeselect;
	// H5图片上传接口 UploadMessage
	ValueCallback<Uri> mUploadMessage;
	private String mypicPath;
	private String picPath;
	private FileOutputStream fos;
	private Intent lastIntent;
	private String photoUrl;
	private long timeout = 20000;// 20秒超时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		// 分享 初始化分享（使用ShareSDK）
		ShareSDK.initSDK(this);
		// 加载滚动Web
		webView = (WebView) findViewById(R.id.webView);
		// 屏幕分辨率
		resolution = getScreenWidth() + "&height=" + getScreenHeight();
		myintent = getIntent();
		releativeselect = (RelativeLayout) findViewById(R.id.releativeselect);
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		releativeselect.setOnClickListener(this);
		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);

		// 加载
		progress_zz = (LinearLayout) findViewById(R.id.progress);
		progressimage = (LinearLayout) findViewById(R.id.progressimage);
		// 404断网
		image404 = (ImageView) findViewById(R.id.imageView);

		imageFailed = (ImageView) findViewById(R.id.imageview);// 网站加载失败
		iv_title = (ImageView) findViewById(R.id.iv_title);
		// 加载顶部
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		image = (ImageView) findViewById(R.id.image);

		maintitle = (TextView) findViewById(R.id.maintitle);// 大专题标题
		share_app = (ImageView) findViewById(R.id.share_app);// 分享
		image.setOnClickListener(this);

		// 显示进度
		progress_zz.setVisibility(View.VISIBLE);
		progressimage.setVisibility(View.GONE);// 进度加载
		maintitle.setVisibility(View.GONE);
		iv_title.setVisibility(View.VISIBLE);
		share_app.setVisibility(View.VISIBLE);

		path = myintent.getStringExtra("weburl");

		webView.loadUrl(path);
		settings = webView.getSettings();
		// 自适应屏幕
		// web构建布局时，使用了可视窗口，必须告诉WebView用相同的方式来处理它。
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 支持缩放
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		/* 设置js交互 */

		webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
		/* 设置支持js */
		webView.getSettings().setJavaScriptEnabled(true);

		/* 设置数据库缓存 */
		webView.getSettings().setDatabaseEnabled(true);
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		/* 设置数据库缓存路径 */
		webView.getSettings().setDatabasePath(dir);
		/* 设置定位的数据库路径 */
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(dir);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);

		final Activity activity = this;
		// 设置setWebChromeClient只对处理JavaScript有帮助，处理一些页面内的按钮事件
		webView.setWebChromeClient(new WebChromeClient() {

			// 更新进度
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0 to 100, while Activity.setProgress expects 0 to 10000; for
				// example, 50 becomes 5000.
				activity.setProgress(progress * 100);
			}

			// 定位请求：询问用户是否允许
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// Uses the parent activity as the dialog context when this one is embedded in a
				// host, and otherwise this activity.
				new AlertDialog.Builder(getParent() == null ? activity : getParent()).setMessage(origin + " 请求获取您的位置")
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The third argument false means the choice is not retained, so
								// the origin is asked again on a later request.
								callback.invoke(origin, true, false);
							}
						}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).setCancelable(false).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			// 设置应用程序的标题title
			public void onReceivedTitle(WebView view, String title) {
				// Kept so that showShare can use it as the share title.
				myPageTitle = title;
				NewAboutActivity.this.setTitle(title);
			}

			// H5文件选择：显示拍照/相册选择框
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
				mUploadMessage = uploadFile;
				releativeselect.setVisibility(View.VISIBLE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile) {
				openFileChooser(uploadFile, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				openFileChooser(uploadFile, acceptType);
			}

		});
		// 监听当前WebView的状态
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, "无法连接至服务器请检查网络 ！ " + description, Toast.LENGTH_SHORT).show();
			}

			// 重新设置页面的加载
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				progress_zz.setVisibility(View.VISIBLE);
				image404.setVisibility(View.GONE);
				// mailto, geo and tel links go to system apps through ACTION_VIEW. Other URLs load
				// only while flag is true, and returning true means the WebView never navigates on
				// its own, so a link tapped while flag is false just shows the progress view.
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					if (flag) {
						view.loadUrl(url);
					}

				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				flag = true;
				progress_zz.setVisibility(View.GONE);
				// The retry image is shown after each finished page and hidden while loading, and
				// tapping it reloads.
				image404.setVisibility(View.VISIBLE);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress_zz.setVisibility(View.VISIBLE);
				image404.setVisibility(View.GONE);

				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
			}
		});

		image404.setOnClickListener(this);
		// 错误 隐藏 404 图片
		imageFailed.setVisibility(View.GONE);
		share_app.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:// 返回键
			if (webView.canGoBack()) {
				webView.goBack();
			} else
				finish();
			break;
		case R.id.imageView:// 404
			progress_zz.setVisibility(View.VISIBLE);
			image404.setVisibility(View.GONE);
			// Cleared so that links tapped during the reload are not followed until onPageFinished
			// sets it again.
			flag = false;
			webView.reload();
			break;
		case R.id.share_app:
			// 分享
			showShare(false, null);
			break;
		case R.id.imageview:
			// 小页面
			Intent intent = new Intent();
			intent.putExtra("First", "onepages");// 小页面第一次
			intent.putExtra("name", getIntent().getStringExtra("name"));
			intent.putExtra("onepageid", id);
			// Passes ZitianNewsActivity's static positions value through so the next screen
			// receives it as "Second".
			intent.putExtra("Second", ZitianNewsActivity.positions);// 第一次
			intent.setClass(this, ZitianNewsActivity.class);
			startActivity(intent);
			finish();
			break;
		// A tap on the dim area outside the buttons dismisses the chooser and cancels the page's
		// pending upload.
		case R.id.releativeselect:
			releativeselect.setVisibility(View.GONE);
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
			break;
		case R.id.btn_take_photo:
			releativeselect.setVisibility(View.GONE);
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			releativeselect.setVisibility(View.GONE);
			pickPhoto();
			break;
		default:
			// Any other clicked view also cancels, so mUploadMessage must be non-null whenever
			// such a view can be tapped.
			releativeselect.setVisibility(View.GONE);
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
			break;
		}
	}

	// 调用相机
	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 110 is not SELECT_PIC_BY_PICK_PHOTO, so its result goes through the branch
		// that reads the "data" thumbnail extra.
		startActivityForResult(openCameraIntent, 110);
	}

	// 调用相册
	private void pickPhoto() {
		Intent photoPickerIntent = new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(photoPickerIntent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// picPath is reset on each success, so a stale path from an earlier pick is never returned
		// to the page.
		if (resultCode == RESULT_OK) {
			picPath = null;
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				// Get the file path of picture
				try {
					Uri intentUri = result.getData();
					ContentResolver resolver = getContentResolver();
					Cursor c = resolver.query(intentUri, null, null, null, null);
					try {
						if (c.moveToFirst()) {
							// Resolves the gallery content Uri to a file path through the "_data"
							// column; a failed query or an unreadable result shows a toast and
							// closes the activity.
							picPath = c.getString(c.getColumnIndex("_data"));
						}
					} finally {
						c.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "只能上传图片", Toast.LENGTH_SHORT).show();
					finish();
				}

			}
			// Take photo
			else if (null != result) {

				if (result.hasExtra("data")
						&& Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

					File myfile = Environment.getExternalStorageDirectory();
					String path = myfile.getAbsolutePath() + "/DCIM/Camera/Files";
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					// 图片命名
					String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/Files/"
							+ System.currentTimeMillis() + ".jpg";
					Bitmap bitmap = (Bitmap) result.getExtras().get("data");
					fos = null;
					try {
						fos = new FileOutputStream(filepath);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (!bitmap.isRecycled()) {
							bitmap.recycle(); // 回收图片所占的内存
							System.gc(); // 提醒系统及时回收
						}
						try {
							if (fos != null) {
								fos.flush();
								fos.close();
								// Set only once the stream was opened and then flushed and closed
								// without error, so a failed write leaves picPath null and the
								// page receives null.
								picPath = filepath;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (requestCode == 200) {
					String webPath = result.getDataString();
					webPath = webPath.replace("file://", "");
					picPath = webPath;
				}
			}
			if (picPath != null) {

				File f = new File(picPath);
				// The stored path is converted back into a file Uri, because the page's
				// ValueCallback takes a Uri.
				Uri myuri = Uri.fromFile(f);

				if (mUploadMessage != null) {
					releativeselect.setVisibility(View.GONE);
					mUploadMessage.onReceiveValue(myuri);

					mUploadMessage = null;
				}
			} else if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		}
		// 返回非Source,上面设置onReceiveValue为null，点击input按钮时，可以重新响应
		else {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and closes the screen only when there is no
		// history left.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (webView.canGoBack())
			webView.goBack();
		else
			finish();
		return false;
	}

	/**
	 * Starts true so that links in the first page work before any retry.
	 */
	boolean flag = true;
	private Timer mTimer;

	// html5 js 获取标题
	private void getTitleListner() {

		// Reads document.title, substitutes a placeholder text when it is empty and reports it
		// through getTitleContent, which updates myPageTitle.
		String getTieleUrl = "javascript:(function(){"

				+ "pageTitle = document.title; if(pageTitle==\"\") {pageTitle=\"页面标题为空\"; }"

				+ " window.imagelistner.getTitleContent(pageTitle);"
				+ "    } )()";
		webView.loadUrl(getTieleUrl.toString());

	}

	String myPageTitle = "";

	private void showShare(boolean silent, String platform) {
		// The URL of the current page, not the starting path, is shared.
		String info = webView.getUrl();
		final OnekeyShare oks = new OnekeyShare();

		// 自定义通知图标
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.appname));
		oks.setAddress("12345678901");
		oks.setTitle(myPageTitle);

		// titleUrl是标题的网络链接
		oks.setTitleUrl(info);
		// The share text is the title, "-", the app name and then the URL, with no separator
		// before the URL.
		oks.setText(myPageTitle + "-" + getString(R.string.appname) + info);

		oks.setUrl(info);
		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.appname));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://site.example");
		oks.setVenueName("site.example");
		oks.setVenueDescription("site.example");
		// 是否直接分享（true则直接分享）
		oks.setSilent(silent);
		// 指定分享平台，和slient一起使用可以直接分享到指定的平台
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setCallback(new OneKeyShareCallback());
		// 启动分享GUI
		oks.show(this);
	}

	// 重新加载初始地址
	public static void load() {
		webView.loadUrl(path);
	}

	// 屏幕分辨率：宽度
	@Override
	public int getScreenWidth() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是发生点击事件的时候调用本地java接口并传递url过去
		String myJs = "javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); "
				+ "var mydata=\"{root:[\";" + "for(var j=0;j<objs.length;j++){"
				+ "if(objs[j].parentElement.tagName=='A') continue; "
				+ "mydata+=\"{title:'\"+objs[j].title+\"',url:\\\"\"+objs[j].src+\"\\\"},\";" + "}"
				+ "var lastIndDot = mydata.lastIndexOf(',');" + "if((lastIndDot+1)== mydata.length)"
				+ " mydata = mydata.substring(0,lastIndDot);" + "mydata+=\"]}\";"
				+ "for(var i=0;i<objs.length;i++) " + " {" + "objs[i].onclick=function(){ if(this.parentElement.tagName!='A')"
				+ " window.imagelistner.openImage(mydata,this.src);  " + "} " + "}" + "})()";
		webView.loadUrl(myJs.toString());
	}

	private final int MSG_PAGE_TIMEOUT = 1;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAGE_TIMEOUT: {
				// When the timeout message arrives, a page at 100 percent hides the failure image;
				// otherwise the WebView is hidden, the failure image shown and the WebView
				// destroyed.
				if (webView != null && webView.getProgress() >= 100) {

					imageFailed.setVisibility(View.GONE);

				} else {
					// 加载失败了。404
					imageFailed.setVisibility(View.VISIBLE);

					Load404Page();
					webView.destroy();
				}
			}
			}
		}
	};

	// html5 js 内部调用
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Opens ShowWebImageActivity with the image list string as "image" and the clicked source
		 * as "imgurl".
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

		public void getTitleContent(String title) {
			myPageTitle = title;

		}
	}

	private void Load404Page() {
		webView.setVisibility(View.GONE);
		progressimage.setVisibility(View.GONE);
		imageFailed.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 小页面
		progressimage.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null)
			webView.onResume();
		// Hides the chooser each time the screen returns, so it never stays open over a resumed
		// page.
		releativeselect.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The chooser buttons hide the overlay before starting the camera or gallery, so that
		// pause keeps mUploadMessage for onActivityResult; leaving while the overlay is showing
		// cancels the upload instead.
		if (releativeselect.isShown()) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}

	}
}
