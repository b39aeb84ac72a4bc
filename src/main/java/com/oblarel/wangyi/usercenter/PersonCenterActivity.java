/*
 * Shows the signed-in user's name and avatar and routes to profile editing, favourites or logout.
 * onResume rereads the nickname and picture path from the filename preferences each time the page
 * comes back, so values saved while another page was open appear on return. Logging out clears the
 * cached user data and reopens ZitianNewsActivity on its login page.
 */
package com.oblarel.wangyi.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.oblarel.wangyi.activity.ZitianNewsActivity;
import com.oblarel.wangyi.ansyimageutil.FileManager;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.CollectCach;

/** 会员中心（已登录时嵌在 ZitianNewsActivity 中） */
public class PersonCenterActivity extends Activity implements View.OnClickListener {

	private static final String FILENAME = "filename";
	ImageView user_iv;
	TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personcenter);
		user_iv = (ImageView) findViewById(R.id.user_iv);
		name = (TextView) findViewById(R.id.name);
		findViewById(R.id.person_layout).setOnClickListener(this);
		findViewById(R.id.person_iv_layout).setOnClickListener(this);
		findViewById(R.id.quit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 昵称，没有时显示手机号码；头像
		SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		String nick = sharedPrefrences.getString("name", "");
		// With no saved nickname it falls back to the telephone extra of the launching intent,
		// which may be absent.
		name.setText(nick.equals("") ? getIntent().getStringExtra("telephone") : nick);
		String mypicPath = sharedPrefrences.getString("mypicPath", "");
		// The default avatar is set first, so an empty path or a failed load still leaves an
		// image, and a cleared path resets it.
		user_iv.setImageResource(R.drawable.touxiang);
		if (!mypicPath.equals("")) {
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			// Decoding is capped at the screen size to limit the bitmap's memory.
			config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
			new BitmapUtils(this, FileManager.getSaveFilePath(), 0.5f).display(user_iv, mypicPath, config,
					new SimpleBitmapLoadCallBack<ImageView>());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_layout:// 修改资料
			startActivity(new Intent(this, Update_InfoActivity.class));
			break;
		case R.id.person_iv_layout:// 我的收藏
			startActivity(new Intent(this, UserCenterCollectListActivity.class));
			break;
		case R.id.quit:// 退出登录
			// Logout clears only the shared user cache; the nickname and picture path stay in
			// preferences.
			CollectCach.clearAll();
			Intent intent = new Intent(this, ZitianNewsActivity.class);
			intent.putExtra("First", "login");
			intent.putExtra("Second", ZitianNewsActivity.positions);
			startActivity(intent);
			finish();
			break;
		}
	}
}
