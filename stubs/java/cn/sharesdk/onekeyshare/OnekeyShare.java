// Stand-in for ShareSDK's OnekeyShare (not served here): show() hands the title and text (which holds the
// URL) to Android's own share chooser (ACTION_SEND) and reports the outcome to the callback. The other
// settings belong to ShareSDK's own platforms and are not used.
package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
	private String title, text, url, platform = "SystemShare";
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setVenueDescription(String venueDescription) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform target = new Platform(platform);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
		try {
			context.startActivity(Intent.createChooser(send, title));
		} catch (ActivityNotFoundException e) {
			callback.onError(target, Platform.ACTION_SHARE, e);
			return;
		}
		HashMap<String, Object> shared = new HashMap<String, Object>();
		shared.put("title", title);
		shared.put("text", text);
		shared.put("url", url);
		callback.onComplete(target, Platform.ACTION_SHARE, shared);
	}
}
