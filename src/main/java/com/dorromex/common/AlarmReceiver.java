/*
 * When the alarm fires, it stores "1" under the seven_days key in the dorromex preferences through
 * Pref.
 */
package com.dorromex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Pref.setStringValue(context, "dorromex", "seven_days", "1");
		
	}
}
