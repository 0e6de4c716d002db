package com.lorbeno.multipl.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts form data on a thread of its own and hands the reply to the response handler; callers
 * post back to their own looper.
 */
public class GnuHttpClient {

	private GnuResponseHandler mResponseHandler;

	public void setResponseHandler(GnuResponseHandler handler) {
		mResponseHandler = handler;
	}

	/**
	 * The backup address is asked when the first fails or its reply lacks key; a null key takes
	 * any reply.
	 */
	public void sendHttpRequest(final String url, final String data,
			final String backupUrl, final String key) {
		// Each request gets a thread of its own, and the handler is called on that thread, not the
		// caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String received = post(url, data);
				// The backup is asked at most once per request.
				if (received == null || (key != null && !received.contains(key))) {
					received = post(backupUrl, data);
				}
				// When both addresses fail, nothing is reported: the handler is simply not called.
				if (received != null && mResponseHandler != null) {
					mResponseHandler.handle(received);
				}
			}
		}).start();
	}

	private String post(String url, String data) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// The data goes out as given, so callers must form-encode any value holding & or =.
			out.write(data.getBytes("UTF-8"));
			out.close();
			// Any status but 200, other 2xx codes included, counts as a failure and sends the
			// request on to the backup.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d("Gnu", url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the reply names.
			return reply.toString("UTF-8");
		} catch (Exception e) {
			// Every exception ends here, so post only ever returns a reply or null.
			Log.d("Gnu", url + " failed: " + e);
			return null;
		}
	}
}
