package com.dorromex.http;

import android.os.Handler;
import android.os.Looper;

/**
 * The answer to a request: onSuccess with the body on a 2xx reply, onFailure otherwise. The
 * callbacks run on the Looper of the thread that made the handler, or on the request's own thread
 * when that thread has none (one such callback at a time).
 */
public class AsyncHttpResponseHandler {

	private final Handler handler;

	public AsyncHttpResponseHandler() {
		// The Looper is taken at construction, so the handler must be made on the thread that
		// should receive the callbacks.
		Looper looper = Looper.myLooper();
		// A null handler means the callbacks run directly on the request's thread.
		handler = looper == null ? null : new Handler(looper);
	}

	/**
	 * Meant to be overridden; by default both callbacks do nothing.
	 */
	public void onSuccess(String response) {
	}

	public void onFailure(Throwable error) {
	}

	void sendSuccess(final String response) {
		deliver(new Runnable() {
			@Override
			public void run() {
				onSuccess(response);
			}
		});
	}

	void sendFailure(final Throwable error) {
		deliver(new Runnable() {
			@Override
			public void run() {
				onFailure(error);
			}
		});
	}

	private void deliver(Runnable callback) {
		// Without a Looper the callbacks run one at a time: they switch the one shared database.
		if (handler == null)
			synchronized (AsyncHttpResponseHandler.class) {
				callback.run();
			}
		else
			handler.post(callback);
	}
}
