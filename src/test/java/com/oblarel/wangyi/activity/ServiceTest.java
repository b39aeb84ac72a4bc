/*
 * Robolectric tests of MyService and DownLoadActivity against the local backend. The first test
 * puts a non-image file in the app's external "wta" folder and creates the service. It waits for
 * splash.png and a first notice, runs the captured poll task three more times by hand, then
 * destroys the service. It then checks the four notifications it collected (sound defaults,
 * content views and the intents they open) and that MainActivity shows the new splash. The second
 * test fills the download box through extras, confirms it and checks that the install intent
 * points at a real APK under the app's download folder.
 */
package com.oblarel.wangyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.wangyi.Host;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimerTask;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The background service: the splash image it replaces and the push notices it polls, and the download notice's box. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * The download address the third notice carries; the download box's intent must hold it
	 * unchanged, and the second test feeds the same value to DownLoadActivity directly.
	 */
	static final String DOWNLOAD = "http://download.appbuilder.example:8282/DownLoad/27096/apk";
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void serviceReplacesChangedSplashAndTurnsNoticesIntoNotifications() throws Exception {
		// The service fetches from the backend as soon as it is created, so the backend must be
		// reachable before the service is built.
		Host.awaitBackend();
		File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/wta");
		File old = new File(dir, "old.png"), splash = new File(dir, "splash.png");
		dir.mkdirs();
		// A three-byte file that is not an image; the assertion after the service stops expects it
		// gone, so storing the new splash clears this folder's older files.
		Files.write(old.toPath(), new byte[] { 1, 2, 3 });
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
		// Both conditions must hold before the wait ends: the splash file has bytes and the
		// service's notification counter has moved past 1, which the start's fetch causes.
		Host.until(() -> splash.length() > 0 && service.get().messageNotificationID > 1);
		// The timer task is private, so it is read by reflection and run synchronously instead of
		// waiting out its real periods.
		TimerTask poll = ReflectionHelpers.getField(service.get(), "mTimerTask");
		poll.run(); // the poll's next periods
		poll.run();
		poll.run();
		service.destroy();
		assertFalse(old.exists());
		assertTrue(Utils.IsImage(splash.getPath()));
		// each notice is handed out once: the start's fetch takes the first, each poll the next;
		// each notification opens its own item and rings or vibrates only as its notice asks
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Four is the start's fetch plus one per manual run of the poll above.
		assertEquals(4, shown.size());
		// The first notice asks for sound and the second for neither, so the defaults follow each
		// notice rather than one fixed setting.
		assertEquals(Notification.DEFAULT_SOUND, shown.get(0).defaults);
		assertEquals(0, shown.get(1).defaults);
		// Each row holds the expected title, mykind extra and id; rows 0 and 1 are matched in
		// order against notifications 0 and 1.
		String[][] items = { { "今日要闻", "First", "1004" }, { "新品上架", "produce", "2001" } };
		for (int i = 0; i < items.length; i++) {
			Notification n = shown.get(i);
			// contentView is a RemoteViews; apply inflates it so the title TextView can be read.
			assertEquals(items[i][0], ((TextView) n.contentView.apply(app, null).findViewById(R.id.title)).getText().toString());
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(ZitianNewsActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("detail", open.getStringExtra("First"));
			assertEquals(items[i][1], open.getStringExtra("mykind"));
			assertEquals(items[i][2], open.getStringExtra("id"));
			assertEquals("notice", open.getStringExtra("notice"));
		}
		// The third notification opens the download box instead of the frame.
		Intent box = shadowOf(shown.get(2).contentIntent).getSavedIntent();
		assertEquals(DownLoadActivity.class.getName(), box.getComponent().getClassName());
		assertEquals(DOWNLOAD, box.getStringExtra("DownloadAddress"));
		// a notice with an after-action the app doesn't know opens the app
		assertEquals(MainActivity.class.getName(), shadowOf(shown.get(3).contentIntent).getSavedIntent().getComponent().getClassName());
		// the next start shows the new splash image
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((ImageView) main.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
		assertFalse(main.isFinishing());
	}

	@Test
	public void downloadNoticeDownloadsTheAppAndOffersToInstallIt() throws Exception {
		Host.awaitBackend();
		// The extras fill the box's title, text and two button labels; AppName also names the
		// saved file, as the path check below shows.
		Intent in = new Intent().putExtra("BoxTitle", "九维商城").putExtra("BoxContent", "购物更方便")
				.putExtra("LeftBtnName", "以后再说").putExtra("RightBtnName", "下载")
				.putExtra("DownloadAddress", DOWNLOAD).putExtra("AppName", "九维商城");
		DownLoadActivity d = Robolectric.buildActivity(DownLoadActivity.class, in).setup().get();
		assertEquals("九维商城", ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.confirm).performClick();
		// Confirming starts the download, and the activity finishes only once it is done, so the
		// test polls for that.
		Host.until(d::isFinishing);
		Intent install = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install data is a file URI whose path must be <external
		// storage>/<package>/download/<AppName>.apk.
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/download/九维商城.apk"), apk);
		// Opening the file as a zip and finding AndroidManifest.xml proves the bytes form a
		// complete APK archive.
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(zip.getEntry("AndroidManifest.xml") != null);
		}
	}
}
