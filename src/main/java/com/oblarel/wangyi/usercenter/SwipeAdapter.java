/*
 * Adapts a list of saved news or product entries to rows of the news_item layout showing title,
 * abstract and image. Rows are reused through convertView, and every row's image goes through one
 * shared ImageLoader.
 */
package com.oblarel.wangyi.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.wangyi.ansyimage.ImageLoader;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.CollecNewProInfo;

import java.util.List;

/** 收藏列表：每行标题、摘要、图片 */
public class SwipeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private List<CollecNewProInfo> mData;

	public SwipeAdapter(Context context, List<CollecNewProInfo> data, String telephone) {
		mInflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty instead of throwing.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item, null);
		}
		CollecNewProInfo info = mData.get(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.about)).setText(info.getCon_abstract());
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// The default picture is set first because a reused row may still show the previous
		// entry's image. Entries with a null or empty URL keep the default.
		img.setImageResource(R.drawable.defalut_img_news);
		if (info.getImageurl() != null && !info.getImageurl().equals("")) {
			mImageLoader.DisplayImage(info.getImageurl(), img, false);
		}
		return convertView;
	}
}
