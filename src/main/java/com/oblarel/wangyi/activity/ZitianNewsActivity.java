/*
 * Runs the app's main screen: a centre panel that slides right to show a left category menu or
 * left to show a right settings panel, along with radio tabs, back-key handling, a cache size
 * display with clearing, and a startup version and expiry check. onCreate binds the views through
 * getSet and builds the left menu from the inherited infosorts entries after the first four. When
 * the device is online and the launching intent has the Init extra, onCreate also starts
 * GetVersionTask, whose result leads to checkVersion or an expiry dialog. AsynMove and
 * AsynMoveLeft do the slides by stepping the shared LayoutParams of the centre panel and its
 * overlay by SPEED pixels. Their limits come from MAX_WIDTH, which is measured once on the first
 * draw. Page changes go through the inherited jumpToPage, with the page index kept as text in
 * positions, which the back key later reads back.
 */
package com.oblarel.wangyi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.oblarel.wangyi.ansyimageutil.FileManager;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.CollectCach;
import com.oblarel.wangyi.utility.HttpDataUtils;
import com.oblarel.wangyi.utility.InfoSort;
import com.oblarel.wangyi.utility.NetUtil;
import com.zf.myzxing.CaptureActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZitianNewsActivity extends BaseActivity {
    /**
     * Name of the shared-preferences file from which onResume reads the nickname and avatar path.
     */
    private static final String FILENAME = "filename";
    public static float app_version;
    public static String app_version_name;
    private RelativeLayout layout_middle_top;
    TextView titledelte;
    SimpleAdapter adapter;
    public static String app_update_url;
    public static float low_version;
    public static boolean isResume = true;
    private RelativeLayout layout_middle;
    ListView left_listview;
    GestureDetector gesture;
    /**
     * Makes the pre-draw listener in getMAX_WIDTH size the panels only on the first draw pass; the
     * listener stays registered and skips its work after that.
     */
    private boolean hasMeasured = false;
    private SharedPreferences sharedPrefrences;
    String nickName;
    String apps_id;
    /**
     * Cache size in bytes last reported by PkgSizeObserver. It starts at 0, is written from the
     * observer callback, and is read by showController to label the clear-cache row.
     */
    private long cachesize;
    RelativeLayout releativeguanyu;
    RelativeLayout releativeupdate;
    RelativeLayout releativezxing;
    RelativeLayout releativedelte;
    MyListAdapter myListAdapter;
    /**
     * Defaults to "0". GetVersionTask replaces it with the server's isTimeOut field, and only "1"
     * opens the expiry dialog. A failed parse keeps whatever value was there before.
     */
    String isTimeOut = "0";
    private GetVersionTask gsk;
    /**
     * Width in pixels of the right panel, measured on the first draw. Until then it is 0, so both
     * slide tasks compute zero steps and move nothing.
     */
    private int MAX_WIDTH = 0;
    private String TAG = "jj";
    List<Map<String, Object>> infosource;
    private int window_width;
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    View viewzxing;
    /**
     * Pixels the centre panel moves per step; the sign passed to a slide task sets the direction.
     */
    private static final int SPEED = 30;
    /**
     * Milliseconds each slide task sleeps between steps.
     */
    private static final int sleep_time = 5;
    RelativeLayout relativelayout;
    CircularImage headimage;
    TextView nick;
    String userHeadImg;
    BitmapUtils bitmapUtils;
    BitmapDisplayConfig bigPicDisplayConfig;
    Map<String, Object> data = new HashMap<String, Object>();
    /**
     * Copy of infosorts with its first four entries removed in onCreate, so index i here is index
     * i + 4 in infosorts and also row i of the left menu.
     */
    List<InfoSort> leftinfosorts = new ArrayList<InfoSort>();
    /**
     * Rows of the left menu, one map per leftinfosorts entry with the keys "name" and "url" (the
     * second holds the entry's type). MyListAdapter reads only "name".
     */
    List<Map<String, Object>> source;
    Timer tExit = new Timer();
    /**
     * Runs once, 2 s after the first back press that asks for exit. It clears isExit so a late
     * second press no longer exits, and sets hasTask so this task is never scheduled again.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            isExit = false;
            hasTask = true;
        }
    };

    /**
     * Cached login data. Only the first map is used, for userid, telephone, SentCost and SentTime.
     */
    List<Map<String, String>> receiveDate = new ArrayList<Map<String, String>>();
    public Handler handler = new Handler();
    /**
     * Posted 8 s after GetVersionTask starts. Cancelling a task that has already finished has no
     * effect, so the network-error toast in onCancelled appears only if the request is still
     * running then.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            gsk.cancel(true);
        }
    };

    /* 左侧菜单点击 */
    public AdapterView.OnItemClickListener leftMenuItemClickListener = new AdapterView.OnItemClickListener() {

        // Closes the left menu by sliding the centre panel back toward margin 0, and detaches this
        // listener so rows ignore taps until the menu is opened again. A "tel" entry opens a view
        // intent on a tel: URI built from its weburl. Any other entry opens its page and becomes
        // the highlighted row. Example: tapping row 2 sets positions to "6" and takes pptid and
        // weburl from infosorts index 6, the same entry as leftinfosorts index 2.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            new AsynMoveLeft().execute(-SPEED);
            left_listview.setOnItemClickListener(null);
            if (leftinfosorts.get(position).getType().equalsIgnoreCase("tel")) {
                String callname = leftinfosorts.get(position).getWeburl();
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                callIntent.setData(Uri.parse("tel:" + callname));
                startActivity(callIntent);
            } else {
                layout_middle_top.setVisibility(View.GONE);
                // 左侧菜单从第5个分类开始
                positions = "" + (position + 4);
                jumpToPage(leftinfosorts.get(position).getName(),
                        leftinfosorts.get(position).getType(),
                        leftinfosorts.get(position).getBid(),
                        infosorts.get(position + 4).getPptid(),
                        infosorts.get(position + 4).getWeburl());
                // Invalidating the data redraws every row, so the highlight moves to the tapped
                // one.
                myListAdapter.setSelectItem(position);
                myListAdapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Order matters here. getSet binds the views and registers the width measurement before
     * anything uses them, then the inherited initeViews and InitIntent run. The rest of this
     * method reads the inherited infosorts and getintent after those calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        apps_id = getResources().getString(R.string.appsid);
        getSet();
        initeViews();
        InitIntent();

        // 更多
        radio_more.setOnClickListener(new View.OnClickListener() {

            // Opens the left menu: checks the first radio button, hides the right panel, shows the
            // left one, and slides right only when the centre panel sits left of the half-width
            // stop. With MAX_WIDTH 200, a panel already at margin 100 stays put. The item listener
            // is attached only here, so menu rows respond only while the menu is open.
            @Override
            public void onClick(View v) {

                radiogroup.check(R.id.radio_first);
                arg = 0;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_middle
                        .getLayoutParams();
                layout_right.setVisibility(View.GONE);
                layout_left.setVisibility(View.VISIBLE);
                if (layoutParams.leftMargin < MAX_WIDTH / 2) {
                    new AsynMoveLeft().execute(SPEED);

                    left_listview.setOnItemClickListener(leftMenuItemClickListener);

                }

            }
        });

        source = new ArrayList<Map<String, Object>>();

        leftinfosorts.addAll(infosorts);
        // The UserManage scan runs before the first four entries are removed, so a UserManage
        // entry anywhere in infosorts makes the user row visible.
        for (int i = 0; i < infosorts.size(); i++) {
            if (leftinfosorts.get(i).getType().equalsIgnoreCase("UserManage")) {
                relativelayout.setVisibility(View.VISIBLE);
            }
        }

        // With four or fewer entries nothing is removed and source stays empty, so the left menu
        // has no rows; five entries give one row.
        if (leftinfosorts.size() > 4) {

            // Removing index 0 four times drops the first four entries and keeps the later ones in
            // their order.
            for (int i = 0; i < 4; i++) {
                leftinfosorts.remove(0);

            }

            for (int i = 0; i < leftinfosorts.size(); i++) {

                Map<String, Object> mapsource = new HashMap<String, Object>();

                mapsource.put("name", leftinfosorts.get(i).getName());
                mapsource.put("url", leftinfosorts.get(i).getType());

                source.add(mapsource);

            }
        } else {
            Log.i("add", "asd");

        }

        myListAdapter = new MyListAdapter(ZitianNewsActivity.this);
        left_listview.setAdapter(myListAdapter);

        // Item clicks start out disabled; the radio_more handler attaches
        // leftMenuItemClickListener when the menu opens.
        left_listview.setOnItemClickListener(null);
        left_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Log.i("示例", "示例22222");

        /* 版本更新 */
        if (NetUtil.isNetworkConnected(ZitianNewsActivity.this)) {

            // The version and expiry check runs only with a connected network and an "Init" extra
            // on the launching intent, so activities started without that extra skip it.
            if (getintent.hasExtra("Init")) {
                gsk = new GetVersionTask();
                gsk.execute();
                handler.postDelayed(runnable, 8000);
            }

        }
        /* 开启监听网络有无变化的服务 */
        Intent intent = new Intent(ZitianNewsActivity.this,
                NetworkStateService.class);
        // Started here and stopped in onDestroy, which ties the service's lifetime to this
        // activity.
        startService(intent);

        layout_middle_top.setOnClickListener(new View.OnClickListener() {

            // Tapping the overlay that covers the shifted centre panel closes whichever side menu
            // is open. It hides the overlay, runs the left-menu slide back toward 0, hides both
            // side panels and detaches the menu listeners. A negative margin left by the right
            // panel jumps straight to 0 because of the clamp in AsynMoveLeft.
            @Override
            public void onClick(View v) {
                layout_middle_top.setVisibility(View.GONE);
                new AsynMoveLeft().execute(-SPEED);

                layout_right.setVisibility(View.GONE);
                layout_left.setVisibility(View.GONE);
                layout_left.setOnClickListener(null);
                left_listview.setOnItemClickListener(null);

            }
        });

        /* 本地缓存数据，登陆使用 */
        receiveDate = CollectCach.getCache(null);
        // A null or empty cache leaves the inherited login fields unchanged.
        if (receiveDate != null && receiveDate.size() != 0) {
            userid = receiveDate.get(0).get("userid");
            telephone = receiveDate.get(0).get("telephone");
            SentCost = receiveDate.get(0).get("SentCost");
            SentTime = receiveDate.get(0).get("SentTime");
        }

    }

    /**
     * Re-reads the profile each time the activity comes to the front, so values saved while it was
     * in the background are picked up. Without a telephone, the default avatar and a login prompt
     * are shown. Otherwise the header shows the nickname, or the telephone when no nickname is
     * stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sharedPrefrences = ZitianNewsActivity.this.getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        nickName = sharedPrefrences.getString("name", "");
        userHeadImg = sharedPrefrences.getString("mypicPath", "");

        if (telephone == null || telephone.equalsIgnoreCase("")) {
            headimage.setImageResource(R.drawable.touxiang);
            nick.setText("立即登录");

        } else {
            if (nickName != null && !nickName.equalsIgnoreCase("")) {

                nick.setText(nickName);
            } else {

                nick.setText(telephone);
            }

            // The default avatar is set first, so it stays in place when the path is not a .png or
            // .jpg file or the load does not complete.
            if (!userHeadImg.equalsIgnoreCase("")) {
                headimage.setImageResource(R.drawable.touxiang);
                String mypath = FileManager.getSaveFilePath();
                // A new BitmapUtils is built on each resume, with its disk cache under
                // FileManager.getSaveFilePath().
                bitmapUtils = new BitmapUtils(ZitianNewsActivity.this, mypath,
                        0.5f);

                bitmapUtils.configThreadPoolSize(10);
                bitmapUtils
                        .configDiskCacheEnabled(true);

                bigPicDisplayConfig = new BitmapDisplayConfig();
                // RGB_565 stores two bytes per pixel instead of four, and the max size keeps
                // decoding no larger than the screen.
                bigPicDisplayConfig
                        .setBitmapConfig(Bitmap.Config.RGB_565);
                bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
                        .getScreenSize(ZitianNewsActivity.this));
                if (userHeadImg.endsWith(".png") || userHeadImg.endsWith(".jpg")
                        ) {

                    // Both callbacks only delegate to the base class, so the load behaves as with
                    // a plain SimpleBitmapLoadCallBack.
                    BitmapLoadCallBack<ImageView> callBack = new SimpleBitmapLoadCallBack<ImageView>() {

                        @Override
                        public void onLoadStarted(ImageView container,
                                                  String uri, BitmapDisplayConfig config) {
                            super.onLoadStarted(container, uri, config);
                        }

                        @Override
                        public void onLoadCompleted(ImageView container,
                                                    String uri, Bitmap bitmap,
                                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                            super.onLoadCompleted(container, uri, bitmap,
                                    config, from);
                        }

                    };
                    bitmapUtils.display(headimage, userHeadImg,
                            bigPicDisplayConfig, callBack);

                }

            } else {
                headimage.setImageResource(R.drawable.touxiang);
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Stops the network service started in onCreate and cancels the exit timer, which drops
        // any pending reset task.
        super.onDestroy();
        Intent intent = new Intent(ZitianNewsActivity.this,
                NetworkStateService.class);
        stopService(intent);
        tExit.cancel();

    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = true;

    }

    /**
     * Binds the views and applies the EnableQRCode and EnableClearCache string resources, where
     * "1" shows a row and any other value hides it. It then starts width measurement and wires the
     * settings and back icons.
     */
    public void getSet() {
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        layout_middle = (RelativeLayout) findViewById(R.id.layout_middle);
        layout_middle_top = (RelativeLayout) findViewById(R.id.layout_middle_top);
        layout_right = (LinearLayout) findViewById(R.id.layout_right);
        layout_left = (LinearLayout) findViewById(R.id.layout_left);
        left_listview = (ListView) findViewById(R.id.left_listview);
        iv_set = (ImageView) findViewById(R.id.image_set);
        back_image = (ImageView) findViewById(R.id.image);

        relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);

        headimage = (CircularImage) findViewById(R.id.headimage);
        headimage.setImageResource(R.drawable.touxiang);
        nick = (TextView) findViewById(R.id.nick);

        /* 关于 */
        releativeguanyu = (RelativeLayout) findViewById(R.id.releativeguanyu);
        /* 升级 */
        releativeupdate = (RelativeLayout) findViewById(R.id.releativeupdate);
        /* 二维码 */
        releativezxing = (RelativeLayout) findViewById(R.id.releativezxing);
        /* 清除缓存 */
        releativedelte = (RelativeLayout) findViewById(R.id.releativedelte);
        titledelte = (TextView) findViewById(R.id.titledelte);

        maintitle = (TextView) findViewById(R.id.maintitle);
        iv_title = (ImageView) findViewById(R.id.iv_title);

        viewzxing = findViewById(R.id.viewzxing);

        if (getResources().getString(R.string.EnableQRCode).equalsIgnoreCase("1")) {

            releativezxing.setVisibility(View.VISIBLE);
            viewzxing.setVisibility(View.VISIBLE);
        } else {
            releativezxing.setVisibility(View.GONE);
            viewzxing.setVisibility(View.GONE);
        }
        if (getResources().getString(R.string.EnableClearCache).equalsIgnoreCase("1")) {

            releativedelte.setVisibility(View.VISIBLE);

        } else {
            releativedelte.setVisibility(View.GONE);
            // Turning off cache clearing also hides viewzxing, so that view shows only when both
            // flags are "1".
            viewzxing.setVisibility(View.GONE);
        }
        this.getMAX_WIDTH();

        // Starts an asynchronous size query and refreshes the clear-cache label one second later,
        // using whatever cachesize holds by then (0 before any report). A margin of 0 or more
        // means the right panel is closed, so it slides left and attaches the row listeners;
        // otherwise it slides back toward 0.
        iv_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    queryPackageSize(MainActivity.packageName);
                } catch (Exception e1) {

                    e1.printStackTrace();

                }
                showController.sendEmptyMessageDelayed(0, 1000);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_middle
                        .getLayoutParams();
                layout_right.setVisibility(View.VISIBLE);

                layout_left.setVisibility(View.GONE);
                if (layoutParams.leftMargin >= 0) {
                    new AsynMove().execute(-SPEED);
                    /* 缓存清理 */
                    releativedelte.setOnClickListener(ZitianNewsActivity.this);
                    /* 更多部分 */
                    releativeguanyu.setOnClickListener(ZitianNewsActivity.this);
                    releativeupdate.setOnClickListener(ZitianNewsActivity.this);
                    releativezxing.setOnClickListener(ZitianNewsActivity.this);
                    // The user row opens the UserManage page with no bid, pptid or URL, then
                    // slides the panel closed.
                    relativelayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            jumpToPage("UserManage", "UserManage", null, null,
                                    null);

                            new AsynMove().execute(SPEED);

                        }
                    });
                } else {
                    new AsynMove().execute(SPEED);

                }

            }
        });

        back_image.setOnClickListener(ZitianNewsActivity.this);

    }

    /**
     * Feeds the left menu from source: the row count and items follow that list, and the item id
     * is the row position. selectItem starts at 0, so the first row is highlighted until a row is
     * tapped.
     */
    public class MyListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int selectItem = 0;

        public MyListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return source.size();
        }

        public Object getItem(int position) {
            return source.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a view is inflated and its TextView cached in a ViewHolder tag
            // only when no old view is passed in.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.head_item, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText((String) source.get(position).get("name"));
            // Every bound row has its background set, so a recycled row that was highlighted
            // before loses the highlight.
            if (position == selectItem) {
                convertView
                        .setBackgroundResource(R.drawable.left_listitem_current);

            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

    }

    public final class ViewHolder {
        public TextView titleText;
        public TextView infoText;
    }

    /**
     * Only code 1 shows anything: a confirm dialog for clearing the cache that cannot be
     * cancelled. Confirming calls clearsize and writes a zero size into the label directly,
     * without querying the size again.
     */
    public void showDialog(Context context, int myDialog) {
        switch (myDialog) {
            case 1:
                AlertDialog.Builder build = new AlertDialog.Builder(context);
                build.setMessage("您确定清除缓存");
                build.setCancelable(false);
                build.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearsize(MainActivity.packageName);
                                titledelte.setText("清除缓存(" + "0.00B" + ")");
                                dialog.dismiss();
                            }
                        });

                build.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                build.show();
                break;

            default:
                break;
        }

    }

    /**
     * Total byte capacity of the data partition, found as block size times block count. Both
     * values are held in long before the multiply, so large partitions do not overflow int.
     * Example: 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes.
     */
    private long getEnvironmentSize() {

        File dataDirectory = Environment.getDataDirectory();
        String path = dataDirectory.getPath();
        StatFs statFs = new StatFs(path);
        long size = statFs.getBlockSize();
        long count = statFs.getBlockCount();
        return size * count;

    }

    /**
     * Looks up freeStorageAndNotify by reflection on the package manager's runtime class and asks
     * it to free one byte less than the data partition's total capacity. Reflection failures, such
     * as a missing method or a denied permission, are printed and not rethrown. The observer's
     * completion callback is empty, so the caller learns nothing of the outcome.
     */
    public void clearsize(String packagename) {

        PackageManager pm = getPackageManager();

        try {
            Method method = pm.getClass().getMethod("freeStorageAndNotify",
                    long.class, IPackageDataObserver.class);

            Long size = getEnvironmentSize() - 1;
            method.invoke(pm, size, new IPackageDataObserver.Stub() {

                @Override
                public void onRemoveCompleted(String packageName,
                                              boolean succeeded) throws RemoteException {

                }
            });

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the package's size stats through getPackageSizeInfo, found by reflection. The
     * result arrives later on PkgSizeObserver, not as a return value. A null name does nothing,
     * and any failure inside the try is printed rather than thrown.
     */
    public void queryPackageSize(String pkgName) throws Exception {
        if (pkgName != null) {
            PackageManager pm = this.getPackageManager(); // 得到pm对象
            try {
                Method getPackageSizeInfo = pm.getClass().getMethod(
                        "getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class); // 通过反射机制获得该隐藏方法

                // 调用 getPackageSizeInfo
                getPackageSizeInfo.invoke(pm, pkgName, new PkgSizeObserver());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /*
     * onGetStatsCompleted 由系统回调，
     * pStats 包含包大小信息，succeeded 为 true 表示成功，false 表示失败
     */

    public class PkgSizeObserver extends IPackageStatsObserver.Stub {

        /***
         * 回调函数，记录缓存大小
         *
         * @param pStats 返回数据封装在PackageStats对象中
         */

        @Override

        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {

            // Stores cacheSize whether or not succeeded is true, and touches no views;
            // showController handles the label.
            cachesize = pStats.cacheSize;

        }

    }

    /**
     * Treats every message the same way, writing the formatted cachesize into the clear-cache
     * label. The no-argument Handler binds to the looper of the thread that builds the activity,
     * so the label is updated on that thread and not inside the observer callback.
     */
    private Handler showController = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            titledelte.setText("清除缓存("+formateFileSize(cachesize)+")");
        }
    };

    private String formateFileSize(long mCachesize) {
        // Formatter turns the byte count into a localized, human-readable size with units.
        return Formatter.formatFileSize(this, mCachesize);

    }

    public void getMAX_WIDTH() {
        // Waits for a pre-draw pass because view widths are 0 before layout. On the first pass it
        // stretches the centre panel to the window width, takes MAX_WIDTH from the right panel's
        // width, gives the centre panel a right margin of -MAX_WIDTH, and pins the right panel's
        // width to that value. Returning true lets every draw go ahead.
        ViewTreeObserver viewTreeObserver = layout_middle
                .getViewTreeObserver();
        viewTreeObserver
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (!hasMeasured) {
                            window_width = getWindowManager()
                                    .getDefaultDisplay().getWidth();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_middle
                                    .getLayoutParams();
                            layoutParams.width = window_width;
                            layout_middle.setLayoutParams(layoutParams);
                            // getWidth reports the width from the layout pass that just finished;
                            // params set in this callback take effect on the next pass.
                            MAX_WIDTH = layout_right.getWidth();
                            Log.v(TAG, "MAX_WIDTH=" + MAX_WIDTH + "width="
                                    + window_width);
                            ViewGroup.LayoutParams right_params = layout_right
                                    .getLayoutParams();
                            layoutParams.width = window_width;

                            layoutParams.rightMargin = -MAX_WIDTH;

                            layout_middle.setLayoutParams(layoutParams);
                            right_params.width = MAX_WIDTH;
                            layout_right.setLayoutParams(right_params);


                            hasMeasured = true;
                        }
                        return true;
                    }

                });

    }

    /**
     *
     * LeftMargin 范围：（-max_width，0）
     */
    class AsynMove extends AsyncTask<Integer, Integer, Void> {

        /**
         * The step count is MAX_WIDTH divided by the step size, rounded up, so the whole width is
         * covered. Example: with MAX_WIDTH 200 and SPEED 30, 200 % 30 = 20, giving 6 + 1 = 7 steps
         * of 30 (210 px); onProgressUpdate clamps the last one. Each step is published to the UI
         * thread, with a 5 ms pause between steps.
         */
        @Override
        protected Void doInBackground(Integer... params) {

            int times;
            if (MAX_WIDTH % (Math.abs(params[0])) == 0) {
                times = MAX_WIDTH / (Math.abs(params[0]));
            } else {
                times = MAX_WIDTH / (Math.abs(params[0])) + 1;
            }
            for (int i = 0; i < times; i++) {
                publishProgress(params[0]);
                try {
                    Thread.sleep(sleep_time);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }
            return null;
        }

        /**
         * Positive steps move the margin toward 0 and negative ones toward -MAX_WIDTH. Opening
         * also shows the overlay, so taps on the shifted centre panel close it. The same
         * LayoutParams object goes to both the centre panel and the overlay, so the overlay moves
         * with the panel.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_middle
                    .getLayoutParams();
            if (values[0] > 0) {
                layoutParams.leftMargin = Math.min(layoutParams.leftMargin
                        + values[0], 0);
                Log.v(TAG, "移动右" + layoutParams.rightMargin + "values[0]"
                        + values[0]);
            } else {
                layoutParams.leftMargin = Math.max(layoutParams.leftMargin
                        + values[0], -MAX_WIDTH);
                Log.v(TAG, "移动左" + layoutParams.rightMargin + "values[0]"
                        + values[0]);
                layout_middle_top.setVisibility(View.VISIBLE);
            }

            layout_middle.setLayoutParams(layoutParams);
            layout_middle_top.setLayoutParams(layoutParams);
        }

    }

    /**
     * leftmargin 范围：（0，max_width / 2）
     */
    class AsynMoveLeft extends AsyncTask<Integer, Integer, Void> {

        /**
         * Uses the same step count as AsynMove, though its travel is only MAX_WIDTH / 2; the extra
         * steps hit the clamp and change nothing. Example: with MAX_WIDTH 200 there are 7 steps of
         * 30, and the margin reaches 100 on the fourth and stays there.
         */
        @Override
        protected Void doInBackground(Integer... params) {

            int times;
            if (MAX_WIDTH % (Math.abs(params[0])) == 0) {
                times = MAX_WIDTH / (Math.abs(params[0]));
            } else {
                times = MAX_WIDTH / (Math.abs(params[0])) + 1;
            }
            for (int i = 0; i < times; i++) {
                publishProgress(params[0]);
                try {
                    Thread.sleep(sleep_time);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_middle
                    .getLayoutParams();
            // Positive steps stop at MAX_WIDTH / 2 and show the overlay; negative steps stop at 0.
            if (values[0] > 0) {
                layoutParams.leftMargin = Math.min(layoutParams.leftMargin
                        + values[0], MAX_WIDTH / 2);
                layout_middle_top.setVisibility(View.VISIBLE);
            } else {
                layoutParams.leftMargin = Math.max(layoutParams.leftMargin
                        + values[0], 0);
            }
            layout_middle.setLayoutParams(layoutParams);
            layout_middle_top.setLayoutParams(layoutParams);
        }

    }

    /**
     * Reads the first row of the "Table" array in the JSON response and takes its "version" string
     * as both app_version and low_version, keeping the raw text in app_version_name. The download
     * URL is built from apps_id rather than from the app_id parameter. On a null response or any
     * parse failure, app_version falls back to the installed version and the URL is cleared, while
     * low_version keeps its earlier value.
     */
    public void getVersion(int app_id) {
        String versionurl = "http://api.appbuilder.example:8181/Default.aspx?type=app&id="
                + app_id;
        String jsonData;
        try {
            jsonData = HttpDataUtils.getJsonData(versionurl);

            if (jsonData != null) {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject json_data = new JSONArray(jsonObject
                        .getString("Table")).getJSONObject(0);
                app_version_name = json_data.getString("version");

                app_version = ToVersion(json_data.getString("version"));

                low_version = ToVersion(json_data.getString("version"));
                app_update_url = "http://download.appbuilder.example/DownLoad/" + apps_id
                        + "/apk";
                

            } else {
                app_version = MainActivity.local_version;

                app_update_url = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
            /* 默认为当前版本，不用升级 */

            app_version = MainActivity.local_version;

            app_update_url = null;
        }

    }

    static float ToVersion(String version) {
        // Packs up to four dot-separated numeric parts into one float with a factor of 100 per
        // part. Missing parts count as 0, and parts after the fourth are ignored. Example: "1.2.3"
        // gives ((1×100+2)×100+3)×100+0 = 1020300. A non-numeric part throws
        // NumberFormatException, which both parsing callers catch.
        int[] v = new int[4];
        float sversion = 0;
        // 解析返回的version数据，前四段各按数值计
        String array[] = version.split("\\.");
        for (int i = 0; i < v.length; i++) {
            v[i] = i < array.length ? Integer.parseInt(array[i]) : 0;
            sversion = sversion * 100 + v[i];

        }

        return sversion;
    }

    /**
     * 检测更新软件版本
     *
     */
    public void checkVersion(final String title_menu) {

        // Compares the installed version first with low_version and then with app_version, all in
        // ToVersion's packed form. Either dialog opens app_update_url in a view intent from its
        // positive button. When neither value is newer, the toast shows only for a non-null
        // title_menu, so the automatic check (null) stays silent while the update row ("title")
        // reports that the app is current.
        if (MainActivity.local_version < low_version) {

            new AlertDialog.Builder(ZitianNewsActivity.this)
                    .setTitle("软件升级")
                    .setMessage("您的软件低于最新版本，请及时升级")
                    .setPositiveButton("升级",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Uri uri = Uri.parse(app_update_url);
                                    Intent mintent = new Intent(
                                            Intent.ACTION_VIEW, uri);
                                    ZitianNewsActivity.this.startActivity(mintent);
                                    dialog.dismiss();

                                }
                            })
                    .setNegativeButton("下次提醒",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.dismiss();
                                }
                            })

                    .show();

        } else if (MainActivity.local_version < app_version) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    ZitianNewsActivity.this);
            alert.setTitle("软件升级")
                    .setMessage("发现新版本,建议立即更新使用.")
                    .setPositiveButton("更新",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Uri uri = Uri.parse(app_update_url);
                                    Intent mintent = new Intent(
                                            Intent.ACTION_VIEW, uri);
                                    ZitianNewsActivity.this.startActivity(mintent);
                                    dialog.dismiss();

                                }
                            })

                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

            alert.create().show();

        } else {
            if (title_menu != null) {
                Toast.makeText(ZitianNewsActivity.this, R.string.isnewversion,
                        Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Background version and expiry check started from onCreate. doInBackground fetches the JSON;
     * onPostExecute parses it on the UI thread and then either blocks the app with an expiry
     * dialog or hands off to checkVersion.
     */
    class GetVersionTask extends AsyncTask<Integer, Integer, String> {

        private String jsonData;
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // apps_id must be numeric here, because parseInt throws on any other text.
            String versionurl = "http://api.appbuilder.example:8181/Default.aspx?type=app&id="
                    + Integer.parseInt(apps_id);
            jsonData = HttpDataUtils.getJsonData(versionurl);

            return jsonData;

        }

        /**
         * Runs instead of onPostExecute when the 8-second runnable cancels a running task, so a
         * slow request ends with a network-error toast and no version check.
         */
        @Override
        protected void onCancelled() {
            Toast.makeText(ZitianNewsActivity.this, "无法获取数据，请检查您的网络！",
                    Toast.LENGTH_LONG).show();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                jsonData = result;

                // Same parsing as getVersion, plus the isTimeOut field. A null result or a failed
                // parse falls back to the installed version and clears the URL.
                if (jsonData != null) {

                    jsonObject = new JSONObject(jsonData);
                    JSONObject json_data = new JSONArray(jsonObject
                            .getString("Table")).getJSONObject(0);
                    app_version = ToVersion(json_data.getString("version"));
                    low_version = ToVersion(json_data.getString("version"));
                    isTimeOut = json_data.getString("isTimeOut");

                    app_update_url = "http://download.appbuilder.example/DownLoad/" + apps_id + "/apk";
                } else {
                    app_version = MainActivity.local_version;
                    app_update_url = null;

                }
            } catch (Exception e) {
                e.printStackTrace();
                /* 默认为当前版本，不用升级 */
                app_version = MainActivity.local_version;
                app_update_url = null;
            }
            // Expiry takes priority over upgrading. With isTimeOut "1", a dialog that cannot be
            // cancelled exits the application, finishes this activity and kills the process. Only
            // otherwise, and only when EnableIntelligentUpgrade is "1", does the silent version
            // check run.
            if (isTimeOut.equalsIgnoreCase("1")) {
                AlertDialog.Builder build = new AlertDialog.Builder(ZitianNewsActivity.this);
                build.setMessage("您的应用已过期，请登录网站后台进行续费！");
                build.setCancelable(false);
                build.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SysApplication.getInstance().exit();
                                ZitianNewsActivity.this.finish();
                                android.os.Process.killProcess(android.os.Process
                                        .myPid());

                            }
                        });

                build.show();
            } else if (getResources().getString(R.string.EnableIntelligentUpgrade).equalsIgnoreCase("1")) {
                checkVersion(null);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; other keys go straight to return false. name is the id of
        // the current page in the local activity manager and is compared against page names.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String name = getLocalActivityManager().getCurrentId();
            // 在关于页拦截回退键，使其返回原网页
            if (NewAboutActivity.webView != null) {
                // An about-page URL ending in "api" is reset by clearing history and reloading. A
                // plugin page whose URL contains "appid" is treated like a home page. Any other
                // page goes back in its own history when it can, and otherwise falls through to
                // the tab handling below.
                String url_GuanYu = NewAboutActivity.webView.getUrl();
                if (url_GuanYu != null) {
                    if (url_GuanYu.endsWith("api")) {
                        NewAboutActivity.webView.clearHistory();
                        NewAboutActivity.load();
                        return true;
                    } else if (url_GuanYu.contains("appid")
                            && url_GuanYu
                            .contains("site.appbuilder.example/plugins")) {
                        // 判断是否在首页返回直接退出
                        if (name != null) {
                            // On the first tab, back means double-press exit: the first press sets
                            // isExit and shows a toast, and a second press while isExit is still
                            // set ends the application, kills the process and finishes the
                            // activity. On any other page, the press returns to the first tab
                            // instead.
                            if (name.equalsIgnoreCase(infosorts.get(0)
                                    .getName())) {
                                if (!isExit) {
                                    isExit = true;
                                    Toast.makeText(ZitianNewsActivity.this,
                                            "再按一次返回键退出程序！",
                                            Toast.LENGTH_SHORT).show();
                                    if (!hasTask) {
                                        // hasTask stays false until the task has run once. A
                                        // TimerTask can be scheduled only once, so this guard
                                        // stops schedule from throwing IllegalStateException on
                                        // later presses.
                                        tExit.schedule(task, 2000);
                                    }

                                } else {
                                    SysApplication.getInstance().exit();
                                    android.os.Process
                                            .killProcess(android.os.Process.myPid());
                                    ZitianNewsActivity.this.finish();
                                }

                            } else {
                                radiogroup.check(R.id.radio_first);
                                positions = "0";
                                jumpToPage(infosorts.get(0).getName(),
                                        infosorts.get(0).getType(), infosorts
                                                .get(0).getBid(), infosorts.get(
                                        0).getPptid(), infosorts.get(0)
                                        .getWeburl());
                            }

                        } else {
                            ZitianNewsActivity.this.finish();
                        }
                        return true;
                    } else {
                        // 是否是可以返回的网页
                        if (NewAboutActivity.webView.canGoBack()) {
                            NewAboutActivity.webView.goBack();
                            return true;
                        }
                    }
                }
            }

            if (name != null) {
                if (name.equalsIgnoreCase(infosorts.get(0).getName())) {
                    // On the home page an open right panel is closed first, so one press closes
                    // the panel and two more exit.
                    if (layout_right.isShown()) {
                        layout_right.setVisibility(View.INVISIBLE);
                        new AsynMove().execute(SPEED);

                    } else {
                        if (!isExit) {
                            isExit = true;
                            Toast.makeText(ZitianNewsActivity.this,
                                    "再按一次返回键退出程序！", Toast.LENGTH_SHORT)
                                    .show();
                            if (!hasTask) {
                                tExit.schedule(task, 2000);
                            }

                        } else {
                            SysApplication.getInstance().exit();
                            android.os.Process.killProcess(android.os.Process
                                    .myPid());
                            ZitianNewsActivity.this.finish();
                        }

                    }
                } else if (name.equalsIgnoreCase("disdetail")) {
                    // Leaving a discussion detail: the first press sets discussState to 1 and
                    // navigates away, and a later press with discussState already 1 finishes the
                    // activity. Left-menu pages (positions above 4) return to the first tab. A tab
                    // page restarts this activity with "First" = "topic" and "Second" = the saved
                    // position, then finishes the current instance.
                    if (discussState == 1) {
                        ZitianNewsActivity.this.finish();
                    } else {
                        discussState = 1;
                        if (Integer.parseInt(positions) > 4) {
                            jumpToPage(infosorts.get(0).getName(), infosorts
                                            .get(0).getType(),
                                    infosorts.get(0).getBid(), infosorts.get(0)
                                            .getPptid(), infosorts.get(0)
                                            .getWeburl());
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("First", "topic");
                            intent.putExtra("Second", positions);
                            intent.setClass(ZitianNewsActivity.this,
                                    ZitianNewsActivity.class);
                            startActivity(intent);

                            ZitianNewsActivity.this.finish();
                        }

                    }
                } else {
                    radiogroup.check(R.id.radio_first);
                    positions = "0";
                    jumpToPage(infosorts.get(0).getName(), infosorts.get(0)
                                    .getType(),
                            infosorts.get(0).getBid(), infosorts.get(0)
                                    .getPptid(), infosorts.get(0).getWeburl());
                }
            } else {
                // With no current page, the first tab is shown when the inherited notice is set;
                // otherwise the activity finishes.
                if (notice != null) {

                    radiogroup.check(R.id.radio_first);
                    positions = "0";
                    jumpToPage(infosorts.get(0).getName(), infosorts.get(0)
                                    .getType(),
                            infosorts.get(0).getBid(), infosorts.get(0)
                                    .getPptid(), infosorts.get(0).getWeburl());
                } else {
                    ZitianNewsActivity.this.finish();
                }
            }
        }

        // The handled paths in this lower half also end here and return false; only the web view
        // paths above return true.
        return false;
    }

    @Override
    public void onClick(View v) {
        // One click handler for the back icon, the right-panel rows and the radio tabs, switched
        // on the view id.
        switch (v.getId()) {
            case R.id.image:
                // The back icon repeats the back key's home-page logic: double-press exit on the
                // first tab and a return to the first tab elsewhere. Unlike the key, it does not
                // close an open right panel or treat a discussion detail specially.
                String name = getLocalActivityManager().getCurrentId();
                if (name != null) {
                    if (name.equalsIgnoreCase(infosorts.get(0).getName())) {
                        if (!isExit) {
                            isExit = true;
                            Toast.makeText(ZitianNewsActivity.this,
                                    "再按一次返回键退出程序！", Toast.LENGTH_SHORT).show();
                            if (!hasTask) {
                                tExit.schedule(task, 2000);
                            }

                        } else {
                            SysApplication.getInstance().exit();
                            android.os.Process.killProcess(android.os.Process
                                    .myPid());
                            ZitianNewsActivity.this.finish();
                        }
                    } else {
                        radiogroup.check(R.id.radio_first);
                        positions = "0";
                        jumpToPage(infosorts.get(0).getName(), infosorts.get(0)
                                        .getType(),
                                infosorts.get(0).getBid(), infosorts.get(0)
                                        .getPptid(), infosorts.get(0).getWeburl());

                    }

                } else {
                    if (notice != null) {

                        radiogroup.check(R.id.radio_first);
                        positions = "0";
                        jumpToPage(infosorts.get(0).getName(), infosorts.get(0)
                                        .getType(),
                                infosorts.get(0).getBid(), infosorts.get(0)
                                        .getPptid(), infosorts.get(0).getWeburl());
                    } else {
                        ZitianNewsActivity.this.finish();
                    }
                }
                break;

            case R.id.releativeguanyu:
                Intent mIntent = new Intent(ZitianNewsActivity.this,
                        GuanyuActivity.class);
                startActivity(mIntent);

                break;

            case R.id.releativeupdate:
                // A non-null title makes checkVersion show a toast when no update is found. It
                // compares against values from the last GetVersionTask or getVersion run and does
                // not fetch again.
                checkVersion("title");
                float mversion = app_version;
                float Plocal_version = MainActivity.local_version;
                String Plocal_version_name = MainActivity.local_version_name;
                break;

            case R.id.releativezxing:
                Intent intent = new Intent(ZitianNewsActivity.this,
                        CaptureActivity.class);
                startActivity(intent);

                break;
            case R.id.releativedelte:
                showDialog(ZitianNewsActivity.this, 1);

                break;
            case R.id.radio_first:
                // Each tab stores its infosorts index as text in positions and opens that entry,
                // so infosorts needs at least five entries for all five cases.
                positions = "0";
                jumpToPage(infosorts.get(0).getName(), infosorts.get(0)
                        .getType(), infosorts.get(0).getBid(), infosorts.get(0)
                        .getPptid(), infosorts.get(0).getWeburl());

                break;

            case R.id.radio_news:
                positions = "1";
                jumpToPage(infosorts.get(1).getName(), infosorts.get(1)
                        .getType(), infosorts.get(1).getBid(), infosorts.get(1)
                        .getPptid(), infosorts.get(1).getWeburl());

                break;
            case R.id.radio_produce:
                Log.i("test", "2");
                positions = "2";
                jumpToPage(infosorts.get(2).getName(), infosorts.get(2)
                        .getType(), infosorts.get(2).getBid(), infosorts.get(2)
                        .getPptid(), infosorts.get(2).getWeburl());

                break;

            case R.id.radio_about:
                positions = "3";
                jumpToPage(infosorts.get(3).getName(), infosorts.get(3)
                        .getType(), infosorts.get(3).getBid(), infosorts.get(3)
                        .getPptid(), infosorts.get(3).getWeburl());

                break;

            case R.id.radio_more:
                positions = "4";
                jumpToPage(infosorts.get(4).getName(), infosorts.get(4)
                        .getType(), infosorts.get(4).getBid(), infosorts.get(4)
                        .getPptid(), infosorts.get(4).getWeburl());

                break;
            default:

                break;
        }
    }

}
