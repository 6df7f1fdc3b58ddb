/*
 * Runs one polling chat session per instance, and initSession must come before startChat.
 * startChat sets the state to requesting and starts a worker thread. That thread posts the chat
 * request and reads the chat id. It then loops: it sends the queued lines, fetches new events, and
 * waits up to a second on the outbox. sendMessage queues a line and wakes the thread. stop sets
 * the flags and wakes it, and the thread then asks the server to end the chat. The volatile fields
 * share state between the caller and the thread, and the outbox's monitor guards the queue.
 */
package com.dorromex.chat;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The live support chat client. It speaks plain HTTP to the chat server given to initSession,
 * under http://server/api/account/siteID/chat/:
 * RequestChat: POST request, answers {@code <chat id="..."/>};
 * SendLine: POST id/line with the form field text;
 * GetLines: GET id/events?from=n, answers the chat's state (a ChatState name) and the lines after
 * line n, {@code <events state="chatting"><event id="1" by="Agent">text</event></events>};
 * ending: POST id/end.
 * startChat returns at once: a thread of the service does every request and hands the results to
 * the Handler: what 3 with the text of a line sent, what 2 with a ChatLineEvent for each new line
 * (the visitor's own lines come back by "You"), what 1 with the new state in arg1.
 */
public class LivePersonChatService {

	public static final int STATE_NONE = 0;
	public static final int STATE_REQUESTING = 1;
	public static final int STATE_WAITING = 2;
	/** An agent takes part: lines may be sent. */
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_ENDED = 4;

	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_READ = 2;
	private static final int MESSAGE_WRITE = 3;
	private static final String TAG = "LivePersonChatService";
	private static final int POLL_MILLIS = 1000;
	private static final int TIMEOUT = 30000;

	private final Handler handler;
	private URI base;
	private Thread worker;
	/**
	 * Volatile because the worker thread writes it while getState and sendMessage read it on the
	 * caller's thread.
	 */
	private volatile int state = STATE_NONE;
	/**
	 * Once set, setState and post hand nothing more to the Handler, and nextLine returns no more
	 * lines.
	 */
	private volatile boolean stopped = false;
	/**
	 * Written only by the worker thread. It stays null until the server's answer names a chat.
	 */
	private String chatId;
	/**
	 * Highest event id seen, sent as the from= value so each poll asks only for newer lines. For
	 * example, after events 1 to 3 the next GET carries from=3.
	 */
	private int lastLine = 0;
	/** Lines given to sendMessage that the thread has not sent yet. */
	private final LinkedList<String> outbox = new LinkedList<String>();

	public LivePersonChatService(Context context, Handler handler) {
		this.handler = handler;
	}

	public void initSession(String server, String siteID) throws URISyntaxException {
		base = new URI("http", server, "/api/account/" + siteID + "/chat/", null);
	}

	public void startChat() throws IOException, ChatApiException, URISyntaxException, XmlPullParserException {
		// A second startChat throws even after the chat has ended, because worker is never
		// cleared.
		if (base == null || worker != null) {
			throw new IllegalStateException("initSession first, and start a chat once");
		}
		// Set before the thread starts, so the Handler hears of requesting first.
		setState(STATE_REQUESTING);
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				session();
			}
		}, TAG);
		worker.start();
	}

	public void sendMessage(String text) throws IOException, ChatApiException, URISyntaxException, XmlPullParserException {
		if (state != STATE_CONNECTED) {
			throw new IllegalStateException("chat not connected");
		}
		synchronized (outbox) {
			outbox.add(text);
			// Wakes the worker from its poll wait, so the line goes out before the second is up.
			outbox.notify();
		}
	}

	/** Ends the chat: the thread asks the server to end it and hands nothing more to the Handler. */
	public synchronized void stop() throws URISyntaxException {
		// Synchronized like setState, so no state change can slip in between the flag and the
		// ended state. The Handler gets no ended message from stop.
		stopped = true;
		state = STATE_ENDED;
		synchronized (outbox) {
			outbox.notify();
		}
	}

	public int getState() {
		return state;
	}

	private void session() {
		try {
			// The empty form makes call() send a POST with an empty body.
			XmlPullParser parser = parse(call("POST", request(ChatRequestType.RequestChat), null, ""));
			// Walks the tokens up to the first chat element; its id attribute is part of every
			// later path.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT && chatId == null) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("chat")) {
					chatId = parser.getAttributeValue(null, "id");
				}
				parser.next();
			}
			if (chatId == null) {
				throw new ChatApiException("no chat id in the answer to " + ChatRequestType.RequestChat);
			}
			// Stays waiting until an events answer reports another state.
			setState(STATE_WAITING);
			// Ends on stop, or when a poll reports the chat ended; in that case no end request is
			// sent below.
			while (!stopped && state != STATE_ENDED) {
				String line;
				// Sends the queued lines first, one POST each. Each line is posted to the Handler
				// only after the server accepts it.
				while ((line = nextLine()) != null) {
					call("POST", request(ChatRequestType.SendLine), null, "text=" + URLEncoder.encode(line, "UTF-8"));
					post(MESSAGE_WRITE, 0, line);
				}
				getLines();
				synchronized (outbox) {
					if (!stopped && outbox.isEmpty()) {
						// Checking emptiness under the lock means a line queued after nextLine
						// skips the wait. sendMessage and stop cut the wait short.
						outbox.wait(POLL_MILLIS);
					}
				}
			}
		} catch (InterruptedException e) {
			Log.e(TAG, "chat thread interrupted", e);
		} catch (Exception e) {
			Log.e(TAG, "chat failed", e);
		}
		try {
			// Only a chat stopped by stop is ended on the server. A chat the server ended, or a
			// failure, skips this.
			if (chatId != null && stopped) {
				call("POST", chatId + "/end", null, "");
			}
		} catch (Exception e) {
			Log.e(TAG, "could not end the chat", e);
		}
		// After stop this posts nothing, because setState returns early once stopped.
		setState(STATE_ENDED);
	}

	private String nextLine() {
		synchronized (outbox) {
			// After stop, anything still queued is dropped and never sent.
			return stopped ? null : outbox.poll();
		}
	}

	private void getLines() throws IOException, ChatApiException, URISyntaxException, XmlPullParserException {
		XmlPullParser parser = parse(call("GET", request(ChatRequestType.GetLines), "from=" + lastLine, null));
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("events")) {
				// An unknown state name throws ChatApiException, which ends the session.
				setState(state(parser.getAttributeValue(null, "state")));
			} else if (parser.getName().equals("event")) {
				// Math.max keeps lastLine from going back when events arrive out of order. A
				// missing or non-numeric id throws NumberFormatException.
				lastLine = Math.max(lastLine, Integer.parseInt(parser.getAttributeValue(null, "id")));
				String by = parser.getAttributeValue(null, "by");
				// A missing by gives an empty name. nextText reads the element's text and stops at
				// its end tag, so the loop goes on after it.
				post(MESSAGE_READ, 0, new ChatLineEvent(by == null ? "" : by, parser.nextText()));
			}
		}
	}

	private String request(ChatRequestType type) {
		switch (type) {
		case RequestChat:
			return "request";
		case SendLine:
			return chatId + "/line";
		case GetLines:
			return chatId + "/events";
		default:
			// Any other ChatRequestType throws.
			throw new IllegalArgumentException(type + " is not asked by this client");
		}
	}

	private static int state(String name) throws ChatApiException {
		ChatState chatState;
		try {
			// Locale.US keeps "chatting" upper-casing to CHATTING even under a Turkish locale,
			// where the i would become a dotted capital I.
			chatState = ChatState.valueOf(name.toUpperCase(Locale.US));
		} catch (RuntimeException e) {
			throw new ChatApiException("unknown chat state " + name);
		}
		switch (chatState) {
		case WAITING:
			return STATE_WAITING;
		case CHATTING:
			return STATE_CONNECTED;
		case ENDED:
			return STATE_ENDED;
		default:
			// Any other ChatState value maps to STATE_NONE.
			return STATE_NONE;
		}
	}

	private synchronized void setState(int newState) {
		// A repeated state is not posted again, so polls that keep reporting chatting post the
		// change only once.
		if (stopped || state == newState) {
			return;
		}
		state = newState;
		post(MESSAGE_STATE_CHANGE, newState, null);
	}

	private void post(int what, int arg1, Object obj) {
		if (!stopped) {
			// arg2 is always -1; obj is null for state changes.
			handler.obtainMessage(what, arg1, -1, obj).sendToTarget();
		}
	}

	private String call(String method, String path, String query, String form) throws IOException, ChatApiException, URISyntaxException {
		// path and query are resolved against base: path "id/events" with query "from=3" gives
		// .../chat/id/events?from=3.
		URL url = base.resolve(new URI(null, null, path, query, null)).toURL();
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method);
			// A null form means no body, as for the GET. An empty form still opens the output
			// stream.
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Any status outside 200 to 299 throws. For example, 404 throws ChatApiException with
			// the status and URL.
			if (status < 200 || status > 299) {
				throw new ChatApiException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on failure, releasing the connection.
			connection.disconnect();
		}
	}

	private static XmlPullParser parse(String xml) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}
}
