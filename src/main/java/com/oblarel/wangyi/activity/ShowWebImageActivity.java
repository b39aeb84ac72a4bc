package com.oblarel.wangyi.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.oblarel.wangyi.appbywta.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 网页中点击的图片：显示 imgurl 所指的图片
 */
public class ShowWebImageActivity extends Activity {
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage);
		imageView = (ImageView) findViewById(R.id.imageView);
		new LoadTask().execute(getIntent().getStringExtra("imgurl"));
	}

	// 后台下载图片，完成后显示
	class LoadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				InputStream is = new URL(params[0]).openStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
