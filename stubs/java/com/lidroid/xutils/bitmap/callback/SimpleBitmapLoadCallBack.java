// Stand-in for xUtils' SimpleBitmapLoadCallBack (not served here): puts the loaded bitmap into the ImageView.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class SimpleBitmapLoadCallBack<T extends ImageView> extends BitmapLoadCallBack<T> {
	@Override
	public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
	}

	@Override
	public void onLoadCompleted(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		container.setImageBitmap(bitmap);
	}

	@Override
	public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
		if (failedDrawable != null) {
			container.setImageDrawable(failedDrawable);
		}
	}
}
