/*
 * Runs a two-step phone verification screen. The first button posts the phone number and app id to
 * request a code, and the expected success reply starts a 60-second countdown that keeps that
 * button disabled. The next button posts the phone number with the entered code, and on success
 * opens ZitianNewsActivity with the number and finishes. Both requests run httpUrlConnection on
 * AsyncTask background threads, which leave the raw reply in Jsondata or Jsondatas for
 * onPostExecute to parse with getUserInfoJson. A "findpassword" intent extra changes the title,
 * adds types=1 to each request and is passed on after verification.
 */
package com.oblarel.wangyi.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wangyi.activity.BaseActivity;
import com.oblarel.wangyi.activity.ZitianNewsActivity;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.NetUtil;
import com.oblarel.wangyi.utility.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetcodeActivity extends BaseActivity {
	
	EditText telephone;
	RelativeLayout back_layout;
	String apps_id;// appid
	RelativeLayout layout_button,layout_nextbutton;

	/**
	 * Read from the input on the UI thread before a task starts, then read by httpUrlConnection on
	 * the background thread.
	 */
	String tele;

	TextView getcodetext, title;

	/**
	 * Raw reply of the code request; null if the request failed or returned a non-200 status.
	 */
	String Jsondata;

	String Jsondatas;

	UserInfo userinfo = null;
	List<UserInfo> userInfoList = new ArrayList<UserInfo>();

	String text;

	TimeCount time;

	EditText code;
	String getcode;

	ImageView image;

	int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_getcode);

		telephone = (EditText) findViewById(R.id.telephone);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		apps_id=this.getResources().getString(R.string.appsid);
		getcodetext=(TextView) findViewById(R.id.getcodetext);
		title=(TextView) findViewById(R.id.title);
		code=(EditText) findViewById(R.id.code);
		image=(ImageView) findViewById(R.id.image);
		layout_button=(RelativeLayout) findViewById(R.id.layout_button);
		layout_nextbutton=(RelativeLayout) findViewById(R.id.layout_nextbutton);
		
	
		if(getIntent().hasExtra("findpassword")){
			title.setText("找回密码");
		}
		
		// 60000 ms total with a tick every 1000 ms, giving about 60 on-screen updates.
		time = new TimeCount(60000, 1000);
		
		image.setOnClickListener(this);
		layout_button.setOnClickListener(this);
		layout_nextbutton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image://返回
			finish();
			break;
		case R.id.layout_button://获取验证码
			// Disabled before validation so repeated taps cannot send twice; each failure path
			// re-enables it, while on success it stays disabled until TimeCount.onFinish.
			layout_button.setClickable(false);
			back_layout.setVisibility(View.VISIBLE);
			tele = telephone.getText().toString().trim();
			// Requires exactly 11 characters after trimming, so a 10-digit entry is rejected
			// before any network call.
			if (tele == null || tele.equalsIgnoreCase("") || tele.length()!=11) {
				back_layout.setVisibility(View.GONE);
				layout_button.setClickable(true);
				Toast.makeText(GetcodeActivity.this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!NetUtil.isNetworkConnected(GetcodeActivity.this)) {
				back_layout.setVisibility(View.GONE);
				layout_button.setClickable(true);
				Toast.makeText(GetcodeActivity.this,R.string.notnetworkenabled,
						Toast.LENGTH_SHORT).show(); // 闪现小提示
			} else {
				readTask readTask = new readTask();
				readTask.execute();
			}
			break;
		case R.id.layout_nextbutton://下一步
			back_layout.setVisibility(View.VISIBLE);
			getcode=code.getText().toString().trim();
			tele = telephone.getText().toString().trim();
			if (tele == null || tele.equalsIgnoreCase("") || tele.length()!=11) {
				back_layout.setVisibility(View.GONE);
				Toast.makeText(GetcodeActivity.this, "请输入正确的手机号获取验证码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (getcode == null || getcode.equalsIgnoreCase("")) {
				Toast.makeText(GetcodeActivity.this, "请输入验证码",
						Toast.LENGTH_SHORT).show();
				back_layout.setVisibility(View.GONE);
				return;
			}
			if (!NetUtil.isNetworkConnected(GetcodeActivity.this)) {
				back_layout.setVisibility(View.GONE);
				Toast.makeText(GetcodeActivity.this,R.string.notnetworkenabled,
						Toast.LENGTH_SHORT).show(); // 闪现小提示
			} else {
				new readTasks().execute();
			}
			break;
			default:
				break;
		}

	}

	/**
	 * Builds a form-encoded POST from tele and apps_id, adding code when type is "2" and types=1
	 * in find-password mode. Returns the body only on HTTP 200; any other status or a thrown
	 * exception gives null. Callers run it on a background thread because execute blocks.
	 */
	public String httpUrlConnection(String pathUrl, String type) {
		String result = null;
		try {
			HttpPost httpPost = new HttpPost(pathUrl);
			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpPost.addHeader("Charset", "UTF-8");
			httpPost.addHeader("User-Agent", "Android");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", tele));
			params.add(new BasicNameValuePair("appid", apps_id));
			if (type.equalsIgnoreCase("2")) {
				params.add(new BasicNameValuePair("code", getcode));
			}
			if (getIntent().hasExtra("findpassword")) {
				params.add(new BasicNameValuePair("types", "1"));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} else {
				System.out.println("error");
			}
			// Releases the client's connections after the body has been read.
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public class readTask extends AsyncTask<Object, Void, Void> {// 这就是一个内部类，存在线程，子线程
		public readTask() {

		}

		@Override
		protected Void doInBackground(Object... params) {
			// The type query parameter selects the operation: requesting a code here, checking it
			// in readTasks.
			String ipaddress = "http://api3.portal.example:8181/Default.aspx?type=MessageAuthenticationCode";
			Jsondata = httpUrlConnection(ipaddress, "1");
			return null;
		}

		/**
		 * 在doInBackground 执行完成后，系统自动调用
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (Jsondata!= null) {
				userInfoList = getUserInfoJson(Jsondata);
				// An empty list means the reply did not parse, so the connectivity message is
				// shown instead.
				text = userInfoList.isEmpty() ? "请检查您的联网状态" : userInfoList.get(0).getText();
				// Only the exact success text, ignoring case, starts the countdown; any other text
				// is shown as a toast and the button is re-enabled.
				if(text.equalsIgnoreCase("发送成功！")){
					time.start();
					back_layout.setVisibility(View.GONE);
				}else{
					back_layout.setVisibility(View.GONE);
					layout_button.setClickable(true);
					Toast.makeText(GetcodeActivity.this, text,Toast.LENGTH_SHORT).show(); // 闪现小提示
				}
	
			}else{
				back_layout.setVisibility(View.GONE);
				layout_button.setClickable(true);
				Toast.makeText(GetcodeActivity.this, "请检查您的联网状态",Toast.LENGTH_SHORT).show(); // 闪现小提示
			}
		}
	}
	
	public class readTasks extends AsyncTask<Object, Void, Void> {// 这就是一个内部类，存在线程，子线程
		public readTasks() {

		}

		@Override
		protected Void doInBackground(Object... params) {
			String ipaddress = "http://api3.portal.example:8181/Default.aspx?type=VerificationCode";
			Jsondatas = httpUrlConnection(ipaddress, "2");
			return null;
		}

		/**
		 * 在doInBackground 执行完成后，系统自动调用
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (Jsondatas!= null) {
				userInfoList = getUserInfoJson(Jsondatas);
				text = userInfoList.isEmpty() ? "请检查您的联网状态" : userInfoList.get(0).getText();
				// Any reply other than this exact success text stays on the screen and shows the
				// server's text.
				if(text.equalsIgnoreCase("Success！")){
					Intent intent=new Intent();
					if(getIntent().hasExtra("findpassword")){
						intent.putExtra("findpassword", "findpassword");
					}
					intent.putExtra("telephone", tele);
					// Passes the destination fixed "First" and "Second" values along with the
					// verified phone number.
					intent.putExtra("First","register");
					intent.putExtra("Second", "3");
					intent.setClass(GetcodeActivity.this, ZitianNewsActivity.class);
					startActivity(intent);
					finish();
				}else{
					back_layout.setVisibility(View.GONE);
					Toast.makeText(GetcodeActivity.this, text,Toast.LENGTH_SHORT).show(); // 闪现小提示
				}
	
			}else{
				back_layout.setVisibility(View.GONE);
				Toast.makeText(GetcodeActivity.this, "请检查您的联网状态",Toast.LENGTH_SHORT).show(); // 闪现小提示
			}
		}
	}

	/**
	 * 时间计数器
	 *
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcodetext.setText("获取验证码");
			layout_button.setClickable(true);
			getcodetext.setTextColor(Color.WHITE);
			layout_button.setBackgroundResource(R.drawable.qdcan);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			layout_button.setClickable(false);
			// Integer division truncates, so 59500 ms remaining shows as 59.
			getcodetext.setText(millisUntilFinished / 1000 + "秒后重新获取");
			getcodetext.setTextColor(Color.BLACK);
			layout_button.setBackgroundResource(R.drawable.ss_bsbj);
		}
	}

	/**
	 * Parses the "error" value as a JSON array and maps only its first element's Id, Text, UserID,
	 * SentCost and SentTime into a UserInfo. A missing key, a wrong type or an empty array throws,
	 * and the catch returns an empty list, which callers check. It also leaves the parsed object
	 * in the userinfo field.
	 */
	private List<UserInfo> getUserInfoJson(String json) {
		List<UserInfo> userinfos = new ArrayList<UserInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Log.i("tag", jsonObject.toString());
			JSONArray type = new JSONArray(jsonObject.getString("error"));
			JSONObject json_data = (JSONObject) type.get(0);
			userinfo = new UserInfo();
			userinfo.setId(json_data.getInt("Id"));
			userinfo.setText(json_data.getString("Text"));
			userinfo.setUserID(json_data.getInt("UserID"));
			userinfo.setSentCost(json_data.getString("SentCost"));
			userinfo.setSentTime(json_data.getInt("SentTime"));
			userinfos.add(userinfo);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		
		return userinfos;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		// Returns false for every key, including back after finish().
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish do not touch the views after the screen is
		// gone.
		time.cancel();
	}

	@Override
    protected void onRestart() {
    	super.onRestart();
    	// Hides the spinner again when the user returns to this screen from another activity.
    	back_layout.setVisibility(View.GONE);
    }

}
