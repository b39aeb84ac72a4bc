/*
 * Shows a download prompt whose title, text, icon, app name and button labels all come from intent
 * extras. On confirm it fetches the package in the background and hands it to the system
 * installer. The download runs in an AsyncTask. onPostExecute, back on the main thread, shows a
 * toast on failure or starts the install view, and the activity finishes either way.
 */
package com.oblarel.wangyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wangyi.ansyimage.ImageLoader;
import com.oblarel.wangyi.appbywta.R;

import java.io.File;

/**
 * 推送消息“下载应用”：显示消息框，确认后把应用下载到存储卡并提示安装
 */
public class DownLoadActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loadapk);
		Intent in = getIntent();
		((TextView) findViewById(R.id.title)).setText(in.getStringExtra("BoxTitle"));
		((TextView) findViewById(R.id.text)).setText(in.getStringExtra("BoxContent"));
		((TextView) findViewById(R.id.download_app_name)).setText(in.getStringExtra("AppName"));
		new ImageLoader(this).DisplayImage(in.getStringExtra("BoxImg"), (ImageView) findViewById(R.id.download_icon), false);
		Button close = (Button) findViewById(R.id.close);
		Button confirm = (Button) findViewById(R.id.confirm);
		close.setText(in.getStringExtra("LeftBtnName"));
		confirm.setText(in.getStringExtra("RightBtnName"));
		close.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click other than on the confirm button, which here means the close button, just
		// dismisses the prompt.
		if (v.getId() != R.id.confirm) {
			finish();
			return;
		}
		// Disabling confirm keeps a second tap from starting a second download.
		v.setEnabled(false);
		// Example: AppName "Demo" saves to <external storage>/<package name>/download/Demo.apk.
		final String savePath = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/download/"
				+ getIntent().getStringExtra("AppName") + ".apk";
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return MyService.DownloadPic(getIntent().getStringExtra("DownloadAddress"), savePath);
			}

			@Override
			protected void onPostExecute(String path) {
				// A null from MyService.DownloadPic is taken as failure; otherwise the returned
				// path is opened with the package-archive MIME type.
				if (path == null) {
					Toast.makeText(DownLoadActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				} else {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					startActivity(install);
				}
				finish();
			}
		}.execute();
	}
}
