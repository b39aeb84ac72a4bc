/*
 * Lets a user whose phone number arrives in the intent set a password, either on first
 * registration or, when the findpassword extra exists, as a reset. onClick accepts only a
 * non-empty trimmed password that matches the trimmed repeat. RegisterTask then sends it through
 * LoginActivity.post off the main thread. On a success reply the activity opens ZitianNewsActivity
 * on its login page and finishes.
 */
package com.oblarel.wangyi.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wangyi.activity.ZitianNewsActivity;
import com.oblarel.wangyi.appbywta.R;

import org.json.JSONObject;

/** 设置（或找回时重设）验证过的手机号的密码，然后去登录（嵌在 ZitianNewsActivity 中） */
public class RegisterActivity extends Activity implements View.OnClickListener {

	EditText password, repassword;
	String tele, pwd;
	boolean find;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newregister);
		tele = getIntent().getStringExtra("telephone");
		// Only the presence of findpassword matters, not its value; the flag switches the title
		// and is passed on to the server call.
		find = getIntent().hasExtra("findpassword");
		((TextView) findViewById(R.id.telnum_et)).setText(tele);
		((TextView) findViewById(R.id.registertext)).setText(find ? "重置密码" : "注册");
		password = (EditText) findViewById(R.id.password_et);
		repassword = (EditText) findViewById(R.id.repassword_et);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		pwd = password.getText().toString().trim();
		if (pwd.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(repassword.getText().toString().trim())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			new RegisterTask().execute();
		}
	}

	class RegisterTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			return LoginActivity.post("UserRegister", getString(R.string.appsid), tele, pwd, find);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null reply is treated as a network problem. A reply whose Text is anything but the
			// success string is shown to the user as it came.
			if (result == null) {
				Toast.makeText(RegisterActivity.this, "请检查您的联网状态", Toast.LENGTH_SHORT).show();
				return;
			}
			String text = result.optString("Text");
			if (!text.equalsIgnoreCase("Success！")) {
				Toast.makeText(RegisterActivity.this, text, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(RegisterActivity.this, "设置成功，请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(RegisterActivity.this, ZitianNewsActivity.class);
			// First selects the login page, and Second passes back the position ZitianNewsActivity
			// already holds.
			intent.putExtra("First", "login");
			intent.putExtra("Second", ZitianNewsActivity.positions);
			startActivity(intent);
			finish();
		}
	}
}
