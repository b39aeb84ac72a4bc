package com.oblarel.wangyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.oblarel.wangyi.Host;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The background service: the splash image it saves and the push notices it polls, and the download notice's page. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void serviceSavesSplashImageAndShowsPolledNotice() throws Exception {
		Host.awaitBackend();
		final File splash = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/wta/splash.png");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
		Host.until(() -> splash.length() > 0 && !shadowOf(nm).getAllNotifications().isEmpty());
		service.destroy();
		assertTrue(Utils.IsImage(splash.getPath()));
		// each notice is handed out once: the start's fetch takes the first, the poll shows the next
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新品上架", ((TextView) n.contentView.apply(app, null).findViewById(R.id.title)).getText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ZitianNewsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("detail", open.getStringExtra("First"));
		assertEquals("produce", open.getStringExtra("mykind"));
		assertEquals("2001", open.getStringExtra("id"));
		assertEquals("notice", open.getStringExtra("notice"));
	}

	@Test
	public void downloadNoticeOpensItsAddressOnConfirm() {
		Intent in = new Intent().putExtra("BoxTitle", "新版应用").putExtra("BoxContent", "立即体验")
				.putExtra("LeftBtnName", "以后再说").putExtra("RightBtnName", "下载")
				.putExtra("DownloadAddress", "http://download.appbuilder.example/DownLoad/27095/apk");
		DownLoadActivity d = Robolectric.buildActivity(DownLoadActivity.class, in).setup().get();
		assertEquals("新版应用", ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.confirm).performClick();
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://download.appbuilder.example/DownLoad/27095/apk", view.getDataString());
		assertTrue(d.isFinishing());
	}
}
