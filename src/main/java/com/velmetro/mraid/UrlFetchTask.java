/*
 * Performs HTTP requests for either one URL or a batch of URLs, sending the same request settings
 * and headers each time. The single-URL constructor stores a callback, and run hands it the
 * response body, an error text or null. The varargs constructor leaves the callback null, so run
 * goes to fetchAll, which only logs each response. Every literal text comes from decodeString,
 * which rebuilds it from the shared byte table.
 */
package com.velmetro.mraid;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlFetchTask implements Runnable {

	private final String token;

	private final String[] urls;

	/**
	 * Chooses the branch in run: true only when built by the single-URL constructor.
	 */
	private boolean single = false;

	/**
	 * Stays null for batch tasks, so only single-URL tasks report a result.
	 */
	private LoadCallback<String> callback;

	public UrlFetchTask(final String token, final String url,
			LoadCallback<String> callback) {

		this.token = token;
		this.urls = new String[1];
		this.urls[0] = url;
		single = true;
		this.callback = callback;

		// Only on releases below Froyo is a system property set for the whole process, before any
		// connection opens.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty(decodeString(seed + 2, 14, 13), decodeString(16, 5,
					15));
		}
	}

	public UrlFetchTask(final String token, final String... urls) {
		this.token = token;
		this.urls = urls;
		single = false;
	}

	@Override public final void run() {
		// Locking on the instance means two threads running the same task take turns.
		synchronized (this) {
			try {
				if (!single) {
					fetchAll();
					return;
				}
				String responseString = null;
				String url = urls[0];
				try {
					// An empty or null URL skips the network, and the callback gets a fixed text
					// instead of null.
					if (url == null || url.isEmpty()) {
						if (callback != null) {
							callback.onResult(decodeString(70, 8, 0));
						}
						return;
					}

					HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
							.openConnection();
					urlConnection.setReadTimeout(15000);
					urlConnection.setConnectTimeout(15000);
					urlConnection.setRequestMethod(decodeString(179, 4, 37));
					urlConnection.setUseCaches(false);

					urlConnection.setRequestProperty(decodeString(182, 14, 52),
							decodeString(29, 5, 32));
					// The value comes from seed & 0x3f, so with seed at 140 the table is read from
					// position 12.
					urlConnection.setRequestProperty(
							decodeString(33, 10, 18), decodeString(seed & 0x3f, 5,
									18));
					// A null token throws here, and the outer catch treats it like any other
					// failed request.
					if (!token.isEmpty()) {
						urlConnection.addRequestProperty(
								decodeString(59, 10, 32), token);
					}

					urlConnection.connect();

					try {
						int status = urlConnection.getResponseCode();

						Logger.logInfo(decodeString(155, 13, 34) + status);

						if (status == HttpURLConnection.HTTP_OK) {
							InputStream responseStream = urlConnection
									.getInputStream();
							InputStreamReader reader = new InputStreamReader(
									responseStream);

							BufferedReader responseReader = new BufferedReader(
									reader);
							StringBuffer buffer = new StringBuffer();
							String line = null;
							// readLine drops line endings, so the lines are joined with no
							// separator between them.
							while ((line = responseReader.readLine()) != null) {
								buffer.append(line);
							}
							responseReader.close();
							responseString = buffer.toString();
						} else {
							// A non-200 status still gives the callback a text, made of a fixed
							// prefix and the server's reason phrase.
							responseString = decodeString(77, 14, 48)
									+ urlConnection.getResponseMessage();
						}
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}

				} catch (Exception e) {
					try {
						Logger.logWarningWithException(
								decodeString(42, 11, 48), e);
					} catch (Exception e2) {
						Logger.logErrorWithException(decodeString(90, 36, 48), e2);
					}
				}
				if (callback != null) {
					callback.onResult(responseString);
				}
			} catch (Exception e) {
				Logger.logErrorWithException(decodeString(125, 18, 48), e);
			}

		}
	}

	/**
	 * Fetches each URL in turn with a 7-second limit in place of 15. A bad or failing entry is
	 * logged and skipped, so later URLs are still tried.
	 */
	private void fetchAll() {

		try {
			if (urls == null || urls.length == 0) {
				Logger.logWarning(decodeString(167, 13, 33));
				return;
			}
			for (int i = 0; i < urls.length; i++) {
				try {
					if (urls[i] == null || urls[i].isEmpty()) {
						Logger.logWarning(decodeString(20, 10, 37));
						continue;
					}
					Logger.logInfo(decodeString(52, 8, 51) + urls[i]);
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(urls[i])
							.openConnection();
					urlConnection.setReadTimeout(7000);
					urlConnection.setConnectTimeout(7000);
					urlConnection.setRequestMethod(decodeString(68, 3,
							46));
					urlConnection.setUseCaches(false);

					urlConnection.setRequestProperty(
							decodeString(182, 14, 52), decodeString(29,
									5, 32));
					urlConnection.setRequestProperty(
							decodeString(33, 10, 18), decodeString(seed & 0x3f,
									5, 18));
					if (!token.isEmpty()) {
						urlConnection.addRequestProperty(
								decodeString(59, 10, 32), token);
					}

					urlConnection.connect();

					try {
						int status = urlConnection.getResponseCode();

						Logger.logInfo(decodeString(155, 13, 34) + status);

						if (status == HttpURLConnection.HTTP_OK) {
							InputStream responseStream = urlConnection
									.getInputStream();
							InputStreamReader reader = new InputStreamReader(
									responseStream);

							BufferedReader responseReader = new BufferedReader(
									reader);
							StringBuffer buffer = new StringBuffer();
							String line = null;
							while ((line = responseReader.readLine()) != null) {
								buffer.append(line);
							}
							responseReader.close();
							Logger.logInfo(decodeString(0, 13, 51)
									+ buffer.toString());
						} else {
							Logger.logInfo(decodeString(77, 14, 48)
									+ urlConnection.getResponseMessage());
						}
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				} catch (Exception e) {
					Logger.logWarningWithException(
							decodeString(42, 11, 48), e);
				}
			}
		} catch (Exception e) {
			Logger.logErrorWithException(decodeString(90, 36, 48), e);
		}

	}

	final static private byte[] encodedStrings = new byte[]{126, -85, -41, 98,
			-33, 6, 0, -10, 3, 80, -34, -27, -17, 21, 41, 28, -7, -1, -2, 16,
			7, -9, -5, 16, -15, -15, 19, -10, 79, -76, -5, 11, 2, 3, 16, 27,
			-9, -10, 3, 2, 11, 4, -15, 13, -4, 3, -49, 23, 0, -9, -2, 13, -4,
			3, 54, 28, -33, 6, 0, -10, 3, 54, 28, -28, 16, -11, 71, -18, -36,
			4, -7, -4, 4, -13, 5, 8, 78, -76, -5, 11, 2, -43, 2, 5, -1, 84,
			-80, 15, 6, -16, 6, 3, 54, 28, -43, 2, 5, -1, 84, -77, 14, 2, -16,
			5, 2, 15, 3, 70, -85, 17, 1, -1, 9, 71, -68, -1, -7, 11, -3, 9, 73,
			-82, 4, 19, 0, -6, 8, -11, 1, -43, 2, 5, -1, 84, -71, -3, 80, -82,
			4, 19, 0, -6, 8, -11, 58, 28, -10, 2, 6, 68, -59, 8, 2, -9, 49,
			-41, 5, -11, 19, -31, 21, -17, 1, 4, 85, -65, -10, 13, 1, 45, 28,
			-28, 19, 0, -6, 8, -11, 1, 85, -76, -5, 11, 2, 3, -2, 1, -32, 2, 0,
			-9, -2, 73, -20, -35, 9, -15, 1, 16, -13};
	/**
	 * Static and not final, so any change to it changes the texts that the constructor and both
	 * request paths decode.
	 */
	private static int seed = 140;

	// Each following character is derived from the previous one and the next delta in the table.
	private static String decodeString(int startPosition, int stringLength,
			int decodeKey) {
		byte[] stringBytes = new byte[stringLength];
		for (int the_index = 0, the_value = 117 - decodeKey; the_index < stringBytes.length; the_index++) {
			stringBytes[the_index] = (byte) the_value;
			if (the_index + 1 < stringBytes.length) {
				the_value = the_value + 2 - encodedStrings[startPosition + the_index
						+ 4];
			}
		}

		// This constructor takes each byte as the low eight bits of a char with a zero high byte,
		// and intern shares equal results.
		return new String(stringBytes, 0).intern();
	}

}
