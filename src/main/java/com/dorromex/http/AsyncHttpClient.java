/*
 * Sends a form-encoded POST on a new thread and reports the outcome through the handler:
 * sendSuccess with the UTF-8 body for a 2xx status, sendFailure with the thrown error otherwise.
 * Each call opens one connection with 30-second connect and read limits and disconnects it in
 * finally.
 */
package com.dorromex.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts form fields on a thread of its own and hands the reply to the response handler. */
public class AsyncHttpClient {

	private static final int TIMEOUT = 30000;

	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = post(url, params);
				} catch (Throwable e) {
					responseHandler.sendFailure(e);
					return;
				}
				responseHandler.sendSuccess(response);
			}
		}).start();
	}

	private static String post(String url, RequestParams params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// A null params sends an empty body.
			out.write((params == null ? "" : params.encode()).getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// Any status outside 200 to 299, such as 404 or 500, becomes an IOException and so an
			// onFailure, with no body read.
			if (status < 200 || status > 299)
				throw new IOException("HTTP " + status + " from " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
