/*
 * Loads the image named by the imgurl intent extra through ImageLoader into the layout's
 * imageView. There is no other interaction; the back key closes it as usual.
 */
package com.oblarel.wangyi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.oblarel.wangyi.ansyimage.ImageLoader;
import com.oblarel.wangyi.appbywta.R;

/**
 * 网页中点击的图片：显示 imgurl 所指的图片
 */
public class ShowWebImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage);
		new ImageLoader(this).DisplayImage(getIntent().getStringExtra("imgurl"),
				(ImageView) findViewById(R.id.imageView), false);
	}
}
