package com.oblarel.wangyi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.wangyi.Host;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.DataHelper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home (slideshow + list), the news lists, the sub-topic list and the product lists, as the frame embeds them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	final Application app = RuntimeEnvironment.getApplication();
	final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo net;
	/**
	 * The default selector is kept so tearDown can restore it; otherwise the throwing selector
	 * would stay for every later test in the same JVM.
	 */
	final ProxySelector direct = ProxySelector.getDefault();
	/** Requests whose URL holds this meet a network error. */
	String failing = "\0";

	@Before
	public void setUp() throws Exception {
		// Waits for the backend before any page is built, because building a page starts its first
		// request.
		Host.awaitBackend();
		// Kept so a test can go offline by setting null and come back online with this same
		// object.
		net = cm.getActiveNetworkInfo();
		// as on a device, a request made on the main thread is refused (each connection asks the selector first)
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The thread check comes first, so a request made on the main thread fails this
				// way even when its URL also matches failing.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					throw new NetworkOnMainThreadException();
				}
				// The default "\0" is a NUL character, which a request URL does not hold, so by
				// default nothing fails here.
				if (uri.toString().contains(failing)) {
					// Thrown out of select, this ends that request's connection attempt with an
					// error.
					throw new IllegalStateException("network error");
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@After
	public void tearDown() {
		// Puts back the selector saved in the field, so direct connections return after each test.
		ProxySelector.setDefault(direct);
	}

	static ZitianNewsActivity frame(Intent in) {
		// setClass overwrites any component on the intent (and changes the caller's intent), so
		// intents caught from started activities can be replayed here.
		return Robolectric.buildActivity(ZitianNewsActivity.class, in.setClass(RuntimeEnvironment.getApplication(),
				ZitianNewsActivity.class)).setup().get();
	}

	static Activity page(Intent in) {
		// The frame hosts its pages in a LocalActivityManager, and the "First" extra picks which
		// page is current.
		return frame(in).getLocalActivityManager().getCurrentActivity();
	}

	static MyListView list(Activity a) {
		return (MyListView) a.findViewById(R.id.myListView);
	}

	/**
	 * Builds a fresh row with no view to reuse, so rows off screen can be read too. The position
	 * counts header views, because ListView.getAdapter wraps the list's own adapter once it has
	 * headers.
	 */
	static String row(ListView l, int pos, int id) {
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	static void rows(final ListView l, final int count) throws Exception {
		// Waits for at least count rows, then the assert fails if any page beyond that was added.
		loaded(l, count);
		assertEquals(count, l.getCount());
	}

	/** With nothing stored, home's first layout shows only its headers, which may already ask for page 2. */
	static void loaded(final ListView l, final int count) throws Exception {
		// Both conditions must hold: the count alone can be reached while a footer view is still
		// attached.
		Host.until(() -> l.getCount() >= count && l.getFooterViewsCount() == 0);
	}

	Intent clicked(ListView l, int pos) {
		// The position also serves as the id. getNextStartedActivity consumes what it returns, so
		// each call gives the next started intent, or null.
		l.performItemClick(null, pos, pos);
		return shadowOf(app).getNextStartedActivity();
	}

	static MotionEvent touch(int action, float x, float y) {
		// The down time is 0 and the meta state 0. Only the event time, action and position matter
		// to the list.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	static void pull(ListView l) {
		// A 400px drag straight down from near the top: down at y=10, ten moves of 40px, up at
		// y=410.
		l.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
		for (int i = 1; i <= 10; i++) {
			l.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 10 + 40 * i));
		}
		l.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 410));
	}

	@Test
	public void homeShowsSlidesAndPagedListAndOpensItems() throws Exception {
		final TopicNews1 t = (TopicNews1) page(new Intent().putExtra("First", "First"));
		MyListView l = list(t);
		loaded(l, 12);
		assertEquals(3, t.viewPager.getAdapter().getCount());
		assertEquals("夜景灯光秀亮相江边", ((TextView) t.findViewById(R.id.tvSlideTitle)).getText().toString());
		assertEquals("置顶：本站使用说明", row(l, 2, R.id.listtitle));
		// a slanting swipe over the slideshow turns the slide, the list does not take it
		t.viewPager.setCurrentItem(0);
		// The swipe starts halfway down the slideshow. Each step goes 20px left and 4px down, so
		// the sideways travel of 200px outweighs the 40px down.
		float x = 250, y = t.viewPager.getHeight() / 2;
		l.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		for (int i = 1; i <= 10; i++) {
			l.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 20 * i, y + 4 * i));
		}
		l.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 200, y + 40));
		assertEquals(1, t.viewPager.getCurrentItem());
		// the end of the list loads page 2
		l.setSelection(l.getCount() - 1);
		rows(l, 14);
		Intent detail = clicked(l, 2);
		assertEquals(WebActivity.class.getName(), detail.getComponent().getClassName());
		// Only the end of the URL is compared, because its start comes from the backend.
		assertTrue(detail.getStringExtra("info").endsWith("/163/NewsDetail.aspx?width=320&height=470&nid=1004"));
		// a sub-topic opens the new2 list of its own items
		Intent sub = clicked(l, 5);
		assertEquals("new2", sub.getStringExtra("First"));
		ZitianNewsActivity z = frame(sub);
		assertEquals("专题：城市发展", ((TextView) z.findViewById(R.id.maintitle)).getText().toString());
		assertEquals(TopicNew2.class, z.getLocalActivityManager().getCurrentActivity().getClass());
		MyListView l2 = list(z.getLocalActivityManager().getCurrentActivity());
		rows(l2, 5);
		assertEquals("城市发展：绿地建设", row(l2, 1, R.id.listtitle));
	}

	@Test
	public void homeShownAgainOffline() throws Exception {
		// The first visit, online, stores the home items. The second visit, made offline, has only
		// the store to show.
		loaded(list(page(new Intent().putExtra("First", "First"))), 12);
		// A null active network is how offline is simulated.
		shadowOf(cm).setActiveNetworkInfo(null);
		TopicNews1 t = (TopicNews1) page(new Intent().putExtra("First", "First"));
		assertEquals("请检查网络连接状态", ShadowToast.getTextOfLatestToast());
		assertEquals(3, t.viewPager.getAdapter().getCount());
		// the home block holds a sub-topic: the stored sub-topic rows are what the list shows
		assertEquals(3, list(t).getCount());
		assertEquals("专题：城市发展", row(list(t), 2, R.id.listtitle));
	}

	@Test
	public void homeWithNoStoredItemsPagesAndRefreshesOnceOnline() throws Exception {
		MyListView l = list(page(new Intent().putExtra("First", "First")));
		loaded(l, 12);
		l.setSelection(l.getCount() - 1);
		rows(l, 14);
		DataHelper db = new DataHelper(app);
		db.deleteNews("delete from news");
		db.close();
		// offline only the stored slides are shown; online again, the end of the empty list loads page 2
		shadowOf(cm).setActiveNetworkInfo(null);
		l = list(page(new Intent().putExtra("First", "First")));
		// The network comes back only after the page is built, so the page loaded offline and has
		// only the stored slides.
		shadowOf(cm).setActiveNetworkInfo(net);
		l.setSelection(l.getCount() - 1);
		rows(l, 4);
		assertEquals("本周天气以晴为主", row(l, 2, R.id.listtitle));
		// a pull adds on top what was updated since
		pull(l);
		rows(l, 13);
		assertEquals("博物馆推出夜场", row(l, 2, R.id.listtitle));
	}

	@Test
	public void newsListStoredShownOfflineAndRefreshedSinceNewest() throws Exception {
		Activity n = page(new Intent().putExtra("First", "news"));
		assertEquals(TopicNew.class, n.getClass());
		MyListView l = list(n);
		rows(l, 7);
		assertEquals("港口吞吐量增长", row(l, 1, R.id.listtitle));
		assertTrue(clicked(l, 1).getStringExtra("info").endsWith("&nid=1020"));
		// the two newest are gone from the store; offline the rest is shown
		DataHelper db = new DataHelper(app);
		db.deleteNews("delete from news where _id in (1019, 1020)");
		db.close();
		shadowOf(cm).setActiveNetworkInfo(null);
		l = list(page(new Intent().putExtra("First", "news")));
		// Offline, nothing runs in the background, so running the main looper's pending tasks is
		// enough before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, l.getCount());
		assertEquals("假期旅游人数统计", row(l, 1, R.id.listtitle));
		// online again, a pull asks the count since the newest stored item and adds what is new on top
		shadowOf(cm).setActiveNetworkInfo(net);
		pull(l);
		// Read right after the pull, before the refresh's reply has arrived.
		assertEquals("正在刷新...", ((TextView) l.findViewById(R.id.head_tipsTextView)).getText().toString());
		rows(l, 7);
		assertEquals("港口吞吐量增长", row(l, 1, R.id.listtitle));
		assertEquals("农产品展销会开幕", row(l, 2, R.id.listtitle));
		// st is the newest stored item's time, URL-encoded: the space becomes + and the colon
		// becomes %3A.
		assertTrue(Host.asked("type=AppNewBlocks&apps_id=27095&st=2024-05-06+10%3A05%3A00&blocks_id=102 "));
	}

	@Test
	public void newsListLoadsNextPageAtTheEndAndOpensSubTopic() throws Exception {
		ZitianNewsActivity z = frame(new Intent().putExtra("First", "First"));
		z.jumpToPage("要闻", "news", "101", "", null);
		MyListView l = list(z.getLocalActivityManager().getCurrentActivity());
		rows(l, 11);
		// a page that fails to load is asked again at the next scroll to the end
		failing = "page=2";
		l.setSelection(l.getCount() - 1);
		Host.until(() -> "网速不给力，加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// Reset before the retry, so the second request for page 2 succeeds.
		failing = "\0";
		l.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		l.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200));
		l.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
		l.setSelection(l.getCount() - 1);
		rows(l, 13);
		assertEquals("本周天气以晴为主", row(l, 11, R.id.listtitle));
		Intent sub = clicked(l, 4);
		assertEquals("new2", sub.getStringExtra("First"));
		assertEquals("103", sub.getStringExtra("id"));
	}

	@Test
	public void productListsOpenSubBlockAndProduct() throws Exception {
		MyListView l = list(page(new Intent().putExtra("First", "produce")));
		TextView tips = (TextView) l.findViewById(R.id.head_tipsTextView);
		assertEquals("正在刷新...", tips.getText().toString());
		rows(l, 11);
		// The tip reverts only after a delay. Two seconds of main-looper time pass it, as the next
		// assert shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("下拉刷新", tips.getText().toString());
		assertEquals("智能手环", row(l, 1, R.id.title));
		assertEquals("￥159.0元", row(l, 1, R.id.price));
		// a pull asks the count since the newest item that is not on top
		pull(l);
		// This waits only for the request to be made. The row count checked next does not depend
		// on its reply.
		Host.until(() -> Host.asked("type=AppProductsBlocks&apps_id=27095&blocks_id=201&st=2024-05-09+09%3A05%3A00 "));
		// the end of each list loads its page 2, which holds one product
		l.setSelection(l.getCount() - 1);
		rows(l, 12);
		assertEquals("加湿器", row(l, 11, R.id.title));
		Intent sub = clicked(l, 3);
		assertEquals("produce2", sub.getStringExtra("First"));
		assertEquals("202", sub.getStringExtra("id"));
		Activity p2 = page(sub);
		assertEquals(ProduceActivity2.class, p2.getClass());
		rows(list(p2), 11);
		assertEquals("智能体重秤", row(list(p2), 1, R.id.title));
		// The same wait as for the first list, so the header is back in its pull state before this
		// pull.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pull(list(p2));
		Host.until(() -> Host.asked("type=AppProductsBlocks&apps_id=27095&blocks_id=202&st=2024-05-08+11%3A10%3A00 "));
		list(p2).setSelection(list(p2).getCount() - 1);
		rows(list(p2), 12);
		assertEquals("电热水壶", row(list(p2), 11, R.id.title));
		assertTrue(clicked(list(p2), 1).getStringExtra("info").endsWith("/163/ProductsDetial.aspx?width=320&height=470&pid=2009"));
		// the stored products read back
		assertEquals("产品中心", ((ProduceActivity2) p2).readSqlitProductsInfo("products", "201", 1, 10, null, "blocks_id", 0)
				.get(0).getBlock_name());
	}
}
