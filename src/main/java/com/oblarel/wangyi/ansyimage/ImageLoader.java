/*
 * Loads images into ImageViews off the main thread. It tries a shared in-memory cache first, then
 * a file named by the URL's hash code, then a download that is also written to that file.
 * DisplayImage records which URL each view now wants and either sets a cached bitmap at once or
 * queues a Loader on a pool of three daemon threads. The Loader checks that record before working
 * and again on the main thread before setting the bitmap, so a view reused for another URL does
 * not get a stale image. Decoding downsamples by powers of two so neither side exceeds 1024
 * pixels.
 */
package com.oblarel.wangyi.ansyimage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.oblarel.wangyi.ansyimageutil.FileManager;
import com.oblarel.wangyi.utility.HttpDataUtils;

/**
 * ImageLoader:异步加载图片，先查内存缓存，再查文件缓存，最后从网络下载
 */
public class ImageLoader {
	private static final int MAX_SIDE = 1024; // 解码后的最大边长
	private static final BitmapCache memoryCache = new BitmapCache();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					t.setDaemon(true);
					return t;
				}
			});
	// 每个 ImageView 正在等待的 url
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * @param onlyFromCache 为 true 时只从内存和文件缓存中取（列表滑动时），不下载
	 */
	public void DisplayImage(String url, ImageView imageView, boolean onlyFromCache) {
		if (url == null || imageView == null) {
			return;
		}
		// Recorded before the cache check, so an earlier Loader for this view sees the new URL and
		// gives up.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Loader(url, imageView, onlyFromCache));
	}

	private class Loader implements Runnable {
		final String url;
		final ImageView imageView;
		final boolean onlyFromCache;

		Loader(String url, ImageView imageView, boolean onlyFromCache) {
			this.url = url;
			this.imageView = imageView;
			this.onlyFromCache = onlyFromCache;
		}

		@Override
		public void run() {
			if (reused(url, imageView)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url, onlyFromCache);
			if (bitmap == null) {
				return;
			}
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!reused(url, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	/** ImageView 已被复用去显示别的图片 */
	private boolean reused(String url, ImageView imageView) {
		String wanted = imageViews.get(imageView);
		return wanted == null || !wanted.equals(url);
	}

	private Bitmap getBitmap(String url, boolean onlyFromCache) {
		// The file name is the decimal hash code of the URL, inside the directory FileManager
		// reports.
		File file = new File(FileManager.getSaveFilePath(), String.valueOf(url.hashCode()));
		try {
			if (file.exists()) {
				Bitmap bitmap = decode(read(new FileInputStream(file)));
				if (bitmap != null) {
					return bitmap;
				}
			}
			// While onlyFromCache is set no download happens, so a missing or undecodable file
			// ends here with null.
			if (onlyFromCache) {
				return null;
			}
			byte[] data = HttpDataUtils.getBytes(url);
			if (data == null) {
				return null;
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace(); // 没有 SD 卡时不缓存文件
				file.delete(); // 写了一半的文件下次会被当作缓存读出
			}
			return decode(data);
		} catch (Throwable e) { // 包括 OutOfMemoryError
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 按最大边长缩小解码，节省内存 */
	private static Bitmap decode(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int scale = 1;
		// A 3000x2000 image gives scale 4 and decodes to 750x500. The first pass only reads
		// bounds, so no pixels are allocated.
		while (opts.outWidth / scale > MAX_SIDE || opts.outHeight / scale > MAX_SIDE) {
			scale *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
