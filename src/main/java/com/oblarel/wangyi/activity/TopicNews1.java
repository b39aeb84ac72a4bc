/*
 * Shows a news topic screen: a swipeable image carousel in the list header above a paged news
 * list. Both parts are first filled from the local SQLite tables "slideshow" and "news", then
 * refreshed from a JSON HTTP API by DownloadTaskMain, which also rewrites those tables. Scrolling
 * to the bottom starts a thread that fetches the next page and posts it to MyHandler as message
 * "4". Pull-to-refresh runs MyThreadTou, which merges newer items into mData. Between onStart and
 * onStop a scheduled executor advances the carousel through mhandler. Tapping a slide or row
 * caches its fields in NewsProColInfoCach and opens WebActivity or ZitianNewsActivity.
 */
package com.oblarel.wangyi.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wangyi.ansyimage.ImageLoader;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.DataHelper;
import com.oblarel.wangyi.utility.HttpDataUtils;
import com.oblarel.wangyi.utility.NetUtil;
import com.oblarel.wangyi.utility.News;
import com.oblarel.wangyi.utility.NewsProColInfoCach;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TopicNews1:专题1界面
 */
public class TopicNews1 extends BaseActivity {

	/**
	 * Caption under the carousel; setposition replaces it with the selected slide's title.
	 */
	private TextView tvSlideTitle;
	/**
	 * Loaded from the appsid string resource in onCreate and sent as the apps_id query parameter
	 * on every API call.
	 */
	static String apps_id;
	/**
	 * Footer row shown only while a next page loads: added in ScrollListener and removed when
	 * MyHandler gets message "4".
	 */
	LinearLayout linear_1;
	/**
	 * List header holding the carousel frame; it is shown when a download starts.
	 */
	View linear; // 头部View
	public MyAdapter adapter;
	FrameLayout frameLayout;
	/**
	 * First visible list position, saved each time scrolling goes idle; MyHandler scrolls back to
	 * it after appending a page so the list does not jump.
	 */
	int ListPos;
	RelativeLayout back_layout;
	/**
	 * Constant switch that lets onScroll write its log line.
	 */
	private final boolean msgFlag = true;
	int picIndex = 0;
	/**
	 * Seconds before the first carousel step and between later steps.
	 */
	int autoTime = 5;
	/**
	 * Numeric block id of the slideshow; getJson compares blocks_id with it to decide whether rows
	 * go to the slideshow or news table.
	 */
	String Slideshow = Slide_Blocks_id;
	/**
	 * Block id of the news list, used for every list fetch, count query and cache read.
	 */
	String listing = News_Blocks_id;
	String slide = Slide_Blocks_id;
	/**
	 * Page size read from the newscount resource. It is the pagesize parameter, the slideshow read
	 * limit and the divisor in onScroll, so it must be a positive integer.
	 */
	private int number;
	/**
	 * Last page requested; starts at 1 because DownloadTaskMain loads page 1, and the paging
	 * thread increments it before each fetch.
	 */
	private int page = 1;
	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there. autoShow
	 * runs on the executor thread and only sends a message here, leaving the pager itself to be
	 * touched on the UI thread.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};
	/**
	 * Last result of the paging thread, handed to MyHandler through the message bundle.
	 */
	List<News> nextnewses = new ArrayList<News>();
	private MyListView mListView;
	/**
	 * Gate against starting a second page load. It is cleared when a load starts and set again by
	 * message "4". It stays false once a page comes back empty or null, which ends further paging.
	 */
	private boolean loadfinish = true;
	private int maxPage; // 数据加载最大页数设置
	private Thread nextPageThread;
	private String TAG = "TopicNews1";
	List<News> newses = new ArrayList<News>();
	/**
	 * imgNews is what the carousel shows. imgNew holds the latest read or fetch and is copied into
	 * imgNews only when non-empty, so an empty fetch keeps the old slides.
	 */
	List<News> imgNews, imgNew;
	News news = null;
	private ScheduledExecutorService scheduledExecutorService;
	int currentItem;
	private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
	HashMap<String, Object> list = null;
	/**
	 * Rows shown by MyAdapter. It is replaced whole by downloads and mutated in place by paging
	 * and refresh.
	 */
	private List<News> mData = new ArrayList<News>();
	String info;
	/**
	 * Holds "W&height=H"; it is appended after "width=" in detail URLs, giving width=W&height=H.
	 */
	String resolution;
	private List<News> newData = new ArrayList<News>();
	/**
	 * True from onPreExecute until the download ends or is cancelled; onResume checks it so a
	 * second download is not started.
	 */
	boolean isread = false;
	public List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	public int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_topic_news);
		// Built once here; getJson and getNewsInfo read it for every item's detail URL.
		resolution = getScreenWidth() + "&height=" + getScreenHeight();

		apps_id = getResources().getString(R.string.appsid);
		// Integer.parseInt throws if the resource is not a plain integer, which would end
		// onCreate.
		number = Integer.parseInt(getResources().getString(
				R.string.newscount)); // 加载数量
		SysApplication.getInstance().addActivity(this);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		// Inflated without a parent; it is attached only while a page is loading.
		linear_1 = (LinearLayout) LayoutInflater.from(TopicNews1.this).inflate(
				R.layout.main_foot, null);
		
		linear = LayoutInflater.from(TopicNews1.this).inflate(R.layout.list_main, null);
		frameLayout = (FrameLayout) linear.findViewById(R.id.fl_main);
		ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        // Header frame spans the screen width and a third of its height, e.g. 640 px on a 1920 px
        // tall display.
        layoutParams.height = getScreenHeight() / 3;
        layoutParams.width = getScreenWidth();
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setVisibility(View.VISIBLE);
		
		mListView = (MyListView) findViewById(R.id.myListView);
		// Must exist before the scroll and refresh listeners can fire, since their threads send
		// messages to it.
		myHandler = new MyHandler();
		mListView.setOnItemClickListener(listener);
		mListView.setOnScrollListener(new ScrollListener());
		mListView.setonRefreshListener(refreshListener);
		// Added before setAdapter, which older Android list views require for header views.
		mListView.addHeaderView(linear);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (ViewGroup) findViewById(R.id.indicator);
		tvSlideTitle = (TextView) findViewById(R.id.tvSlideTitle);
		
		mListView.setViewPager(viewPager);

		// Reads cached slides: offset 0, at most number rows, newest createtime first.
		imgNew = readSqliteNewInfo("slideshow", slide, 0, number, null, null,
				0); // 首次读取数据库数据

		// Cached list rows are tried first by prent_id with flag 1 and then by blocks_id with flag
		// 0. readSqliteNewInfo returns null rather than an empty list when nothing matches.
		newData = readSqliteNewInfo("news", listing, 1, 10, null, "prent_id", 1); // 首次读取数据库数据
		if (newData == null || newData.size() == 0) { // 没有读到数据时按blocks_id重新读取
			newData = readSqliteNewInfo("news", listing, 1, 10, null,
					"blocks_id", 0); // 首次读取数据库数据
		}
		// Keeps the empty list when the read gave null, so mData is not null when the adapter is
		// created.
		mData = newData != null ? newData : mData;
		if (imgNew != null && imgNew.size() != 0) {
			imgNews = imgNew;
			initPagerChild();
		}
		adapter = new MyAdapter(TopicNews1.this);
		mListView.setAdapter(adapter);

		// When offline, only cached data is shown and no download is started here.
		if (!NetUtil.isNetworkConnected(TopicNews1.this)) {
			Toast.makeText(TopicNews1.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		} else {
			// Loading layout stays visible until onPostExecute or the timeout runnable hides it.
			back_layout.setVisibility(View.VISIBLE);
			downloadTask = new DownloadTaskMain();
			downloadTask.execute();
			// After 8000 ms runnable cancels the task. If the task has already finished, the
			// cancel has no effect, but the layout is still hidden.
			handler.postDelayed(runnable, 8000);
		}
	}

	/**
	 * Fills the carousel with one page whose background is the given drawable, plus one indicator
	 * dot. No page listener or click handler is attached, and existing indicator views are kept.
	 */
	private void NonePic(int nonePic) {
		// 加载imageview
		logos = new ArrayList<ImageView>();
		arrayList = new ArrayList<View>();
		View view = null;
		view = getLayoutInflater().inflate(R.layout.page_view, null);
		imageview = (ImageView) view.findViewById(R.id.iv);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		imageview.setBackgroundDrawable(getResources().getDrawable(
				nonePic));
		arrayList.add(view);
		// 加载下面的点
		ImageView image = new ImageView(TopicNews1.this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setPadding(10, 10, 10, 10);
		indicator.addView(image);
		logos.add(image);
		viewPager.setAdapter(new ViewPagerAdapter(arrayList));
	}

	@Override
	protected void onResume() {
		// Downloads again only when no slides were ever loaded and no task is running. The first
		// execute in onCreate has already set isread in onPreExecute, so that launch does not
		// start a second task here.
		if (imgNews == null && !isread) {
			downloadTask = new DownloadTaskMain();
			downloadTask.execute();
			handler.postDelayed(runnable, 8000);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new executor is made on every start because onStop shuts the previous one down and it
		// cannot be reused. The first run comes after autoTime seconds, then each one autoTime
		// seconds after the previous one ends.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(autoShow, autoTime,
				autoTime, TimeUnit.SECONDS);
	}

	@Override
	protected void onStop() {
		// Stops carousel auto-advance while the activity is not visible.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public int getScreenWidth() {
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();// 手机屏幕的宽度
	}

	@Override
	public int getScreenHeight() {
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		return display.getHeight();// 手机屏幕的高度
	}

	/**
	 * Type "new", compared without case, requests one unpaged block. Any other type requests page
	 * and pagesize, plus st when nowDateTime is given. The method returns null when the response
	 * is null or any exception occurs, and an empty list when the JSON has no "Table" key. Every
	 * parsed item is also written to the SQLite cache.
	 */
	private List<News> getJson(String apps_id, int page, int number,
			String blocks_id, String nowDateTime, boolean flag, String type) {
		List<News> newses = new ArrayList<News>();
		try {
			String ipaddress = "";
			if (type.equalsIgnoreCase("new")) {
				ipaddress = "http://api.newsdata.example:8181/Default.aspx?type=new&apps_id=" + apps_id + "&blocks_id=" + blocks_id;
			}else {
				ipaddress = "http://api.newsdata.example:8181/Default.aspx?type=AppNewBlocks&apps_id=" + apps_id + "&blocks_id=" + blocks_id + "&page=" + page;
				// 接口过滤条件
				if (nowDateTime != null) { // 有此条件表示是下拉刷新时用的
					// The timestamp contains a space and colons, so it is URL-encoded using the
					// platform default charset of the one-argument encode.
					ipaddress = ipaddress + "&st=" + URLEncoder.encode(nowDateTime);
				}
				ipaddress = ipaddress + "&pagesize=" + number;
			}
			String result = HttpDataUtils.getJsonData(ipaddress);
			if (result != null) {
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.has("Table")) {
					JSONArray array = new JSONArray(
							jsonObj.getString("Table"));
					Log.i("array", array + "");
					// Both ids are parsed as integers, so a non-numeric block id throws and the
					// method returns null.
					if (Integer.parseInt(blocks_id) == Integer.parseInt(Slideshow)) {
						// Old rows are deleted before any item is parsed. An exception partway
						// leaves only the items inserted so far, and the method returns null.
						delSqliteNewInfo("slideshow", "blocks_id", blocks_id);
					} else if (page == 1 && flag) {
						// Both columns are cleared because onCreate reads cached rows by prent_id
						// or by blocks_id.
						delSqliteNewInfo("news", "prent_id", blocks_id);
						delSqliteNewInfo("news", "blocks_id", blocks_id);
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject json_data = (JSONObject) array.get(i);
						String[] newsInfo = getNewsInfo(json_data);
						if (Integer.parseInt(blocks_id) == Integer
								.parseInt(Slideshow)) {
							addSqliteNewInfo("slideshow", newsInfo);
						} else {
							addSqliteNewInfo("news", newsInfo);
						}
						News news = new News();
						news.set_id(json_data.getInt("id"));
						news.setTitle(json_data.getString("title"));
						// Built the same way as column 10 in getNewsInfo, so cached and fresh
						// items open the same detail URL.
						news.setCrawl_url("http://api.newsdata.example:8282/163/NewsDetail.aspx?"
								+ "width="
								+ resolution
								+ "&nid="+ json_data.getString("id"));

						if (json_data.getString("abstract") != null
								&& !"".equalsIgnoreCase(json_data
										.getString("abstract"))) {
							news.setCon_abstract(json_data.getString("abstract"));
						} else {
							news.setCon_abstract("");
						}
						// An empty updatetime falls back to createtime. Both pass through
						// ToDateTime, which turns slash-separated dates into dash-separated ones.
						if (json_data.getString("updatetime") != null
								&& !"".equalsIgnoreCase(json_data
										.getString("updatetime"))) {
							news.setUpdatetime(ToDateTime(json_data
									.getString("updatetime")));
						} else {
							news.setUpdatetime(ToDateTime(json_data
									.getString("createtime")));
						}
						news.setCreatetime(ToDateTime(json_data.getString("createtime")));
						news.setImageurl(json_data.getString("imageurl"));
						// An empty kindid becomes 0; any other value must parse as an integer or
						// the whole fetch returns null.
						if (!"".equalsIgnoreCase(json_data.getString("kindid")) && json_data.getString("kindid") != null) {
							news.setKindid(Integer.parseInt(json_data.getString("kindid")));
						} else {
							news.setKindid(0);
						}
						if (!"".equalsIgnoreCase(json_data.getString("block_name")) && json_data.getString("block_name") != null) {
							news.setBlock_name(json_data.getString("block_name"));
						} else {
							news.setBlock_name("");
						}
						// An empty clicknumber becomes 0, so the adapter's counter shows 0 instead
						// of failing on parseInt.
						if (json_data.getString("clicknumber") != null
								&& !json_data.getString("clicknumber")
										.equalsIgnoreCase("")) {
							news.setClicknumber(Integer.parseInt(json_data
									.getString("clicknumber")));
						} else {
							news.setClicknumber(0);
						}
						news.setPrent_id(json_data.getString("prent_id"));
						news.setFlag(json_data.getString("flag"));
						news.setMediaState(json_data.getString("mediastate"));
						news.setIstop(json_data.getString("IsTop"));
						newses.add(news);
					}
				}
			} else {
				newses = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			newses = null;
		}
		return newses;
	}

	/**
	 * Builds the query from whichever arguments are non-null and reads "pagecount" from the first
	 * element of "Table1". It returns "0" for a null response or any parse failure, so a caller's
	 * parseInt gets a number unless the server sends a non-numeric count.
	 */
	public static String getNewsCount(String type, String my_apps_id,
			String my_blocks_id, String my_updatetime) {
		String default_url = "http://api.newsdata.example:8181/Default.aspx?";
		if (type != null) {
			default_url += "type=" + type;
		}
		if (my_apps_id != null) {
			default_url += "&apps_id=" + my_apps_id;
		}
		if (my_updatetime != null) {
			default_url += "&st=" + URLEncoder.encode(my_updatetime);
		}
		if (my_blocks_id != null) {
			default_url += "&blocks_id=" + my_blocks_id;
		}
		String PageCount = "0";
		try {
			String result = HttpDataUtils.getJsonData(default_url);
			if (result != null) {
				JSONObject jsonObj = new JSONObject(result);
				JSONArray array = new JSONArray(jsonObj.getString("Table1"));
				JSONObject json_data = (JSONObject) array.get(0);
				PageCount = json_data.getString("pagecount");
			} else {
				PageCount = "0";
			}
		} catch (Exception e) {
			PageCount = "0";
			e.printStackTrace();
		}
		return PageCount;
	}

	/**
	 * Index order matches the column list of the insert in addSqliteNewInfo: 0 is _id, 9 imageurl,
	 * 10 crawl_url, 15 istop. If a key is missing the JSONException is caught, and the partly
	 * filled array is returned with the rest null.
	 */
	public String[] getNewsInfo(JSONObject jsonObject) {
		String[] newsInfo = new String[16];
		try {
			newsInfo[0] = jsonObject.getString("id");
			newsInfo[1] = jsonObject.getString("apps_id");
			newsInfo[2] = jsonObject.getString("blocks_id");
			newsInfo[3] = jsonObject.getString("block_name");
			newsInfo[4] = jsonObject.getString("title");
			newsInfo[5] = jsonObject.getString("abstract");
			newsInfo[6] = ToDateTime(jsonObject.getString("createtime"));
			if (jsonObject.getString("updatetime") != null
					&& !"".equalsIgnoreCase(jsonObject.getString("updatetime"))) {
				newsInfo[7] = ToDateTime(jsonObject.getString("updatetime"));
			} else {
				newsInfo[7] = ToDateTime(jsonObject.getString("createtime"));
			}
			Log.i("updatetime", jsonObject.getString("updatetime"));
			if (jsonObject.getString("clicknumber") != null
					&& !jsonObject.getString("clicknumber").equalsIgnoreCase("")) {
				newsInfo[8] = jsonObject.getString("clicknumber");
			} else {
				newsInfo[8] = "0";
			}
			newsInfo[9] = jsonObject.getString("imageurl");
			// Same detail URL as set on News objects in getJson.
			newsInfo[10] = "http://api.newsdata.example:8282/163/NewsDetail.aspx?" + "width="
					+ resolution + "&nid="
					+ jsonObject.getString("id");
			if (!"".equalsIgnoreCase(jsonObject.getString("kindid")) && jsonObject.getString("kindid") != null) {
				newsInfo[11] = jsonObject.getString("kindid");
			} else {
				newsInfo[11] = "0";
			}
			newsInfo[12] = jsonObject.getString("prent_id");
			newsInfo[13] = jsonObject.getString("flag");
			newsInfo[14] = jsonObject.getString("mediastate");
			newsInfo[15] = jsonObject.getString("IsTop");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsInfo;
	}

	/**
	 * Opens a new helper per row and closes it afterwards. Failures are only printed, so a bad row
	 * is skipped while the others are still inserted.
	 */
	public void addSqliteNewInfo(String table, String[] newsInfo) {
		DataHelper dbHelper = new DataHelper(this);
		try {
			dbHelper.saveNewsInfo(
					"insert into  "
							+ table
							+ "(_id,apps_id,blocks_id,block_name,title,abstract,createtime,updatetime,clicknumber,imageurl,crawl_url,kindid,prent_id,flag,mediastate,istop) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					newsInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbHelper.close();
	}

	/**
	 * The id is joined in without quotes, so it must be numeric for the delete to match. Errors
	 * are only printed.
	 */
	public void delSqliteNewInfo(String table, String mode, String blocks_id) {
		try {
			DataHelper dbHelper = new DataHelper(this);
			dbHelper.deleteNews("delete from  " + table + "  where  " + mode
					+ "=" + blocks_id);
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For "news", rows match mode equal to blocks_id plus the given flag, newest updatetime first,
	 * and first and last are ignored. Other tables match blocks_id, newest createtime first, with
	 * SQLite "limit first,last" meaning skip first rows and return at most last. It returns null
	 * when nothing matches or on any exception, and closes the cursor and helper either way.
	 */
	public List<News> readSqliteNewInfo(String table, String blocks_id,
			int first, int last, String[] newsInfo, String mode, int flag) {
		DataHelper dbHelper = new DataHelper(this);
		Cursor cursor = null;
		String mysql = "";
		List<News> newses = new ArrayList<News>();
		News news = new News();
		try {
			if (table.equalsIgnoreCase("news")) {
				mysql = "select * from  " + table + " where " + mode + "="
						+ blocks_id + " and flag=" + flag
						+ " order by  updatetime desc";
			} else {
				mysql = "select * from  " + table + " where " + "blocks_id"
						+ "=" + blocks_id + " " + " order by  " + "createtime"
						+ " desc limit " + first + "," + last;
			}
			cursor = dbHelper.getNewsInfo(mysql, newsInfo);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					news = new News();
					// The numeric columns are read as strings and parsed. One unparsable value
					// makes the whole read return null.
					news.set_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
					news.setApps_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("apps_id"))));
					news.setBlocks_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("blocks_id"))));
					news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					news.setBlock_name(cursor.getString(cursor.getColumnIndex("block_name")));
					news.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
					news.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
					news.setClicknumber(cursor.getInt(cursor.getColumnIndex("clicknumber")));
					news.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
					news.setCrawl_url(cursor.getString(cursor.getColumnIndex("crawl_url")));
					news.setCon_abstract(cursor.getString(cursor.getColumnIndex("abstract")));
					news.setKindid(Integer.parseInt(cursor.getString(cursor.getColumnIndex("kindid"))));
					news.setPrent_id(cursor.getString(cursor.getColumnIndex("prent_id")));
					news.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
					news.setMediaState(cursor.getString(cursor.getColumnIndex("mediastate")));
					news.setIstop(cursor.getString(cursor.getColumnIndex("istop")));
					newses.add(news);
					cursor.moveToNext();
				}
			} else {
				newses = null;
			}
		} catch (Exception e) {
			newses = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		dbHelper.close();
		return newses;
	}

	/** 将字符串转为时间类型 */
	public static String ToDateTime(String datetime) {
		// A failed parse leaves now null, so format then throws NullPointerException to the
		// caller; getJson catches it and returns null.
		SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = null;
		try {
			now = sdfFrom.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdfTo.format(now);
	}

	private void refreshShow() {
		// The dot at index nums gets drawable j and every other dot gets k.
		for (int pos = 0; pos < logos.size(); pos++) {
			ImageView image = logos.get(pos);
			if (nums == pos) {
				image.setImageResource(R.drawable.j);
			} else {
				image.setImageResource(R.drawable.k);
			}
		}
	}

	/**
	 * Rebuilds the carousel from imgNews: old dots are removed, then one page and one dot are
	 * created per slide. Each image shows the default drawable until its loader finishes. An
	 * OutOfMemoryError during loading keeps the default.
	 */
	public void initPagerChild() {
		indicator.removeAllViews();
		logos = new ArrayList<ImageView>();
		arrayList = new ArrayList<View>();
		View view = null;
		if (imgNews != null && imgNews.size() != 0) {
			for (int i = 0; i < imgNews.size(); i++) {
				view = getLayoutInflater().inflate(R.layout.page_view, null);
				imageview = (ImageView) view.findViewById(R.id.iv);
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader mImageLoader = new ImageLoader(this);
				imageview.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.gallery_default_img));
				String imagelurl = imgNews.get(i).getImageurl().toString();
				try {
					mImageLoader.DisplayImage(imagelurl, imageview, false);
				} catch (OutOfMemoryError e) {
					imageview.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.gallery_default_img));
				}

				arrayList.add(view);
				// 加载下面的点
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setPadding(10, 10, 10, 10);
				indicator.addView(image);
				logos.add(image);
			}
			viewPager.setAdapter(new ViewPagerAdapter(arrayList));
			// Selects slide 0 so the caption, the dots and the click handler match the first page.
			setposition(0);
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int state) {

						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							// Updating currentItem lets auto-advance continue from the page the
							// user swiped to.
							setposition(position);
							currentItem = position;
						}
					});
		}
	}

	String conabstract;
	int totalnum;
	int nums;
	ViewPager viewPager;
	ImageView imageview;
	String gid;
	String imagelurl;
	String count_discuss;

	/**
	 * Copies slide i into shared fields that the click handler reads when it fires, so a click
	 * uses whichever slide was selected last. i must be a valid index into both imgNews and
	 * arrayList.
	 */
	public void setposition(int i) {
		nums = i;
		refreshShow();
		tvSlideTitle.setText(imgNews.get(i).getTitle());
		info = imgNews.get(i).getCrawl_url();
		title = imgNews.get(i).getTitle();
		count_discuss = imgNews.get(i).getKindid().toString();
		gid = imgNews.get(i).get_id().toString();
		imagelurl = imgNews.get(i).getImageurl();
		conabstract = imgNews.get(i).getCon_abstract();
		mediastate = imgNews.get(i).getMediaState();
		arrayList.get(i).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache gets mykind "news" while the intent sends mykind "First"; both are
				// passed as shown.
				NewsProColInfoCach.clearAll();
				HashMap<String, String> cacheMap = new HashMap<String, String>();
				cacheMap.put("id", gid);
				cacheMap.put("info", info);
				cacheMap.put("title", title);
				cacheMap.put("discuss", count_discuss);
				cacheMap.put("imagelurl", imagelurl);
				cacheMap.put("conabstract", conabstract);
				cacheMap.put("mykind", "news");
				cacheMap.put("mediastate", mediastate);
				NewsProColInfoCach.setCache(cacheMap);
				Intent intent = new Intent();
				intent.putExtra("First", "detail");
				intent.putExtra("info", info);
				intent.putExtra("title", title);
				intent.putExtra("discuss", count_discuss);
				intent.putExtra("id", gid);
				intent.putExtra("mykind", "First");
				intent.putExtra("Second", "0");
				intent.putExtra("imagelurl", imagelurl);
				intent.putExtra("conabstract", conabstract);
				intent.setClass(TopicNews1.this, WebActivity.class);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
	 * Both fetches pass flag true, so the cached slides and first list page are replaced.
	 * AsyncTask skips onPostExecute after a cancel, so data fetched before a timeout is not shown
	 * even though the cache was rewritten.
	 */
	class DownloadTaskMain extends AsyncTask<Integer, Integer, List<News>> {
		@Override
		protected void onPreExecute() {
			isread = true;
			linear.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected List<News> doInBackground(Integer... params) {
			// An empty slide list becomes null so the non-empty check in onPostExecute treats it
			// like a failure.
			imgNew = getJson(apps_id, 1, number, slide, null, true, "new"); // 获取轮播图数据
			if (imgNew == null || imgNew.size() == 0) {
				imgNew = null;
			}
			newData = getJson(apps_id, 1, number, listing, null, true, "AppNewBlocks"); // 获取新闻数据
			return imgNew;
		}

		@Override
		protected void onCancelled() {
			isread = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<News> result) {
			imgNew = result;
			if (imgNew != null && imgNew.size() != 0) {
				imgNews = imgNew;
				frameLayout.setVisibility(View.VISIBLE);
				initPagerChild();
			}
			// Hidden whether or not the fetches succeeded.
			back_layout.setVisibility(View.GONE);
			if (newData != null && newData.size() != 0) {
				mData = newData;
				// A fresh adapter is set instead of calling notify, because mData now refers to a
				// different list.
				adapter = new MyAdapter(TopicNews1.this);
				mListView.setAdapter(adapter);
				// Ends the pull-to-refresh header state two seconds after the new list is shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 2000);
			}
			isread = false;
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Positions 0 and 1 are not data rows, so data row k sits at position k+2. A tap on
			// the footer or a header row falls outside the range and is ignored.
			if (position >= 2 && position <= mData.size() + 1) {
				String block_name = mData.get(position - 2).getBlock_name();
				String flag = mData.get(position - 2).getFlag().toString();
				String info = mData.get(position - 2).getCrawl_url().toString();
				String count_discuss = mData.get(position - 2).getKindid().toString();
				String id1 = mData.get(position - 2).get_id().toString();
				String imagelurl = mData.get(position - 2).getImageurl().toString();
				String conabstract = mData.get(position - 2).getCon_abstract();
				String mediastate = mData.get(position - 2).getMediaState();
				Intent intent = new Intent();
				// Flag "0" opens the detail page. Any other numeric flag opens ZitianNewsActivity
				// with the block name. A non-numeric flag throws here.
				if (Integer.parseInt(flag) == 0) {
					// 子项flag为0时直接打开详情页
					String title = "title";
					if (mData.get(position - 2).getTitle() != null && !"".equalsIgnoreCase(mData.get(position - 2).getTitle())) {
						title = mData.get(position - 2).getTitle().toString();
					}
					NewsProColInfoCach.clearAll();
					HashMap<String, String> cacheMap = new HashMap<String, String>();
					cacheMap.put("id", id1);
					cacheMap.put("info", info);
					cacheMap.put("title", title);
					cacheMap.put("discuss", count_discuss);
					cacheMap.put("imagelurl", imagelurl);
					cacheMap.put("conabstract", conabstract);
					cacheMap.put("mykind", "news");
					cacheMap.put("mediastate", mediastate);
					NewsProColInfoCach.setCache(cacheMap);
					intent.putExtra("First", "detail");
					intent.putExtra("info", info);
					intent.putExtra("title", title);
					intent.putExtra("discuss", count_discuss);
					intent.putExtra("id", id1);
					intent.putExtra("mykind", "First");
					intent.putExtra("Second", "0");
					intent.putExtra("imagelurl", imagelurl);
					intent.putExtra("conabstract", conabstract);
					intent.setClass(TopicNews1.this, WebActivity.class);
					startActivity(intent);
				} else {
					intent.putExtra("First", "new2");
					intent.putExtra("info", info);
					intent.putExtra("title", mData.get(position - 2).getTitle());
					intent.putExtra("discuss", count_discuss);
					intent.putExtra("id", id1);
					intent.putExtra("mykind", "news");
					// Sends the positions value as is.
					intent.putExtra("Second", positions);
					intent.putExtra("imagelurl", imagelurl);
					intent.putExtra("conabstract", conabstract);
					intent.putExtra("name", block_name);
					intent.setClass(TopicNews1.this, ZitianNewsActivity.class);
					startActivity(intent);
				}
			}

		}
	};

	/**
	 * Triggers the next page load when the last row becomes visible, and records scroll positions
	 * for MyListView and MyHandler.
	 */
	private class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With no network nothing is recorded and no page is requested.
			if (NetUtil.isNetworkConnected(TopicNews1.this)) {
				if (msgFlag)
					Log.i(TAG, "onScroll(" + firstVisibleItem + ", "
							+ visibleItemCount + ", " + totalItemCount + ")");
				MyListView.firstItemIndex = firstVisibleItem;
				int lastItemid = mListView.getLastVisiblePosition();
				// totalItemCount includes header and footer rows. The load starts only once the
				// last of them is visible.
				if (((lastItemid + 1) == totalItemCount) && totalItemCount > 0) {
					int a = 0;
					// Ceiling division: 23 items with number 10 gives 3, and 20 gives 2.
					if (totalItemCount % number == 0) {
						a = totalItemCount / number;
					} else {
						a = totalItemCount / number + 1;
					}
					Log.i("getJson", " no  ScrollListener  number" + number);
					if (loadfinish) {
						loadfinish = false;
						mListView.addFooterView(linear_1);
						nextPageThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Waits one second on the worker thread before fetching.
									Thread.sleep(1000);
									page = page + 1;
									Log.i("getJson", "ScrollListener");

									// flag is true, but page is above 1, so existing cached rows
									// are kept.
									nextnewses = getJson(apps_id, page, number, listing,
											null, true, "AppNewBlocks");
									// 启动对话框程序执行消息
									Message msg = new Message();
									Bundle b = new Bundle();
									String msglist = "4"; // myHandler中为第四个处理
									b.putString("rmsg", msglist);
									// When getJson returned null, null is sent, which MyHandler
									// treats as the end of data. The size() log after it then
									// throws, and the catch absorbs that.
									b.putSerializable("datalist",(ArrayList<News>) nextnewses);
									msg.setData(b);
									myHandler.sendMessage(msg);
									Log.i(TAG, "finish:" + nextnewses.size());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						nextPageThread.start();
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("onScrollStateChanged", "onScrollStateChanged(" + scrollState
					+ ")");
			if (scrollState == SCROLL_STATE_IDLE)
				ListPos = mListView.getFirstVisiblePosition();
		}
	}

	/**
	 * Dispatches on the "rmsg" string in the message bundle. "2" sleeps 3 seconds on this
	 * handler's thread before notifying, "3" only logs because MyThreadTou has already changed
	 * mData, and "4" appends a page. Every message ends with a notifyDataSetChanged.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i("handleMessage", "handleMessage");
			super.handleMessage(msg);
			String rmsg = msg.getData().getString("rmsg");
			if ("1".equals(rmsg)) {
			} else if ("2".equals(rmsg)) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			} else if ("3".equals(rmsg)) {
				Log.i("getJson", "rmsg");
				Log.i("mData", "3处的" + mData.size());
			} else if ("4".equals(rmsg)) {
				// Removes the paging footer and the loading layout only if a footer is attached.
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(linear_1);
					back_layout.setVisibility(View.GONE);
				}
				loadfinish = true;
				@SuppressWarnings("unchecked")
				List<News> list = (ArrayList<News>) msg.getData()
						.getSerializable("datalist");
				// An empty or null page leaves loadfinish false, so scrolling to the end no longer
				// starts loads.
				if (list != null) {
					if(list.size() == 0) {
						loadfinish = false;
					}else {
						// Inserting at index mData.size() is an append after the rows already
						// shown.
						mData.addAll(mData.size(), list);
					}
					adapter.notifyDataSetChanged();
					mListView.setSelection(ListPos);
				}else {
					loadfinish = false;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	public MyHandler myHandler;

	/**
	 * Sends message "1" at once and message "2" five seconds later to myHandler.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				String msglist = "1";
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("rmsg", msglist);
				msg.setData(b);
				myHandler.sendMessage(msg);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				msglist = "2";
				Message msg1 = new Message();
				Bundle b1 = new Bundle();
				b1.putString("rmsg", msglist);
				msg1.setData(b1);
				myHandler.sendMessage(msg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private MyThreadTou refreshThread;

	/**
	 * Runs on a plain thread for pull-to-refresh. With an empty list it loads page 1 without
	 * clearing the cache. Otherwise it picks a cut-off time, asks getNewsCount how many items are
	 * newer, and merges them. It then sends message "3" so the main thread redraws.
	 */
	class MyThreadTou implements Runnable {
		@Override
		public void run() {
			try {
				String msglist = "3";
				Message msg = myHandler.obtainMessage();
				Bundle b = new Bundle();
				if (mData.size() == 0) {
					List<News> list = getJson(apps_id, 1, number, listing, null, false, "AppNewBlocks");
					// mData is replaced only on a non-null result; the adapter reads the field, so
					// it sees the new list.
					mData = list != null ? list : mData;
				} else { 
					String updatetime = "";
					// With a non-topic first row, the cut-off is the first row with istop "0", or
					// the first row if none qualifies, so pinned items do not set it.
					if (!mData.get(0).getFlag().equals("1")) { // 如果顶部不是专题，updatetime取第一条非置顶新闻的时间
						updatetime = mData.get(0).getUpdatetime();
						for (int i = 0; i < mData.size(); i++) {
							if(mData.get(i).getIstop().equalsIgnoreCase("0")) {
								updatetime = mData.get(i).getUpdatetime();
								break;
							}
						}
					} else { // 如果顶部是专题，updatetime就是最后一条的updatetime+1秒
						// 最后一条数据的时间
						updatetime = mData.get(mData.size() - 1).getUpdatetime();
						// 设置日期格式
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// 获得最后一条数据的时间毫秒数，加上1000毫秒(1秒)
						long newtime = new Date(formatter.parse(updatetime)
								.getTime() + 1000L * 1).getTime();
						// One second is added to the last row's time, e.g. a time ending 10:15:59
						// becomes 10:16:00.
						Date date = new Date(newtime);
						updatetime = formatter.format(date);
					}
					Log.i("\tnowDateTime", updatetime + "");

					// 调用获取新增数量的接口
					int newDateCount = Integer.parseInt(TopicNews1.getNewsCount(
							"AppNewBlocks", apps_id, listing, updatetime)); // 获取新的新闻数量
					Log.i("newDateCount", newDateCount+"");
					// Counts above zero trigger a fetch of items newer than the cut-off. If that
					// fetch returns null, addAll throws, the catch absorbs it, and no message is
					// sent.
					if (newDateCount > 0) {
						List<News> list = getJson(apps_id, 1, number, listing, updatetime,
								false, "AppNewBlocks");
						// With a topic row first, new items go to the end; otherwise they go in
						// front of the current rows.
						if (mData.get(0).getFlag().equals("1")) { // 第一条是专题
							mData.addAll(list);
						} else {
							mData.addAll(0, list);
						}
					} else {
						Log.i("Toast", "没有新的数据");
					}
					Log.i("newDateCount", newDateCount+"");
				}
				// Stores the list under "list"; MyHandler reads only "rmsg".
				b.putSerializable("list", (ArrayList<News>) mData);
				b.putString("rmsg", msglist);
				msg.setData(b);
				myHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Waits one second in the background, then starts MyThreadTou on the main thread. The refresh
	 * state ends immediately, and new rows appear later when message "3" arrives.
	 */
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					refreshThread = new MyThreadTou();
					new Thread(refreshThread).start();
					adapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}
			}.execute();

		}
	};

	private ImageView imageView_1;
	private ImageView imageView_2;
	private ImageView imageView_3;
	private ImageLoader asyncImageLoader;
	Bitmap mDefautBitmap;
	private DownloadTaskMain downloadTask;
	private boolean flag;
	private Handler handler = new Handler();
	/**
	 * Timeout posted 8 seconds after each download starts: it cancels the task and hides the
	 * loading layout.
	 */
	public Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (downloadTask != null) {
				downloadTask.cancel(true);
				back_layout.setVisibility(View.GONE);
			}
		}
	};

	List<News> FData = new ArrayList<News>();

	/**
	 * Uses the View-based PagerAdapter callbacks. Each page view is its own key object:
	 * instantiateItem adds the view to the pager and returns it, and destroyItem removes it.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	String title;
	/** 图片轮滚 */
	public Runnable autoShow = new Runnable() {

		@Override
		public void run() {
			if (imgNews == null || imgNews.size() == 0) {
				return;
			}
			currentItem = (currentItem + 1) % imgNews.size();
			mhandler.obtainMessage().sendToTarget();
		}
	};
	List<ImageView> logos;
	ViewGroup indicator;
	String mediastate;
	ArrayList<View> pageViews;
	private ArrayList<View> arrayList;

	/**
	 * Binds each mData row into a main_list row, reusing views through ViewHolder. While mBusy is
	 * true, images are not loaded and the default drawable stays.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mImageLoader = new ImageLoader(context);
		}

		private boolean mBusy = false;

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		public ImageLoader getImageLoader() {
			return mImageLoader;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the News object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.main_list, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.listtitle);
				holder.info = (TextView) convertView.findViewById(R.id.listtext);
				holder.discuss = (TextView) convertView.findViewById(R.id.discuss);
				holder.discuss_tv = (TextView) convertView.findViewById(R.id.discuss_tv);
				holder.music = (ImageView) convertView.findViewById(R.id.music);
				holder.tv = (ImageView) convertView.findViewById(R.id.tv);
				holder.istop_iv = (ImageView) convertView.findViewById(R.id.istop_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The pinned marker is hidden only for istop "0"; any other value shows it.
			if(mData.get(position).getIstop().equalsIgnoreCase("0")) {
				holder.istop_iv.setVisibility(View.GONE);
			}else {
				holder.istop_iv.setVisibility(View.VISIBLE);
			}
			String str = mData.get(position).getCon_abstract();
			// Abstracts longer than 27 characters are cut to 23 plus "...". A 30-character
			// abstract shows as 26 characters; a 27-character one is shown whole.
			if (str.length() > 27) {
				str = str.substring(0, 23);
				str += "...";
				holder.info.setText(str);
			} else {
				holder.info.setText(str);
			}
			// The counter starts as kindid; non-topic rows overwrite it with clicknumber below,
			// while topic rows hide it.
			holder.discuss.setText(mData.get(position).getKindid().toString());
			// Flag 1 rows show the block name and hide the counters; all other rows show the title
			// and media icons.
			if (Integer.parseInt(mData.get(position).getFlag()) == 1) {
				holder.title.setText(mData.get(position).getBlock_name());
				holder.discuss.setVisibility(View.INVISIBLE);
				holder.discuss_tv.setVisibility(View.INVISIBLE);
			} else {
				// Media state "0" or empty shows no icon, "1" shows the music drawable, "2" the
				// sxj drawable, and any other value shows both icon views.
				if (mData.get(position).getMediaState().equalsIgnoreCase("0")
						|| mData.get(position).getMediaState()
								.equalsIgnoreCase("")) {
					holder.music.setVisibility(View.GONE);
					holder.tv.setVisibility(View.INVISIBLE);
				} else {
					if (mData.get(position).getMediaState()
							.equalsIgnoreCase("1")) {
						holder.music.setVisibility(View.GONE);
						holder.tv.setVisibility(View.VISIBLE);
						holder.tv.setImageDrawable(getResources().getDrawable(R.drawable.music));
					} else if (mData.get(position).getMediaState().equalsIgnoreCase("2")) {
						holder.music.setVisibility(View.GONE);
						holder.tv.setVisibility(View.VISIBLE);
						holder.tv.setImageDrawable(getResources().getDrawable(R.drawable.sxj));
					} else {
						holder.music.setVisibility(View.VISIBLE);
						holder.tv.setVisibility(View.VISIBLE);
						holder.tv.setImageDrawable(getResources().getDrawable(R.drawable.sxj));
					}
				}
				holder.discuss.setVisibility(View.VISIBLE);
				holder.discuss_tv.setVisibility(View.VISIBLE);
				holder.title.setText(mData.get(position).getTitle());
				holder.discuss.setText(mData.get(position).getClicknumber().toString());
			}
			String myimageURL = mData.get(position).getImageurl().toString();
			// Reset to the default first so a recycled row does not keep the previous row's
			// background while its new image loads.
			holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_img_news));
			if (myimageURL != null && !myimageURL.equalsIgnoreCase("")) {
				if (!mBusy) {
					this.mImageLoader.DisplayImage(myimageURL, holder.img, false);
				} else {
					holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_img_news));
				}
			} else {
				// Rows without an image URL get a different default drawable.
				holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_img));
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's child views in the row's tag so getView skips repeated findViewById calls.
	 */
	public final class ViewHolder {
		public ImageView img;
		public ImageView music;
		public ImageView tv;
		public TextView title;
		public TextView info;
		public TextView discuss, discuss_tv;
		public ImageView istop_iv;
	}

}
