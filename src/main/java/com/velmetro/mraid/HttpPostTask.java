package com.velmetro.mraid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * POSTs form fields to an address and hands the response body (null on any failure) to the
 * callback, on the thread that runs it. Every outcome calls back.
 */
final class HttpPostTask implements Runnable {

	private final Context context;
	private final LoadCallback<String> callback;
	private final List<BasicNameValuePair> params;
	private final String url;
	private final long delay;
	private final boolean withSdkParams;

	/**
	 * @param delay         milliseconds to wait before posting
	 * @param withSdkParams also send the app id and api key that AdConfig holds, and the session
	 *                      and advertising id that the validation stored
	 */
	HttpPostTask(Context context, LoadCallback<String> callback, List<BasicNameValuePair> params,
			String url, long delay, boolean withSdkParams) {
		this.context = context;
		this.callback = callback;
		this.params = params;
		this.url = url;
		this.delay = delay;
		this.withSdkParams = withSdkParams;
	}

	/** Throws, with a message for the listener, when the device has no connection. */
	static void ensureConnected(Context context) throws Exception {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			throw new Exception("No internet connection.");
		}
	}

	@Override
	public void run() {
		String response = null;
		HttpURLConnection connection = null;
		try {
			if (delay > 0) {
				Thread.sleep(delay);
			}
			List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>(params);
			if (withSdkParams) {
				fields.add(new BasicNameValuePair("app_id", AdConfig.getAppId() + ""));
				fields.add(new BasicNameValuePair("api_key", AdConfig.getApiKey()));
				fields.add(new BasicNameValuePair("session", Utils.getSessionHash()));
				fields.add(new BasicNameValuePair("aid", Utils.getToken()));
			}
			StringBuilder body = new StringBuilder();
			for (BasicNameValuePair field : fields) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					text.append(line);
				}
				reader.close();
				response = text.toString();
			} else {
				Logger.logWarning("Ad request status: " + connection.getResponseCode());
			}
		} catch (Exception e) {
			Logger.logWarningWithException("Ad request failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (callback != null) {
			callback.onResult(response);
		}
	}
}
