/*
 * Shows a pull-to-refresh, endlessly paged list of products and product blocks that it fetches as
 * JSON from an HTTP endpoint. A readTask loads page one. Scrolling to the bottom starts a worker
 * thread that fetches the next page. Pulling down runs MyThreadTou, which asks the server how many
 * entries are newer (or older) than the edge of the shown list and fetches them. Worker threads
 * report back through MyHandler by a "rmsg" code in the message bundle, and MyAdapter renders
 * mData, the list they all share. Tapping a row opens a detail or sub-list activity, and helpers
 * convert server timestamps and read or write a local SQLite copy of product rows.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wangyi.ansyimage.BitmapCache;
import com.oblarel.wangyi.ansyimage.ImageLoader;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.DataHelper;
import com.oblarel.wangyi.utility.HttpDataUtils;
import com.oblarel.wangyi.utility.NetUtil;
import com.oblarel.wangyi.utility.NewsProColInfoCach;
import com.oblarel.wangyi.utility.Products;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProduceActivity2 extends BaseActivity {
	private ImageLoader asyncImageLoader;
	private MyListView mListView;
	/**
	 * Page size used as the "pagesize" request parameter and as the divisor when the scroll
	 * listener counts pages; it is parsed from a string resource in onCreate.
	 */
	private int maxPage;
	private int number;
	private Thread nextPageThread;
	
	/**
	 * The list the adapter renders; readTask replaces it, MyThreadTou prepends, appends or
	 * replaces it, and MyHandler appends next pages to it.
	 */
	private List<Products> mData = new ArrayList<Products>();
	/**
	 * Holds the result of readTask's first-page fetch until onPostExecute decides whether it
	 * replaces mData.
	 */
	private List<Products> newData = new ArrayList<Products>();
	
	
	/**
	 * Result of the latest next-page fetch, passed to the handler under the key "datalist".
	 */
	List<Products> nextproductses=new ArrayList<Products>();
	public MyHandler myHandler;
	/**
	 * Last page number requested; the scroll loader increments it before each fetch, so the first
	 * bottom-scroll asks for page 2.
	 */
	private int page = 1;
	/**
	 * Guards bottom-of-list loading: onScroll only starts a fetch while this is true and clears it
	 * at once, so repeated scroll callbacks start one fetch; message "4" sets it back, or leaves
	 * it false when a page came back empty or null, which stops further loading.
	 */
	private boolean loadfinish = true;
	
	
	View linear;
	 LinearLayout linear_1;//底部加载提示
	String resolution;//分辨率
	/**
	 * First visible position recorded when scrolling goes idle; message "4" restores it with
	 * setSelection after appending a page.
	 */
	int ListPos;
	private MyThreadTou refreshThread;
	
	
	String Slideshow = "2";
	/**
	 * The blocks_id sent with every list and count request, taken from the inherited
	 * News_Blocks_id.
	 */
	String listing = News_Blocks_id;
	public int pageCount = 0;
    Bitmap bitmap;
   
    ImageView news_main_iv;
    Products products = null;
    MyAdapter adapter;
    private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
    HashMap<String, Object> list = null;
    FrameLayout frameLayout;
  
    List<Products> imgNews;
    List<Products> FData = new ArrayList<Products>();
    /**
     * Static so that the static getNewsCount callers inside the refresh thread can pass it; filled
     * from a string resource in onCreate.
     */
    static String apps_id;
    RelativeLayout back_layout;
    
	private TextView first_title;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_topic_product);
		// Registers this activity with the application-wide SysApplication instance.
		SysApplication.getInstance().addActivity(this); 
		
		apps_id = getResources().getString(R.string.appsid);// 获得app的id号
		 number = Integer.parseInt(getResources().getString(R.string.newscount)); //话题分页数
		
		// Produces "<width>&height=<height>", which getJson and getProductsInfo append after
		// "width=" in each detail URL.
		resolution = getScreenWidth() + "&height=" + getScreenHeight();//获得分辨率
		
		back_layout = (RelativeLayout)findViewById(R.id.back_layout);
		
		
		// Footer row shown while a next page is loading; it is added in onScroll and removed when
		// message "4" arrives.
		linear_1 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.main_foot, null);
		// Created on the main thread in onCreate, so the no-argument Handler binds to the main
		// looper and handleMessage can touch views; it must exist before any worker thread sends
		// to it.
		myHandler = new MyHandler();
		
		mListView = (MyListView) findViewById(R.id.myListView);
		
		
		
		mListView.setonRefreshListener(refreshListener);
		mListView.setOnItemClickListener(listener);
		mListView.setOnScrollListener(new ScrollListener());
		
		
		Intent intent = getIntent();
		intent.getStringExtra("First");
		
		adapter = new MyAdapter(ProduceActivity2.this);
		// Unless the launching intent carries "Fresh", the list header is put in its refreshing
		// state while the first load runs.
		if(!intent.hasExtra("Fresh"))
		{
			mListView.changeHeaderViewByState(MyListView.REFRESHING);

		}
	
		// Without a network only a toast is shown and nothing is fetched; otherwise back_layout is
		// made visible until readTask's onPostExecute hides it again.
		try {
			if (!NetUtil.isNetworkConnected(ProduceActivity2.this)) {// 判断网络是否连接
				Toast.makeText(ProduceActivity2.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
            	} else {
				back_layout.setVisibility(View.VISIBLE);
				new readTask().execute();//让安装之后第一次加载数据,普通加载都是以子线程运行的
			}
			// The refreshing header is closed after two seconds whether or not the first load has
			// finished.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mListView.onRefreshComplete();// 2秒之后结束刷新
				}
			}, 2000);
		}

		 catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	
	
	
	
	/**
	 * 获得产品话题数据
	 * 
	 * @param apps_id
	 * @param page
	 * @param number
	 * @param blocks_id
	 * @param nowDateTime
	 * @param isFirst
	 * @return
	 */

	private List<Products> getJson(String apps_id, int page, int number,
			String blocks_id, String nowDateTime, boolean isFirst) {

		// Returns a list of Products built from the "Table" array, an empty list when the response
		// has no "Table" key, and null when the response is null or any step throws, including a
		// bad number or date in one row, which discards the whole page.
		List<Products> productses = new ArrayList<Products>();
		

		try {
			String ipaddress = "http://api.shopserver.example:8181/Default.aspx?type=AppProductsBlocks&apps_id="
					+ apps_id
					+ "&blocks_id="
					+ blocks_id
					+ "&page="
					+ page;

			// Only the refresh thread passes a time; it is URL-encoded and sent as "st" so the
			// server returns entries relative to that time.
			if (nowDateTime != null) {
				ipaddress = ipaddress + "&st=" + URLEncoder.encode(nowDateTime);
			}

			ipaddress = ipaddress + "&pagesize=" + number;

			Log.i("ipaddress", ipaddress);
			String jsonData = HttpDataUtils.getJsonData(ipaddress);

			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);

				if (jsonObject.has("Table")) {

					JSONArray array = new JSONArray(jsonObject.getString(
							"Table"));

					for (int i = 0; i < array.length(); i++) {

						JSONObject json_data = (JSONObject) array.get(i);

						// The array built here is not kept; each row's Products object is built
						// again from the same JSON below.
						getProductsInfo(json_data);

						// Assigns the activity field products rather than a local, so the field
						// ends up holding the last parsed row.
						products = new Products();

						products.set_id(json_data.getInt("id"));

						products.setTitle(json_data.getString("title"));

						products.setCrawl_url("http://api.shopserver.example:8282/163/ProductsDetial.aspx?width="
								+ resolution
								+ "&pid="
								+ json_data.getString("id"));
						products.setCon_abstract(json_data.getString("abstract"));

						// An empty "updatetime" falls back to "createtime", so every product gets
						// an update time in "yyyy-MM-dd HH:mm:ss" form that sorting and refresh
						// cutoffs can rely on.
						if (json_data.getString("updatetime") != null
								&& !"".equalsIgnoreCase(json_data
										.getString("updatetime"))) {
							products.setUpdatetime(ToDateTime(json_data.getString("updatetime")));
						} else {
							products.setUpdatetime(ToDateTime(json_data.getString("createtime")));
						}

						products.setCreatetime(ToDateTime(json_data.getString("createtime")));
						
						if(json_data.getString("imageurl")!=null)
						{
							products.setImageurl(json_data.getString("imageurl"));
						}
					    
						
						
						// An empty price or discount price is stored as 0; otherwise the trimmed
						// text is parsed, and a non-numeric value throws and makes getJson return
						// null.
						if(json_data.getString("price")!=null && !"".equalsIgnoreCase(json_data.getString("price")))
						{
							products.setPrice(Float.parseFloat(json_data.getString("price").trim()));
						
						}else
						{
							products.setPrice(Float.parseFloat("0"));
						}
						
						if(json_data.getString("discount_price")!=null && !"".equalsIgnoreCase(json_data.getString("discount_price")))
						{
							products.setDiscount_price(Float.parseFloat(json_data.getString("discount_price").trim()));
						
						}else
						{
							products.setDiscount_price(Float.parseFloat("0"));
						}
						
						products.setBlock_name(json_data.getString("block_name"));
						products.setPrent_id(json_data.getString("prent_id"));
						products.setFlag(json_data.getString("flag"));
						products.setIstop(json_data.getString("IsTop"));
						
						
						productses.add(products);
					}
				}

			} else {
				productses = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			productses = null;
		}

		return productses;
	}

	
	
	
	
	/**
	 * 获取新闻更新数
	 * 
	 * @param type
	 * @param my_apps_id
	 * @param my_blocks_id
	 * @param updatetime
	 */

	public static String getNewsCount(String type, String my_apps_id,
			String my_blocks_id, String updatetime) {

		// Appends only the parameters that are non-null, so a null type leaves no "type=" and the
		// next parameter starts with "&" right after "?".
		String default_url = "http://api.shopserver.example:8181/Default.aspx?";
		String newsCount;// 新闻更新数
		if (type != null) {
			default_url = default_url + "type=" + type;
		}

		if (my_apps_id != null) {
			default_url = default_url + "&apps_id=" + my_apps_id;
		}

		if (my_blocks_id != null) {
			default_url = default_url + "&blocks_id=" + my_blocks_id;
		}

		if (updatetime != null) {
			default_url = default_url + "&st=" + URLEncoder.encode(updatetime);
		}
		Log.i("newDateCount11", "default_url:" + default_url);
		try {
			
			String jsonData = HttpDataUtils.getJsonData(default_url);
			Log.i("jsonData", "jsonData:" + jsonData);
			// The count is the "pagecount" field of the first row of the "Table1" array, returned
			// as text.
			if (jsonData != null) {
				 // 注意jsonData就是读取的内容； 
				JSONObject jsonObject = new JSONObject(jsonData);

				JSONArray jsonArray1 = new JSONArray(jsonObject.getString("Table1"));

				
				JSONObject jsObject1 = (JSONObject) jsonArray1.get(0);
				newsCount = jsObject1.getString("pagecount");

			} else {
				// A null response or any exception, such as a missing "Table1" or an empty array,
				// yields "0", which the refresh thread treats as nothing new.
				newsCount = "0";
			}
			
			
			Log.i("newDateCountpro", "default_url:"+default_url);

		} catch (Exception e) {
			newsCount = "0";
			e.printStackTrace();
		}

		return newsCount;
	}

	/**
	 * 删除数据库中的数据
	 * 
	 * @param TableName
	 * @param myblocks_id
	 */

	public void delSqliteNewInfo(String TableName, String myblocks_id) {
		try {
			DataHelper dbHelper = new DataHelper(ProduceActivity2.this);
			// The table name and block id are concatenated directly into the SQL text, so
			// myblocks_id must be a plain numeric value.
			String mysql = "delete from  " + TableName + "  where  blocks_id="
					+ myblocks_id;
			dbHelper.deleteNews(mysql);

			Log.i("addSqliteNewInfo", "删除成功");
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取新闻产品数据
	 * 
	 * @return
	 */
	public String[] getProductsInfo(JSONObject jsonObject) {
		// The fifteen slots follow the column order of the insert in addSqliteProductsInfo, so
		// index i fills column i of that statement.
		String[] newsInfo = new String[15];
		// A JSONException stops filling at the failing key; later slots stay null and the partly
		// filled array is still returned.
		try {

			newsInfo[0] = jsonObject.getString("id");
			newsInfo[1] = jsonObject.getString("apps_id");
			newsInfo[2] = jsonObject.getString("blocks_id");

			newsInfo[3] = jsonObject.getString("block_name");
			newsInfo[4] = jsonObject.getString("title");
			newsInfo[5] = jsonObject.getString("abstract");
			
			// Slot 6 goes through TopicNews1.ToDateTime, while slot 7 uses this class's
			// ToDateTime.
			newsInfo[6] = TopicNews1.ToDateTime(jsonObject.getString("createtime"));//创建时间
			if (jsonObject.getString("updatetime") != null
					&& !"".equalsIgnoreCase(jsonObject
							.getString("updatetime"))) {
				// An empty update time falls back to the creation time, matching getJson.
				newsInfo[7] = ToDateTime(jsonObject.getString("updatetime"));//更新时间
			} else {
				newsInfo[7] = ToDateTime(jsonObject.getString("createtime"));//如果更新时间录入不了，那么就用建立时间作为更新时间
			}
			
			
			
			
			newsInfo[8] = jsonObject.getString("imageurl");
			
			if (jsonObject.getString("price") != null
					&& !"".equalsIgnoreCase(jsonObject.getString("price"))) {
				// Prices are kept as trimmed text, with "0" for an empty value, so
				// readSqlitProductsInfo can parse them back with Float.parseFloat.
				newsInfo[9] = jsonObject.getString("price").trim();
			}else{
				newsInfo[9]="0";
			}
			
			
			
			if (jsonObject.getString("discount_price") != null
					&& !"".equalsIgnoreCase(jsonObject.getString("discount_price"))) {
				newsInfo[10] = jsonObject.getString("discount_price").trim();
			}else{
				newsInfo[10]="0";
			}

			// Slot 11 is the same detail URL that getJson stores as crawl_url.
			newsInfo[11] = "http://api.shopserver.example:8282/163/ProductsDetial.aspx?width="
					+ resolution + "&pid=" + jsonObject.getString("id");

			newsInfo[12] = jsonObject.getString("prent_id");
			newsInfo[13] = jsonObject.getString("flag");
            newsInfo[14] = jsonObject.getString("IsTop");

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return newsInfo;

	}

	/**
	 * 保存新闻数据
	 * 
	 * @param tabelname
	 * @param newsInfo
	 */

	public void addSqliteProductsInfo(String tabelname, String[] newsInfo) {
		// The helper is closed after the insert whether or not saveNewsInfo threw, since the catch
		// swallows the exception.
		DataHelper dbHelper = new DataHelper(ProduceActivity2.this);
		try {
			Log.i("addinfo", "1");
			// Column order must stay in step with the index order of getProductsInfo; newsInfo is
			// passed along with the statement as the values for its fifteen placeholders.
			dbHelper.saveNewsInfo("insert into  "
					+ tabelname
					+ "(_id,apps_id,blocks_id,block_name,title,abstract,createtime,updatetime,imageurl,price,discount_price,crawl_url,prent_id,flag,istop) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					newsInfo);
			Log.i("addinfo", "2");
		} catch (Exception e) {

			e.printStackTrace();
		}
		dbHelper.close();

	}

	/**
	 * 数据库读取相关信息
	 * 
	 * @param tabelname
	 *            表名
	 * @param columns_id
	 *            字段id值
	 * @param begin
	 * @param size
	 * @return 数据以productses 形式返回
	 */

	public List<Products> readSqlitProductsInfo(String tabelname,
			String columns_id, int begin, int size, String[] newsInfo,
			String mode, int flag) {

		// Returns the matching rows newest-first by updatetime, or null when the query finds no
		// rows or any step throws, for example Integer.parseInt on a non-numeric _id.
		DataHelper dbHelper = new DataHelper(ProduceActivity2.this);
		List<Products> productses = new ArrayList<Products>();
		Products products = new Products();
		Cursor cursor = null;
		try {
			// 输出符合条件的历史记录
			String mysql = "select * from  " + tabelname + "  where  " + mode
					+ "=" + columns_id + "   and  flag=" + flag
					+ "  order by  updatetime desc";

			cursor = dbHelper.getNewsInfo(mysql, newsInfo);

			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {

					   products = new Products();
					   
					   products.set_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
					   products.setBlock_name(cursor.getString(cursor.getColumnIndex("block_name")));			
					  
					   products.setApps_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("apps_id"))));
					   products.setBlocks_id(Integer.parseInt(cursor
								.getString(cursor.getColumnIndex("blocks_id"))));
					   products.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					   products.setCon_abstract(cursor.getString(cursor.getColumnIndex("abstract")));
					   products.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));	
					   products.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
					   products.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
					   
					   products.setPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("price"))));
					   products.setDiscount_price(Float.parseFloat(cursor.getString(cursor.getColumnIndex("discount_price"))));
					   products.setCrawl_url(cursor.getString(cursor.getColumnIndex("crawl_url")));
					   products.setPrent_id(cursor.getString(cursor.getColumnIndex("prent_id")));
					   products.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
					   products.setIstop(cursor.getString(cursor.getColumnIndex("istop")));
					   
	
				       productses.add(products);

				}

			} else {
				productses = null;
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			productses = null;
		}
		// The cursor and helper are closed after the try, so they are released on both the success
		// and the error path.
		if (cursor != null) {
			cursor.close();
		}
		dbHelper.close();
		return productses;

	}



	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("onStop", "onStop");
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
	}
	//将日期转换成标准时间格式
	public static String ToDateTime(String datetime) {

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
	/**
	 * 依次向handler发送消息"1"和"2"的子线程
	 * 
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				String msglist = "1";
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("rmsg", msglist);
				msg.setData(bundle);
				myHandler.sendMessage(msg);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				msglist = "2";
				Message msg1 = new Message();
				Bundle bundle1 = new Bundle();
				bundle1.putString("rmsg", msglist);
				msg1.setData(bundle1);
				myHandler.sendMessage(msg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 下拉刷新的线程
	 * 
	 *
	 */
	class MyThreadTou implements Runnable {
		@Override

		public void run() {
			try {

				String msglist = "3";
				Message msg = myHandler.obtainMessage();
				Bundle bundle = new Bundle();

				// With an empty list there is no cutoff, so the first page is fetched in full and
				// replaces mData only when the fetch returned a list.
				if (mData.size() != 0) {

					String nowDateTime = null;
					// Lists whose first item has flag "1" grow at the end, so the cutoff is the
					// last item's time; other lists grow at the top, so the cutoff is the newest
					// non-pinned item's time.
					if (!mData.get(0).getFlag().equals("1")) {

						nowDateTime = mData.get(0).getUpdatetime();// 第一条新闻的更新时间

						// Pinned items (istop other than "0") are skipped because they are not
						// ordered by time; if every item is pinned the first item's time stays the
						// cutoff.
						for (int i = 0; i < mData.size(); i++) {
							if (mData.get(i).getIstop().equalsIgnoreCase("0")) {
								nowDateTime = mData.get(i).getUpdatetime();
								break;
							}
						}

					} else {
						nowDateTime = mData.get(mData.size() - 1)
								.getUpdatetime();// 取最后一条的更新时间
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// Adding 1000 ms moves the cutoff one second past the last shown item, so
						// the query starts strictly after an entry the list already has.
						long newtime = formatter.parse(nowDateTime).getTime() + 1000;// 时间加一秒

						Date date = new Date(newtime);
						nowDateTime = formatter.format(date);// 更新时间

					}

					int newDateCount;
					// 获得更新数

					newDateCount = Integer.parseInt(getNewsCount(
							"AppProductsBlocks", apps_id,
							String.valueOf(listing), nowDateTime));

					if (newDateCount > 0) {
						// 获得最近时间的新数据
						List<Products> dataList = getJson(apps_id, // app的id号
								1, // 页码
								number, // 条数
								listing, // 列表id
								nowDateTime, // 获得当前列表中最新的时间
								false);

						// New entries are appended for flag "1" lists and inserted at index 0
						// otherwise, mirroring how the cutoff was chosen.
						if (mData.get(0).getFlag().equals("1")) {
							mData.addAll(dataList);
						} else {
							mData.addAll(0, dataList);
						}
					} else {
						Log.i("Toast", "没有新的数据");

					}
					Log.i("newDateCountprocduce", newDateCount + "");

				} else {
					List<Products> dataList = getJson(apps_id, 1,
							number, listing, null, false);
					mData = dataList != null ? dataList : mData;
				}
				// The whole list is attached under "list" as well, but the handler for code "3"
				// only logs and relies on its closing notifyDataSetChanged to show the changed
				// mData.
				bundle.putSerializable("list", (ArrayList) mData);
				bundle.putString("rmsg", msglist);
				msg.setData(bundle);
				myHandler.sendMessage(msg);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * 获取数据的handler
	 *
	 */
	
	class MyHandler extends Handler {

		public MyHandler() {

		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 接收子线程发来的数据
		@Override
		public void handleMessage(Message msg) {
			Log.i("handleMessage", "handleMessage");
			super.handleMessage(msg);
			// 此处可以更新UI
			Bundle b = msg.getData();
			String text = b.getString("rmsg");
			// Codes: "1" and "2" come from MyThread, "3" from the refresh worker, "4" from the
			// next-page loader; any other or missing code only falls through to the final adapter
			// refresh.
			if ("1".equals(text)) {


			} else if ("2".equals(text)) {


				// This sleep runs on the handler's thread, which is the main thread for the
				// instance created in onCreate, so the UI stays blocked for three seconds.
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();


			} else if ("3".equals(text)) {
				Log.i("getJson", "rmsg");
				Log.i("mData", "3处的"+mData.size());

			} else if ("4".equals(text)) {// 滚动到底部加载更多的处理
				// The footer added when loading began is removed before the result is examined,
				// and back_layout is hidden along with it.
				if (mListView.getFooterViewsCount() > 0) {//隐藏　更多推荐
					mListView.removeFooterView(linear_1);
					back_layout.setVisibility(View.GONE);
				}
				loadfinish = true;

				ArrayList<Products> dataList = (ArrayList<Products>) msg
						.getData().getSerializable("datalist");
				// A non-empty page is appended after the current last item; an empty page or a
				// null result (failed fetch) leaves loadfinish false, so bottom scrolling starts
				// no more loads.
				if (dataList != null) {
					if (dataList.size() != 0) {

						mData.addAll(mData.size(), dataList);

					} else {

						loadfinish = false;
					}

					adapter.notifyDataSetChanged();
					mListView.setSelection(ListPos);

				} else {

					loadfinish = false;
				}
			} 
			// Runs for every message code, which is how data changed by the refresh worker becomes
			// visible.
			adapter.notifyDataSetChanged();

		}
	}

	
	/**
	 * Renders mData rows through a recycled ViewHolder, loading images through ImageLoader unless
	 * mBusy is set.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private ImageLoader mImageLoader;
		private boolean mBusy = false;
		BitmapCache mBCache;

		/**
		 * While busy, getView leaves the placeholder image in place instead of starting an image
		 * load.
		 */
		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		public ImageLoader getImageLoader() {
			return mImageLoader;
		}

		public BitmapCache getBitmapCache() {
			return mBCache;

		}

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mImageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {

			// A null mData counts as zero rows.
			if (mData != null)
				return mData.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than a Products object; callers read mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New row views are inflated once and their child views stored in the tag; recycled
			// views reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				 
					convertView = mInflater.inflate(R.layout.produce_item, null);
					holder.img = (ImageView)convertView.findViewById(R.id.img);
					holder.title = (TextView)convertView.findViewById(R.id.title);
					holder.price = (TextView)convertView.findViewById(R.id.price);
					holder.about = (TextView)convertView.findViewById(R.id.about);
					holder.istop_iv =(ImageView)convertView.findViewById(R.id.istop_iv);
					convertView.setTag(holder);
				
				
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The pinned badge is shown for any istop value other than "0".
			if(mData.get(position).getIstop().equalsIgnoreCase("0"))
			{
				holder.istop_iv.setVisibility(View.GONE);
			}else
			{
				holder.istop_iv.setVisibility(View.VISIBLE);
			}
			
			// Flag 0 marks a product row with title, price and short abstract; any other flag
			// marks a block row showing the block name and full abstract with no price.
			if (Integer.parseInt(mData.get(position).getFlag()) == 0) {
				holder.title.setText(mData.get(position).getTitle());
				
				 // A discount price of -1 means none: the regular price is shown instead, or the
				 // price view is hidden when that is -1 too; any other discount value is shown in
				 // place of the price.
				 if (Float.parseFloat(mData.get(position).getDiscount_price()
							.toString()) == -1) {
	            	 if( Float.parseFloat(mData.get(position).getPrice()
	     					.toString())==-1)
	     			{
	     				holder.price.setVisibility(View.GONE);
	     			}else
	     			{
	     				holder.price.setVisibility(View.VISIBLE);
	     				holder.price.setText("￥"
	     						+ mData.get(position).getPrice()
	     								.toString() + "元");
	     			}
	      			
		            
				} else {
					holder.price.setVisibility(View.VISIBLE);
					holder.price.setText("￥"
							+ mData.get(position).getDiscount_price()
									.toString() + "元");
				}
				 
				String str = mData.get(position).getCon_abstract();
				 // Abstracts over 27 characters are cut to 23 plus "...", so a 30-character
				 // abstract shows as 26 characters, while one of exactly 27 is shown whole.
				 if (str.length() > 27) {
						str = str.substring(0, 23);
						str = str + "...";
						holder.about.setText(str);
					} else {
						holder.about.setText(str);
					}
			} else {
				holder.price.setVisibility(View.GONE);
				holder.title.setText(mData.get(position).getBlock_name());
				holder.about.setText(mData.get(position).getCon_abstract());
		
			}
			
            String myimageURL = mData.get(position).getImageurl().toString();
			
			// The placeholder is set first so a recycled view never keeps the previous row's image
			// while the new one loads.
			holder.img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.defalut_img_news));

			if (myimageURL != null
					&& !myimageURL.equalsIgnoreCase(""))// 加载图片
			{
		
				if (!mBusy) {

					mImageLoader.DisplayImage(myimageURL, holder.img, false);

				} else {
					holder.img.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.defalut_img_news));

				}

			} 
			else {
				// Rows with an empty image URL get a different default picture from the loading
				// placeholder.
				holder.img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.default_pic));
			}

			return convertView;
		}
	}

	public class ViewHolder {

		public ImageView img;
		public ImageView istop_iv;
		public TextView title;
		public TextView price;
		public TextView about;
		public TextView newprice;
		public TextView sale;

	}

	/**
	 * List positions are offset by one, so a tap at list position n reads mData entry n-1, with
	 * position 0 taken by the list header.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long rowId) {

			if (position <= mData.size()) {

				String block_name = mData.get(position - 1).getBlock_name();
				String info = mData.get(position - 1).getCrawl_url().toString();
				String count_discuss = "0";
				String id = mData.get(position - 1).get_id().toString();
				String conabstract = mData.get(position - 1).getCon_abstract();
				
				String price =  String.valueOf(mData.get(position - 1).getPrice());
				String disprice=String.valueOf(mData.get(position - 1).getDiscount_price());
				
				String imageurl = mData.get(position - 1).getImageurl()
						.toString();
				// Product rows clear NewsProColInfoCach and store the row's fields in it before
				// opening WebActivity; block rows open ZitianNewsActivity with the block name
				// instead.
				if (Integer.parseInt(mData.get(position - 1).getFlag()) == 0) {

					String title;

					// A null or empty title is sent as the literal "title".
					if (mData.get(position - 1).getTitle() == null
							|| "".equalsIgnoreCase(mData.get(position - 1)
									.getTitle())) {
						title = "title";
					} else {
						title = mData.get(position - 1).getTitle().toString();
					}
					NewsProColInfoCach.clearAll();
					HashMap<String, String> cacheMap = new HashMap<String, String>();
					cacheMap.put("id", id);
					cacheMap.put("info", info);
					cacheMap.put("title", title);
					cacheMap.put("discuss", count_discuss);
					cacheMap.put("conabstract", conabstract);
					cacheMap.put("mykind", "produce");
					cacheMap.put("disprice", disprice);
					cacheMap.put("price", price);
					cacheMap.put("imagelurl", imageurl);
					NewsProColInfoCach.setCache(cacheMap);
					Intent intent = new Intent();

					intent.putExtra("First", "detail");
					intent.putExtra("info", info);
					intent.putExtra("title", title);
					intent.putExtra("discuss", count_discuss);
					intent.putExtra("id", id);
					intent.putExtra("mykind", "produce");
					intent.putExtra("imagelurl", imageurl);
					intent.putExtra("conabstract", conabstract);
					intent.putExtra("Second", positions);
					intent.setClass(ProduceActivity2.this, WebActivity.class);// 跳转到详细页面
					startActivity(intent);
				

				} else {

					Intent intent = new Intent();
					intent.putExtra("First", "produce2");
					intent.putExtra("info", info);
					intent.putExtra("discuss", count_discuss);
					intent.putExtra("id", id);
					intent.putExtra("mykind", "produce");
					intent.putExtra("conabstract", conabstract);
					intent.putExtra("Second", positions);
					intent.putExtra("name", block_name);
					intent.setClass(ProduceActivity2.this,
							ZitianNewsActivity.class);// 跳转到二级目录页面
					startActivity(intent);
				}
			}

		}
	};

	/**
	 * Pull-to-refresh waits one second in the background, then starts MyThreadTou and closes the
	 * header straight away; the fetched rows appear later when the worker's code "3" message
	 * reaches the handler.
	 */
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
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
					// 在这里更新adapter显示新数据
					refreshThread = new MyThreadTou();
					new Thread(refreshThread).start();
					adapter.notifyDataSetChanged();
					mListView.onRefreshComplete();// 告知正在刷新的MyListView完成刷新

				}

			}.execute();
		}
	};

	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (NetUtil.isNetworkConnected(ProduceActivity2.this)) {
				// The first visible index is published through MyListView's static firstItemIndex
				// on every scroll callback while a network is connected.
				MyListView.firstItemIndex = firstVisibleItem;

				// 判断是否滚到最后一行
				int lastItemid = mListView.getLastVisiblePosition();

				// Triggers when the last visible position is the last item; with the header and
				// footer counted in totalItemCount this fires once the final row comes into view.
				if ((lastItemid + 1) == totalItemCount && totalItemCount > 0) {
					if (totalItemCount % number == 0) {
						int i = totalItemCount / number;
					} else {
						int i = totalItemCount / number + 1;
					}

					Log.i("getJson", " no  ScrollListener  number" + number);
					// Clearing loadfinish before starting the thread means later scroll callbacks
					// cannot start a second fetch until message "4" resets it.
					if (loadfinish) {
						Log.i("xinwen","xinwen");
						loadfinish = false;

						mListView.addFooterView(linear_1);// 添加底部view

						// Waits one second, advances page, fetches that page without a time filter
						// and sends the result as code "4"; an exception before sendMessage leaves
						// loadfinish false, so loading does not resume.
						nextPageThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// 添加延时，
									Thread.sleep(1000);
									page++;
									nextproductses  = getJson(apps_id, page, // 页码
											number, // 条数
											listing, // 列表id
											null, true);
									Message msg = new Message();
									Bundle b = new Bundle();
									String msglist = "4";
									b.putString("rmsg", msglist);

									b.putSerializable("datalist",
											(ArrayList<Products>) nextproductses);// 将下一页数据传给主线程
									msg.setData(b);
									myHandler.sendMessage(msg);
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
			// Only the idle position is kept, so setSelection after an append returns the user to
			// where scrolling stopped.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				ListPos = mListView.getFirstVisiblePosition();
				
				
			}
			
			

		}
	}

	/**
	 * Fetches page one in the background and, on the main thread, shows it or reports why nothing
	 * could be shown.
	 */
	public class readTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {

			newData = getJson(apps_id, 1, number, listing, null, true);// 初始化第一页数据
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			back_layout.setVisibility(View.GONE);
			// A non-empty page replaces mData and a fresh adapter is attached; this is the only
			// place a MyAdapter is set on the list.
			if (newData != null && newData.size() != 0) {
				mData = newData;
				adapter = new MyAdapter(ProduceActivity2.this);
				mListView.setAdapter(adapter);
			} else {
				// A null page means the fetch or parse failed and shows a network-failure toast,
				// while an empty list means the server had no rows and shows a no-data toast.
				if (newData == null) {
					Toast.makeText(ProduceActivity2.this, "网速不给力，加载数据失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ProduceActivity2.this, "暂无数据",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	
}
