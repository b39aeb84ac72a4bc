/*
 * Tests the start sequence and the tabbed frame against the running backend. It covers the splash
 * with its shortcut and services, the tabs and side menu, the settings panel (cache size,
 * clearing, about and update check), QR scanning into a contact, the expiry dialog, the one-page
 * view and routing by category. Frames are built through ListsTest.frame, and started intents are
 * taken one by one from the application shadow.
 */
package com.oblarel.wangyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblarel.wangyi.Host;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.jiaoliu.ExchangeActivity;
import com.oblarel.wangyi.usercenter.LoginActivity;
import com.zf.myzxing.CaptureActivity;
import com.zf.myzxing.ResultActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start, the frame's tabs and menus, the settings panel, the expiry check, the one-page and the page routing. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
	/**
	 * The one-page URL that both the More menu's first entry and the onepage route are expected to
	 * load.
	 */
	static final String ONEPAGE = "http://site.appbuilder.example:8282/plugins/OnePage.aspx?appid=27095&id=1";
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.awaitBackend();
		// These BaseActivity flags are static and outlive each activity, so they are reset to
		// false before every test.
		BaseActivity.isExit = false;
		BaseActivity.hasTask = false;
	}

	/**
	 * Builds an intent from name and value pairs and hands it to ListsTest.frame to create the
	 * frame.
	 */
	static ZitianNewsActivity frame(String... extras) {
		Intent in = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			in.putExtra(extras[i], extras[i + 1]);
		}
		return ListsTest.frame(in);
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The frame as the splash opens it. */
	static void opensFrame(Intent in) {
		// The splash must start the frame with First set to First and Init set to init; the expiry
		// test builds the frame with these same extras.
		assertEquals(ZitianNewsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("First", in.getStringExtra("First"));
		assertEquals("init", in.getStringExtra("Init"));
	}

	/**
	 * A saved splash image placed in this wta folder under the package's directory on external
	 * storage is what the start screen shows; the folder is created if missing.
	 */
	File splash() {
		File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/wta");
		dir.mkdirs();
		return new File(dir, "splash.png");
	}

	/**
	 * Counts install-shortcut broadcasts carrying the app name, so a test can check that the
	 * shortcut was requested exactly once.
	 */
	int shortcuts() {
		int n = 0;
		for (Intent b : shadowOf(app).getBroadcastIntents()) {
			if (b.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")
					&& b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME).equals(app.getString(R.string.appname))) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Only the key-down event is sent; the two-press exit test shows the frame reacts to it.
	 */
	static void back(ZitianNewsActivity z) {
		z.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsSavedSplashThenOpensFrame() throws Exception {
		// The splash image is downloaded from the backend and saved where the start screen reads
		// it.
		try (InputStream in = new URL("http://api.appserver.example:8282/upload/splash.png").openStream()) {
			Files.copy(in, splash().toPath());
		}
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((ImageView) m.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
		assertEquals(1, shortcuts());
		// Services are checked in start order: the network-state service first, then MyService.
		assertEquals(NetworkStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// No activity has started yet because, with an image, the splash waits; the wait below
		// runs the looper until the frame intent appears.
		assertNull(shadowOf(app).peekNextStartedActivity());
		Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		opensFrame(next());
	}

	@Test
	public void splashIgnoresOtherKeysAndGoesOnAfterPauseAndResume() throws Exception {
		try (InputStream in = new URL("http://api.appserver.example:8282/upload/splash.png").openStream()) {
			Files.copy(in, splash().toPath());
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Volume up must not end the splash.
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(c.get().isFinishing());
		c.pause().stop().restart().start().resume(); // the user leaves during the splash and comes back
		Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		opensFrame(next());
	}

	@Test
	public void startWithoutImageOpensFrameAtOnceAndShortcutOnlyOnce() throws Exception {
		// A file that does not decode as an image makes the start skip the splash wait, so the
		// frame intent is already there right after setup.
		Files.write(splash().toPath(), "not an image".getBytes());
		Robolectric.buildActivity(MainActivity.class).setup();
		opensFrame(next());
		Robolectric.buildActivity(MainActivity.class).setup();
		opensFrame(next());
		// Two starts produce one shortcut: the second start sends no new broadcast.
		assertEquals(1, shortcuts());
	}

	@Test
	public void frameTabsMoreListTelAndBackTwiceExits() throws Exception {
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N; // from N on only private preferences open: the frame opens its own
		ZitianNewsActivity z = frame("First", "First");
		assertEquals("首页 新闻 产品 交流 更多", z.radio_first.getText() + " " + z.radio_news.getText() + " "
				+ z.radio_produce.getText() + " " + z.radio_about.getText() + " " + z.radio_more.getText());
		ListView left = (ListView) z.findViewById(R.id.left_listview);
		String names = "";
		for (int i = 0; i < left.getCount(); i++) {
			names += ((Map<?, ?>) left.getItemAtPosition(i)).get("name") + " ";
		}
		assertEquals("关于我们 会员中心 联系我们 ", names);
		z.radio_more.performClick();
		// Position 2 is the third entry, the contact one, which dials the configured number.
		left.performItemClick(null, 2, 2);
		Intent dial = next();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		// The first back shows the press-again toast and stays; a second back straight after
		// finishes the frame.
		back(z);
		assertEquals("再按一次返回键退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(z.isFinishing());
		back(z);
		assertTrue(z.isFinishing());
	}

	@Test
	public void settingsPanelCacheSizeClearAboutAndUpdateCheck() throws Exception {
		MainActivity.packageName = app.getPackageName();
		PackageStats stats = new PackageStats(app.getPackageName());
		// A 2048-byte cache is registered for the package, so the panel has a known size;
		// Formatter.formatFileSize produces the same text for the assertion.
		stats.cacheSize = 2048;
		shadowOf(app.getPackageManager()).addPackage(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES), stats);
		ZitianNewsActivity z = frame("First", "First");
		z.findViewById(R.id.image_set).performClick();
		// Idling for a second lets the size lookup finish and update the label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView size = (TextView) z.findViewById(R.id.titledelte);
		assertEquals("清除缓存(" + Formatter.formatFileSize(z, 2048) + ")", size.getText().toString());
		z.findViewById(R.id.releativedelte).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定清除缓存", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After confirming, the label shows a zero size with two decimals.
		assertEquals("清除缓存(0.00B)", size.getText().toString());
		z.findViewById(R.id.releativeguanyu).performClick();
		GuanyuActivity g = Robolectric.buildActivity(GuanyuActivity.class, next()).setup().get();
		assertEquals("1.0", ((TextView) g.findViewById(R.id.info_version)).getText().toString());
		// the update check weighs the version fetched at start against the app's own, part by part
		assertTrue(ZitianNewsActivity.ToVersion("1.2.10") < ZitianNewsActivity.ToVersion("1.3"));
		assertTrue(ZitianNewsActivity.ToVersion("1.2.0.0.1") < ZitianNewsActivity.ToVersion("1.2.1"));
		// With the fetched and local versions equal, the check reports the app is current;
		// lowering the local version to 9 brings up the upgrade dialog instead.
		ZitianNewsActivity.app_version = ZitianNewsActivity.low_version = 10;
		MainActivity.local_version = 10;
		z.findViewById(R.id.releativeupdate).performClick();
		assertEquals(app.getString(R.string.isnewversion), ShadowToast.getTextOfLatestToast());
		MainActivity.local_version = 9;
		z.findViewById(R.id.releativeupdate).performClick();
		assertEquals("您的软件低于最新版本，请及时升级",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void qrScanDecodesAPreviewFrameIntoAContact() throws Exception {
		ZitianNewsActivity z = frame("First", "First");
		z.findViewById(R.id.image_set).performClick();
		z.findViewById(R.id.releativezxing).performClick();
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, next()).setup().get();
		SurfaceView preview = (SurfaceView) c.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder()); // the device's preview surface is ready
		}
		// The camera is a private field, reached by reflection to check that the preview started
		// and to feed it frames.
		Camera camera = ReflectionHelpers.getField(c, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame has width times height luminance bytes plus half as many colour bytes;
		// for example, 640x480 gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		// An all-white frame holds no code, so nothing is started.
		shadowOf(camera).invokePreviewCallback(frame);
		assertNull(next());
		// A MECARD QR code is drawn at 240 by 240 into the top-left of the luminance plane, with
		// dark modules as 0 and light ones as 0xFF, while the colour bytes stay white; this needs
		// a preview at least 240 pixels each way.
		BitMatrix m = new QRCodeWriter().encode("MECARD:N:张三;TEL:01012345678;CELL:13900000000;ADR:北京市 Nanjing Road 8号;;", BarcodeFormat.QR_CODE, 240, 240,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				frame[y * size.width + x] = m.get(x, y) ? 0 : (byte) 0xFF;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A successful decode finishes the scanner and starts ResultActivity with the decoded
		// text.
		assertTrue(c.isFinishing());
		ResultActivity r = Robolectric.buildActivity(ResultActivity.class, next()).setup().get();
		Host.until(() -> ((TextView) r.findViewById(R.id.name)).getText().length() > 0);
		assertEquals("张三", ((TextView) r.findViewById(R.id.name)).getText().toString());
		assertEquals("01012345678", ((TextView) r.findViewById(R.id.tel)).getText().toString());
		assertEquals("13900000000", ((TextView) r.findViewById(R.id.cell)).getText().toString());
		assertEquals("北京市 Nanjing Road 8号", ((TextView) r.findViewById(R.id.address)).getText().toString());
		// Adding to contacts sends an insert-or-edit intent with the cell number as the secondary
		// phone and the address as the postal extra.
		r.findViewById(R.id.addtomyphone).performClick();
		Intent add = next();
		assertEquals("android.intent.action.INSERT_OR_EDIT", add.getAction());
		assertEquals("13900000000", add.getStringExtra("secondary_phone"));
		assertEquals("北京市 Nanjing Road 8号", add.getStringExtra("postal"));
		// a vCard: one field a line, its name and address in parts
		ResultActivity v = Robolectric.buildActivity(ResultActivity.class, new Intent(app, ResultActivity.class).putExtra("result",
				"BEGIN:VCARD\r\nVERSION:3.0\r\nN:李四;;;;\r\nTEL;TYPE=WORK:01087654321\r\nTEL;TYPE=CELL:13800000000\r\n"
						+ "ADR;TYPE=WORK:;;中山路 1号;南京;;;\r\nEND:VCARD")).setup().get();
		// As the expected values show, the vCard's N and ADR fields are split on semicolons and
		// their non-empty parts are joined with spaces.
		Host.until(() -> ((TextView) v.findViewById(R.id.name)).getText().length() > 0);
		assertEquals("李四 01087654321 13800000000 中山路 1号 南京", ((TextView) v.findViewById(R.id.name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tel)).getText() + " " + ((TextView) v.findViewById(R.id.cell)).getText()
				+ " " + ((TextView) v.findViewById(R.id.address)).getText());
	}

	@Test
	public void expiryDialogAtStartStaysInForce() throws Exception {
		// With Init set, the frame runs its start-up check, and the backend's answer brings up the
		// expiry dialog.
		frame("First", "First", "Init", "init");
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的应用已过期，请登录网站后台进行续费！", shadowOf(d).getMessage().toString());
		// The dialog cannot be cancelled, so back does not dismiss it.
		assertFalse(shadowOf(d).isCancelable());
		// The start check also stored the fetched version, which is compared here with a delta of
		// 0.
		assertEquals(ZitianNewsActivity.ToVersion("1.0"), ZitianNewsActivity.app_version, 0);
	}

	@Test
	public void onePageFromMoreListShowsItsWebPageAndBackGoesHome() throws Exception {
		ZitianNewsActivity z = frame("First", "First");
		z.radio_more.performClick();
		((ListView) z.findViewById(R.id.left_listview)).performItemClick(null, 0, 0);
		// The one-page view replaces the embedded current activity, and back returns to
		// TopicNews1.
		assertEquals(NewAboutActivity.class, z.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(ONEPAGE, shadowOf(NewAboutActivity.webView).getLastLoadedUrl());
		back(z);
		assertEquals(TopicNews1.class, z.getLocalActivityManager().getCurrentActivity().getClass());
	}

	@Test
	public void jumpToPageRoutesEachCategory() throws Exception {
		ZitianNewsActivity z = frame("First", "First");
		// Each row holds a category, the expected News_Blocks_id and the expected activity class;
		// UserManage passes a null id and still opens the login page.
		Object[][] routes = { { "news", "102", TopicNew.class }, { "new2", "103", TopicNew2.class },
				{ "produces", "201", ProduceActivity.class }, { "produce2", "202", ProduceActivity2.class },
				{ "commcenter", "301", ExchangeActivity.class }, { "onepage", "1", NewAboutActivity.class },
				{ "UserManage", null, LoginActivity.class }, { "firstpage", "101", TopicNews1.class } };
		for (Object[] r : routes) {
			// The first argument is a label and the fifth is the one-page URL; after each jump,
			// the frame's current activity and the static block id are checked.
			z.jumpToPage("p" + r[0], (String) r[0], (String) r[1], "100", ONEPAGE);
			assertEquals(r[2], z.getLocalActivityManager().getCurrentActivity().getClass());
			assertEquals(r[1], BaseActivity.News_Blocks_id);
		}
		// For tel, the last argument is the number, which becomes a tel: URI on the started
		// intent.
		z.jumpToPage("联系我们", "tel", null, null, "4008001234");
		assertEquals("tel:4008001234", next().getDataString());
	}
}
