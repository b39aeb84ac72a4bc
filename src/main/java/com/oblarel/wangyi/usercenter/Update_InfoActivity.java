/*
 * Lets the user change their nickname and head picture. onCreate reads the first record of
 * CollectCach for the user id and phone number, and the "filename" preferences for a saved
 * nickname and picture path. up_head opens SelectPicActivity. The chosen file's path comes back to
 * onActivityResult, which starts the system crop with request code 3. The cropped bitmap then goes
 * to setPicToView, which writes it as a JPEG, uploads it through UploadUtil, shows it and stores
 * its path. save_info stores the nickname locally, sends it to the server when a network is up,
 * and closes the screen.
 */
package com.oblarel.wangyi.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.oblarel.wangyi.ansyimageutil.FileManager;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.jiaoliu.SelectPicActivity;
import com.oblarel.wangyi.jiaoliu.UploadUtil;
import com.oblarel.wangyi.utility.CollectCach;
import com.oblarel.wangyi.utility.HttpDataUtils;
import com.oblarel.wangyi.utility.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UploadUtil reports upload state through this interface; only onUploadDone does anything here,
 * dismissing the progress dialog.
 */
public class Update_InfoActivity extends Activity  implements
		UploadUtil.OnUploadProcessListener {
	private ImageView head_pic;
	private EditText name;
	/**
	 * Set from the picker's "photo_path" extra in onActivityResult; onCreate declares a local
	 * variable of the same name, so its preference read leaves this field untouched.
	 */
	private String mypicPath;

	private static final String FILENAME = "filename";

	private ProgressDialog progressDialog;

	protected static final int UPLOAD_FILE_DONE = 2;
	/**
	 * Built in onCreate from the app id resource and the cached user id; toUploadFile posts to it,
	 * so onCreate must have run first.
	 */
	private static String requestURL;
	public static String picPath = null;

	private RelativeLayout back_layout;
	BitmapUtils bitmapUtils;
	BitmapDisplayConfig bigPicDisplayConfig;
	List<Map<String,String>> receiveDates=new ArrayList<Map<String,String>>();
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_my_info);

		// Replaces the empty initial list; the get(0) calls below need this cache to hold at least
		// one record.
		receiveDates=CollectCach.getCache(null);
		requestURL = "http://api3.appserver.example:8181/Default.aspx?type=UserHeadIco&appid="+this.getResources().getString(R.string.appsid)+"&user_id="+receiveDates.get(0).get("userid");
		progressDialog = new ProgressDialog(Update_InfoActivity.this);

		head_pic = (ImageView) findViewById(R.id.user_pic);
		name = (EditText) findViewById(R.id.my_username);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);

		// 读取配置文件
		SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME,Context.MODE_PRIVATE);
	
		 //获取并初始化昵称，没有时显示手机号码
				String newname = sharedPrefrences.getString("name", "");
				
				// An empty saved nickname falls back to the cached phone number, matching what
				// save_info stores when the field is cleared.
				if(newname != null && !newname.equalsIgnoreCase("")){
					name.setText(newname);
				}
				else {
					name.setText(receiveDates.get(0).get("telephone"));
				}

		// 显示用户曾经设置过的头像

		String mypicPath = sharedPrefrences.getString("mypicPath", "");
		
		
	
		// The loader is set up only when a picture path was saved earlier; otherwise head_pic
		// keeps the image from the layout.
		if (mypicPath != null && !mypicPath.equalsIgnoreCase("")) {
			String mypath=FileManager.getSaveFilePath();
			bitmapUtils = new BitmapUtils(this,mypath,0.5f);
			bitmapUtils.configThreadPoolSize(10);
			bitmapUtils.configDiskCacheEnabled(true);
			bigPicDisplayConfig = new BitmapDisplayConfig();
			// RGB_565 uses 2 bytes per pixel instead of 4, and the size cap keeps decoded images
			// no larger than the screen.
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
			// Paths written by setPicToView always end in ".jpg", so they take this branch.
			if (mypicPath.endsWith(".png") || mypicPath.endsWith(".jpg")) {
				// Both overrides only call super, so loading behaves as the library default.
				BitmapLoadCallBack<ImageView> callback=new SimpleBitmapLoadCallBack<ImageView>(){
					@Override
					public void onLoadStarted(ImageView container, String uri,
							BitmapDisplayConfig config) {
						super.onLoadStarted(container, uri, config);
					}
					
					@Override
					public void onLoadCompleted(ImageView container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						super.onLoadCompleted(container, uri, bitmap, config, from);
					}
				};
				bitmapUtils.display(head_pic,mypicPath,bigPicDisplayConfig,callback);
			} else {
				
				// Any other file type shows the bundled default picture as the background instead.
				head_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_pic));
				
			}
		

		}
	}

	public void back(View v) {
		this.finish();

	}

	// 调用本地相簿或者摄像机
	public void up_head(View v) {
		Intent intent = new Intent(this, SelectPicActivity.class);
		// onActivityResult does not check code 555; any RESULT_OK result carrying "photo_path"
		// starts a crop.
		startActivityForResult(intent, 555);

	}

	// 保存信息
	public void save_info(View v) {
		back_layout.setVisibility(View.VISIBLE);

		String personInfo = name.getText().toString();

		// 创建编辑配置文件对象
		SharedPreferences.Editor editor = getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE).edit();

		// A blank field is saved as "", so onCreate next shows the phone number instead.
		if (personInfo != null && !personInfo.equalsIgnoreCase("")) {
			name.setText(personInfo);
			editor.putString("name", personInfo);
			editor.commit();
		} else {

			editor.putString("name", "");
			editor.commit();
			personInfo="";
		}
		
		if (NetUtil.isNetworkConnected(this)) {
			// 上传用户设置的信息
			requestNameUrl = "http://api3.appserver.example:8181/Default.aspx?type=UserManageNickModify&appid="+this.getResources().getString(R.string.appsid)+"&user_id="+receiveDates.get(0).get("userid")+"&Nickname="+URLEncoder.encode(personInfo);
			
			HttpDataUtils.getJsonData(requestNameUrl);
			
			
		}
		// The activity finishes right after the request call, without waiting for its result.
		this.finish();

	}

	private String requestNameUrl;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			try {

				// First stage: the picker returned a file path, which is passed on to the cropper.
				if (data.hasExtra("photo_path")) {
					mypicPath = data.getStringExtra("photo_path");
					if (mypicPath != null) {
						File temp = new File(mypicPath);// 获取SD卡指定目录下的图片的路径
						Uri tempuri = Uri.fromFile(temp);
						startPhotoZoom(tempuri);// 采用裁剪功能对图片进行处理
					}

				}

				Log.i("DATA是否为空？", "DATA为" + "====" + data);
				// Second stage: the crop result, requested with code 3 in startPhotoZoom.
				if (requestCode == 3) {
					if (data != null) {
						setPicToView(data);// 对返回的图片进行显示
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Aspect 1:1 with a 150×150 output gives a square head picture. return-data puts the
		// cropped bitmap in the "data" extra that setPicToView reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Evaluated when the activity object is created, from the external storage root.
	 */
	private String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/head_pic";
	private String filePath;

	private void setPicToView(Intent picdata) {
		back_layout.setVisibility(View.VISIBLE);

		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			
			File file = new File(IMAGE_FILE_PATH);
			file.mkdirs();

			// The millisecond timestamp gives each crop a new file name, so earlier pictures are
			// not overwritten.
			filePath = IMAGE_FILE_PATH + "/" + System.currentTimeMillis() + ".jpg";

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filePath);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					toUploadFile(filePath);
					
					
					// Decoding the saved file shows exactly what was written and uploaded.
					head_pic.setImageBitmap(BitmapFactory.decodeFile(filePath));
					// 传入文件的存储路径以及标记以便保存到配置文件
					// 创建编辑配置文件对象
					SharedPreferences.Editor editor = getSharedPreferences(FILENAME,
							Context.MODE_PRIVATE).edit();

					// Saving the path lets onCreate show this picture on the next launch.
					editor.putString("mypicPath", filePath);
					editor.commit();

					back_layout.setVisibility(View.GONE);
					
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 上传
	private void toUploadFile(String path) {
		progressDialog.setMessage("正在上传文件...");

		// Replaces the message set just above, so only this text is shown.
		progressDialog.setMessage("正在请求服务器上传...");
		progressDialog.setTitle("信息");
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		// Indeterminate, because initUpload and onUploadProcess ignore the sizes they receive.
		progressDialog.setIndeterminate(true);

		// 设置取消按钮
		progressDialog.setButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		progressDialog.show();
		String fileKey = "img";

		UploadUtil uploadUtil = UploadUtil.getInstance();
		// The listener is set on the shared instance for every upload, so callbacks return to this
		// activity.
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "img");

		// The file is sent under the field name "img", together with the parameter op=img.
		uploadUtil.uploadFile(path, fileKey, requestURL, params);

	}

	@Override
	public void initUpload(int fileSize) {

	}

	@Override
	public void onUploadProcess(int uploadSize) {

	}

	@Override
	public void onUploadDone(int responseCode, String message) {

		progressDialog.dismiss();
		// arg1 holds the server response code and obj holds its message text.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both orientation branches are empty, so the change is only passed to super.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
		}
	}
}
