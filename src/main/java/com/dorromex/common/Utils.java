package com.dorromex.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.dorromex.database.DatabaseHandler;
import com.dorromex.database.DatabaseUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	public static Boolean initDatabase(Context context) {
		Constants.DB_PATH = String
				.format("/data/data/%s/",
						context.getApplicationContext().getPackageName());

		// Both branches build a new handler, so any existing one is always replaced. If
		// construction throws, false is returned.
		if (DatabaseUtil.dbHandler == null) {
			try {
				DatabaseUtil.dbHandler = new DatabaseHandler(context);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				DatabaseUtil.dbHandler = new DatabaseHandler(context);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		// Opens the database only if it is not already open; then reports true.
		if (!DatabaseUtil.dbHandler.isOpen()) {
			DatabaseUtil.dbHandler.openDatabase();
		}

		return true;
	}

	public static String getJSONStringValue(JSONObject json, String key, String defaultValue) {
		try {
			return json.getString(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int getJSONIntValue(JSONObject json, String key, int defaultValue) {
		try {
			return json.getInt(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean getJSONBooleanValue(JSONObject json, String key, boolean defaultValue) {
		try {
			return json.getBoolean(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double getJSONDoubleValue(JSONObject json, String key, double defaultValue) {
		try {
			return json.getDouble(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String jsonArrayValues(JSONArray arr, int index) {
		String str = "";
		try {
			// A value that is not a String fails the cast and yields "", the same result as an
			// index out of range.
			str = (String) arr.get(index);
		} catch (Exception e) {
		}
		return str;

	}
	
	public static void setHighlightEffect(Button btn)
	{
		Drawable dNotPressed = btn.getBackground();
		Drawable.ConstantState cs = dNotPressed.getCurrent().getConstantState();
		Drawable dPressed = cs != null ? cs.newDrawable().mutate() : dNotPressed.getCurrent();
	    // 0xf00 is an ARGB int with alpha 0. The pressed drawable is a separate mutated copy
	    // when possible, so the filter does not tint the unpressed state.
	    dPressed.setColorFilter(0xf00, PorterDuff.Mode.MULTIPLY);
	    
	    StateListDrawable states = new StateListDrawable();
	    states.addState(new int [] {android.R.attr.state_pressed}, dPressed);
	    // Uses an empty state set as the fallback state entry, which matches views in any
	    // other state.
	    states.addState(new int [] {}, dNotPressed);
	    btn.setBackground(states);
	}
}
