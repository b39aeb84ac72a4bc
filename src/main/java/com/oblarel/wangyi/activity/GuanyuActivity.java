package com.oblarel.wangyi.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.wangyi.appbywta.R;

/**
 * Picks one of two layouts from the banquaninfo string; in either, tapping iv_title finishes the
 * activity.
 */
public class GuanyuActivity extends Activity {

	ImageView iv_title;
	TextView info_version;
	String banquaninfo;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		banquaninfo = getResources().getString(R.string.banquaninfo);
		// With this marker present, layout_guanyu is shown and no version text is set.
		if (banquaninfo.contains("(9V.NEWSPLATFORM.EXAMPLE)")) {
			setContentView(R.layout.layout_guanyu);
			iv_title = (ImageView) findViewById(R.id.iv_title);
			iv_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GuanyuActivity.this.finish();
				}
			});
		} else {
			setContentView(R.layout.guanyu);
			info_version = (TextView) findViewById(R.id.info_version);
			iv_title = (ImageView) findViewById(R.id.iv_title);
			try {
				// versionName fills info_version; if the lookup fails, the trace is printed and
				// the layout's own text stays.
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				info_version.setText(info.versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set after the try block, so tapping still closes the screen when the version lookup
			// fails.
			iv_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GuanyuActivity.this.finish();
				}
			});
		}

	}

}
