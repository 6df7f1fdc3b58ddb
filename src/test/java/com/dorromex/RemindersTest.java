/*
 * Checks the reminder alarms, the notifications and the voice screen under Robolectric. The splash
 * launch schedules three receivers, and each test then calls a receiver directly with an empty
 * intent. Its notification, rescheduled alarm or stored preference is read back through the
 * shadows of the system services.
 */
package com.dorromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorromex.activity.MyVoiceActivity;
import com.dorromex.activity.SplashActivity;
import com.dorromex.common.AlarmReceiver;
import com.dorromex.common.AlarmReceiver_discounts;
import com.dorromex.common.AlarmReceiver_discounts_25thday;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Milliseconds in a day (86,400,000), used to turn alarm times into whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> scheduledReceivers() {
        List<String> receivers = new ArrayList<>();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    + "@" + Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / (double) DAY)
                    + (alarm.getIntervalMs() > 0 ? "/" + alarm.getIntervalMs() / DAY : ""));
        return receivers;
    }

    @Test
    public void theFirstSplashSchedulesTheRemindersOnce() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        List<String> scheduled = scheduledReceivers();
        assertTrue(scheduled.toString(), scheduled.contains(AlarmReceiver.class.getName() + "@7"));
        assertTrue(scheduled.toString(), scheduled.contains(AlarmReceiver_discounts.class.getName() + "@7"));
        assertTrue(scheduled.toString(), scheduled.contains(AlarmReceiver_discounts_25thday.class.getName() + "@0/1"));
        assertEquals(3, scheduled.size());

        // A second launch must leave the count at 3, so the reminders are not scheduled again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(3, scheduledReceivers().size());
    }

    @Test
    public void theDiscountReminderShowsItsNotificationAndComesBackInTwoWeeks() {
        // French is set only around the call, so the notification text is built in French and
        // later steps see English again.
        Localization.sharedInstance(app).setCurrentLocalization(app, "French");
        new AlarmReceiver_discounts().onReceive(app, new Intent());
        Localization.sharedInstance(app).setCurrentLocalization(app, "English");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder posts its notification under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Bonjour, de nouvelles remises vous attendent aujourd'hui.", shadowOf(notification).getContentText());
        // Tapping the notification opens the splash screen.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        // The same receiver is due again 14 days ahead.
        assertTrue(scheduledReceivers().toString(), scheduledReceivers().contains(AlarmReceiver_discounts.class.getName() + "@14"));
    }

    @Test
    public void theMonthlyReminderShowsOnlyOnTheDayItChecks() {
        new AlarmReceiver_discounts_25thday().onReceive(app, new Intent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = shadowOf(manager).getAllNotifications().size() == 1;
        // The result depends on the real date: a notification is expected exactly when today is
        // the 25th, and none otherwise.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 25, shown);
    }

    @Test
    public void theWeeklyAlarmMarksTheCatalogueForRefresh() {
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals("1", Pref.getStringValue(app, "dorromex", "seven_days"));
    }

    @Test
    public void theVoiceScreenAsksForConfirmationOnlyAsAVoiceInteraction() {
        Robolectric.buildActivity(MyVoiceActivity.class).setup();
        assertEquals("Not voice interaction", ShadowToast.getTextOfLatestToast());

        // Built in steps so the voice interactor exists before start and resume, where the screen
        // checks for it; the first launch above covers the ordinary case and its toast.
        ActivityController<MyVoiceActivity> voice = Robolectric.buildActivity(MyVoiceActivity.class).create();
        shadowOf(voice.get()).initializeVoiceInteractor();
        voice.start().resume();
        assertEquals("voice interaction", ShadowToast.getTextOfLatestToast());
        // The screen's first voice request is the confirmation prompt.
        assertEquals("Are you sure?", shadowOf(voice.get().getVoiceInteractor()).getVoiceInteractions().get(0));
    }
}
