/*
 * Hosts child activities inside one screen: jumpToPage starts an activity through the group's
 * LocalActivityManager and places that child's decor view into the layout_news_main container. It
 * also shows or hides the header views to suit each page type. The tabs come from rows of the
 * R.xml.myxml resource: getXmlInfo parses them into infosorts, then getMenu labels or hides up to
 * five bottom radio buttons, and onClick maps four of those buttons to rows 0 to 3. InitIntent
 * reads the launching intent's "First" extra to pick a page and a checked button, so initeViews
 * must run before it, and the header view fields must be set before any page is shown. The back
 * key returns to the first row's page, or exits after two presses within two seconds while the
 * child with id ZitianNewsActivity is showing.
 */
package com.oblarel.wangyi.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.jiaoliu.ExchangeActivity;
import com.oblarel.wangyi.usercenter.LoginActivity;
import com.oblarel.wangyi.usercenter.PersonCenterActivity;
import com.oblarel.wangyi.usercenter.RegisterActivity;
import com.oblarel.wangyi.utility.InfoSort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * No content view is set here, so every view looked up by R.id must already be in a layout set
 * before initeViews and InitIntent run.
 */
public class BaseActivity extends ActivityGroup implements View.OnClickListener {

	/**
	 * Holds one entry per "row" element of R.xml.myxml, in document order, and index i backs
	 * bottom button i. Entries are only ever appended, so parsing a second time duplicates the
	 * tabs.
	 */
	protected List<InfoSort> infosorts = new ArrayList<InfoSort>();
	public ImageView back_image;
	public RelativeLayout layout_top;
	public RelativeLayout layout_bottom;
	public RadioButton radio_first;
	public RadioButton radio_news;
	public RadioButton radio_produce;
	public RadioButton radio_about;
	public RadioButton radio_more;
	LinearLayout layout_left;
	LinearLayout layout_right;
	/**
	 * Scratch reference reused by getXmlInfo; each row still gets a fresh InfoSort before it is
	 * added.
	 */
	InfoSort infoSort;
	ImageView iv_set;
	ImageView iv_title;
	public RadioGroup radiogroup;
	TextView maintitle;
	Intent intent1 = new Intent();
	// 底部地区代码
	int arg = 1;
	/**
	 * Container that jumpToPage empties and refills with the current child's decor view. It is set
	 * by InitIntent and looked up again after each swap.
	 */
	public RelativeLayout rlNewsMain = null;
	public LinearLayout.LayoutParams params = null;
	public Intent intent = null;
	/**
	 * Decor view of the most recently started child. A jumpToPage call that starts nothing (such
	 * as tel, or an unknown type) leaves it unchanged, so the previous view is put back.
	 */
	public View vNewsMain = null;

	// 焦点图
	static String Slide_Blocks_id;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * Overwritten with bid on every jumpToPage call, and with an id extra by some branches. It is
	 * static, so it is shared by every instance of this class and its subclasses.
	 */
	protected static String News_Blocks_id;
	/**
	 * Login details that the UserManage branch copies from the launching intent. They persist
	 * between calls, so a later UserManage page without a userid extra still opens the person
	 * center.
	 */
	public String userid;
	public String SentCost;
	public String SentTime;
	public String url;
	public String telephone;

	/**
	 * The order matters: getMenu reads infosorts, so the XML must be parsed first.
	 */
	public void initeViews() {

		getXmlInfo();
		getMenu();
	}

