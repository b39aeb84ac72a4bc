/*
 * Shows one block's product list: it first fills the list from the local SQLite products table,
 * then, when the network is up, downloads page 1 in readTask and replaces both the cached rows and
 * the list. Pull-to-refresh runs MyThreadTou on a worker thread to fetch only items newer than a
 * timestamp taken from mData. Scrolling to the bottom starts a thread that fetches the next page.
 * Both workers report back through MyHandler with an "rmsg" code in a Bundle. getJson is the
 * shared network path: it parses the "Table" array into Products and writes each row back into
 * SQLite through getProductsInfo and addSqliteProductsInfo. mData is the list read by the adapter
 * and the click listener and changed by the loaders; loadfinish gates paging so a new page request
 * starts only after the previous one reports back.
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

public class ProduceActivity extends BaseActivity {

    Bitmap bitmap;
    FrameLayout frameLayout;
    private TextView first_title;
    ImageView news_main_iv;
    /**
     * Rows the adapter draws; replaced whole by onCreate and readTask, grown at the front or end
     * by MyThreadTou and at the end by MyHandler on code "4".
     */
    private List<Products> mData = new ArrayList<Products>();
    /**
     * Staging list for cache or network results; it is copied into mData only when it is non-null
     * and non-empty, so a failed load leaves the shown rows alone.
     */
    private List<Products> newData = new ArrayList<Products>();

    private ImageLoader asyncImageLoader;
    private MyThreadTou threadTou;

    public MyHandler myHandler;
    private Thread nextPageThread;
    private MyListView mListView;
    MyAdapter adapter;
    /**
     * First visible row, saved when scrolling stops and restored after a page is appended so the
     * list does not jump.
     */
    int ListPos;
    public int index = 0;

    /**
     * Static and set from the appsid string resource in onCreate; every request URL carries it.
     */
    static String apps_id;        //Appid
    /**
     * Last page requested; it starts at 1 because readTask loads page 1, and the paging thread
     * increments it before fetching, so the first scroll load asks for page 2.
     */
    private int page = 1;
    /**
     * Page size from the newscount string resource, sent as pagesize on every page request.
     */
    private int number;
    private int maxPage;
    /**
     * True when a next-page load may start; onScroll sets it false before starting one, and
     * MyHandler sets it back to true on code "4", or keeps it false when the page came back empty
     * or null so paging stops.
     */
    private boolean loadfinish = true;
    View linear;
    /**
     * Footer row inflated once in onCreate, so the same instance can be added while a page loads
     * and removed when it arrives.
     */
    LinearLayout linear_1;
    /**
     * Loading overlay, shown while the first network load runs and hidden when readTask finishes
     * or a page arrives.
     */
    RelativeLayout back_layout;

    /**
     * Query fragment placed after "width=" in each detail URL; a 720 by 1280 screen gives
     * "720&height=1280".
     */
    String resolution;
    List<Products> imgNews;

    String Slideshow = "2";
    /**
     * Block id used in every request and every SQL where clause; it is copied from News_Blocks_id
     * when the activity object is built.
     */
    String listing = News_Blocks_id;
    /**
     * Scratch object reused by getJson for each parsed row.
     */
    Products products = null;
    private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
    HashMap<String, Object> list = null;
    List<Products> FData = new ArrayList<Products>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_topic_product);
        SysApplication.getInstance().addActivity(this);
        apps_id = getResources().getString(R.string.appsid);
        // Integer.parseInt throws if the resource is not a plain integer, and that would happen
        // before the try block below.
        number = Integer.parseInt(getResources().getString(R.string.newscount));
        resolution = getScreenWidth() + "&height=" + getScreenHeight();
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        // Inflating with a null parent gives a detached view that addFooterView and
        // removeFooterView can take.
        linear_1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_foot, null);
        myHandler = new MyHandler();
        mListView = (MyListView) findViewById(R.id.myListView);
        mListView.setonRefreshListener(refreshListener);
        mListView.setOnItemClickListener(listener);
        mListView.setOnScrollListener(new ScrollListener());
        Intent intent = getIntent();
        intent.getStringExtra("First");
        // An adapter exists even when no cached rows are found, so the refresh listener and
        // MyHandler always have something to notify.
        adapter = new MyAdapter(this);
        // Without a "Fresh" extra the header is shown as refreshing; the delayed onRefreshComplete
        // below resets it.
        if (!intent.hasExtra("Fresh"))
            mListView.changeHeaderViewByState(MyListView.REFRESHING);
        //如果有刷新头，执行主动刷新， which = 2


        try {
            // Cache lookup, first for rows whose prent_id is this block with flag 1, then for rows
            // whose blocks_id is this block with flag 0; readSqlitProductsInfo returns null when
            // nothing matches.
            newData = readSqlitProductsInfo("products", listing, 1, 10, null, "prent_id", 1);
            if (newData == null || newData.size() == 0)
                newData = readSqlitProductsInfo("products", listing, 1, 10, null, "blocks_id", 0);
            // With no cached rows no adapter is set here, and the list stays empty until readTask
            // delivers data.
            if (newData == null || newData.size() == 0) {
            } else {
                mData = newData;
                adapter = new MyAdapter(this);
                mListView.setAdapter(adapter);
            }

            // Offline, only the cached rows, if any, are shown and no download starts.
            if (!NetUtil.isNetworkConnected(this)) {
                Toast.makeText(ProduceActivity.this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
            } else {
                back_layout.setVisibility(View.VISIBLE);
                new readTask().execute();
            }
            // Ends the header's refreshing state after two seconds, whether or not the download
            // has finished.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mListView.onRefreshComplete();

                }
            }, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //下拉刷新的监听器listener
    private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

        // Sleeps one second in the background, then on the UI thread starts MyThreadTou on a new
        // thread and redraws; the fetched rows show up later, when MyHandler handles code "3" and
        // calls notifyDataSetChanged at its end.
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                //后台业务逻辑
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                protected void onPostExecute(Void result) {
                    threadTou = new MyThreadTou();
                    new Thread(threadTou).start();
                    adapter.notifyDataSetChanged();
                    mListView.onRefreshComplete();
                }
            }.execute();
        }
    };


    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        // Positions count the list's header as row 0, so position 1 maps to mData[0]; the check
        // lets position equal mData.size() for the last item and skips rows past it, such as the
        // footer.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position <= mData.size()) {
                String name = mData.get(position - 1).getBlock_name();
                String myurl = mData.get(position - 1).getCrawl_url().toString();
                String title = "title";
                String mydiscuss = "0";
                String myid = mData.get(position - 1).get_id().toString();
                String myabstract = mData.get(position - 1).getCon_abstract();
                String myprice = String.valueOf(mData.get(position - 1).getPrice());
                String mydisprice = String.valueOf(mData.get(position - 1).getDiscount_price());
                String myimagurl = mData.get(position - 1).getImageurl().toString();
                // Flag 0 marks a product: its fields go into NewsProColInfoCach, which is cleared
                // first so it holds only this item, and WebActivity opens on its detail URL. Any
                // other flag marks a sub-block entry, which opens ZitianNewsActivity with the
                // block name.
                if (Integer.parseInt(mData.get(position - 1).getFlag()) == 0) {
                    // An empty or null title falls back to the literal "title".
                    if (mData.get(position - 1).getTitle() != null && !"".equalsIgnoreCase(mData.get(position - 1).getTitle()))
                        title = mData.get(position - 1).getTitle().toString();
                    NewsProColInfoCach.clearAll();
                    HashMap<String, String> nmap = new HashMap<String, String>();
                    nmap.put("id", myid);
                    nmap.put("info", myurl);
                    nmap.put("title", title);
                    nmap.put("discuss", mydiscuss);
                    nmap.put("conabstract", myabstract);
                    nmap.put("mykind", "produce");
                    nmap.put("disprice", mydisprice);
                    nmap.put("price", myprice);
                    nmap.put("imagelurl", myimagurl);

                    NewsProColInfoCach.setCache(nmap);
                    Intent intent = new Intent();
                    intent.putExtra("First", "detail");
                    intent.putExtra("info", myurl);
                    intent.putExtra("title", title);
                    intent.putExtra("discuss", mydiscuss);
                    intent.putExtra("id", myid);
                    intent.putExtra("mykind", "produce");
                    intent.putExtra("imagelurl", myimagurl);
                    intent.putExtra("conabstract", myabstract);
                    intent.putExtra("Second", positions);
                    intent.setClass(ProduceActivity.this, WebActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("First", "produce2");
                    intent.putExtra("info", myurl);
                    intent.putExtra("discuss", mydiscuss);
                    intent.putExtra("id", myid);
                    intent.putExtra("mykind", "produce");
                    intent.putExtra("conabstract", myabstract);
                    intent.putExtra("Second", positions);
                    intent.putExtra("name", name);
                    intent.setClass(ProduceActivity.this, ZitianNewsActivity.class);
                    startActivity(intent);
                }

            }

        }
    };


    public class readTask extends AsyncTask<Object, Void, Void> {


        @Override
        protected Void doInBackground(Object... params) {
            // Page 1 with flag true, so getJson deletes this block's cached rows before storing
            // the fresh ones; the result is written to the shared newData field for onPostExecute.
            newData = getJson(apps_id, 1, number, listing, null, true);  //第一页所有新闻
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            back_layout.setVisibility(View.GONE);
            // Three outcomes: a non-empty list replaces mData behind a new adapter, null (request
            // or parse failure) shows a network toast, and an empty list shows a no-data toast. In
            // the last two cases the cached rows stay on screen.
            if (newData != null && newData.size() != 0) {
                mData = newData;
                adapter = new MyAdapter(ProduceActivity.this);
                mListView.setAdapter(adapter);

            } else if (newData == null) {
                Toast.makeText(ProduceActivity.this, "网速不给力，加载数据失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ProduceActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * 根据apps_id,blocks_id读取json文件中的新闻列表
     *
     * @return 新闻列表
     */
    private List<Products> getJson(String appsid, int page, int number, String blocks_id, String nowDateTime, boolean flag) {
        // The result is null when the HTTP helper returns null or any step throws. It is empty
        // when the reply has no "Table" key, and otherwise holds one Products per array element,
        // in reply order.
        List<Products> arr = new ArrayList<Products>();
        try {
            String ipaddress = "http://api3.backend.example:8181/Default.aspx?type=AppProductsBlocks&apps_id=" + appsid + "" +
                    "&blocks_id=" + blocks_id + "" +
                    "&page=" + page;
            // The optional st value is URL-encoded with the platform default charset, so in a
            // yyyy-MM-dd HH:mm:ss value the space becomes + and each colon becomes %3A.
            if (nowDateTime != null)
                ipaddress = ipaddress + "&st=" + URLEncoder.encode(nowDateTime);
            ipaddress = ipaddress + "&pagesize=" + number;

            Log.i("ipaddress", ipaddress);

            String jsonData = HttpDataUtils.getJsonData(ipaddress); //jsonData是获取解析后的json
            if (jsonData != null) {               //如果读取成功

                JSONObject jsonObject = new JSONObject(jsonData);   //json文件 转化为json的objct
                if (jsonObject.has("Table")) {
                    JSONArray arr1 = new JSONArray(jsonObject.getString("Table"));
                    // Only a full page-1 reload clears the cache. Paging passes true but asks for
                    // page 2 or later, and the refresh passes false, so both only add rows.
                    if (flag && page == 1) {
                        // Both columns are cleared because this block's rows can be stored under
                        // either prent_id or blocks_id, matching the two cache lookups in
                        // onCreate.
                        delSqliteNewInfo("products", "prent_id", blocks_id);
                        delSqliteNewInfo("products", "blocks_id", blocks_id);
                    }


                    for (int i = 0; i < arr1.length(); i++) {
                        JSONObject json_data = (JSONObject) arr1.get(i);
                        String[] mynewsinfo;
                        mynewsinfo = getProductsInfo(json_data);
                        // The row is inserted before its Products object is built, so if a later
                        // getString throws, the row stays cached and the whole call returns null.
                        addSqliteProductsInfo("products", mynewsinfo);
                        products = new Products();
                        products.set_id(json_data.getInt("id"));  //ID
                        products.setTitle(json_data.getString("title"));
                        // The detail URL is built on the device from the screen size and the item
                        // id, not read from the reply.
                        products.setCrawl_url("http://api3.backend.example:8282/163/ProductsDetial.aspx?width=" + resolution + "&pid=" + json_data.getString("id"));
                        products.setCon_abstract(json_data.getString("abstract"));
                        // A blank updatetime falls back to createtime, so every item gets a
                        // timestamp for sorting and for the refresh boundary; both go through
                        // ToDateTime.
                        if (json_data.getString("updatetime") != null && !"".equalsIgnoreCase(json_data.getString("updatetime"))) {
                            products.setUpdatetime(ToDateTime(json_data.getString("updatetime")));
                        } else {
                            products.setUpdatetime(ToDateTime(json_data.getString("createtime")));
                        }
                        products.setCreatetime(ToDateTime(json_data.getString("createtime")));
                        if (json_data.getString("imageurl") != null) {
                            String mimage = json_data.getString("imageurl");
                            products.setImageurl(mimage);

                        }
                        // A blank price is stored as 0; any other value is trimmed and parsed as a
                        // float, and a non-numeric value throws into the catch below.
                        if (json_data.getString("price") != null && !"".equalsIgnoreCase(json_data.getString("price"))) {
                            products.setPrice(Float.parseFloat(json_data.getString("price").trim()));
                        } else {
                            products.setPrice(Float.parseFloat("0"));
                        }
                        if (json_data.getString("discount_price") != null && !"".equalsIgnoreCase(json_data.getString("discount_price"))) {
                            products.setDiscount_price(Float.parseFloat(json_data.getString("discount_price").trim()));
                        } else {
                            products.setDiscount_price(Float.parseFloat("0"));
                        }
                        products.setBlock_name(json_data.getString("block_name"));
                        products.setPrent_id(json_data.getString("prent_id"));
                        products.setFlag(json_data.getString("flag"));
                        products.setIstop(json_data.getString("IsTop"));
                        arr.add(products);
                    }
                }
            } else {
                arr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            arr = null;
        }
        return arr;
    }

    /**
     * Asks the server how many new items exist after my_updatetime. It returns the "pagecount"
     * string from the first element of "Table1", or "0" when the reply is null or anything throws.
     * Callers parse it with Integer.parseInt.
     */
    public static String getNewsCount(String type, String my_apps_id, String my_blocks_id, String my_updatetime) {
        String default_url = "http://api3.backend.example:8181/Default.aspx?";
        String newsCount = "";
        // Each parameter is appended only when non-null, with the same st encoding as getJson.
        if (type != null) default_url = default_url + "type=" + type;
        if (my_apps_id != null) default_url = default_url + "&apps_id=" + my_apps_id;
        if (my_blocks_id != null) default_url = default_url + "&blocks_id=" + my_blocks_id;
        if (my_updatetime != null)
            default_url = default_url + "&st=" + URLEncoder.encode(my_updatetime);
        Log.i("newDateCount11", "default_url:" + default_url);
        try {
            String jsonData = HttpDataUtils.getJsonData(default_url); //jsonData是获取解析后的json
            Log.i("jsonData", "jsonData:" + jsonData);
            if (jsonData != null) {               //如果读取成功
                JSONObject jsonObject = new JSONObject(jsonData);   //json文件 转化为json的objct
                JSONArray arr1 = new JSONArray(jsonObject.getString("Table1"));
                JSONObject json = arr1.getJSONObject(0);
                newsCount = json.getString("pagecount");
            } else {
                newsCount = "0";
            }
            Log.i("newDateCountpro", "default_url:" + default_url);
        } catch (Exception e) {
            newsCount = "0";
            e.printStackTrace();
        }
        return newsCount;
    }


    /**
     * 从数据库中删除新闻
     */
    public void delSqliteNewInfo(String table, String mode, String blocks_id) {
        // Deletes every row of the table whose mode column equals blocks_id. Errors are printed
        // and ignored, so the caller goes on to insert rows either way.
        try {

            DataHelper dbHelper = new DataHelper(this);
            String sql = "delete from " + " " + table + "  where " + " " + mode + "=" + blocks_id;
            dbHelper.deleteNews(sql);
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 根据json信息构建数据库所需要存储的字符串数组
     *
     * @param jsonObject:json 信息
     */
    public String[] getProductsInfo(JSONObject jsonObject) {
        // Slot order matches the column list of the insert in addSqliteProductsInfo, from _id at 0
        // to istop at 14. If a key is missing, the JSONException leaves the later slots null and
        // the partly filled array is still returned.
        String[] newsInfo = new String[15];

        try {
            newsInfo[0] = jsonObject.getString("id");        //_id
            newsInfo[1] = jsonObject.getString("apps_id");       //apps_id
            newsInfo[2] = jsonObject.getString("blocks_id");        //blocks_id
            newsInfo[3] = jsonObject.getString("block_name");         //block_name
            newsInfo[4] = jsonObject.getString("title");         //title
            newsInfo[5] = jsonObject.getString("abstract");         //abstract
            newsInfo[6] = TopicNews1.ToDateTime(jsonObject.getString("createtime"));
            // Same blank-updatetime fallback and ToDateTime conversion as getJson, so the cached
            // updatetime has the same format as the one shown.
            if (jsonObject.getString("updatetime") != null && !"".equalsIgnoreCase(jsonObject.getString("updatetime"))) {
                newsInfo[7] = ToDateTime(jsonObject.getString("updatetime"));
            } else {
                newsInfo[7] = ToDateTime(jsonObject.getString("createtime"));
            }
            newsInfo[8] = jsonObject.getString("imageurl");
            if (jsonObject.getString("price") != null && !"".equalsIgnoreCase(jsonObject.getString("price"))) {
                newsInfo[9] = jsonObject.getString("price").trim();
            } else {
                newsInfo[9] = "0";
            }
            if (jsonObject.getString("discount_price") != null && !"".equalsIgnoreCase(jsonObject.getString("discount_price"))) {
                newsInfo[10] = jsonObject.getString("discount_price").trim();
            } else {
                newsInfo[10] = "0";
            }
            // Same device-built detail URL as getJson, stored as crawl_url so cached rows open the
            // same page.
            newsInfo[11] = "http://api3.backend.example:8282/163/ProductsDetial.aspx?width=" + resolution + "&pid=" + jsonObject.getString("id");
            newsInfo[12] = jsonObject.getString("prent_id");
            newsInfo[13] = jsonObject.getString("flag");
            newsInfo[14] = jsonObject.getString("IsTop");
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return newsInfo;

    }

    /**
     * 向数据库中添加新闻
     *
     * @param table:数据库中的表名
     * @param newsInfo:String[] 新闻信息数组
     */
    public void addSqliteProductsInfo(String table, String[] newsInfo) {
        // The fifteen placeholders are bound in order from newsInfo, so the array built by
        // getProductsInfo must keep that order.
        DataHelper dbHelper = new DataHelper(this);
        try {
            Log.i("addinfo", "1");
            dbHelper.saveNewsInfo("insert into " + " " + table + "(_id,apps_id,blocks_id,block_name,title,abstract,createtime,updatetime,imageurl,price,discount_price,crawl_url,prent_id,flag,istop) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", newsInfo);
            Log.i("addinfo", "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();

    }

    /**
     * @return 新闻列表，没有数据或读取出错时返回null
     */
    public List<Products> readSqlitProductsInfo(String table, String blocks_id, int first, int last, String[] newsInfo, String mode, int flag) {
        Cursor cursor = null;
        DataHelper dbHelper = new DataHelper(this);
        List<Products> arr = new ArrayList<Products>();

        try {
            // Rows are ordered by updatetime text. Stored values use yyyy-MM-dd HH:mm:ss, so text
            // order equals time order and the newest row comes first.
            String mysql = "select * from " + " " + table + "  where " + " " + mode + "=" + blocks_id + "   and  flag=" + flag + "  order by  updatetime desc";
            cursor = dbHelper.getNewsInfo(mysql, newsInfo);
            // No matching rows gives null rather than an empty list, and callers test for both.
            if (cursor != null && cursor.getCount() > 0) {


                while (cursor.moveToNext()) {
                    Products pros = new Products();
                    // Numbers are stored as text and parsed back here; any value that fails to
                    // parse sends the whole read into the catch and yields null.
                    pros.set_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
                    pros.setBlock_name(cursor.getString(cursor.getColumnIndex("block_name")));
                    pros.setApps_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("apps_id"))));
                    pros.setBlocks_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("blocks_id"))));
                    pros.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    pros.setCon_abstract(cursor.getString(cursor.getColumnIndex("abstract")));
                    pros.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
                    pros.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
                    pros.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
                    pros.setPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("price"))));
                    pros.setDiscount_price(Float.parseFloat(cursor.getString(cursor.getColumnIndex("discount_price"))));
                    pros.setCrawl_url(cursor.getString(cursor.getColumnIndex("crawl_url")));
                    pros.setPrent_id(cursor.getString(cursor.getColumnIndex("prent_id")));
                    pros.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
                    pros.setIstop(cursor.getString(cursor.getColumnIndex("istop")));
                    arr.add(pros);

                }
            } else {
                arr = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            arr = null;
        }
        // Cursor and helper are closed on both the success path and the failure path.
        if (cursor != null)
            cursor.close();
        dbHelper.close();

        return arr;

    }


    List<Products> nextproductses = new ArrayList<Products>();

    /**
     * Created in onCreate on the UI thread, so its messages run on the main looper, where list and
     * adapter changes are allowed.
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Codes: "1" does nothing; "2" pauses the handling thread three seconds and redraws;
            // "3" follows a refresh whose rows MyThreadTou already put into mData; "4" carries a
            // next page under "datalist".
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
                // Removes the footer that onScroll added before starting the page load.
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(linear_1);
                    back_layout.setVisibility(View.GONE);
                }
                loadfinish = true;
                List<Products> dataList = (ArrayList<Products>) msg.getData().getSerializable("datalist");
                if (dataList != null) {
                    // An empty page ends paging by leaving loadfinish false; for example, a block
                    // with exactly two full pages stops after the third request returns zero rows.
                    if (dataList.size() == 0)
                        loadfinish = false;
                    else mData.addAll(mData.size(), dataList);
                    adapter.notifyDataSetChanged();
                    mListView.setSelection(ListPos);
                } else {
                    loadfinish = false;
                }
            }
            // Runs after every code, so changes made to mData off the UI thread reach the screen
            // here.
            adapter.notifyDataSetChanged();
        }
    }


    class MyThread implements Runnable {
        public MyThread() {

        }

        /**
         * Sends code "1", waits five seconds on this thread, then sends code "2".
         */
        public void run() {
            try {
                String msglist = "1";
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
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
                Bundle b1 = new Bundle();// 存放数据
                b1.putString("rmsg", msglist);
                msg1.setData(b1);
                myHandler.sendMessage(msg1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    //下拉获取新数据
    class MyThreadTou implements Runnable {
        public MyThreadTou() {

        }

        /**
         * Builds a boundary timestamp from the shown rows, asks getNewsCount whether newer items
         * exist and, only if so, fetches page 1 after that boundary and merges it into mData. It
         * then sends code "3" so the handler redraws.
         */
        public void run() {
            try {
                String msglist = "3";
                Message msg = myHandler.obtainMessage();
                Bundle b = new Bundle();// 存放数据
                if (mData.size() != 0) {
                    String nowDateTime = "";

                    // Sub-block lists (first row flag "1") take the last row's updatetime plus one
                    // second as the boundary and add new rows at the end; for example, 10:00:00
                    // becomes 10:00:01, so that row is not fetched again.
                    if (mData.get(0).getFlag().equals("1")) {
                        String lastUpdatetime = mData.get(mData.size() - 1).getUpdatetime();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long time = formatter.parse(lastUpdatetime).getTime() + 1000;
                        Date date = new Date(time);
                        nowDateTime = formatter.format(date);
                    } else {
                        // Product lists take the updatetime of the first row that is not pinned
                        // (istop "0"), because pinned rows may sit at the top whatever their time;
                        // if every row is pinned, the first row's time is kept. New rows go to the
                        // front.
                        nowDateTime = mData.get(0).getUpdatetime();
                        for (int i = 0; i < mData.size(); i++) {
//                    如果说是第一个元素和那些置顶的，换成之后的第一个元素
                            if (mData.get(i).getIstop().equalsIgnoreCase("0")) {
                                nowDateTime = mData.get(i).getUpdatetime();
                                break;
                            }
                        }
                    }
                    // The count check avoids a full page request when nothing is new; flag false
                    // in the fetch below keeps the cached rows.
                    int newDateCount = Integer.parseInt(getNewsCount("AppProductsBlocks", apps_id, String.valueOf(listing), nowDateTime));
                    List<Products> dataList;
                    if (newDateCount > 0) {
                        dataList = getJson(apps_id, 1, number, listing, nowDateTime, false);  //第1页增量新闻

                        if (mData.get(0).getFlag().equals("1"))
                            mData.addAll(dataList);
                        else mData.addAll(0, dataList);

                    } else {
                        Log.i("Toast", "没有新的数据");
                    }
                    Log.i("newDateCountprocduce", "" + newDateCount);

                } else {
                    // With nothing shown, the refresh falls back to a plain page-1 load and keeps
                    // the old (empty) list if that load fails.
                    List<Products> dataList = getJson(apps_id, 1, number, listing, null, false);
                    mData = dataList != null ? dataList : mData;
                }
                b.putSerializable("list", (ArrayList<Products>) mData);
                b.putString("rmsg", msglist);
                msg.setData(b);
                myHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 商品列表适配器，复用列表项控件
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Adapter over mData; each row shows either a product (flag 0) or a sub-block entry (any
         * other flag).
         */
        private LayoutInflater mInflater;//定义一个布局填充器
        private ImageLoader mImageLoader;
        /**
         * While true, rows keep the placeholder instead of loading images.
         */
        private boolean mBusy = false;
        BitmapCache mBCache;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);//将指定资源文件实例化以备使用
            this.mImageLoader = new ImageLoader(context);

        }

        public void setFlagBusy(boolean busy) {
            this.mBusy = busy;
        }

        public ImageLoader getImageLoader() {
            return mImageLoader;
        }

        public BitmapCache getBitmapCache() {
            return mBCache;
        }

        @Override
        public int getCount() {
            // Reports zero rows when mData is null.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Products object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // 实现了消息缓存机制，对控件资源进行重用
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.produce_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.about = (TextView) convertView.findViewById(R.id.about);
                holder.istop_iv = (ImageView) convertView.findViewById(R.id.istop_iv);
                convertView.setTag(holder);// 利用tag实现资源对象重用


            } else {
                holder = (ViewHolder) convertView.getTag();// 通过getTag获取资源对象重用
            }
            // The pinned marker shows for any istop value other than "0".
            if (mData.get(position).getIstop().equalsIgnoreCase("0")) {
                holder.istop_iv.setVisibility(View.GONE);
            } else holder.istop_iv.setVisibility(View.VISIBLE);
            if (Integer.parseInt(mData.get(position).getFlag()) == 0) {
                holder.title.setText(mData.get(position).getTitle());
                // A discount price of -1 means no discount, so the regular price is shown unless
                // it is also -1, in which case the price line is hidden. Price 99 with discount -1
                // shows "￥99.0元"; discount 79.5 shows "￥79.5元".
                if (Float.parseFloat(mData.get(position).getDiscount_price().toString()) == -1) {
                    if (Float.parseFloat(mData.get(position).getPrice().toString()) == -1) {
                        holder.price.setVisibility(View.GONE);
                    } else {
                        holder.price.setVisibility(View.VISIBLE);
                        holder.price.setText("￥" + mData.get(position).getPrice().toString() + "元");
                    }
                } else {
                    holder.price.setVisibility(View.VISIBLE);
                    holder.price.setText("￥" + mData.get(position).getDiscount_price().toString() + "元");

                }
                String str = mData.get(position).getCon_abstract();
                // Abstracts longer than 27 characters are cut to their first 23 plus "...", so a
                // 30-character abstract shows as 26 characters and a 27-character one shows whole.
                if (str.length() > 27) {
                    str = str.substring(0, 23);
                    str = str + "...";
                    holder.about.setText(str);
                } else {
                    holder.about.setText(str);
                }
            } else {
                // Sub-block entries show the block name as title, the full abstract and no price.
                holder.price.setVisibility(View.GONE);
                holder.title.setText(mData.get(position).getBlock_name());
                holder.about.setText(mData.get(position).getCon_abstract());
            }

            String myimageURL = mData.get(position).getImageurl().toString();


            // A recycled row first gets the placeholder background, so it starts from the default
            // image instead of the previous row's.
            holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_img_news));
            if (myimageURL != null && !myimageURL.equalsIgnoreCase("")) {
                if (!mBusy) {
                    mImageLoader.DisplayImage(myimageURL, holder.img, false);
                } else {
                    holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_img_news));
                }
            } else {
                // Rows with no image URL get a different default picture and no load.
                holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_pic));
            }
            return convertView;
        }
    }

    //列表项控件缓存
    public class ViewHolder {
        /**
         * Holds one row's views so getView can reuse them through the view tag.
         */
        public ImageView img;
        public TextView title;
        public TextView newprice;
        public TextView price;
        public TextView sale;
        public TextView about;
        public ImageView istop_iv;

    }

    //实现一个OnScrollListener监听器
    private final class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            //判断滚动到底部
            if (NetUtil.isNetworkConnected(ProduceActivity.this)) {
                // Shares the first visible index with MyListView through its static field; this
                // and the paging below run only while a network connection exists.
                MyListView.firstItemIndex = firstVisibleItem;
                int lastItemid = mListView.getLastVisiblePosition();
                // The last visible position plus one equals the total count only when the last
                // row, header and footer included, is on screen.
                if ((lastItemid + 1) == totalItemCount) {
                    if (totalItemCount > 0) {
                        int pageCount;
                        if (totalItemCount % number == 0) {
                            pageCount = totalItemCount / number;
                        } else {
                            pageCount = totalItemCount / number + 1;
                        }
                        Log.i("getJson", " no  ScrollListener  number" + number);

                        // The flag is cleared before the thread starts, so further scroll events
                        // during the load cannot start a second request.
                        if (loadfinish) {
                            Log.i("xinwen", "xinwen");
                            loadfinish = false;
                            mListView.addFooterView(linear_1); //设置列表底部视图


                            nextPageThread = new Thread(new Runnable() {

                                public void run() {
                                    try {

                                        // Waits one second, then advances page before the request,
                                        // so the page number moves forward even when the fetch
                                        // returns null.
                                        Thread.sleep(1000);
                                        page++;
                                        // Flag true has no cache-clearing effect here because page
                                        // is above 1; the rows are still written to SQLite.
                                        nextproductses = getJson(apps_id, page, number, listing, null, true);

                                        Message msg = new Message();
                                        Bundle datab = new Bundle();
                                        String msglist = "4";
                                        datab.putString("rmsg", msglist);
                                        // A null result is sent as is, and MyHandler treats it as
                                        // the end of paging.
                                        datab.putSerializable("datalist", (ArrayList<Products>) nextproductses);
                                        msg.setData(datab);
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

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Records the scroll position only once scrolling stops, for MyHandler to restore
                // after appending.
                ListPos = mListView.getFirstVisiblePosition();
            }

        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("onStop", "onStop");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Turns the server's yyyy/MM/dd HH:mm:ss form into yyyy-MM-dd HH:mm:ss, the form stored,
     * sorted and parsed by MyThreadTou.
     */
    public static String ToDateTime(String datetime) {
        SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = null;
        try {
            now = sdfFrom.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // After a ParseException the date stays null and format throws, which callers such as
        // getJson catch, so their whole result becomes null.
        return sdfTo.format(now);
    }

}
