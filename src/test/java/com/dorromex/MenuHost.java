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
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.TransactionItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** The app after its first-run setup (Ghana, English, local currency), with screens opened in MenuActivity. */
final class MenuHost {

    static final long DAY = 86400000L;

    private MenuHost() {
    }

    /** The first-run setup through its screens (Setup), then MenuActivity as every later launch shows it. */
    static ActivityController<MenuActivity> startAfterSetup(Application app) {
        Setup.done();
        Pref.setIntValue(app, "dorromex", "show_share_fragment", 1);
        Constants.Selected = 0;
        Localization.sharedInstance(app).setCurrentLocalization(app, "English");
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A top-up stored as the payment screens store it (LOCAL.sqlite). */
    static TransactionItem topup(String id, String phone, float amount, String currency, long timeAgo, int status) {
        TransactionItem item = new TransactionItem();
        item.topup_type = "0";
        item.transactionId = id;
        item.phoneNumber = phone;
        item.network = "MTN-Ghana";
        item.topupAmount = amount;
        item.paymentAmount = amount;
        item.currencyType = currency.equals("USD") ? "USD" : "LOCAL";
        item.currencyValue = currency;
        item.dateTime = new Date(System.currentTimeMillis() - timeAgo);
        item.emailId = "user@mail.example";
        item.countryId = 1;
        item.operatorId = 1;
        item.gatewayId = 1;
        item.topupStatus = status;
        item.paymentStatus = status;
        item.transactionStatus = status == 1 ? "Successful" : "Unsuccessful";
        String db = Constants.DB_NAME;
        Constants.DB_NAME = "LOCAL.sqlite";
        Utils.initDatabase(org.robolectric.RuntimeEnvironment.getApplication());
        DatabaseUtil.addTransaction(item);
        Constants.DB_NAME = db;
        Utils.initDatabase(org.robolectric.RuntimeEnvironment.getApplication());
        return item;
    }

    static AlertDialog dialog() {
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