	/**
	 * 初始化底部菜单。。
	 */
	public void getMenu() {

		radiogroup = (RadioGroup) this.findViewById(R.id.radiogroup);
		radio_first = (RadioButton) this.findViewById(R.id.radio_first);
		radio_news = (RadioButton) this.findViewById(R.id.radio_news);
		radio_produce = (RadioButton) this.findViewById(R.id.radio_produce);
		radio_about = (RadioButton) this.findViewById(R.id.radio_about);
		radio_more = (RadioButton) this.findViewById(R.id.radio_more);

		// Each branch labels the first n buttons from rows 0 to n-1 and hides the rest; for
		// example, three rows fall into the size < 4 branch, which labels first, news and produce
		// and hides about and more. Five or more rows fill four buttons and give the fifth a fixed
		// label, so rows from index 4 on get no button of their own. An empty list makes get(0)
		// throw, so at least one row is required.
		if (infosorts.size() < 2) {
			radio_first.setText(infosorts.get(0).getName());
			radio_news.setVisibility(View.GONE);
			radio_produce.setVisibility(View.GONE);
			radio_about.setVisibility(View.GONE);
			radio_more.setVisibility(View.GONE);
		} else if (infosorts.size() < 3) {
			radio_first.setText(infosorts.get(0).getName());
			radio_news.setText(infosorts.get(1).getName());
			radio_produce.setVisibility(View.GONE);
			radio_about.setVisibility(View.GONE);
			radio_more.setVisibility(View.GONE);
		} else if (infosorts.size() < 4) {
			radio_first.setText(infosorts.get(0).getName());
			radio_news.setText(infosorts.get(1).getName());
			radio_produce.setText(infosorts.get(2).getName());
			radio_about.setVisibility(View.GONE);
			radio_more.setVisibility(View.GONE);
		} else if (infosorts.size() < 5) {
			radio_first.setText(infosorts.get(0).getName());
			radio_news.setText(infosorts.get(1).getName());
			radio_produce.setText(infosorts.get(2).getName());
			radio_about.setText(infosorts.get(3).getName());
			radio_more.setVisibility(View.GONE);
		} else {
			radio_first.setText(infosorts.get(0).getName());
			radio_news.setText(infosorts.get(1).getName());
			radio_produce.setText(infosorts.get(2).getName());
			radio_about.setText(infosorts.get(3).getName());
			radio_more.setText("更多");
		}

		// Only four buttons get this listener; radio_more has none, and onClick has no case for
		// it.
		radio_first.setOnClickListener(this);
		radio_news.setOnClickListener(this);
		radio_produce.setOnClickListener(this);
		radio_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The header is forced visible first; jumpToPage may hide it again for page types that
		// draw their own top bar.
		layout_top.setVisibility(View.VISIBLE);
		switch (v.getId()) {
		case R.id.radio_first:
			// arg records the tapped tab as 1 to 4, which is the row index plus one.
			arg = 1;
			jumpToPage(infosorts.get(0).getName(), infosorts.get(0).getType(),
					infosorts.get(0).getBid(), infosorts.get(0).getPptid(),
					infosorts.get(0).getWeburl());

			break;
		case R.id.radio_news:
			arg = 2;
			jumpToPage(infosorts.get(1).getName(), infosorts.get(1).getType(),
					infosorts.get(1).getBid(), infosorts.get(1).getPptid(),
					infosorts.get(1).getWeburl());
			break;
		case R.id.radio_produce:

			Log.i("test", "2");
			arg = 3;
			jumpToPage(infosorts.get(2).getName(), infosorts.get(2).getType(),
					infosorts.get(2).getBid(), infosorts.get(2).getPptid(),
					infosorts.get(2).getWeburl());

			break;
		case R.id.radio_about:
			arg = 4;
			jumpToPage(infosorts.get(3).getName(), infosorts.get(3).getType(),
					infosorts.get(3).getBid(), infosorts.get(3).getPptid(),
					infosorts.get(3).getWeburl());

			break;

		default:
			break;
		}
	}

	public ArrayList<Activity> allActivity = new ArrayList<Activity>();

