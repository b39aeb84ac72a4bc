/*
 * Drives the app from its launcher activity against the running backend and prints the first
 * screen as text. MainActivity is built first, and the main looper runs until it starts its next
 * activity. That intent is replayed to build ZitianNewsActivity, whose embedded current activity
 * holds the news list. Output starts only once the list has a real row, then shows the visible
 * tabs with the checked one in brackets, the side menu entries, the slide title, each row title
 * and any alert dialog message.
 */
package com.oblarel.wangyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblarel.wangyi.activity.MainActivity;
import com.oblarel.wangyi.activity.ZitianNewsActivity;
import com.oblarel.wangyi.appbywta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start in its host: launches MainActivity, follows it to the screen it opens and
 * prints what that screen shows. Not one of the suite: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.awaitBackend();
		final Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polls for;
		// getNextStartedActivity removes the intent it returns, so it must be captured by the same
		// call that tests it.
		Host.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		ZitianNewsActivity frame = Robolectric.buildActivity(ZitianNewsActivity.class, next[0]).setup().get();
		final ListView list = (ListView) frame.getLocalActivityManager().getCurrentActivity().findViewById(R.id.myListView);
		// Header and footer views count toward the adapter's size, so the wait ends only when at
		// least one data row exists past them; the row loop below uses the same bounds.
		Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		System.out.println("== " + frame.getString(R.string.appname) + " ==");
		StringBuilder tabs = new StringBuilder("tabs:");
		for (int id : new int[] { R.id.radio_first, R.id.radio_news, R.id.radio_produce, R.id.radio_about, R.id.radio_more }) {
			RadioButton tab = (RadioButton) frame.findViewById(id);
			if (tab.getVisibility() == View.VISIBLE) {
				tabs.append(tab.isChecked() ? " [" + tab.getText() + "]" : " " + tab.getText());
			}
		}
		System.out.println(tabs);
		ListView more = (ListView) frame.findViewById(R.id.left_listview);
		StringBuilder left = new StringBuilder("more:");
		for (int i = 0; i < more.getAdapter().getCount(); i++) {
			left.append(" ").append(((TextView) more.getAdapter().getView(i, null, more).findViewById(R.id.tv)).getText());
		}
		System.out.println(left);
		System.out.println("slide: " + ((TextView) frame.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tvSlideTitle)).getText());
		System.out.println("list:");
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.listtitle)).getText());
		}
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}
}
