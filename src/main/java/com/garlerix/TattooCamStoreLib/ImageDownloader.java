/*
 * Fills list-row icons through a file cache. A cached file is decoded at once on the caller's
 * thread. Otherwise the row is cleared, a new thread streams the URL into the cache, and the
 * result is posted back to the main looper for decoding. The view's tag holds the URL the row
 * currently wants, and that decides whether a finished download is still shown.
 */
package com.garlerix.TattooCamStoreLib;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows an icon from the cache folder, or downloads it there first, off the UI thread.
 */
public class ImageDownloader {

	/**
	 * Tied to the main looper, so the posted Runnable runs on the UI thread rather than on the
	 * download thread.
	 */
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());

	public void download(final String url, final ImageView imageView, final String cacheDir, final String iconName) {
		final File cached = new File(cacheDir, iconName);
		// The row view may be reused for another package before the download ends.
		imageView.setTag(url);
		if (cached.exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(cached.getPath()));
			return;
		}
		// Clears the icon the reused row showed before, while this one loads.
		imageView.setImageDrawable(null);
		new Thread() {
			@Override
			public void run() {
				try {
					// Creates the cache folder on first use.
					cached.getParentFile().mkdirs();
					// Written aside and renamed when whole, so a row bound meanwhile never reads half a file.
					File part = new File(cacheDir, iconName + ".part");
					try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(part)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) != -1;)
							out.write(buf, 0, n);
					}
					part.renameTo(cached);
				} catch (Exception e) {
					// On any failure nothing is shown and the cache file is left as it was. A
					// later call for the same icon starts a new download.
					return;
				}
				_uiHandler.post(new Runnable() {
					public void run() {
						// Drops the result when the row was rebound to another URL while the
						// download ran.
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(BitmapFactory.decodeFile(cached.getPath()));
					}
				});
			}
		}.start();
	}
}
