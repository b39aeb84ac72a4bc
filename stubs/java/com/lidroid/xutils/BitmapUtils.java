// Stand-in for xUtils' BitmapUtils (not served here): loads an image from a file path or an http(s) URL
// off the UI thread, keeps downloads in a disk cache folder and decoded bitmaps in a memory cache,
// decodes scaled down to the display config's max size and reports to the callback on the UI thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private final Context context;
	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int threadPoolSize = 3;
	private boolean diskCacheEnabled = true;
	private ExecutorService executor;

	public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		this.diskCacheDir = diskCachePath != null && diskCachePath.length() > 0
				? new File(diskCachePath) : new File(this.context.getCacheDir(), "xBitmapCache");
		float percent = Math.max(0.05f, Math.min(0.8f, memoryCachePercent));
		long bytes = Math.min(Integer.MAX_VALUE, (long) (Runtime.getRuntime().maxMemory() * percent));
		memoryCache = new LruCache<String, Bitmap>((int) Math.max(1024 * 1024, bytes)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public synchronized BitmapUtils configThreadPoolSize(int size) {
		if (size > 0 && size != threadPoolSize) {
			threadPoolSize = size;
			if (executor != null) {
				executor.shutdown(); // queued loads still finish; new ones go to a new pool
				executor = null;
			}
		}
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public void display(final ImageView container, final String uri, BitmapDisplayConfig displayConfig,
			BitmapLoadCallBack<ImageView> callBack) {
		if (container == null) {
			return;
		}
		final BitmapDisplayConfig config = displayConfig != null ? displayConfig : new BitmapDisplayConfig();
		final BitmapLoadCallBack<ImageView> callback = callBack != null ? callBack
				: new SimpleBitmapLoadCallBack<ImageView>();
		BitmapSize max = config.getBitmapMaxSize();
		final BitmapSize maxSize = max != null && max.getWidth() > 0 && max.getHeight() > 0
				? max : BitmapCommonUtils.getScreenSize(context);
		final Bitmap.Config bitmapConfig = config.getBitmapConfig() != null
				? config.getBitmapConfig() : Bitmap.Config.ARGB_8888;
		final String key = uri + "#" + maxSize + "#" + bitmapConfig;
		final Bitmap cached = uri == null ? null : memoryCache.get(key);
		onUiThread(new Runnable() {
			public void run() {
				callback.onLoadStarted(container, uri, config);
				if (cached != null) {
					callback.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
				} else if (uri == null || uri.length() == 0) {
					callback.onLoadFailed(container, uri, null);
				}
			}
		});
		if (cached != null || uri == null || uri.length() == 0) {
			return;
		}
		executor().execute(new Runnable() {
			public void run() {
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				Bitmap bitmap = null;
				try {
					if (uri.startsWith("http://") || uri.startsWith("https://")) {
						File file = diskCacheEnabled ? new File(diskCacheDir, hash(uri)) : null;
						if (file != null && file.isFile() && file.length() > 0) {
							bitmap = decode(file.getPath(), null, maxSize, bitmapConfig);
							from = BitmapLoadFrom.DISK_CACHE;
						}
						if (bitmap == null) {
							from = BitmapLoadFrom.URI;
							if (file != null && download(uri, file)) {
								bitmap = decode(file.getPath(), null, maxSize, bitmapConfig);
							} else {
								bitmap = decode(null, download(uri), maxSize, bitmapConfig);
							}
						}
					} else {
						String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
						bitmap = decode(path, null, maxSize, bitmapConfig);
					}
				} catch (IOException e) {
					bitmap = null;
				} catch (OutOfMemoryError e) {
					memoryCache.evictAll();
					bitmap = null;
				}
				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom source = from;
				mainHandler.post(new Runnable() {
					public void run() {
						if (result != null) {
							callback.onLoadCompleted(container, uri, result, config, source);
						} else {
							callback.onLoadFailed(container, uri, null);
						}
					}
				});
			}
		});
	}

	private synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threadPoolSize);
		}
		return executor;
	}

	private void onUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	/** Decodes a file (path) or bytes (data), sampled down so that it fits into maxSize. */
	private static Bitmap decode(String path, byte[] data, BitmapSize maxSize, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(path, data, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / sample > maxSize.getWidth() || opts.outHeight / sample > maxSize.getHeight()) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config;
		return decode(path, data, opts);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options opts) {
		return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, opts)
				: BitmapFactory.decodeFile(path, opts);
	}

	/** Downloads into the cache file (through a temporary file); false when the folder cannot be made. */
	private static boolean download(String url, File file) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		File tmp = new File(file.getPath() + ".tmp");
		OutputStream out;
		try {
			out = new FileOutputStream(tmp);
		} catch (IOException e) {
			return false;
		}
		boolean ok = false;
		try {
			fetch(url, out);
			ok = true;
		} finally {
			out.close();
			if (!ok) {
				tmp.delete();
			}
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
			return false;
		}
		return true;
	}

	private static byte[] download(String url) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		fetch(url, out);
		return out.toByteArray();
	}

	private static void fetch(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String hash(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(s.hashCode());
		}
	}
}
