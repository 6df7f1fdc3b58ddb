package com.dorromex.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The form fields of a POST; a list value goes as repeated fields under its key. */
public class RequestParams {

	/**
	 * A LinkedHashMap keeps keys in the order first put, and the body follows that order.
	 */
	private final LinkedHashMap<String, ArrayList<String>> fields = new LinkedHashMap<String, ArrayList<String>>();

	public void put(String key, String value) {
		ArrayList<String> values = new ArrayList<String>();
		values.add(value);
		// A second put under the same key replaces the earlier values.
		fields.put(key, values);
	}

	public void put(String key, ArrayList<String> values) {
		// The list is copied, so later changes to the caller's list do not alter the body. An
		// empty list sends no field at all.
		fields.put(key, new ArrayList<String>(values));
	}

	/** application/x-www-form-urlencoded body; a null value goes as an empty field. */
	String encode() {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, ArrayList<String>> field : fields.entrySet()) {
				for (String value : field.getValue()) {
					if (body.length() > 0)
						body.append('&');
					// For example, key "a b" with value "x&y" encodes as "a+b=x%26y".
					body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Not expected: every Java platform supports UTF-8.
			throw new IllegalStateException(e);
		}
		return body.toString();
	}

	@Override
	public String toString() {
		return encode();
	}
}
