/*
 * Exercises the detail screens against the running backend: news and product pages opened from a
 * list, notices fetched by id, comment posting, the one-page web view, the exchange centre and the
 * photo picker. Each test builds activities with Robolectric and drives them through clicks,
 * WebView client callbacks or activity results. It then checks the started intents, toasts, loaded
 * URLs and the backend's request log. The shared helpers build a detail page the way a list opens
 * it, build the tabbed frame from extras, and read what a share handed to the chooser.
 */
package com.oblarel.wangyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.oblarel.wangyi.Host;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.jiaoliu.JiaoliuCenterActivity;
import com.oblarel.wangyi.jiaoliu.SelectPicActivity;
import com.oblarel.wangyi.utility.CollectCach;
import com.oblarel.wangyi.utility.DataHelper;
import com.oblarel.wangyi.utility.NewsProColInfoCach;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Detail pages, image view, comments, sharing, the one-page web view and the exchange centre. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/**
	 * PHONE is the logged-in user's number, used for the favourite row and the share key; SITE is
	 * the base that every detail page URL is expected to start with.
	 */
	static final String PHONE = "13900000707", SITE = "http://api.appserver.example:8282/163/";
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.awaitBackend();
		// Both caches are static, so they are emptied before each test; otherwise a user or an
		// item cached by an earlier test would carry into the next one.
		CollectCach.clearAll();
		NewsProColInfoCach.clearAll();
	}

	/**
	 * Fetches a URL and returns the whole body as one string. The \A delimiter matches only at the
	 * start of input, so next() returns everything, and an empty body throws
	 * NoSuchElementException.
	 */
	static String get(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/**
	 * Takes the next activity intent the application started, or null when none is left; each call
	 * removes the intent it returns, so tests read intents in launch order.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** What the share chooser was given, and the toast the share callback shows. */
	String shared() throws Exception {
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Idling the main looper runs the share callback that posts the completion toast; without
		// it the check would see an older toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
		// The shared text sits in the intent wrapped inside the chooser, not in the chooser
		// itself.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Opened as TopicNews1 / ProduceActivity open an item: the item cached, then these extras. */
	WebActivity fromList(String id, String kind, String title) throws Exception {
		HashMap<String, String> m = new HashMap<String, String>();
		// Flat key and value pairs that the loop reads two at a time; prices are strings here
		// because the cache holds only strings.
		String[] kv = {"id", id, "title", title, "mykind", kind, "info", "", "discuss", "0", "conabstract", "",
				"imagelurl", "", "mediastate", "0", "price", "89.0", "disprice", "-1.0"};
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		// Cleared first so that this item is the only cache entry when the page opens.
		NewsProColInfoCach.clearAll();
		NewsProColInfoCach.setCache(m);
		// A news item is passed with mykind First, while any other kind passes through unchanged;
		// for example, produce stays produce.
		Intent in = new Intent(app, WebActivity.class).putExtra("First", "detail").putExtra("id", id)
				.putExtra("title", title).putExtra("mykind", kind.equals("news") ? "First" : kind)
				.putExtra("discuss", "0").putExtra("Second", "0").putExtra("info", "").putExtra("imagelurl", "")
				.putExtra("conabstract", "");
		final WebActivity w = Robolectric.buildActivity(WebActivity.class, in).setup().get();
		// The main looper runs until set_more becomes visible, so callers get a page that has
		// reached that point of its setup.
		Host.until(() -> w.set_more.getVisibility() == View.VISIBLE);
		return w;
	}

	ZitianNewsActivity frame(String... extras) {
		Intent in = new Intent(app, ZitianNewsActivity.class);
		// Extras arrive as name and value pairs; an odd count would throw
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < extras.length; i += 2) {
			in.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(ZitianNewsActivity.class, in).setup().get();
	}

	/**
	 * Sends a full back press, down and then up, so the activity's handler runs whichever of the
	 * two events it acts on.
	 */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void newsFromListShowsItsPageAndFavouriteAndShareAreTheUsers() throws Exception {
		// A user map with userid and telephone is cached before the page opens, which puts this
		// test in the logged-in case; the favourite row is then stored under PHONE.
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("userid", "70");
		user.put("telephone", PHONE);
		user.put("SentCost", "0");
		user.put("SentTime", "0");
		CollectCach.setCache(user);
		WebActivity w = fromList("1021", "news", "城市发展：新区规划公布");
		// The width value varies, so only the URL prefix and the nid suffix are checked.
		String url = shadowOf(w.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(SITE + "NewsDetail.aspx?width=") && url.endsWith("&nid=1021"));
		// Fetching the same URL from the backend shows that the page it serves carries the item's
		// title.
		assertTrue(get(url).contains("城市发展：新区规划公布"));
		assertEquals("收藏", w.save.getText().toString());
		w.linearlayout.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已收藏", w.save.getText().toString());
		// opened again it shows as kept, and a second tap stores nothing
		WebActivity again = fromList("1021", "news", "城市发展：新区规划公布");
		assertEquals("已收藏", again.save.getText().toString());
		again.linearlayout.performClick();
		// The favourites table is read directly: exactly one row for this phone shows that the
		// second tap added nothing, and flag holds the string true.
		DataHelper db = new DataHelper(app);
		Cursor c = db.getNewsInfo("select title, flag from collectinfo where phone_number=?", new String[] {PHONE});
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("城市发展：新区规划公布 true", c.getString(0) + " " + c.getString(1));
		c.close();
		db.close();
		// a logged-in user's share carries the user's key
		w.linearlayoutshare.performClick();
		// The expected key is the MD5 of the appid 27095 followed by the phone, written as an
		// unsigned hex number; BigInteger drops leading zeros, so the key can be shorter than 32
		// digits.
		String key = new BigInteger(1, MessageDigest.getInstance("MD5").digest(("27095" + PHONE).getBytes()))
				.toString(16);
		assertEquals("城市发展：新区规划公布-" + app.getString(R.string.appname)
				+ "http://site.appserver.example/NewsView.aspx?appid=27095&nid=1021&key=" + key + "&type=1", shared());
	}

	@Test
	public void productFromListShowsItsPageAndFavouriteAsksToLogIn() throws Exception {
		WebActivity w = fromList("2003", "produce", "保温杯");
		String url = shadowOf(w.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(SITE + "ProductsDetial.aspx?width=") && url.endsWith("&pid=2003"));
		// With no cached user, a favourite tap shows the login toast, opens the frame on its login
		// page and finishes the detail page.
		w.linearlayout.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = next();
		assertEquals(ZitianNewsActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getStringExtra("First"));
		assertTrue(w.isFinishing());
	}

	@Test
	public void noticeFetchesTheItemFirstAndKeepsIt() throws Exception {
		// With the notice extra, the frame fetches the item by id and fills the cache itself, so
		// the test waits for the cache to fill instead of filling it.
		ZitianNewsActivity f = frame("First", "detail", "notice", "notice", "id", "1023", "mykind", "First");
		Host.until(() -> NewsProColInfoCach.getCache(null).size() > 0);
		Map<String, String> n = NewsProColInfoCach.getCache(null).get(0);
		// mediastate is 1 here, unlike the 0 that fromList puts in, which shows the entry came
		// from the fetched item.
		assertEquals("1023 城市发展：交通网络 1 First", n.get("id") + " " + n.get("title") + " " + n.get("mediastate")
				+ " " + n.get("mykind"));
		WebActivity w = (WebActivity) f.getLocalActivityManager().getCurrentActivity();
		assertTrue(shadowOf(w.webView).getLastLoadedUrl().endsWith("NewsDetail.aspx?width=" + w.resolution + "&nid=1023"));
		// back from a notice goes to the home page
		w.image.performClick();
		assertEquals("First", next().getStringExtra("First"));
		// Cleared so that the wait below sees the product's entry and not the news entry still
		// cached.
		NewsProColInfoCach.clearAll();
		frame("First", "detail", "notice", "notice", "id", "2002", "mykind", "produce");
		Host.until(() -> NewsProColInfoCach.getCache(null).size() > 0);
		n = NewsProColInfoCach.getCache(null).get(0);
		// For a product, the fetched entry also carries the price and the discount price as
		// strings.
		assertEquals("蓝牙耳机 299.0 249.0 produce", n.get("title") + " " + n.get("price") + " " + n.get("disprice")
				+ " " + n.get("mykind"));
	}

	@Test
	public void detailLinksOpenPagesAndImageTapShowsTheImage() throws Exception {
		WebActivity w = fromList("1001", "news", "春季城市马拉松开跑");
		WebViewClient c = shadowOf(w.webView).getWebViewClient();
		// Returning true means the WebView does not load the link itself; instead NewAboutActivity
		// is started with the link as its weburl extra.
		assertTrue(c.shouldOverrideUrlLoading(w.webView, SITE + "NewsDetail.aspx?nid=1002"));
		Intent about = next();
		assertEquals(NewAboutActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(SITE + "NewsDetail.aspx?nid=1002", about.getStringExtra("weburl"));
		// A tel: link becomes an activity intent whose data is the same URI.
		c.shouldOverrideUrlLoading(w.webView, "tel:4008001234");
		assertEquals(Uri.parse("tel:4008001234"), next().getData());
		// location is granted to the detail page's own site only, and not kept
		final List<String> asked = new ArrayList<String>();
		// The callback records origin, allow and retain for each prompt, so both answers can be
		// compared in order.
		GeolocationPermissions.Callback cb = (o, allow, retain) -> asked.add(o + " " + allow + " " + retain);
		WebChromeClient chrome = shadowOf(w.webView).getWebChromeClient();
		chrome.onGeolocationPermissionsShowPrompt("http://api.appserver.example:8282/", cb);
		chrome.onGeolocationPermissionsShowPrompt("http://other.example/", cb);
		assertEquals(Arrays.asList("http://api.appserver.example:8282/ true false", "http://other.example/ false false"),
				asked);
		// The page's image hook is called the way the page script would call it, with an empty
		// image list and one URL; it should start ShowWebImageActivity.
		String img = "http://api.appserver.example:8282/upload/1001.png";
		((WebActivity.JavascriptInterface) shadowOf(w.webView).getJavascriptInterface("imagelistner"))
				.openImage("{root:[]}", img);
		Intent show = next();
		assertEquals(ShowWebImageActivity.class.getName(), show.getComponent().getClassName());
		final ShowWebImageActivity s = Robolectric.buildActivity(ShowWebImageActivity.class, show).setup().get();
		final ImageView shown = (ImageView) s.findViewById(R.id.imageView);
		Host.until(() -> shown.getDrawable() != null);
		Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// 32x48 is the size of the image the backend serves at that path, so this shows the file
		// was really downloaded and decoded.
		assertEquals("32x48", b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void discussDetailShowsCommentsAndPostsOneWithTheLocation() throws Exception {
		// A known GPS fix is set so that the posted comment carries lat 31.23 and lon 121.47,
		// which the request-log check below expects.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.23);
		l.setLongitude(121.47);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		String page = SITE + "DiscussMs.aspx?id=1022";
		ZitianNewsActivity f = frame("First", "disdetail", "disdetail", page, "id", "1022", "discuss", "0",
				"mykind", "First", "info", SITE + "NewsDetail.aspx?nid=1022");
		DiscussDetail d = (DiscussDetail) f.getLocalActivityManager().getActivity("disdetail");
		assertEquals(page, shadowOf(d.webView).getLastLoadedUrl());
		// An empty box is refused with the prompt toast before any text is set.
		d.disbtn.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		d.diset.setText("灯光秀很好看");
		d.disbtn.performClick();
		Host.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// One reload after success means the page was refreshed to show the new comment.
		assertEquals(1, shadowOf(d.webView).getReloadInvocations());
		assertEquals("", d.diset.getText().toString());
		// The request log is searched for the query up to contents, including categories_id 3 and
		// the item id as kindid; the encoded text after contents= is left unchecked.
		assertTrue(Host.asked("type=discuss&types=0&categories_id=3&kindid=1022&lat=31.23&lon=121.47&contents="));
		assertTrue(get(page).contains("灯光秀很好看"));
		// a post the network fails shows as failed and keeps the text
		d.diset.setText("夜景也很好看");
		// Routing HTTP through a proxy on the local machine that the test expects to fail forces
		// the failure path; the finally block removes both properties so later requests connect
		// directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			d.disbtn.performClick();
			Host.until(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// Still one reload: a failed post neither refreshes the page nor clears the box.
		assertEquals(1, shadowOf(d.webView).getReloadInvocations());
		assertEquals("夜景也很好看", d.diset.getText().toString());
	}

	@Test
	public void newAboutPageGoesBackReloadsSharesAndTakesAPickedPhoto() throws Exception {
		String page = "http://site.appbuilder.example:8282/plugins/OnePage.aspx?appid=27095&id=1";
		String other = SITE + "NewsDetail.aspx?nid=1002";
		NewAboutActivity a = Robolectric.buildActivity(NewAboutActivity.class,
				new Intent(app, NewAboutActivity.class).putExtra("weburl", page)).setup().get();
		WebView v = NewAboutActivity.webView;
		ShadowWebView wv = shadowOf(v);
		assertEquals(page, wv.getLastLoadedUrl());
		// Unlike the detail page, this view loads the link in its own WebView, so the last loaded
		// URL changes.
		assertTrue(wv.getWebViewClient().shouldOverrideUrlLoading(v, other));
		assertEquals(other, wv.getLastLoadedUrl());
		// a failed load is reported; the reload button reloads
		wv.getWebViewClient().onReceivedError(v, -2, "net::ERR_FAILED", other);
		assertEquals("无法连接至服务器请检查网络 ！ net::ERR_FAILED", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.imageView).performClick();
		assertEquals(1, wv.getReloadInvocations());
		// share: the page's title and address
		WebChromeClient chrome = wv.getWebChromeClient();
		// The title delivered here becomes the share subject; the shared text is the title, a
		// dash, the app name and then the current URL.
		chrome.onReceivedTitle(v, "关于我们");
		a.share_app.performClick();
		assertEquals("关于我们-" + app.getString(R.string.appname) + other, shared());
		// once reloaded, links load again
		wv.getWebViewClient().onPageFinished(v, other);
		assertTrue(wv.getWebViewClient().shouldOverrideUrlLoading(v, page));
		assertEquals(page, wv.getLastLoadedUrl());
		// a page asking for the location gets it only when the user allows, and not kept
		final List<String> asked = new ArrayList<String>();
		chrome.onGeolocationPermissionsShowPrompt("http://other.example/", (o, allow, retain) -> asked.add(o + " " + allow
				+ " " + retain));
		assertTrue(asked.isEmpty());
		// Nothing is answered until the dialog's positive button is pressed; idling the looper
		// then delivers the answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("http://other.example/ true false"), asked);
		// a file input: the choice shows; cancel answers nothing, a picked photo answers its file
		final List<Uri> got = new ArrayList<Uri>();
		ValueCallback<Uri> cb = got::add;
		// openFileChooser is not declared on the public WebChromeClient, so it is looked up by
		// reflection on the concrete client class, in its two-parameter form.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
		open.setAccessible(true);
		open.invoke(chrome, cb, "image/*");
		assertEquals(View.VISIBLE, a.releativeselect.getVisibility());
		// Cancel answers the callback with null, which becomes the first entry in got.
		a.findViewById(R.id.btn_cancel).performClick();
		open.invoke(chrome, cb, "image/*");
		a.findViewById(R.id.btn_pick_photo).performClick();
		assertEquals(View.GONE, a.releativeselect.getVisibility());
		Intent pick = next();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://gallery/images/7");
		// The cursor answers any column with one fixed file path; that path is what comes back to
		// the page as a file URI.
		shadowOf(a.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return 0;
			}

			public String getString(int i) {
				return "/sdcard/DCIM/p7.jpg";
			}

			public void close() {
			}
		});
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// After a cancel and then a pick, the callback has received null and then the file URI
		// built from the cursor's path.
		assertEquals(Arrays.asList(null, Uri.fromFile(new File("/sdcard/DCIM/p7.jpg"))), got);
		// a photo that storage cannot take answers no file
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").createNewFile();
		open.invoke(chrome, cb, "image/*");
		a.findViewById(R.id.btn_take_photo).performClick();
		shadowOf(a).receiveResult(next(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertEquals(Arrays.asList(null, Uri.fromFile(new File("/sdcard/DCIM/p7.jpg")), null), got);
		// back goes through the page history, then leaves
		wv.pushEntryToHistory(page);
		// Two history entries let the back image go back once before it leaves.
		wv.pushEntryToHistory(other);
		// A key other than back leaves the history untouched.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, wv.getGoBackInvocations());
		// The first press goes back one entry; the second press, with no history left, finishes
		// the activity.
		a.image.performClick();
		assertEquals(1, wv.getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.image.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void exchangeCentreLinksOpenPostPagesWhoseLinksStayInside() throws Exception {
		ZitianNewsActivity f = frame("First", "jiaoliu", "bid", "301", "name", "交流中心", "Second", "3");
		final Activity ex = f.getLocalActivityManager().getActivity("jiaoliu");
		// The exchange WebView exists only after the embedded activity has set up its layout, so
		// the test waits for it.
		Host.until(() -> ex.findViewById(R.id.wv_center) != null);
		WebView v = ex.findViewById(R.id.wv_center);
		String base = "http://api3.portal.example:8282/163/";
		// The loaded URL pairs the appid with the bid given to the frame.
		assertEquals(base + "ExchangeCenter.aspx?appid=27095&bid=301", shadowOf(v).getLastLoadedUrl());
		WebViewClient c = shadowOf(v).getWebViewClient();
		// A Replay link is not loaded in place; it starts an activity with status replay and the
		// link as url.
		assertTrue(c.shouldOverrideUrlLoading(v, base + "Replay.aspx?id=1"));
		Intent replay = next();
		assertEquals("replay " + base + "Replay.aspx?id=1", replay.getStringExtra("status") + " "
				+ replay.getStringExtra("url"));
		// An Add link opens JiaoliuCenterActivity in add mode, carrying the bid from the frame's
		// extras.
		c.shouldOverrideUrlLoading(v, base + "Add.aspx");
		Intent add = next();
		assertEquals(JiaoliuCenterActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("add 301", add.getStringExtra("status") + " " + add.getStringExtra("bid"));
		JiaoliuCenterActivity j = Robolectric.buildActivity(JiaoliuCenterActivity.class, add).setup().get();
		WebView jw = j.findViewById(R.id.wv_center);
		ShadowWebView jv = shadowOf(jw);
		// Inside JiaoliuCenterActivity the bid is appended to the Add page URL as a query
		// parameter.
		assertEquals(base + "Add.aspx?bid=301", jv.getLastLoadedUrl());
		assertTrue(get(jv.getLastLoadedUrl()).contains("<form"));
		// Links on the post page load in its own WebView and start no activity, which the null
		// from next() confirms.
		assertTrue(jv.getWebViewClient().shouldOverrideUrlLoading(jw, base + "Replay.aspx?id=2"));
		assertEquals(base + "Replay.aspx?id=2", jv.getLastLoadedUrl());
		assertNull(next());
		jv.pushEntryToHistory(base + "Add.aspx?bid=301");
		jv.pushEntryToHistory(base + "Replay.aspx?id=2");
		// With two history entries, the first back goes back one entry and the second finishes the
		// activity.
		back(j);
		assertEquals(1, jv.getGoBackInvocations());
		assertFalse(j.isFinishing());
		back(j);
		assertTrue(j.isFinishing());
	}

	@Test
	public void selectPicKeepsThePhotoPathWhenRecreatedWhileTheCameraIsOpen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R; // no media scanner here for the photo's file
		ActivityController<SelectPicActivity> c = Robolectric.buildActivity(SelectPicActivity.class).setup();
		c.get().findViewById(R.id.btn_take_photo).performClick();
		// The camera intent names the output file through EXTRA_OUTPUT; that is where the test
		// writes the photo's byte.
		Uri photo = next().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(photo.getPath()), new byte[] {1}); // the camera app saves the photo
		SelectPicActivity a = c.recreate().get(); // the system ended the activity meanwhile
		// The result reaches the recreated instance with null data, so the path must survive
		// recreation to be returned under KEY_PHOTO_PATH.
		shadowOf(a).callOnActivityResult(SelectPicActivity.SELECT_PIC_BY_TACK_PHOTO, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(photo.getPath(), shadowOf(a).getResultIntent().getStringExtra(SelectPicActivity.KEY_PHOTO_PATH));
	}
}
