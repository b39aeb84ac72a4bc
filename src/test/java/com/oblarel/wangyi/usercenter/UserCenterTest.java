/*
 * Robolectric tests of sign-up, password reset, login, logout, profile editing, head picture
 * upload and favourites, run against the backend at API. Pages live inside ZitianNewsActivity
 * frames chosen by the "First" extra. frame() builds a frame, page() takes its current child, and
 * next() or started() follow navigation by reading the next intent the application recorded. setUp
 * waits for the backend and empties CollectCach, which holds the logged-in user that userid()
 * reads. user() and api() talk to the backend over HTTP without the UI, while verify() drives
 * GetcodeActivity through a wrong and then the right SMS code.
 */
package com.oblarel.wangyi.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.wangyi.Host;
import com.oblarel.wangyi.activity.WebActivity;
import com.oblarel.wangyi.activity.ZitianNewsActivity;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.jiaoliu.SelectPicActivity;
import com.oblarel.wangyi.utility.CollectCach;
import com.oblarel.wangyi.utility.DataHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up with an SMS code, log in and out, the person centre, profile, favourites. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	/**
	 * api() appends the action name; the request body is sent as a form POST.
	 */
	static final String API = "http://127.0.0.1:8181/Default.aspx?type=";

	@Before
	public void setUp() throws Exception {
		Host.awaitBackend();
		// CollectCach keeps the logged-in user's row (telephone, userid) between activities;
		// clearing it stops one test's login from leaking into the next, and some tests assert it
		// stays empty.
		CollectCach.clearAll();
	}

	@Test
	public void signUpWithAnSmsCodeThenLogIn() throws Exception {
		// Each test uses its own phone number, so accounts the backend keeps from other tests
		// never clash.
		String phone = "13900000601";
		click(loginPage(), R.id.regbtn);
		Intent reg = verify(next(), phone);
		assertEquals("register", reg.getStringExtra("First"));
		RegisterActivity r = (RegisterActivity) page(frame(reg));
		// The register page arrives with the verified phone already filled in.
		assertEquals(phone, text(r, R.id.telnum_et));
		type(r, R.id.password_et, "pw601");
		type(r, R.id.repassword_et, "pw601");
		click(r, R.id.confirm);
		LoginActivity l = (LoginActivity) page(frame(started("login")));
		submit(l, phone, "pw601");
		Intent um = started("UserManage");
		// The cached user row must hold the phone just used and the same userid the UserManage
		// frame was started with.
		assertEquals(phone, CollectCach.getCache(null).get(0).get("telephone"));
		assertEquals(um.getStringExtra("userid"), CollectCach.getCache(null).get(0).get("userid"));
		assertEquals(phone, text(page(frame(um)), R.id.name));
	}

	@Test
	public void forgottenPasswordIsResetAfterTheSmsCode() throws Exception {
		String phone = "13900000602";
		// The account is created straight at the backend, so only the reset path goes through the
		// UI.
		user(phone, "old602");
		click(loginPage(), R.id.findtext);
		Intent i = next();
		assertEquals(GetcodeActivity.class.getName(), i.getComponent().getClassName());
		Intent reg = verify(i, phone);
		assertEquals("findpassword", reg.getStringExtra("findpassword"));
		RegisterActivity r = (RegisterActivity) page(frame(reg));
		type(r, R.id.password_et, "new602");
		// A mismatched repeat is tried first: it must only toast and open no page.
		type(r, R.id.repassword_et, "other");
		click(r, R.id.confirm);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(r, R.id.repassword_et, "new602");
		click(r, R.id.confirm);
		started("login");
		// The API confirms the reset: the new password logs in and the old one is refused.
		assertEquals("Success！", api("UserLogin", phone, "password=new602").getString("Text"));
		assertEquals("手机号或密码错误", api("UserLogin", phone, "password=old602").getString("Text"));
	}

	@Test
	public void logInRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
		String phone = "13900000603";
		user(phone, "pw603");
		LoginActivity l = loginPage();
		submit(l, phone, "");
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
		submit(l, phone, "wrong");
		// An empty field is refused at once, but a wrong password needs the backend's reply, so
		// this toast is waited for.
		Host.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next());
		assertTrue(CollectCach.getCache(null).isEmpty());
	}

	@Test
	public void personCentreSavesANewNickname() throws Exception {
		String phone = "13900000604";
		ActivityController<ZitianNewsActivity> f = loggedIn(phone);
		Activity p = page(f);
		assertEquals(phone, text(p, R.id.name));
		click(p, R.id.person_layout);
		// The person row starts Update_InfoActivity; it is built on its own from that intent,
		// outside the frame.
		Update_InfoActivity u = Robolectric.buildActivity(Update_InfoActivity.class, next()).setup().get();
		assertEquals(phone, text(u, R.id.my_username));
		type(u, R.id.my_username, "小明");
		click(u, R.id.save);
		assertTrue(u.isFinishing());
		// The request as the backend logs it: the query with the UTF-8 URL-encoded nickname, then
		// the status 200.
		String line = "type=UserManageNickModify&appid=27095&user_id=" + userid() + "&Nickname="
				+ URLEncoder.encode("小明", "UTF-8") + " 200";
		Host.until(() -> Host.asked(line));
		// The page shows the new name only after a resume, so the frame is cycled.
		f.pause().resume();
		assertEquals("小明", text(p, R.id.name));
	}

	@Test
	public void headPictureIsPickedCroppedAndUploaded() throws Exception {
		loggedIn("13900000605");
		// Built without an intent; it relies on the user that loggedIn left in the cache.
		Update_InfoActivity u = Robolectric.buildActivity(Update_InfoActivity.class).setup().get();
		click(u, R.id.head_re);
		Intent pick = next();
		SelectPicActivity s = Robolectric.buildActivity(SelectPicActivity.class, pick).setup().get();
		click(s, R.id.btn_pick_photo);
		Intent get = next();
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "p605.jpg");
		photo.getParentFile().mkdirs();
		// A real JPEG is written so the picker's result URI points to a file that decodes.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Handing the gallery result to SelectPicActivity makes it set RESULT_OK and a result
		// intent, which is then passed back to Update_InfoActivity as the pick's result.
		shadowOf(s).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		shadowOf(u).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		Intent crop = next();
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop step returns a 150×150 bitmap under the "data" extra; the later width checks
		// use that 150.
		shadowOf(u).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		String head = "http://127.0.0.1:8282/head/" + userid() + ".jpg";
		// The upload lands at head/<userid>.jpg on the backend; http() returns null until a GET
		// there succeeds.
		Host.until(() -> http(head, null) != null);
		String stored = u.getSharedPreferences("filename", Context.MODE_PRIVATE).getString("mypicPath", "");
		assertEquals(150, BitmapFactory.decodeFile(stored).getWidth()); // the cropped picture is stored, shown and uploaded
		assertEquals(150, ((BitmapDrawable) ((ImageView) u.findViewById(R.id.user_pic)).getDrawable()).getBitmap().getWidth());
		// Equal lengths show the uploaded file is the stored crop.
		assertEquals(new File(stored).length(), new URL(head).openConnection().getContentLengthLong());
	}

	@Test
	public void logOutForgetsTheUserAndShowsLogin() throws Exception {
		Activity p = page(loggedIn("13900000606"));
		click(p, R.id.quit);
		assertTrue(CollectCach.getCache(null).isEmpty());
		assertTrue(p.isFinishing()); // a page's finish() ends its frame (Activity.finishFromChild)
		assertTrue(page(frame(started("login"))) instanceof LoginActivity);
	}

	@Test
	public void favouritesOpenAnItemAndDeleteOne() throws Exception {
		String phone = "13900000607";
		ActivityController<ZitianNewsActivity> f = loggedIn(phone);
		DataHelper db = new DataHelper(f.get());
		// Twelve placeholders, bound in the order of the column list.
		String sql = "insert into collectinfo(server_id, phone_number, title, con_abstract, clicknumber, imageurl,"
				+ " crawl_url, kindid, price, discount_price, flag, mediastate) values(?,?,?,?,?,?,?,?,?,?,?,?)";
		// A news row (kindid 2, an image to load) and a product row (price 99, discounted 79, no
		// image), both under this phone.
		db.saveNewsInfo(sql, new Object[] { 1005, phone, "地铁五号线下月通车", "五号线全长二十公里", 120,
				"http://api.appserver.example:8282/upload/1005.png",
				"http://site.appserver.example:8282/163/NewsDetail.aspx?nid=1005", 2, 0, 0, "true", "0" });
		db.saveNewsInfo(sql, new Object[] { 2001, phone, "新品", "本季新品", 5, "",
				"http://site.appserver.example:8282/163/ProductsDetial.aspx?pid=2001", 0, 99, 79, "false", "0" });
		click(page(f), R.id.person_iv_layout);
		UserCenterCollectListActivity c = Robolectric.buildActivity(UserCenterCollectListActivity.class, next()).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.collect_listView);
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("地铁五号线下月通车", text(row, R.id.news_title));
		assertEquals("五号线全长二十公里", text(row, R.id.about));
		ImageView img = (ImageView) row.findViewById(R.id.img);
		// The row's image loads in the background, so the test waits for a bitmap.
		Host.until(() -> img.getDrawable() instanceof BitmapDrawable);
		lv.performItemClick(row, 0, 0);
		Intent w = next();
		assertEquals(WebActivity.class.getName(), w.getComponent().getClassName());
		// The row stored with kindid 2 opens as "news", with its server_id as the id.
		assertEquals("1005", w.getStringExtra("id"));
		assertEquals("news", w.getStringExtra("mykind"));
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1)); // consumed: no item click too
		// Confirms deleting row 1, the product.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(() -> lv.getAdapter().getCount() == 1);
		// The query checks the store, not just the adapter: only 1005 is left for this phone.
		Cursor left = db.getNewsInfo("select server_id from collectinfo where phone_number=?", new String[] { phone });
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals(1005, left.getInt(0));
		left.close();
	}

	@Test
	public void aCodeReplyWithoutItsFieldsIsRefused() {
		GetcodeActivity g = Robolectric.buildActivity(GetcodeActivity.class).setup().get();
		// A reply whose error array is empty; onPostExecute is called directly, without running
		// the task. It must toast and leave the send button clickable for a retry.
		g.Jsondata = "{\"error\":[]}";
		g.new readTask().onPostExecute(null);
		assertEquals("请检查您的联网状态", ShadowToast.getTextOfLatestToast());
		assertTrue(g.layout_button.isClickable());
		g.Jsondatas = "{}";
		// A reply with no fields at all must open no page either.
		g.new readTasks().onPostExecute(null);
		assertNull(next());
	}

	/** GetcodeActivity as started by i: a code is sent, a wrong one refused, the right one opens the frame's register page. */
	static Intent verify(Intent i, String phone) throws Exception {
		GetcodeActivity g = Robolectric.buildActivity(GetcodeActivity.class, i).setup().get();
		// The previous code is kept so the wait below ends only on a freshly sent one.
		String old = Host.smsCode(phone);
		type(g, R.id.telephone, phone);
		click(g, R.id.layout_button);
		Host.until(() -> Host.smsCode(phone) != null && !Host.smsCode(phone).equals(old));
		String code = Host.smsCode(phone);
		// The code typed here always differs from the real one: "111111" when the real code is
		// "000000", otherwise "000000".
		type(g, R.id.code, code.equals("000000") ? "111111" : "000000");
		click(g, R.id.layout_nextbutton);
		Host.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code opens no page.
		assertNull(next());
		type(g, R.id.code, code);
		click(g, R.id.layout_nextbutton);
		return started("register");
	}

	/** A user registered at the backend outside the app. */
	static void user(String phone, String pwd) throws Exception {
		// Same order as the app: request a code, verify it with the code the backend sent, then
		// register.
		api("MessageAuthenticationCode", phone, "");
		api("VerificationCode", phone, "code=" + Host.smsCode(phone));
		assertEquals("Success！", api("UserRegister", phone, "password=" + pwd).getString("Text"));
	}

	/** Logged in through LoginActivity; the frame showing the UserManage page it opens. */
	static ActivityController<ZitianNewsActivity> loggedIn(String phone) throws Exception {
		user(phone, "pw");
		submit(loginPage(), phone, "pw");
		return frame(started("UserManage"));
	}

	static LoginActivity loginPage() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZitianNewsActivity.class).putExtra("First", "login");
		return (LoginActivity) page(frame(i));
	}

	static void submit(Activity l, String phone, String pwd) {
		type(l, R.id.telnum, phone);
		type(l, R.id.password_et, pwd);
		click(l, R.id.login);
	}

	/**
	 * setup runs create, start and resume; the controller is returned so a test can pause and
	 * resume the frame.
	 */
	static ActivityController<ZitianNewsActivity> frame(Intent i) {
		return Robolectric.buildActivity(ZitianNewsActivity.class, i).setup();
	}

	static Activity page(ActivityController<ZitianNewsActivity> f) {
		return f.get().getLocalActivityManager().getCurrentActivity();
	}

	static String userid() {
		return CollectCach.getCache(null).get(0).get("userid");
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the frame the page opens, with that First. */
	static Intent started(String first) throws Exception {
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] i = new Intent[1];
		Host.until(() -> (i[0] = next()) != null);
		assertEquals(ZitianNewsActivity.class.getName(), i[0].getComponent().getClassName());
		assertEquals(first, i[0].getStringExtra("First"));
		return i[0];
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		// Delegates to the View overload, which adapter rows use too.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static JSONObject api(String type, String phone, String form) throws Exception {
		// The backend answers with JSON whose "error" array's first object carries the result
		// "Text".
		return new JSONObject(http(API + type, "appid=27095&phoneNum=" + phone + "&" + form))
				.getJSONArray("error").getJSONObject(0);
	}

	/** The body of a GET (form null) or form POST, or null when it fails. */
	static String http(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(form.getBytes("UTF-8"));
			}
			// The "\\A" delimiter makes next() return the whole body as one token.
			return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			// Any failure, including an HTTP error status, which makes HttpURLConnection's
			// getInputStream throw, gives null; the head-picture wait depends on this.
			return null;
		}
	}
}
