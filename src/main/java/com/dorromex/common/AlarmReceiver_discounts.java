/*
 * Each time it fires, the receiver first sets itself to fire again two weeks later and then posts
 * a discount notification, so one first alarm keeps repeating. The text is localized through
 * Localization and plays the default notification sound. Tapping the notification opens
 * SplashActivity and removes the notification.
 */
package com.dorromex.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dorromex.R;
import com.dorromex.activity.SplashActivity;

import java.util.Calendar;

public class AlarmReceiver_discounts extends BroadcastReceiver {		
		
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		
		// Reschedule this receiver to fire again in 14 days
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intents = new Intent(context, AlarmReceiver_discounts.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
	               context, 1, intents, 1);                                                        
		// 1209600000 ms is 14 × 24 × 3600 × 1000, so a broadcast at noon sets the next one for
		// noon fourteen days later. RTC_WAKEUP wakes the device at that wall-clock time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis()+1209600000, pendingIntent);
		
		
		// The English sentence is both the raw ticker text and the key passed to Localization for
		// the content text.
		String filename = "Hi, New discounts are available for you today.";
		Uri APPsound_uri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager NM = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(context)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.chef).setTicker(filename)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(Localization.sharedInstance(context).localizedText(filename))
				.setSound(APPsound_uri)
				.setContentIntent(PendingIntent.getActivity(context, 0,
						new Intent(context, SplashActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP), 0))
				.setAutoCancel(true).getNotification();

		// AlarmReceiver_discounts_25thday also uses id 0, so a newer notification from either
		// receiver replaces the older one if it is still shown.
		NM.notify(0, notification);
		
	}
}
