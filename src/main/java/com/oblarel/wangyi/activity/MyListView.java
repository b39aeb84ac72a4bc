/*
 * A ListView with a pull-to-refresh header that is measured once, added as a non-selectable header
 * view and hidden by a negative top padding equal to its height. Finger moves that start while the
 * list is at its top drive a four-state machine, and changeHeaderViewByState is the only place
 * that changes the state and its arrow, progress and text. Releasing in the release state calls
 * the registered listener. The owner must then call onRefreshComplete to hide the header again.
 * When a ViewPager is set, horizontal swipes are left to the children.
 */
package com.oblarel.wangyi.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblarel.wangyi.appbywta.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * MyListView:下拉刷新的ListView，头部为head布局
 */
public class MyListView extends ListView {

	public final static int RELEASE_To_REFRESH = 0;
	public final static int PULL_To_REFRESH = 1;
	public final static int REFRESHING = 2;
	public final static int DONE = 3;
	private final static int RATIO = 3; // 手指移动距离与头部下拉距离之比

	/**
	 * Static, so it is shared by every instance; a pull is only recorded while it is 0.
	 */
	public static int firstItemIndex; // 由页面的滚动监听设置
	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview, lastUpdatedTextView;
	/**
	 * state starts at DONE, matching the header hidden at the end of the constructor.
	 */
	private int headContentHeight, startY, state = DONE;
	private float downX, downY;
	/**
	 * isRecored means a start point exists for the current gesture. isBack means the pull went
	 * from release back to pull state, so the arrow must turn back. isRefreshable is set by
	 * setonRefreshListener, and without it all pull handling is skipped.
	 */
	private boolean isRecored, isBack, isRefreshable;
	private OnRefreshListener refreshListener;
	private ViewPager viewPager;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// measure(0, 0) uses unspecified specs, so the header reports its natural height before
		// any layout; that height is both the hiding offset and the release threshold.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		changeHeaderViewByState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	/** 头部有轮播图时，横向滑动交给ViewPager */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (viewPager != null && ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			// With a pager set, a move that is more horizontal than vertical since ACTION_DOWN is
			// not intercepted, so the pager child can take the swipe.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (!isRecored && firstItemIndex == 0) { // 在列表顶部时记录起点
					isRecored = true;
					startY = y;
				}
				if (isRecored && state != REFRESHING && event.getAction() == MotionEvent.ACTION_MOVE) {
					// Example: with a 60 px header, a finger 150 px below startY gives d = 50,
					// PULL_To_REFRESH and top padding -10; at 210 px d = 70 reaches the height,
					// giving RELEASE_To_REFRESH and padding +10.
					int d = (y - startY) / RATIO;
					int s = d <= 0 ? DONE : d < headContentHeight ? PULL_To_REFRESH : RELEASE_To_REFRESH;
					if (s != state) {
						isBack = state == RELEASE_To_REFRESH; // 由松开刷新推回
						changeHeaderViewByState(s);
					}
					if (s != DONE) {
						// Keeping the selection at 0 pins the list to its top while the growing
						// padding pulls the header into view.
						setSelection(0);
						headView.setPadding(0, d - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real ACTION_UP in release state starts a refresh. A cancel, or an up in
				// pull state, snaps the header back. A refresh already running is left untouched.
				if (state == RELEASE_To_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					changeHeaderViewByState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state != REFRESHING) {
					changeHeaderViewByState(DONE);
				}
				// Both flags are reset so the next gesture records a fresh start point.
				isRecored = false;
				isBack = false;
				break;
			}
		}
		// The event always reaches ListView as well, so normal scrolling keeps working during a
		// pull.
		return super.onTouchEvent(event);
	}

	/** 按状态更新头部：0松开刷新 1下拉刷新 2正在刷新 3完成 */
	public void changeHeaderViewByState(int state) {
		this.state = state;
		arrowImageView.clearAnimation();
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tipsTextview.setText(state == RELEASE_To_REFRESH ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
		// The arrow turns to -180 degrees on entering release state and back to 0 when a pull
		// returns from release. fillAfter holds the end angle, and clearing isBack makes the
		// reverse turn run only once.
		if (state == RELEASE_To_REFRESH || (state == PULL_To_REFRESH && isBack)) {
			RotateAnimation a = state == RELEASE_To_REFRESH ? new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f) : new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			a.setDuration(250);
			a.setFillAfter(true);
			arrowImageView.startAnimation(a);
			isBack = false;
		}
		// Refreshing shows the full header and DONE hides it; the two pull states keep the padding
		// set in onTouchEvent.
		if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		} else if (state == DONE) {
			headView.setPadding(0, -headContentHeight, 0, 0);
		}
	}

	public void onRefreshComplete() {
		// The completion time, to the minute, is written before the header is hidden.
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState(DONE);
	}
}
