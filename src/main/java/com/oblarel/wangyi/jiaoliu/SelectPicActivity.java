/*
 * Lets the user take a photo or pick one from the gallery, and returns its file path to the caller
 * under photo_path. Taking a photo first makes a timestamped file under head_pic on external
 * storage and asks the camera to write there. Picking resolves the returned URI to a path.
 * onActivityResult checks that the path names an existing file before returning RESULT_OK;
 * cancelling or tapping outside the dialog finishes with no result.
 */
package com.oblarel.wangyi.jiaoliu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.oblarel.wangyi.appbywta.R;

import java.io.File;

/** 拍照或从相册选图，返回图片路径 photo_path */
public class SelectPicActivity extends Activity implements View.OnClickListener {
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final String KEY_PHOTO_PATH = "photo_path";
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		if (savedInstanceState != null) { // 拍照时本页可能被系统回收，恢复照片路径
			picPath = savedInstanceState.getString(KEY_PHOTO_PATH);
		}
		findViewById(R.id.dialog_layout).setOnClickListener(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, so the camera's target path is kept across
		// recreation.
		outState.putString(KEY_PHOTO_PATH, picPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			File dir = new File(Environment.getExternalStorageDirectory(), "head_pic");
			// The directory must exist before the camera is handed a file inside it.
			dir.mkdirs();
			picPath = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), SELECT_PIC_BY_PICK_PHOTO);
			break;
		default:// 取消或点在对话框外
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns without setting a result, and the dialog stays
		// open.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			// For the camera, picPath was already set when the button was pressed; only picking
			// replaces it here.
			picPath = data == null || data.getData() == null ? null : path(data.getData());
		}
		if (picPath == null || !new File(picPath).exists()) {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(KEY_PHOTO_PATH, picPath));
		finish();
	}

	/** content:// 或 file:// 转成文件路径 */
	private String path(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// Reads the DATA column of the first row; a query with no rows gives null, and the caller
		// then shows the error toast.
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}
}
