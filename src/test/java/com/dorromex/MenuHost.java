package com.dorromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.StartupSecondSettingActivity;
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

    static ActivityController<MenuActivity> startAfterSetup(Application app) {
        stubs.StandIn.start();
        StartupSecondSettingActivity.isFinish = StartupSecondSettingActivity.isFinish1 = StartupSecondSettingActivity.isFinish2 = "False";
        StartupSecondSettingActivity.isFinish3 = StartupSecondSettingActivity.isFinish4 = StartupSecondSettingActivity.isFinish5 = "False";
        Pref.setBooleanValue(app, "dorromex", "donesetup", true);
        try {
            java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(Constants.WEBSERVICE_URL).openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write("cmd=4&os_code=3&Email=user%40mail.example&device_id=history".getBytes("UTF-8"));
            org.json.JSONObject token = new org.json.JSONObject(new java.util.Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("MESSAGE");
            Pref.setStringValue(app, "dorromex", "auth_token", token.getString("Token"));
            Pref.setStringValue(app, "dorromex", "client_id", token.getString("Client_ID"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Pref.setStringValue(app, "dorromex", "email", "user@mail.example");
        for (int i = 1; i <= 6; i++)
            Pref.setIntValue(app, "dorromex", "dataget_" + i, 1);
        for (String key : new String[] { "countrySelectedIndex", "countrySelectedIndex_share", "languageSelectedIndex",
                "currencySelectedIndex" })
            Pref.setIntValue(app, "dorromex", key, 0);
        Pref.setIntValue(app, "dorromex", "show_share_fragment", 1);
        Constants.DB_NAME = "LOCAL.sqlite";
        Constants.Selected = 0;
        Utils.initDatabase(app);
        Localization.sharedInstance(app).setCurrentLocalization(app, "English");
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        idle();
        return menu;
    }

    /** Opens a screen the way the side menu's row does. */
    static <T extends Fragment> T open(MenuActivity menu, T fragment, String tag, String backStackName) {
        FragmentTransaction ft = menu.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        ft.addToBackStack(backStackName);
        ft.commit();
        idle();
        return fragment;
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
