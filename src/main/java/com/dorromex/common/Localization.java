/*
 * Loads a JSON table of translations once per process and looks texts up in the table of the
 * chosen language. sharedInstance builds the single instance, and setCurrentLocalization must run
 * before localizedText returns anything but its input. A failed read or parse leaves both tables
 * null, so every text passes through unchanged.
 */
package com.dorromex.common;

import android.content.Context;
import android.util.Log;

import com.dorromex.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The visible texts in the chosen language. res/raw/localization holds, per language name of the
 * Languages table, the translation of each English text; a text without one stays in English.
 */
public class Localization {

	private static Localization instance = null;

	private JSONObject translations = null;
	private JSONObject current = null;

	private Localization(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.localization);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			// The whole resource is buffered first because JSONObject parses one complete string,
			// and UTF-8 decoding keeps non-Latin translations intact.
			translations = new JSONObject(out.toString("UTF-8"));
		} catch (IOException e) {
			Log.e("Localization", "cannot read the translations", e);
		} catch (JSONException e) {
			Log.e("Localization", "cannot read the translations", e);
		}
	}

	public static synchronized Localization sharedInstance(Context context) {
		if (instance == null)
			instance = new Localization(context.getApplicationContext());
		return instance;
	}

	public void setCurrentLocalization(Context context, String languageName) {
		// A language name absent from the file gives null here, so later lookups fall back to
		// English.
		current = translations == null ? null : translations.optJSONObject(languageName);
	}

	public String localizedText(String englishText) {
		if (current == null || englishText == null)
			return englishText;
		return current.optString(englishText, englishText);
	}
}
