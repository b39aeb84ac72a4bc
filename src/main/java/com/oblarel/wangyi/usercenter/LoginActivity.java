/*
 * Logs a user in by phone number and password. On success it caches the user's details and reopens
 * ZitianNewsActivity on its user-management page. The login button trims both fields and refuses
 * empty input, then runs LoginTask, which calls post off the main thread and handles the reply on
 * it. post is a static helper that form-encodes the phone, app id and password (plus a types flag
 * when find is true) and POSTs to a typed endpoint. It returns the first object of the reply's
 * error array. Register and find-password both open GetcodeActivity, the latter with a
 * findpassword extra.
 */
package com.oblarel.wangyi.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblarel.wangyi.activity.ZitianNewsActivity;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.CollectCach;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** 登录页（嵌在 ZitianNewsActivity 中） */
public class LoginActivity extends Activity implements View.OnClickListener {

	EditText telnum, password;
	/**
	 * Read from the fields on the login click and kept for LoginTask, which uses them later on
	 * another thread.
	 */
	String tele, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		telnum = (EditText) findViewById(R.id.telnum);
		password = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.regbtn).setOnClickListener(this);
		findViewById(R.id.findtext).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			tele = telnum.getText().toString().trim();
			pwd = password.getText().toString().trim();
			if (tele.equals("") || pwd.equals("")) {
				Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
				return;
			}
			new LoginTask().execute();
			break;
		case R.id.regbtn:// 注册
			startActivity(new Intent(this, GetcodeActivity.class));
			break;
		case R.id.findtext:// 找回密码
			startActivity(new Intent(this, GetcodeActivity.class).putExtra("findpassword", "findpassword"));
			break;
		}
	}

	/** POST 表单到后台，返回 error 数组的第一项，失败时为 null */
	static JSONObject post(String type, String appid, String phone, String password, boolean find) {
		try {
			HttpPost httpPost = new HttpPost("http://api3.portal.example:8181/Default.aspx?type=" + type);
			httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
			httpPost.addHeader("Charset", "UTF-8");
			httpPost.addHeader("User-Agent", "Android");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", phone));
			params.add(new BasicNameValuePair("appid", appid));
			params.add(new BasicNameValuePair("password", password));
			if (find) {
				params.add(new BasicNameValuePair("types", "1"));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			// A status other than 200, a network error or a reply without an error array all fall
			// through to null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String json = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				// The error value is read as a string and parsed again as an array, so this works
				// whether the reply holds the array itself or its text.
				return new JSONArray(new JSONObject(json).getString("error")).getJSONObject(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class LoginTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			return post("UserLogin", getString(R.string.appsid), tele, pwd, false);
		}

		@Override
		protected void onPostExecute(JSONObject user) {
			if (user == null) {
				Toast.makeText(LoginActivity.this, "请检查您的联网状态", Toast.LENGTH_SHORT).show();
				return;
			}
			String text = user.optString("Text");
			// Only this exact Text, ignoring case, counts as success; any other Text is shown to
			// the user as the reason.
			if (!text.equalsIgnoreCase("Success！")) {
				Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, String> cache = new HashMap<String, String>();
			cache.put("userid", user.optString("UserID"));
			cache.put("telephone", tele);
			cache.put("SentCost", user.optString("SentCost"));
			cache.put("SentTime", user.optString("SentTime"));
			// Cached user data is cleared first, so no key from a previous login remains.
			CollectCach.clearAll();
			CollectCach.setCache(cache);
			Intent intent = new Intent(LoginActivity.this, ZitianNewsActivity.class);
			for (String key : cache.keySet()) {
				intent.putExtra(key, cache.get(key));
			}
			intent.putExtra("First", "UserManage");
			intent.putExtra("Second", ZitianNewsActivity.positions);
			startActivity(intent);
			finish();
		}
	}
}
