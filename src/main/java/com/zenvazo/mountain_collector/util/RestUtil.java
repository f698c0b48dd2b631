/*
 * Blocking HTTP helpers with fixed timeouts; callers such as NaviconManager run them on a
 * background thread. httpGetFile streams a response body into a file at the given path, and
 * httpGetBuffer collects a body in memory as a UTF-8 string. Both close the stream and disconnect
 * in finally, and both return null when the request fails.
 */
package com.zenvazo.mountain_collector.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RestUtil {

	/**
	 * Both timeouts are in milliseconds, giving three seconds to connect and three seconds for
	 * each read.
	 */
	private static final int TIMEOUT_CONNECT = 3000;
	private static final int TIMEOUT_READ = 3000;

	public static File httpGetFile(final URL url, String dstPath)
	{
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			Log.d("__DEBUG__", "url: " + url.toString());
			Log.d("__DEBUG__", "destination: " + dstPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT_CONNECT);
			conn.setReadTimeout(TIMEOUT_READ);
			conn.setDoInput(true);
			conn.connect();
			in = conn.getInputStream();

			if (in == null) {
				return null;
			}
			
			// Reads up to 1 MiB at a time; the loop ends when read returns -1 at the end of the
			// stream.
			byte[] buffer = new byte[1024 * 1024];
			int size;
			fos = new FileOutputStream(dstPath);
			while ((size = in.read(buffer)) > 0) {
				fos.write(buffer, 0, size);
			}
			// finally runs before the caller receives this File, so the output stream is closed
			// and the file fully written by then.
			return new File(dstPath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * method is passed to setRequestMethod without checks, so callers can send other verbs;
	 * NaviconManager uses POST.
	 */
	public static String httpGetBuffer(final URL url, String method)
	{
		HttpURLConnection conn = null;
		InputStream in = null;
		int size;
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// The query is left out of the log since it may carry API keys.
			Log.d("__DEBUG__", "url: " + url.getProtocol() + "://" + url.getHost() + url.getPath());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_CONNECT);
			conn.setReadTimeout(TIMEOUT_READ);
			conn.setDoInput(true);
			conn.connect();
			in = conn.getInputStream();

			if (in == null) {
				return null;
			}

			// Only the bytes read are kept, and they are decoded once as UTF-8 below, so a
			// character split between two reads stays whole.
			while ((size = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, size);
			}
		} catch (IOException e) {
			// After an IOException, whatever bytes were read before it are still decoded and
			// returned below.
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		String value = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		// An empty body becomes null, as does a failure before any byte is read.
		if (value.isEmpty()) {
			value = null;
		}
		return value;
	}

}
