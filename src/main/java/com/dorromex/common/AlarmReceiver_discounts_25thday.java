/*
 * Posts the same localized discount notification as AlarmReceiver_discounts, but only when the
 * broadcast arrives on the 25th of the month. Unlike that receiver, it sets no further alarm
 * itself.
 */
package com.dorromex.common;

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

public class AlarmReceiver_discounts_25thday extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Uri APPsound_uri;
		String filename;
		NotificationManager NM;
		Notification notification;
		
		// The day is read when the broadcast is delivered, not when the alarm was set. An alarm
		// due late on the 25th but delivered after midnight shows nothing.
		Calendar calendar = Calendar.getInstance();		
		
		// Shows only when the receiver fires on day 25 of the month in the device's default time
		// zone; on any other day it does nothing.
		if(calendar.get(Calendar.DAY_OF_MONTH) == 25)
		{
			
			
			filename = "Hi, New discounts are available for you today.";
			APPsound_uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NM = (NotificationManager) context
					.getSystemService(context.NOTIFICATION_SERVICE);
			 // Tapping opens SplashActivity with CLEAR_TOP and SINGLE_TOP, so an instance already
			 // on top is reused rather than stacked again. Auto-cancel removes the notification on
			 // tap.
			 notification = new NotificationCompat.Builder(context)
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

			// Id 0 matches AlarmReceiver_discounts, so either receiver's notification replaces the
			// other's while it is showing.
			NM.notify(0, notification);
		}
	}
}
