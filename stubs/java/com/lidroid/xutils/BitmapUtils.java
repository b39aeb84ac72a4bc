// Stand-in for xUtils' BitmapUtils (not served here): loads an image from a file path or an http URL
// off the UI thread, keeps downloads in the disk cache folder and decoded bitmaps in a memory cache,
// decodes scaled down to the display config's max size and reports to the callback on the UI thread.
package com.lidroid.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int threadPoolSize = 3;
	/**
	 * Disk caching starts off here because the field defaults to false, so an http image is
	 * decoded straight from the download unless configDiskCacheEnabled(true) is called; in xUtils
	 * the disk cache is on by default.
	 */
	private boolean diskCacheEnabled;
	private ExecutorService executor;

	public BitmapUtils(android.content.Context context, String diskCachePath, float memoryCachePercent) {
		diskCacheDir = new File(diskCachePath);
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * memoryCachePercent)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void configThreadPoolSize(int size) {
		threadPoolSize = size;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void display(final ImageView container, final String uri, final BitmapDisplayConfig config,
			final BitmapLoadCallBack<ImageView> callBack) {
		// The callback is used without a null check, so a null callBack throws a
		// NullPointerException in this stub; xUtils instead falls back to its default callback,
		// which sets the bitmap on the ImageView.
		callBack.onLoadStarted(container, uri, config);
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threadPoolSize);
		}
		executor.execute(new Runnable() {
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
				Bitmap bitmap = null;
				try {
					File file = new File(uri);
					if (uri.startsWith("http")) {
						file = new File(diskCacheDir, Integer.toHexString(uri.hashCode()));
						if (!diskCacheEnabled || !file.isFile()) {
							from = BitmapLoadFrom.URI;
							byte[] data = read(new URL(uri).openStream());
							if (!diskCacheEnabled) {
								bitmap = decode(null, data, config);
							} else {
								diskCacheDir.mkdirs();
								FileOutputStream out = new FileOutputStream(file);
								out.write(data);
								out.close();
							}
						}
					}
					if (bitmap == null) {
						bitmap = decode(file.getPath(), null, config);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom source = from;
				handler.post(new Runnable() {
					public void run() {
						if (result != null) {
							callBack.onLoadCompleted(container, uri, result, config, source);
						} else {
							callBack.onLoadFailed(container, uri, null);
						}
					}
				});
			}
		});
	}

	/** Decodes a file (path) or bytes (data), sampled down so that it fits into the config's max size. */
	private static Bitmap decode(String path, byte[] data, BitmapDisplayConfig config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(path, data, opts);
		opts.inSampleSize = 1;
		while (opts.outWidth / opts.inSampleSize > config.getBitmapMaxSize().getWidth()
				|| opts.outHeight / opts.inSampleSize > config.getBitmapMaxSize().getHeight()) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = config.getBitmapConfig();
		return decode(path, data, opts);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options opts) {
		return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, opts)
				: BitmapFactory.decodeFile(path, opts);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
