/*
 * Fetches the JSON lists from the media host and keeps them in the app's private files, where
 * MainActivity and MoreDialog look first on the next start.
 */
package com.example.loseweight;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonHandle {

	/**
	 * Saves the body of an HTTP 200 reply to the private file fileName; any other reply or a
	 * failure leaves the old file as it was.
	 */
	public static void requestAndSave(String url, String fileName, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(MainActivity.URL_CONNECTION_TIMEOUT);
			conn.setReadTimeout(MainActivity.URL_CONNECTION_READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// The whole body is read before the file is opened, so a broken download keeps the
			// old file.
			String body = convertStreamToString(conn.getInputStream());
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w("JsonHandle", "no new " + fileName + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return bytes.toString("UTF-8");
	}
}
