// Stand-in for xUtils 2 BitmapUtils: shows the default loading image, then loads the picture over
// HTTP on a background thread, decodes it with BitmapFactory and sets it on the main looper.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
	private int loadingImage;

	/** The context is not needed: pictures are loaded over HTTP. */
	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/**
	 * Every call fetches again and keeps nothing, unlike xUtils BitmapUtils, which serves repeated
	 * urls from its memory and disk caches.
	 */
	public void display(final ImageView view, final String url) {
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.encodeUrl(url)).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					try {
						if (conn.getResponseCode() < 300) {
							InputStream in = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					Log.w("BitmapUtils", "cannot load " + url, e);
				}
				final Bitmap loaded = bitmap;
				if (loaded != null) {
					main.post(new Runnable() {
						public void run() {
							view.setImageBitmap(loaded);
						}
					});
				}
			}
		}, "BitmapUtils");
		thread.setDaemon(true);
		thread.start();
	}
}
