package com.belneza.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs: the stub first, then the bitmap fetched off the UI thread. Bitmaps are
 * kept in memory and in files in the app's cache dir, and a view gets its bitmap only if it still
 * waits for that URL, since list rows are recycled.
 */
public class ImageLoader {

	static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	File cacheDir;
	ExecutorService executorService = Executors.newFixedThreadPool(3);
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/** For small pictures such as user photos. */
	public void DisplayImage(String url, ImageView imageView, int stubId) {
		display(url, imageView, stubId, 100);
	}

	/** For the larger photo thumbnails. */
	public void DisplayImage1(String url, ImageView imageView, int stubId) {
		display(url, imageView, stubId, 300);
	}

	private void display(final String url, final ImageView imageView, int stubId, final int size) {
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url + size);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// 1 stands for "no stub drawable".
		if (stubId != 1) {
			imageView.setImageResource(stubId);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url, size);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url + size, loaded);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, int size) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!f.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[4096];
				for (int n; (n = is.read(buffer)) > 0;) {
					os.write(buffer, 0, n);
				}
				os.close();
				is.close();
			}
			return decodeFile(f, size);
		} catch (Exception e) {
			e.printStackTrace();
			f.delete();
			return null;
		}
	}

	/** Decodes the file scaled down by powers of two to about the given size. */
	private Bitmap decodeFile(File f, int size) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int scale = 1;
		while (o.outWidth / scale / 2 >= size && o.outHeight / scale / 2 >= size) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}
}