	public static String positions = "0";
	public static int discussState = 1; // 0：刚在评论页发表了评论

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The current id is the id the showing child was started under, which jumpToPage takes
			// from its name argument or from a fixed literal.
			final String name = this.getLocalActivityManager().getCurrentId();
			if (name != null) {
				// Only on this id does back count toward exit; on any other child it returns to
				// the page for row 0.
				if (name.equalsIgnoreCase("ZitianNewsActivity")) {
					// The first press sets isExit and shows the hint, and the timer task clears
					// isExit 2000 ms later. A second press inside that window takes the else path.
					if (!isExit) {
						isExit = true;
						Toast.makeText(BaseActivity.this, "再按一次返回键退出程序！",
								Toast.LENGTH_SHORT).show();
						// hasTask is set only by the task's own run, so scheduling happens only
						// while the task has not yet fired.
						if (!hasTask) {
							tExit.schedule(task, 2000);
						}
					} else {

						// The exit goes through the application singleton, then kills this
						// process.
						SysApplication.getInstance().exit();

						android.os.Process
								.killProcess(android.os.Process.myPid());
						finish();
					}
				} else {
					jumpToPage(infosorts.get(0).getName(), infosorts.get(0)
							.getType(), infosorts.get(0).getBid(), infosorts
							.get(0).getPptid(), infosorts.get(0).getWeburl());
				}

			}
		}
		// Returns false in every case, so the key event is reported to the framework as unhandled.
		return false;
	}

	// 退出标记
	public Boolean myflag = true;
	/**
	 * Static, so the double-press state is shared across instances and outlives a recreation of
	 * this activity for as long as the process lives.
	 */
	public static Boolean isExit = false;
	public static Boolean hasTask = false;
	String notice = null;

	/**
	 * Timer thread that runs task; onDestroy cancels it.
	 */
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	/**
	 * Finishes each non-null activity recorded in allActivity.
	 */
	public void promptExit(Context context) {

		for (Activity ac : allActivity) {
			if (ac != null) {
				ac.finish();
			}
		}

	}

	/**
	 * Width in pixels of the default display as reported by the window manager; getScreenHeight
	 * below does the same for height.
	 */
	public int getScreenWidth() {
		// 获取窗口管理器
		WindowManager windowManager = getWindowManager();
		// 获取屏幕大小
		Display display = windowManager.getDefaultDisplay();
		// 屏幕宽度
		return display.getWidth();
	}

	public int getScreenHeight() {
		// 获取窗口管理器
		WindowManager windowManager = getWindowManager();
		// 获取屏幕大小
		Display display = windowManager.getDefaultDisplay();
		// 屏幕高度
		return display.getHeight();
	}

	Intent getintent;

	/**
	 * Reads the "First" extra as a page key and dispatches on it case-insensitively. The extra
	 * must be present, since a null str fails at the first equalsIgnoreCase. Requires initeViews
	 * first, because it uses radiogroup and infosorts.
	 */
	public void InitIntent() {
		getintent = this.getIntent();
		String str = getintent.getStringExtra("First");
		// Must be found before any jumpToPage call below, because jumpToPage empties and refills
		// this container.
		rlNewsMain = (RelativeLayout) findViewById(R.id.layout_news_main);

		intent = new Intent();
		intent.putExtra("First", str);

		if (str.equalsIgnoreCase("First")) {
			radiogroup.check(R.id.radio_first);
			jumpToPage(infosorts.get(0).getName(), infosorts.get(0).getType(),
					infosorts.get(0).getBid(), infosorts.get(0).getPptid(),
					infosorts.get(0).getWeburl());

		} else if (str.equalsIgnoreCase("news")) {
			radiogroup.check(R.id.radio_news);
			radio_news.setSelected(true);
			if (getintent.hasExtra("Second")) {
				// Second is a decimal row index, and a non-numeric value throws
				// NumberFormatException. Here it selects both the row to show and the checked
				// button; for example, Second "2" shows row 2 and checks radio_produce.
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				jumpToPage(infosorts.get(pos).getName(), infosorts.get(pos)
						.getType(), infosorts.get(pos).getBid(), infosorts
						.get(pos).getPptid(), infosorts.get(pos).getWeburl());

				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					// Any index outside 0 to 4 checks the first button.
					radiogroup.check(R.id.radio_first);
				}

			} else {
				jumpToPage(infosorts.get(1).getName(), infosorts.get(1)
						.getType(), infosorts.get(1).getBid(), infosorts.get(1)
						.getPptid(), infosorts.get(1).getWeburl());
			}
		} else if (str.equalsIgnoreCase("new2")) {
			radiogroup.check(R.id.radio_news);
			radio_news.setSelected(true);
			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				// Same index-to-button mapping as above, but here it only marks the tab; the page
				// shown does not depend on it.
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

			}
			// A null name makes jumpToPage show the logo instead of the text title.
			jumpToPage(null, "new2", null, null, null);

		} else if (str.equalsIgnoreCase("produce")) {
			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

			}
			jumpToPage(infosorts.get(2).getName(), infosorts.get(2).getType(),
					infosorts.get(2).getBid(), infosorts.get(2).getPptid(),
					infosorts.get(2).getWeburl());
		} else if (str.equalsIgnoreCase("produce2")) {
			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

			}
			// Row 2 supplies bid, pptid and weburl, but the null name again selects the logo
			// header.
			jumpToPage(null, "produce2", infosorts.get(2).getBid(), infosorts
					.get(2).getPptid(), infosorts.get(2).getWeburl());

		} else if (str.equalsIgnoreCase("about")) {
			Log.i("about", "about");
			radiogroup.check(R.id.radio_about);
			// An id extra replaces row 3's bid, so the about page opens for that id instead.
			if (getintent.hasExtra("id")) {
				intent.putExtra("id", getintent.getStringExtra("id"));
				jumpToPage(infosorts.get(3).getName(), infosorts.get(3)
						.getType(), getintent.getStringExtra("id"),
						infosorts.get(3).getPptid(), infosorts.get(3)
								.getWeburl());
			} else {

				jumpToPage(infosorts.get(3).getName(), infosorts.get(3)
						.getType(), infosorts.get(3).getBid(), infosorts.get(3)
						.getPptid(), infosorts.get(3).getWeburl());

			}
		} else if (str.equalsIgnoreCase("more")) {
			radiogroup.check(R.id.radio_more);
			// Nothing is shown unless url is non-null. url is not assigned by this class, so it
			// must be set before InitIntent; when it is, row 3's page opens.
			if (url != null) {
				intent.putExtra("url", url);
				jumpToPage(infosorts.get(3).getName(), infosorts.get(3)
						.getType(), infosorts.get(3).getBid(), infosorts.get(3)
						.getPptid(), infosorts.get(3).getWeburl());

			}
		} else if (str.equalsIgnoreCase("jiaoliu")) {
			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

			}
			// The name serves as the child id and as the default title; a bid extra replaces the
			// title with the name extra.
			jumpToPage("jiaoliu", "commcenter", null, null, null);

		} else if (str.equalsIgnoreCase("detail")) {
			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

			}
			jumpToPage(null, "detailactivity", null, null, null);
		} else if (str.equalsIgnoreCase("disdetail")) {
			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

			}

			jumpToPage("disdetail", "disdetailactivity", null, null, null);

		} else if (str.equalsIgnoreCase("onepage")
				|| str.equalsIgnoreCase("onepages")) {

			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

			}

			// A path extra becomes the web address, which makes the onepage branch hide the header
			// and pass the address on.
			if (getintent.hasExtra("path")) {
				String weburl = getintent.getStringExtra("path");
				jumpToPage("onepage", "onepage", null, null, weburl);
			} else {

				jumpToPage("onepage", "onepage", null, null, null);
			}
		} else if (str.equalsIgnoreCase("register")) {
			// Checks about first; a Second extra then moves the check to the mapped button.
			radiogroup.check(R.id.radio_about);

			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

			}

			jumpToPage(null, "register", null, null, null);
		} else if (str.equalsIgnoreCase("login")) {
			radiogroup.check(R.id.radio_about);

			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

			}

			jumpToPage("login", "login", null, null, null);

		} else if (str.equalsIgnoreCase("UserManage")) {

			if (getintent.hasExtra("Second")) {

				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}
			}

			jumpToPage("UserManage", "UserManage", null, null, null);
		} else if (str.equalsIgnoreCase("topic")) {

			if (getintent.hasExtra("Second")) {
				int pos = Integer.parseInt(getintent.getStringExtra("Second"));
				if (pos == 0) {
					radiogroup.check(R.id.radio_first);
				} else if (pos == 1) {
					radiogroup.check(R.id.radio_news);
				} else if (pos == 2) {
					radiogroup.check(R.id.radio_produce);
				} else if (pos == 3) {
					radiogroup.check(R.id.radio_about);
				} else if (pos == 4) {
					radiogroup.check(R.id.radio_more);
				} else {
					radiogroup.check(R.id.radio_first);
				}

				// The topic branch shows nothing when Second is absent, and row pos must exist.
				jumpToPage(infosorts.get(pos).getName(), infosorts.get(pos)
						.getType(), infosorts.get(pos).getBid(), infosorts
						.get(pos).getPptid(), infosorts.get(pos).getWeburl());

			}
		} else {
			// Any unrecognised key falls back to row 0.
			jumpToPage(infosorts.get(0).getName(), infosorts.get(0).getType(),
					infosorts.get(0).getBid(), infosorts.get(0).getPptid(),
					infosorts.get(0).getWeburl());
		}

	}

	/**
	 * Walks the pull parser event by event until END_DOCUMENT and turns each row start tag into an
	 * InfoSort. Attributes are read by position, not by name, so each row needs at least eight
	 * attributes in this order: name, type, bid, title, image path, pptid, weburl, version.
	 */
	public void getXmlInfo() {
		XmlPullParser parser = getResources().getXml(R.xml.myxml);
		try {
			while (parser.getEventType() !=

			XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("row")) {

						infoSort = new InfoSort();
						// Built only for the log line below.
						String str = parser.getAttributeValue(0)
								+ parser.getAttributeValue(1)
								+ parser.getAttributeValue(2)
								+ parser.getAttributeValue(5);
						infoSort.setName(parser.getAttributeValue(0));
						infoSort.setType(parser.getAttributeValue(1));
						infoSort.setBid(parser.getAttributeValue(2));
						infoSort.setTitle(parser.getAttributeValue(3));
						// The image path is stored prefixed with the ipaddress string resource.
						infoSort.setImgurl(getString(R.string.ipaddress)
								+ parser.getAttributeValue(4));
						infoSort.setPptid(parser.getAttributeValue(5));
						infoSort.setWeburl(parser.getAttributeValue(6));
						infoSort.setVersion(parser.getAttributeValue(7));
						Log.i("TAG", str);
						infosorts.add(infoSort);
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {

				} else if (parser.getEventType() == XmlPullParser.TEXT) {

				}
				// Advancing at the end of the loop covers every event type, including the empty
				// END_TAG and TEXT branches.
				parser.next();
			}
		} catch (XmlPullParserException e) {
			// On a parse or read error the loop stops, and rows added before the error stay in
			// infosorts.
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	String newsid;
	String produceid;
	String slidowid;

	/**
	 * Chooses a branch by type, which is matched case-insensitively (a null type throws); it then
	 * adjusts the header and starts a child activity whose id is usually name. Every path ends by
	 * swapping the container's content for vNewsMain. So rlNewsMain must already be set, and
	 * getintent too for the branches that read it; InitIntent sets both.
	 */
	public void jumpToPage(String name, String type, String bid, String pptid,
			String weburl) {

		// Local Intent, separate from the intent field filled by InitIntent; only extras put on
		// this one reach the child.
		Intent intent = new Intent();
		String mystr;
		String newname = "";
		// Published through static fields for the child pages; later branches may overwrite
		// News_Blocks_id with an id extra.
		News_Blocks_id = bid;
		Slide_Blocks_id = pptid;
		if (type.equalsIgnoreCase("firstpage")) {
			layout_top.setVisibility(View.VISIBLE);
			iv_set.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.GONE);
			slidowid = Slide_Blocks_id;
			iv_title.setVisibility(View.VISIBLE);
			maintitle.setVisibility(View.GONE);
			mystr = "First";
			intent.putExtra("First", mystr);
			intent.setClass(this, TopicNews1.class);
			// SINGLE_TOP lets LocalActivityManager keep a child already running under the same id
			// and class and deliver the intent to it, instead of recreating it.
			vNewsMain = this
					.getLocalActivityManager()
					.startActivity(name,
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();
		} else if (type.equalsIgnoreCase("news")) {
			layout_top.setVisibility(View.VISIBLE);
			iv_set.setVisibility(View.GONE);
			back_image.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			maintitle.setVisibility(View.VISIBLE);
			newsid = News_Blocks_id;
			maintitle.setText(name);
			mystr = "First";
			// A Fresh extra on the launching intent is forwarded unchanged.
			if (getintent.hasExtra("Fresh")) {
				intent.putExtra("Fresh", getintent.getStringExtra("Fresh"));
				Log.i("Fresh", "Fresh");
			} else {
				Log.i("Fresh", "no Fresh");
			}
			intent.putExtra("First", mystr);
			intent.setClass(this, TopicNew.class);
			vNewsMain = this
					.getLocalActivityManager()
					.startActivity(name,
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();
		} else if (type.equalsIgnoreCase("new2")) {
			layout_top.setVisibility(View.VISIBLE);
			iv_set.setVisibility(View.GONE);
			back_image.setVisibility(View.VISIBLE);

			mystr = "First";
			iv_title.setVisibility(View.GONE);
			maintitle.setVisibility(View.VISIBLE);
			if (getintent.hasExtra("Fresh")) {
				intent.putExtra("Fresh", getintent.getStringExtra("Fresh"));
				Log.i("Fresh", "Fresh");
			} else {
				Log.i("Fresh", "no Fresh");
			}
			// An id extra overrides the row's bid, and its name extra becomes the title.
			if (getintent.hasExtra("id")) {
				intent.putExtra("id", getintent.getStringExtra("id"));
				News_Blocks_id = getintent.getStringExtra("id");
				newname = getintent.getStringExtra("name");

				maintitle.setText(newname);
			}
			// With a null name the logo replaces the title, even if an id extra set one.
			if (name == null) {
				iv_title.setVisibility(View.VISIBLE);
				maintitle.setVisibility(View.GONE);
			}
			intent.putExtra("First", mystr);
			intent.setClass(this, TopicNew2.class);
			vNewsMain = this
					.getLocalActivityManager()
					.startActivity(name,
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} else if (type.equalsIgnoreCase("produces")) {
			layout_top.setVisibility(View.VISIBLE);
			iv_set.setVisibility(View.GONE);
			back_image.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			maintitle.setVisibility(View.VISIBLE);

			mystr = "First";
			// Remembers which block the produce page was opened for.
			produceid = News_Blocks_id;
			maintitle.setText(name);
			if (getintent.hasExtra("Fresh")) {
				intent.putExtra("Fresh", getintent.getStringExtra("Fresh"));
				Log.i("Fresh", "Fresh");
			}
			intent.putExtra("First", mystr);
			intent.setClass(this, ProduceActivity.class);
			vNewsMain = this
					.getLocalActivityManager()
					.startActivity(name,
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} else if (type.equalsIgnoreCase("produce2")) {
			layout_top.setVisibility(View.VISIBLE);
			iv_set.setVisibility(View.GONE);
			back_image.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			maintitle.setVisibility(View.VISIBLE);

			mystr = "First";
			if (getintent.hasExtra("Fresh")) {
				intent.putExtra("Fresh", getintent.getStringExtra("Fresh"));
				Log.i("Fresh", "Fresh");
			} else {
				Log.i("Fresh", "no Fresh");
			}
			if (getintent.hasExtra("id")) {
				intent.putExtra("id", getintent.getStringExtra("id"));
				News_Blocks_id = getintent.getStringExtra("id");
				newname = getintent.getStringExtra("name");

				maintitle.setText(newname);
			}
			if (name == null) {
				iv_title.setVisibility(View.VISIBLE);
				maintitle.setVisibility(View.GONE);
			}
			intent.putExtra("First", mystr);
			intent.setClass(this, ProduceActivity2.class);
			vNewsMain = this
					.getLocalActivityManager()
					.startActivity(name,
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} else if (type.equalsIgnoreCase("commcenter")) {
			layout_top.setVisibility(View.VISIBLE);
			iv_set.setVisibility(View.GONE);
			back_image.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			maintitle.setVisibility(View.VISIBLE);
			// The title defaults to name, e.g. jiaoliu from InitIntent, unless a bid extra
			// supplies a name extra.
			newname = name;
			if (getintent.hasExtra("bid")) {
				intent.putExtra("bid", getintent.getStringExtra("bid"));
				newname = getintent.getStringExtra("name");
			}
			maintitle.setText(newname);
			intent.putExtra("name", newname);
			intent.setClass(this, ExchangeActivity.class);
			// setFlags replaces any existing flags with SINGLE_TOP alone, whereas addFlags in
			// other branches adds to them.
			vNewsMain = this.getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} else if (type.equalsIgnoreCase("onepage")) {

			// A fresh Intent replaces the local one, so the onepage child gets only the extras set
			// below.
			intent = new Intent();
			// There are two layouts. With a non-empty web address, the header is hidden and the
			// address and name are passed on. Otherwise the title comes from the onepage extras.
			if (weburl != null && !"".equalsIgnoreCase(weburl)) {
				ZitianNewsActivity.isResume = false;
				layout_top.setVisibility(View.GONE);
				back_image.setVisibility(View.VISIBLE);
				iv_set.setVisibility(View.GONE);

				intent.putExtra("weburl", weburl);
				intent.putExtra("name", name);

			} else {
				layout_top.setVisibility(View.GONE);
				iv_set.setVisibility(View.GONE);
				back_image.setVisibility(View.VISIBLE);
				iv_title.setVisibility(View.GONE);
				maintitle.setVisibility(View.VISIBLE);

				if (getIntent().hasExtra("onepageid")) {
					News_Blocks_id = getIntent().getStringExtra("onepageid");
					newname = getIntent().getStringExtra("onepagename");

				}
				// An explicit name wins over onepagename, except for the literal onepage that
				// InitIntent passes. For example, name onepage with onepagename set keeps that
				// extra as the title.
				if (name != null && !name.equalsIgnoreCase("onepage")) {
					newname = name;
				}

				maintitle.setText(newname);

				intent.putExtra("name", newname);
			}
			intent.setClass(this, NewAboutActivity.class);
			vNewsMain = getLocalActivityManager().startActivity(name,
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();
		} else if (type.equalsIgnoreCase("detailactivity")) {
			layout_top.setVisibility(View.GONE);

			if (getintent.hasExtra("notice")) {
				notice = getintent.getStringExtra("notice");
				// Only the presence of notice is forwarded, as the literal value notice; the real
				// value is kept in the notice field.
				intent.putExtra("notice", "notice");

			}
			// Extras missing from the launching intent are forwarded as null values.
			intent.putExtra("info", getintent.getStringExtra("info"));
			intent.putExtra("title", getintent.getStringExtra("title"));
			intent.putExtra("discuss", getintent.getStringExtra("discuss"));
			intent.putExtra("imagelurl", getintent.getStringExtra("imagelurl"));
			intent.putExtra("id", getintent.getStringExtra("id"));
			intent.putExtra("mykind", getintent.getStringExtra("mykind"));
			intent.putExtra("conabstract",
					getintent.getStringExtra("conabstract"));

			intent.setClass(this, WebActivity.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name,
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} else if (type.equalsIgnoreCase("disdetailactivity")) {
			layout_top.setVisibility(View.GONE);

			intent.putExtra("disdetail", getintent.getStringExtra("disdetail"));
			intent.putExtra("info", getintent.getStringExtra("info"));
			intent.putExtra("discuss", getintent.getStringExtra("discuss"));
			intent.putExtra("id", getintent.getStringExtra("id"));
			// mykind is always sent as First here, whatever the launching intent holds.
			intent.putExtra("mykind", "First");

			intent.setClass(this, DiscussDetail.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name,
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} else if (type.equalsIgnoreCase("UserManage")) {

			// Login data comes from the launching intent when it carries userid; otherwise the
			// values from an earlier call are reused.
			if (getintent.hasExtra("userid")) {
				userid = getintent.getStringExtra("userid");
				SentTime = getintent.getStringExtra("SentTime");
				telephone = getintent.getStringExtra("telephone");
				SentCost = getintent.getStringExtra("SentCost");
			}
			// A null or empty userid opens the login page under the fixed id login; otherwise the
			// person center opens under UserManage.
			if (userid == null || userid.equalsIgnoreCase("")) {
				// 1.没有登录
				layout_top.setVisibility(View.VISIBLE);
				iv_set.setVisibility(View.GONE);
				back_image.setVisibility(View.VISIBLE);
				iv_title.setVisibility(View.GONE);
				maintitle.setVisibility(View.VISIBLE);

				maintitle.setText("登录");
				intent.setClass(this, LoginActivity.class);
				vNewsMain = getLocalActivityManager()
						.startActivity("login",
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
						.getDecorView();
			} else {// 2登录
				layout_top.setVisibility(View.GONE);

				intent.putExtra("userid", userid);
				intent.putExtra("SentCost", SentCost);
				intent.putExtra("telephone", telephone);
				intent.putExtra("SentTime", SentTime);
				intent.setClass(this, PersonCenterActivity.class);
				vNewsMain = this
						.getLocalActivityManager()
						.startActivity("UserManage",
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
						.getDecorView();
			}
		} else if (type.equalsIgnoreCase("register")) {
			layout_top.setVisibility(View.GONE);

			if (getintent.hasExtra("bid")) {
				intent.putExtra("bid", getintent.getStringExtra("bid"));
			}
			if (getintent.hasExtra("findpassword")) {
				intent.putExtra("findpassword",
						getintent.getStringExtra("findpassword"));
			}
			// telephone is forwarded even when absent, and then its value is null.
			intent.putExtra("telephone", getintent.getStringExtra("telephone"));
			intent.setClass(this, RegisterActivity.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name,
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} else if (type.equalsIgnoreCase("login")) {
			layout_top.setVisibility(View.VISIBLE);
			iv_set.setVisibility(View.GONE);
			back_image.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			maintitle.setVisibility(View.VISIBLE);

			maintitle.setText("登录");
			intent.setClass(this, LoginActivity.class);

			vNewsMain = getLocalActivityManager()
					.startActivity("login",
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();
		} else if (type.equalsIgnoreCase("tel")) {

			// For tel, the weburl argument carries the number. The dialer opens as a separate
			// activity, and vNewsMain is left as it was.
			String callname = weburl;
			Intent delintent = new Intent(Intent.ACTION_VIEW);
			delintent.setData(Uri.parse("tel:" + callname));
			startActivity(delintent);
		}
		// Removing and then adding keeps exactly one child view in the container, and params make
		// it fill both dimensions.
		rlNewsMain.removeAllViews();
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		rlNewsMain = (RelativeLayout) findViewById(R.id.layout_news_main);
		rlNewsMain.addView(vNewsMain, params);
	}

	@Override
	protected void onDestroy() {
		Log.i("BaseActivity", "onDestroy");
		super.onDestroy();
		// Cancelling the timer drops a pending exit reset and ends the timer thread.
		tExit.cancel();
	}

}
