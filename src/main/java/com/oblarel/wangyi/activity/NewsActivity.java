/*
 * Shows the news screen by inflating layout_news when this BaseActivity subclass is created.
 */
package com.oblarel.wangyi.activity;

import android.os.Bundle;

import com.oblarel.wangyi.appbywta.R;

public class NewsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass onCreate call, or the activity fails to start.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news);
	}

}
