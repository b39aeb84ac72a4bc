/*
 * Runs in the background to keep one image from the server cached on external storage, and to poll
 * a JSON feed once a minute and turn each entry into a status-bar notification. onCreate reads the
 * feed address and app id from resources and stores the WebView user agent and device id in static
 * fields. It then starts a thread that checks the server image's name and Content-Length against
 * the first file in the cache folder, and downloads the image on another thread when they differ.
 * It also schedules a timer whose task calls getJson and posts the notifications. onDestroy
 * cancels that timer.
 */
package com.oblarel.wangyi.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.Action;
import com.oblarel.wangyi.utility.HttpDataUtils;
import com.oblarel.wangyi.utility.MyHttpClient;
import com.oblarel.wangyi.utility.Notice;
import com.oblarel.wangyi.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyService  extends Service {
	
	/**
	 * Created in onCreate and cancelled in onDestroy. The task runs on the timer's own background
	 * thread, not the main thread.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	public String PushmsgIpAddress;   //通知消息的路径
	int s =1;    	
	/**
	 * Starts at 1 and goes up by one for each notification posted, so every notice gets its own
	 * notification id and PendingIntent request code. It is never reset while the service is
	 * alive.
	 */
	int messageNotificationID = 1;    //通知的id
	/**
	 * Replaced on every timer run by the result of getJson, which is null when the feed is
	 * missing, empty or cannot be parsed.
	 */
	List<Notice> mynotices = new ArrayList<Notice>();
	/**
	 * Shared field that is overwritten for each notice in the loop, and then wrapped in that
	 * notice's PendingIntent.
	 */
	Intent intent;
	
	public TextView tv;
	
	public static String DeviceID ;            //设备ID
	public static String ua;                   //WebView的UserAgent
	String packageName;                 //App的apk包名
	public static String Apps_id;
	
    String img_url_name;               //服务器图片的名称
	String imageurl;                   //服务器图片的路径
	String saveFilePath;               //手机sd卡中通过URL下载的图片路径
	File files[];                      //sd卡中目录下的图片fils
	String filePath;                   //sd卡中保存图片的路径名
	/**
	 * Keeps its previous value, 0 at first, when the Content-Length header cannot be read. A value
	 * of 0 turns off the size comparison.
	 */
	long server_img_size;              //服务器图片的大小
	long local_img_size;               //本地图片的大小
	String img_sd_path;                //sd卡中的图片
	String path;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/*
	 *	启动该服务后则执行的 
	*/
	@Override
	public void onCreate() {
		super.onCreate();
		PushmsgIpAddress = getResources().getString(R.string.pushmsgipaddress);
		Apps_id = getResources().getString(
				R.string.appsid);
		
		 packageName = GetpackageName();
		// The WebView is built only to read its default user agent string. It is never shown.
		WebView webview = new WebView(this);
		webview.layout(0, 0, 0, 0);
		WebSettings ws = webview.getSettings();
		ua = ws.getUserAgentString();
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		DeviceID = tm.getDeviceId();

		// For a package named a.b.c, this gives the folder a.b.c/wta under the external storage
		// root. If GetpackageName returned null, the folder becomes null/wta.
		filePath = Environment.getExternalStorageDirectory()+ "/"+packageName+"/wta";
		File file_dir = new File(filePath);
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}
		
		String mypath=Environment.getExternalStorageDirectory()+ "/"+packageName+"/wta";
		final File file = new File(mypath);
        // listFiles returns null when the folder cannot be listed. The listing is taken here,
        // before the thread starts, so it does not include the download done below.
        files=file.listFiles();
        
        new Thread (new Runnable(){
			@Override
			public void run() {
				// This response is only logged. The timer task fetches the same address again to
				// build notifications.
				String jsonData = HttpDataUtils.httpUrlConnection(PushmsgIpAddress);
				if (jsonData != null) {
					Log.i("PushmsgIpAddress", jsonData);
				}
				imageurl = Utils.GetWelJson(
						Apps_id, null, "image", "12", "1", "1");
				if(imageurl!=null) {
					 Log.i("imageurl", imageurl);
					 // Takes everything after the last slash. For example, a URL ending in
					 // /img/a.jpg gives a.jpg, and that name is compared with the cached file's
					 // name.
					 img_url_name =imageurl.substring(imageurl.lastIndexOf("/")+1, imageurl.length()); //服务器中最新的图片的名称
					 saveFilePath = filePath + "/" + img_url_name;     //最新图片要下载到sd卡中的路径
						HttpGet req = new HttpGet(imageurl);
						HttpResponse resb;
						try {
							// Sends a GET with 5000 ms connect and read timeouts. Only the headers
							// are kept, and the request is aborted right after, so the image body
							// is not downloaded here.
							resb = new MyHttpClient().getHttpClient(5000, 5000).execute(req);
							Header[] hds = resb.getAllHeaders();
							req.abort();                                             //只取响应头，不读图片内容
							Map<String, String> hmp = new HashMap<String, String>();
							for (Header hd : hds) {
								hmp.put(hd.getName(), hd.getValue());
							}
							String h = hmp.get("Content-Length");
							// If the header is missing or larger than the int range, parseInt
							// throws. The exception is caught and server_img_size keeps its old
							// value.
							server_img_size = Integer.parseInt(h);                   //服务器中最新图片的大小
							Log.i("aa", server_img_size+"");
						} catch (Exception e) {
							e.printStackTrace();
						}
				    // Only the first file in the folder is compared, so the folder is expected to
				    // hold a single image.
				    if(files!=null && files.length!=0){
				    	final String img_sd_name=files[0].getName();
				    	// The name differs, so the old file is deleted and the new image is
				    	// downloaded on a separate thread. img_sd_path becomes the saved path, or
				    	// null if the download failed.
				    	if(!img_url_name.equalsIgnoreCase(img_sd_name)){             //图片名称不一致
				    		   files[0].delete();
				    		    new Thread(new Runnable(){
									@Override
									public void run() {
										img_sd_path = DownloadPic(imageurl,saveFilePath);
									}
								}).start();
						}
				    	else{                                   //图片名称一致，比较图片大小
				    		img_sd_path =files[0].getAbsolutePath();
							final File file = new File(img_sd_path);
							local_img_size = file.length();
							Log.i("bb", local_img_size+"");
							// Downloads again only when the server size is known, that is not 0,
							// and differs from the local file's length.
							if(server_img_size!=0 && server_img_size!=local_img_size){       //本地图片大小与服务器上的图片大小不一致，重新下载图片
							   files[0].delete();
							   new Thread(new Runnable(){
									@Override
									public void run() {
										img_sd_path = DownloadPic(imageurl,saveFilePath);
									}
								}).start();
							}
				    	}
				    }else{
				    	Log.i("download", imageurl);
				    	new Thread(new Runnable(){
							@Override
							public void run() {
								img_sd_path = DownloadPic(imageurl,saveFilePath);
							}
						}).start();
				    }
				}else{
					Log.i("imageurl", "imageurl is  null");
				}
			}
		}).start();
          
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
		@Override
		public void run() {
			 mynotices = getJson();
			 if (mynotices != null) {
					for (int i = 0; i < mynotices.size(); i++) {
						NotificationManager myNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						//创建一个 Notification 对象
						Notification myNotification = new Notification();
						myNotification.icon = R.drawable.zitian;
						
						// NoticeClear makes the notification go away when tapped. Otherwise the
						// user cannot swipe it away.
						if(mynotices.get(i).getNoticeClear()){
							myNotification.flags |=Notification.FLAG_AUTO_CANCEL;
						}else{
							myNotification.flags |=Notification.FLAG_NO_CLEAR;
						}
						// Sound and vibration are each turned on or off by clearing the matching
						// bit in defaults. The explicit sound and vibrate pattern are set to null
						// when turned off.
						if(mynotices.get(i).getReceiveBell()){
							myNotification.defaults |=Notification.DEFAULT_SOUND;
							myNotification.audioStreamType= Notification.STREAM_DEFAULT;
						}else{
							myNotification.defaults &=~Notification.DEFAULT_SOUND;
							myNotification.sound = null;
						}
						if(mynotices.get(i).getReceiveShock()){
							myNotification.defaults |=Notification.DEFAULT_VIBRATE;
						}else{
							myNotification.defaults &=~Notification.DEFAULT_VIBRATE;
							myNotification.vibrate=null;
						}
						
						myNotification.tickerText =mynotices.get(i).getMyAction().getBoxTitle();
						// AfterAction picks the tap target: StartApp opens an in-app screen,
						// OpenPage opens WebAddress with ACTION_VIEW, DownloadApp opens
						// DownLoadActivity with the dialog fields, and any other value opens
						// MainActivity. Values are matched ignoring case.
						if(mynotices.get(i).getAfterAction().equalsIgnoreCase("StartApp")){
							intent = new Intent();
							String type =mynotices.get(i).getMyAction().getCategoryName();
							String id=mynotices.get(i).getMyAction().getCategoryID();
							intent.putExtra("id", id);
							intent.putExtra("notice", "notice");
							// The category name is matched against three fixed labels, ignoring
							// case. Each label sets different extras for ZitianNewsActivity, and
							// an unknown label falls back to MainActivity.
							if("产品".equalsIgnoreCase(type)){
								intent.putExtra("First", "detail");
								intent.putExtra("mykind", "produce");
								intent.setClass(getApplicationContext(),ZitianNewsActivity.class);
							}else if("新闻".equalsIgnoreCase(type)){
								intent.putExtra("First", "detail");
								intent.putExtra("mykind", "First");
								intent.setClass(getApplicationContext(),ZitianNewsActivity.class);
							}else if("单项页".equalsIgnoreCase(type)){
								intent.putExtra("First", "about");
								intent.setClass(getApplicationContext(),ZitianNewsActivity.class);
							}else{
								intent.setClass(getApplicationContext(),MainActivity.class);
							}
						}else if(mynotices.get(i).getAfterAction().equalsIgnoreCase("OpenPage")){
							Uri uri = Uri.parse(mynotices.get(i).getMyAction().getWebAddress());
							intent = new Intent(Intent.ACTION_VIEW,uri);
						}else if(mynotices.get(i).getAfterAction().equalsIgnoreCase("DownloadApp")){
							Log.i("title","2null");
							intent = new Intent(); 
							intent.setClass(getApplicationContext(), DownLoadActivity.class);
							intent.putExtra("BoxTitle", mynotices.get(i).getMyAction().getBoxTitle());
							intent.putExtra("BoxImg", mynotices.get(i).getMyAction().getBoxImg());
							intent.putExtra("BoxContent", mynotices.get(i).getMyAction().getBoxContent());
							intent.putExtra("LeftBtnName", mynotices.get(i).getMyAction().getLeftBtnName());
							intent.putExtra("RightBtnName", mynotices.get(i).getMyAction().getRightBtnName());
							intent.putExtra("DownloadAddress", mynotices.get(i).getMyAction().getDownloadAddress());
							intent.putExtra("AppName", mynotices.get(i).getMyAction().getAppName());
						}else{
							intent = new Intent(getApplicationContext(),MainActivity.class);
						}
						// NEW_TASK is required because the activity is started from a service
						// context, not from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Using the notification id as the request code keeps each notice's
						// PendingIntent separate. With FLAG_UPDATE_CURRENT, a shared request code
						// would replace the extras of earlier notices.
						PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),messageNotificationID,intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
						
						// Every notice uses the same custom layout and icon. Only the title and
						// content text change.
						RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
						contentView.setImageViewResource(R.id.image, R.drawable.zitian);
						contentView.setTextViewText(R.id.title, mynotices.get(i).getNoticeTitle());
						contentView.setTextViewText(R.id.text, mynotices.get(i).getNoticeContent());
						myNotification.contentView = contentView;
						myNotification.contentIntent = contentIntent;
						myNM.notify(messageNotificationID, myNotification);
						messageNotificationID++;
					}
				}
		}
		};
		// The first run is after 1 second, then every 60 seconds measured from the start of the
		// previous run, since Timer.schedule uses a fixed delay. Notices returned again on a later
		// poll are posted again under new ids.
		mTimer.schedule(mTimerTask, 1000, 60000);
	}
	
	/**
	 * Downloads fileUrl to saveFilePath and returns that path, or null if any step throws. The
	 * parent folders are created first when they are missing.
	 */
	public static String DownloadPic(String fileUrl,String saveFilePath) {
		try {
			URL url = new URL(fileUrl);
			// Opens and closes a stream as a reachability check. If it fails, control goes to the
			// catch block and the method returns null.
			url.openStream().close();
			Log.i("connection", "连接可用");
			URLConnection conn = url.openConnection();
			String dirPath = saveFilePath.substring(0, saveFilePath.lastIndexOf("/"));
			File file_dir = new File(dirPath);
			if (!file_dir.exists()) {
				file_dir.mkdirs();
			}
			File file = new File(saveFilePath);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len = 0;
				// Copies the response body in 4096-byte chunks until read returns -1. The file
				// stream is closed in the finally block even if a read fails.
				while ((len = conn.getInputStream().read(buf, 0, 4096)) != -1) {
					fos.write(buf, 0, len);
				}
				conn.getInputStream().close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("connection", "连接不可用");
			saveFilePath = null;
		}
		return saveFilePath;
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    mTimer.cancel();
	}
	/**
	 * 获得data中的json数据,并将其转化成Notice对象中
	 * @return
	 */
	public List<Notice> getJson(){
		List<Notice> notices = new ArrayList<Notice>();
		try {
        	String pathUrl = PushmsgIpAddress;
        	String jsonData = HttpDataUtils.httpUrlConnection(pathUrl);
        	if (jsonData != null) {
        		JSONObject jsonObject = new JSONObject(jsonData);
        		if(jsonObject.has("Data")){
        			JSONArray array = new JSONArray(jsonObject.getString("Data"));
        			if(array.length()!=0){
        				for(int i=0;i<array.length();i++){
        					Log.i("count", i+"");
        					Notice notice = new Notice();
                			JSONObject noticeJson = array.getJSONObject(i);
                			notice.setMainAppName(noticeJson.getString("MainAppName"));
                			notice.setNoticeTitle(noticeJson.getString("NoticeTitle"));
                			notice.setNoticeContent(noticeJson.getString("NoticeContent"));
                			notice.setAfterAction(noticeJson.getString("AfterAction"));
                			// Only the first matching key fills the Action: OpenConfirm, then
                			// BoxTitle, then CategoryName. If none of these keys is present, the
                			// Action is attached with no fields set.
                			JSONObject actionjson= noticeJson.getJSONObject("Action");
                			Action myAction = new Action();
                			if(actionjson.has("OpenConfirm")){
                				myAction.setOpenConfirm(actionjson.getString("OpenConfirm"));
                				myAction.setWebAddress(actionjson.getString("WebAddress"));
                			}else if(actionjson.has("BoxTitle")){
                				myAction.setBoxTitle(actionjson.getString("BoxTitle"));
	                			myAction.setBoxImg(actionjson.getString("BoxImg"));
	                			myAction.setBoxContent(actionjson.getString("BoxContent"));
	                			myAction.setLeftBtnName(actionjson.getString("LeftBtnName"));
	                			myAction.setRightBtnName(actionjson.getString("RightBtnName"));
	                			myAction.setDownloadAddress(actionjson.getString("DownloadAddress"));
	                			myAction.setAppName(actionjson.getString("AppName"));
                			}else if(actionjson.has("CategoryName")){
                				myAction.setCategoryName(actionjson.getString("CategoryName"));
                				myAction.setCategoryID(actionjson.getString("CategoryID"));
                			}
                			notice.setMyAction(myAction);
                			
                			notice.setReceivingUser(noticeJson.getString("ReceivingUser"));
                			notice.setSendType(noticeJson.getString("SendType"));
                			String SendTime = noticeJson.getString("SendTime");
                			if(SendTime!=null){
                				notice.setSendTime(SendTime);
                			}
                			notice.setNoticeClear(noticeJson.getBoolean("NoticeClear"));
                			notice.setReceiveBell(noticeJson.getBoolean("ReceiveBell"));
                			notice.setReceiveShock(noticeJson.getBoolean("ReceiveShock"));
                			notice.setIsOfflineMsg(noticeJson.getBoolean("IsOfflineMsg"));
                			String OffineHours = noticeJson.getString("OffineHours");
                			if(OffineHours!=null){
                				notice.setOffineHours(OffineHours);
                			}
                			notice.setNoticeIcon(noticeJson.getString("NoticeIcon"));
                			Log.i("notices", "notices");
                			notices.add(notice);
        				}
                	}else{
                		notices = null;
                	}
        		}else{
        			notices = null;
        			Log.i("Data", "请求数据出错，返回错误提示");
        		}
        		
        	}else{
				notices = null;
			}
		} catch (Exception e) {
				notices = null;
				e.printStackTrace();
		}
		return notices;
	}
	
	/**
	 * Formats the current time as year, month, day, hour, minute and second on a 24-hour clock,
	 * with literal unit characters after each field.
	 */
	public String FormatCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE); 
		sdf.applyPattern("yyyy年MM月dd日 HH时mm分ss秒"); 
		return sdf.format(System.currentTimeMillis());
	}
	
	/**
	 * Reads the app's own package name through PackageManager. It returns null if the lookup
	 * throws.
	 */
	public String GetpackageName( ) {
		String packageName = null;
		try {
			 PackageInfo info = getPackageManager( ).getPackageInfo(getPackageName( ), 0);
    	     packageName =info.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}
}
