package com.dorromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app after its first-run setup (Ghana, English, local currency), with screens opened in MenuActivity. */
final class MenuHost {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    static final long DAY = 86400000L;

    private MenuHost() {
    }

    /** The first-run setup through its screens (Setup), then MenuActivity as every later launch shows it. */
    static ActivityController<MenuActivity> startAfterSetup(Application app) {
        // The activity built below takes its intent from the next started activity, so the setup
        // run here has to start one first. Without it there would be no intent to take.
        Setup.done();
        Pref.setIntValue(app, "dorromex", "show_share_fragment", 1);
        Constants.Selected = 0;
        Localization.sharedInstance(app).setCurrentLocalization(app, "English");
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // Lets the posts made while MenuActivity starts run before the caller looks at the screen.
        idle();
        return menu;
    }

    /** Opens the side menu from the screen shown and taps one of its rows. */
    static Fragment fromMenu(MenuActivity menu, int row) {
        menu.findViewById(R.id.iv_menu).performClick();
        idle();
        ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("Menu")).getView().findViewById(row).performClick();
        return shown(menu);
    }

    static Fragment shown(MenuActivity menu) {
        idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void idle() {
        // Runs everything queued on the main looper, so posted fragment transactions and dialogs
        // have taken effect when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Idles first, so a dialog posted by the last click is already the latest one.
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }
}
