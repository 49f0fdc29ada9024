/*
 * Fetches an image by URL in doInBackground and decodes the stream straight into a Bitmap, then
 * hands it to the callback in onPostExecute on the UI thread; any exception is logged and null is
 * delivered.
 */
package com.velmetro.mraid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an image off the UI thread and hands the Bitmap, or null on failure, to the callback. */
final class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

	private final String url;
	private final LoadCallback<Bitmap> callback;

	ImageDownloadTask(String url, LoadCallback<Bitmap> callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream stream = connection.getInputStream();
			// decodeStream gives null for data it cannot decode, which reaches the callback as
			// null without a log entry.
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			return bitmap;
		} catch (Exception e) {
			Logger.logWarningWithException("Image download failed: " + url, e);
			return null;
		} finally {
			// Runs on success and failure alike; connection is still null if the URL or opening
			// threw.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// With no callback the result is dropped.
		if (callback != null) {
			callback.onResult(bitmap);
		}
	}
}
