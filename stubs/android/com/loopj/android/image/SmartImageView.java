// Stand-in for loopj's SmartImageView (its library isn't served): an ImageView that fills itself
// from a URL, fetched off the UI thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Unlike loopj's, which pools threads and caches images, each setImageUrl here starts a thread,
 * downloads uncached, and only prints errors.
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(final String url) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					handler.post(new Runnable() {
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
