/*
 * Shows one news column as a list that first displays rows stored in SQLite, then refreshes from
 * the server in pages. load runs getJson in an AsyncTask. getJson fetches a page of JSON, saves
 * each row to the news table and turns it into a News object. onPostExecute then merges the result
 * into mData and redraws through MyAdapter. Scrolling to the last row fetches the next page, and
 * pull-to-refresh asks only for items newer than since(). Tapping a row opens a detail page for
 * news or a sub-list for a topic. loadfinish gates paging so only one next-page request runs at a
 * time.
 */
package com.oblarel.wangyi.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TopicNew:新闻列表（无轮播图），列表部分同TopicNews1：存入SQLite，下拉刷新，到底加载下一页
 */
public class TopicNew extends BaseActivity {

	/**
	 * Column order matters: read and getJson both fill 16-slot rows in this order, and toNews
	 * reads them by index.
	 */
	static final String COLUMNS = "_id,apps_id,blocks_id,block_name,title,abstract,createtime,updatetime,clicknumber,imageurl,crawl_url,kindid,prent_id,flag,mediastate,istop";
	String apps_id, resolution;
	String listing = News_Blocks_id;
	/**
	 * number is the page size taken from resources; page is the last page that loaded
	 * successfully.
	 */
	int number, page = 1;
	boolean loadfinish = true, failed; // failed: 翻页失败，用户再拖动列表时可再取
	MyListView mListView;
	LinearLayout linear_1;
	RelativeLayout back_layout;
	List<News> mData = new ArrayList<News>();
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_topic_news);
		SysApplication.getInstance().addActivity(this);
		apps_id = getString(R.string.appsid);
		number = Integer.parseInt(getString(R.string.newscount));
		resolution = getScreenWidth() + "&height=" + getScreenHeight();
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		linear_1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_foot, null);
		mListView = (MyListView) findViewById(R.id.myListView);
		mListView.setOnItemClickListener(listener);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				MyListView.firstItemIndex = first;
				// This fires when the last visible position is the final item and a network is
				// available. loadfinish is cleared at once so repeated scroll events do not queue
				// the same page.
				if (loadfinish && mData.size() > 0 && mListView.getLastVisiblePosition() + 1 == total
						&& NetUtil.isNetworkConnected(TopicNew.this)) { // 到底加载下一页
					loadfinish = false;
					mListView.addFooterView(linear_1);
					load(page + 1, null);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A failed page leaves loadfinish false; a new finger drag re-arms it, so the next
				// scroll to the bottom retries.
				if (failed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					failed = false;
					loadfinish = true;
				}
			}
		});
		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With an empty list there is no time to start from, so a full first page is
				// loaded instead.
				load(1, mData.size() == 0 ? null : since());
			}
		});
		// 先显示数据库中的数据：专题子项，没有时按blocks_id
		List<News> stored = read("prent_id", 1);
		mData = stored.size() > 0 ? stored : read("blocks_id", 0);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		if (!NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_SHORT).show();
		} else {
			if (!getIntent().hasExtra("Fresh")) {
				// Without a Fresh extra the header is put in its refreshing state, so the first
				// load looks like a pull-to-refresh.
				mListView.changeHeaderViewByState(MyListView.REFRESHING);
			}
			back_layout.setVisibility(View.VISIBLE);
			loadfinish = false; // 第一页到达前不翻页
			load(1, null);
		}
	}

	/** 下拉刷新的起点：第一条非置顶新闻的时间；顶部是专题时取最后一条的时间加1秒 */
	String since() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Only called with a non-empty list, because onRefresh passes null when mData is
			// empty. A parse failure here falls through to the non-pinned scan below.
			if (mData.get(0).getFlag().equals("1")) {
				return f.format(new Date(f.parse(mData.get(mData.size() - 1).getUpdatetime()).getTime() + 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pinned rows are skipped; if every row is pinned, the first row's time is used.
		for (News n : mData) {
			if (n.getIstop().equals("0")) {
				return n.getUpdatetime();
			}
		}
		return mData.get(0).getUpdatetime();
	}

	/** 后台取第p页（st不为空时先取st之后的数量，有新数据才取），回到主线程更新列表 */
	void load(final int p, final String st) {
		new AsyncTask<Void, Void, List<News>>() {
			@Override
			protected List<News> doInBackground(Void... params) {
				// A zero count means nothing is newer, so an empty list comes back and
				// onPostExecute adds nothing.
				if (st != null && Integer.parseInt(TopicNews1.getNewsCount("AppNewBlocks", apps_id, listing, st)) == 0) {
					return new ArrayList<News>();
				}
				return getJson(p, st);
			}

			@Override
			protected void onPostExecute(List<News> list) {
				// These run on success and failure alike, so the loading layout, footer and
				// refresh header are cleared either way.
				back_layout.setVisibility(View.GONE);
				mListView.removeFooterView(linear_1);
				mListView.onRefreshComplete();
				if (list == null) {
					// Only a failed page load sets failed; a failed refresh just shows the toast.
					if (st == null) {
						failed = true;
					}
					Toast.makeText(TopicNew.this, "网速不给力，加载数据失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (st != null) { // 新数据：顶部是专题时加在最后，否则加在最前
					// mData is non-empty here, because st is only non-null when refresh was
					// started on a list with rows.
					mData.addAll(mData.get(0).getFlag().equals("1") ? mData.size() : 0, list);
				} else {
					if (p == 1) {
						mData.clear();
					}
					mData.addAll(list);
					// Refresh results never advance page; only page loads record p.
					page = p;
					// With number 20, a full page of 20 re-enables paging, while 13 rows leaves it
					// off.
					loadfinish = list.size() == number; // 不足一页说明已到最后
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/** 取一页新闻并存入数据库，取第一页时先清掉本栏目旧数据；失败返回null */
	List<News> getJson(int p, String st) {
		String url = "http://api.newsdata.example:8181/Default.aspx?type=AppNewBlocks&apps_id=" + apps_id
				+ "&blocks_id=" + listing + "&page=" + p + (st == null ? "" : "&st=" + URLEncoder.encode(st))
				+ "&pagesize=" + number;
		String result = HttpDataUtils.getJsonData(url);
		if (result == null) {
			return null;
		}
		List<News> list = new ArrayList<News>();
		DataHelper db = new DataHelper(this);
		try {
			JSONArray a = new JSONObject(result).getJSONArray("Table");
			// Old rows of this column, as parent or block, are deleted only on a plain first-page
			// load, after the reply has parsed. A failed request therefore keeps the stored list.
			if (p == 1 && st == null) {
				db.deleteNews("delete from news where prent_id=" + listing + " or blocks_id=" + listing);
			}
			for (int i = 0; i < a.length(); i++) {
				JSONObject j = a.getJSONObject(i);
				String up = j.getString("updatetime");
				// An empty updatetime falls back to createtime, and the detail URL is built from
				// the screen size and the news id.
				String[] row = { j.getString("id"), j.getString("apps_id"), j.getString("blocks_id"),
						j.getString("block_name"), j.getString("title"), j.getString("abstract"),
						TopicNews1.ToDateTime(j.getString("createtime")),
						TopicNews1.ToDateTime(up.equals("") ? j.getString("createtime") : up),
						or0(j.getString("clicknumber")), j.getString("imageurl"),
						"http://api.newsdata.example:8282/163/NewsDetail.aspx?width=" + resolution + "&nid=" + j.getString("id"),
						or0(j.getString("kindid")), j.getString("prent_id"), j.getString("flag"),
						j.getString("mediastate"), j.getString("IsTop") };
				db.saveNewsInfo("insert or replace into news(" + COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", row);
				list.add(toNews(row));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or save error discards the whole page as null, even if some rows were
			// already saved.
			list = null;
		}
		db.close();
		return list;
	}

	static String or0(String s) {
		// Numeric fields arrive as strings; blanks become 0 so Integer.valueOf in toNews can parse
		// them.
		return s.equals("") ? "0" : s;
	}

	/** 读数据库中本栏目的新闻，按更新时间倒序 */
	List<News> read(String mode, int flag) {
		List<News> list = new ArrayList<News>();
		DataHelper db = new DataHelper(this);
		// flag 1 selects topics and 0 plain news; mode chooses whether the column id is matched as
		// parent or as block.
		Cursor c = db.getNewsInfo("select " + COLUMNS + " from news where " + mode + "=" + listing + " and flag=" + flag
				+ " order by updatetime desc", null);
		while (c.moveToNext()) {
			String[] row = new String[16];
			for (int i = 0; i < 16; i++) {
				row[i] = c.getString(i);
			}
			list.add(toNews(row));
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * Expects 16 strings in COLUMNS order; slots 0, 1, 2, 8 and 11 must hold integers or valueOf
	 * throws.
	 */
	static News toNews(String[] r) {
		News n = new News();
		n.set_id(Integer.valueOf(r[0]));
		n.setApps_id(Integer.valueOf(r[1]));
		n.setBlocks_id(Integer.valueOf(r[2]));
		n.setBlock_name(r[3]);
		n.setTitle(r[4]);
		n.setCon_abstract(r[5]);
		n.setCreatetime(r[6]);
		n.setUpdatetime(r[7]);
		n.setClicknumber(Integer.valueOf(r[8]));
		n.setImageurl(r[9]);
		n.setCrawl_url(r[10]);
		n.setKindid(Integer.valueOf(r[11]));
		n.setPrent_id(r[12]);
		n.setFlag(r[13]);
		n.setMediaState(r[14]);
		n.setIstop(r[15]);
		return n;
	}

	/** 新闻打开详情页，专题打开其子项列表(new2) */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are offset by one, as position - 1 below shows; positions outside 1..size
			// are ignored.
			if (position < 1 || position > mData.size()) {
				return;
			}
			News n = mData.get(position - 1);
			String[] kv = { "id", n.get_id().toString(), "info", n.getCrawl_url(), "title", n.getTitle(), "discuss",
					n.getKindid().toString(), "imagelurl", n.getImageurl(), "conabstract", n.getCon_abstract(),
					"mykind", "news", "mediastate", n.getMediaState() };
			HashMap<String, String> cacheMap = new HashMap<String, String>();
			Intent intent = new Intent().putExtra("Second", positions);
			// kv holds key/value pairs in turn, and each pair goes into both the intent extras and
			// the cache map.
			for (int i = 0; i < kv.length; i += 2) {
				cacheMap.put(kv[i], kv[i + 1]);
				intent.putExtra(kv[i], kv[i + 1]);
			}
			// Plain news clears the shared detail cache and refills it before opening WebActivity;
			// topics open their own sub-list by block name.
			if (n.getFlag().equals("0")) {
				NewsProColInfoCach.clearAll();
				NewsProColInfoCach.setCache(cacheMap);
				intent.putExtra("First", "detail").putExtra("mykind", "First").setClass(TopicNew.this, WebActivity.class);
			} else {
				intent.putExtra("First", "new2").putExtra("name", n.getBlock_name()).setClass(TopicNew.this, ZitianNewsActivity.class);
			}
			startActivity(intent);
		}
	};

	class MyAdapter extends BaseAdapter {
		/**
		 * One loader per adapter, but its memory cache is static, so bitmaps are shared with other
		 * lists.
		 */
		ImageLoader mImageLoader = new ImageLoader(TopicNew.this);

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.main_list, null);
			}
			News n = mData.get(position);
			boolean topic = n.getFlag().equals("1");
			String m = n.getMediaState();
			String str = n.getCon_abstract();
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			ImageView tv = (ImageView) convertView.findViewById(R.id.tv);
			// Titles for topics come from the block name, and their click count is hidden.
			// Abstracts longer than 27 characters are cut to 23 plus an ellipsis.
			convertView.findViewById(R.id.istop_iv).setVisibility(n.getIstop().equals("0") ? View.GONE : View.VISIBLE);
			((TextView) convertView.findViewById(R.id.listtitle)).setText(topic ? n.getBlock_name() : n.getTitle());
			((TextView) convertView.findViewById(R.id.listtext)).setText(str.length() > 27 ? str.substring(0, 23) + "..." : str);
			((TextView) convertView.findViewById(R.id.discuss)).setText(n.getClicknumber().toString());
			convertView.findViewById(R.id.discuss).setVisibility(topic ? View.INVISIBLE : View.VISIBLE);
			convertView.findViewById(R.id.discuss_tv).setVisibility(topic ? View.INVISIBLE : View.VISIBLE);
			// 媒体标记：0无 1音频 2视频 其他音视频
			boolean media = !topic && !m.equals("0") && !m.equals("");
			// The music view shows only for media states other than empty, 0, 1 and 2. tv shows
			// for every media row, using the music icon for 1 and sxj otherwise.
			convertView.findViewById(R.id.music).setVisibility(media && !m.equals("1") && !m.equals("2") ? View.VISIBLE : View.GONE);
			tv.setVisibility(media ? View.VISIBLE : View.INVISIBLE);
			tv.setImageResource(m.equals("1") ? R.drawable.music : R.drawable.sxj);
			// The placeholder background is set even when a URL exists, so it shows until the
			// downloaded bitmap arrives.
			img.setBackgroundResource(n.getImageurl().equals("") ? R.drawable.defalut_img : R.drawable.defalut_img_news);
			if (!n.getImageurl().equals("")) {
				mImageLoader.DisplayImage(n.getImageurl(), img, false);
			}
			return convertView;
		}
	}
}
