package com.dorromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.dorromex.activity.ActivationVarificationStartupFragment;
import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.SplashActivity;
import com.dorromex.activity.StartupFirstSettingActivity;
import com.dorromex.activity.StartupSecondSettingActivity;
import com.dorromex.common.Pref;
import com.dorromex.fragment.Supported_country;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubs.StandIn;

/**
 * First-run setup as a user goes through it, against the stand-ins: Setup.done() leaves the app
 * set up (prefs, both databases, token, activation code) with MenuActivity started; Setup.menu()
 * then brings up the menu as every later launch shows it (TopupFragment).
 */
public final class Setup {

    /**
     * Kept without a country prefix: the servers get it as "233" + PHONE while Ghana is picked,
     * and as "234" + PHONE after a switch to Nigeria.
     */
    public static final String PHONE = "244123456";
    public static final String EMAIL = "user@mail.example";
    public static final String DEVICE = "5f3a9c2e71b04d68";

    private Setup() {
    }

    /** A fresh install launched: the splash routes to the first setup screen. */
    public static ActivityController<StartupFirstSettingActivity> launch() {
        StandIn.start();
        // The device's own id, which the top-up server keys its clients by.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // A new process: the setup screens' static state starts over.
        StartupSecondSettingActivity.isFinish = StartupSecondSettingActivity.isFinish1 = StartupSecondSettingActivity.isFinish2 = "False";
        StartupSecondSettingActivity.isFinish3 = StartupSecondSettingActivity.isFinish4 = StartupSecondSettingActivity.isFinish5 = "False";
        Supported_country.is_from_country_selected = Supported_country.is_exit_clicked = false;
        ActivationVarificationStartupFragment.contact_arry1.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.waitUntil("the splash to route on", 5000, () -> started(StartupFirstSettingActivity.class));
        // Built from the very intent the splash started, so its extras reach step 1.
        // getNextStartedActivity also takes that intent off the queue, so started() looks past it
        // from here on.
        return Robolectric.buildActivity(StartupFirstSettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Step 1 with the default country (Ghana): phone number, the first operator, Proceed. */
    public static StartupSecondSettingActivity secondScreen(StartupFirstSettingActivity first) {
        type(first, R.id.et_phonenumber, PHONE);
        first.findViewById(R.id.btn_operator).performClick();
        // The latest alert dialog is the operator list the click just opened; row 0 is the
        // country's first operator.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        first.findViewById(R.id.btn_save).performClick();
        return Screens.next(StartupSecondSettingActivity.class, 5000);
    }

    /** Step 2: the email, Save; waits for the downloads, registration and activation request. */
    public static void save(StartupSecondSettingActivity second) {
        type(second, R.id.et_email, EMAIL);
        second.findViewById(R.id.btn_save).performClick();
        waitForMenu();
    }

    /** Until the setup has started MenuActivity (its intent stays for Screens.next). */
    public static void waitForMenu() {
        waitForMenu(() -> { });
    }

    /** The same, running eachStep after each step of the clock. */
    public static void waitForMenu(Runnable eachStep) {
        // The deadline runs on the wall clock, because idleFor moves only the looper's clock. The
        // short real sleep gives threads outside the main looper time between steps.
        long end = System.currentTimeMillis() + 30000;
        // The download chain polls once a second: let the clock run in steps of half a second.
        while (!started(MenuActivity.class)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Runs once per half-second step, so a caller can sample the screen between steps.
            eachStep.run();
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for setup to open the menu");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static boolean started(Class<? extends Activity> type) {
        // Peeks rather than takes, so the intent stays queued for Screens.next. Only the oldest
        // unconsumed start is checked: an earlier start still queued hides this one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** The whole setup from a fresh install, up to MenuActivity started. */
    public static void done() {
        save(secondScreen(launch().get()));
    }

    /** done(), then the menu as later launches show it. */
    public static MenuActivity menu() {
        done();
        // Set before the menu is built. Without it the menu opens on the first-run activation
        // screen instead of TopupFragment.
        Pref.setIntValue(RuntimeEnvironment.getApplication(), "dorromex", "show_share_fragment", 1);
        return Screens.next(MenuActivity.class, 5000);
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
