package com.dorromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.fragment.NokAddDeliverryDates;
import com.dorromex.fragment.NokNewMessageFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.StandIn;

/**
 * What the Noksms tests share: the phone's contacts (a contacts provider the test fills), the
 * state first-run setup leaves (preferences and catalogue rows), the app on one of its screens,
 * and reading what the user sees.
 */
final class Noksms {

    /** The application of the running test (each test gets its own). */
    static Application app;
    static final String PHONE = "8031234567";

    private Noksms() {
    }

    /** The phone, before the app runs: its contacts, each "name", "number". */
    static StandIn phone(String... contacts) {
        StandIn standIn = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        String[][] book = new String[contacts.length / 2][];
        for (int i = 0; i < contacts.length; i += 2)
            book[i / 2] = new String[] {"" + i / 2, contacts[i], contacts[i + 1]};
        Phonebook.install(book);
        // granted at install, as the app targets SDK 22
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Constants.lastNokMessageItem = null;
        Constants.isfromcontactsid = false;
        Constants.isModify = false;
        NokNewMessageFragment.selected_array1.clear();
        NokAddDeliverryDates.mdeliveryDatesBeans.clear();
        return standIn;
    }

    /**
     * A set-up app (Nigeria, English, local currency, a verified sender phone) whose phone holds
     * the given contacts, each "name", "number": the state first-run setup leaves, stored directly.
     */
    static StandIn setUp(String... contacts) {
        StandIn standIn = phone(contacts);
        Pref.setStringValue(app, "dorromex", "auth_token", "token");
        Pref.setStringValue(app, "dorromex", "client_id", "client");
        Pref.setStringValue(app, "dorromex", "email", "user@mail.example");
        Pref.setStringValue(app, "dorromex", "auth_token_share", "share");
        Pref.setIntValue(app, "dorromex", "app_registerd", 0);
        Pref.setIntValue(app, "dorromex", "countrySelectedIndex", 2);
        Pref.setIntValue(app, "dorromex", "countrySelectedIndex_nok", 2);
        Pref.setIntValue(app, "dorromex", "languageSelectedIndex", 0);
        Pref.setIntValue(app, "dorromex", "currencySelectedIndex", 0);
        Pref.setIntValue(app, "dorromex", "phone_registerd", 0);
        Pref.setIntValue(app, "dorromex", "group_id", 0);
        Pref.setStringValue(app, "dorromex", "nok_phone_number", PHONE);
        // The database files outlive a test in this sandbox: each test starts from the shipped
        // catalogue plus what setup downloads.
        for (String db : new String[] {"USD.sqlite", "LOCAL.sqlite"}) {
            Constants.DB_NAME = db;
            Utils.initDatabase(app);
            SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            for (String table : new String[] {"Gateways", "ExchangeRates", "Contacts", "CostPerSMS", "ContactGroupName", "ContactGroupData"})
                sql.execSQL("DROP TABLE IF EXISTS " + table);
            sql.execSQL("DELETE FROM Transactions");
            sql.execSQL("DELETE FROM NokTransactions");
            sql.execSQL("CREATE TABLE Gateways (gatewatId TEXT, gatewayName TEXT, gatewayCurrency TEXT, gatewayMinimumAmount TEXT)");
            sql.execSQL("CREATE TABLE ExchangeRates (countryId TEXT, countryname TEXT, currencyValue TEXT, usdExchangeRate TEXT, nairaExchangeRate TEXT)");
            for (String[] g : new String[][] {{"1", "Interswitch", "NGN", "500"}, {"6", "ARB", "USD", "5"}, {"7", "Paypal", "USD", "2"}, {"9", "Giftcodex", "USD", "0"}})
                sql.execSQL("INSERT INTO Gateways VALUES (?, ?, ?, ?)", g);
            for (String[] r : new String[][] {{"1", "Ghana", "GHS", "0.08", "100"}, {"2", "Kenya", "KES", "0.0077", "12"}, {"3", "Nigeria", "NGN", "0.002", "1"}})
                sql.execSQL("INSERT INTO ExchangeRates VALUES (?, ?, ?, ?, ?)", r);
            sql.close();
        }
        DatabaseUtil.add_table_group(app);
        return standIn;
    }

    /** The app's menu activity showing the given screen, as the menu row shows it. */
    static ActivityController<MenuActivity> open(Fragment screen, String backStackName) {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).create();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        // The start screen (top-up or share) is taken off before it draws.
        fm.executePendingTransactions();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.container, screen).addToBackStack(backStackName).commit();
        controller.start().resume().visible();
        settle();
        return controller;
    }

    /** Opens the side menu from the screen shown and taps one of its rows. */
    static void menuRow(MenuActivity menu, int row) {
        click(menu.getSupportFragmentManager().findFragmentById(R.id.container).getView(), R.id.iv_menu);
        Fragment sideMenu = menu.getSupportFragmentManager().findFragmentByTag("Menu");
        click(sideMenu.getView(), row);
    }

    /** Lets the app finish what it is doing: requests, background tasks, posted work. */
    static void settle() {
        long end = System.currentTimeMillis() + 300;
        Screens.waitUntil("the app to settle", 5000, () -> System.currentTimeMillis() > end);
    }

    /** Waits until the screen in the container is of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(MenuActivity activity, Class<T> type) {
        Screens.waitUntil(type.getSimpleName(), 5000, () -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container))
                && activity.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The last request the stand-in answered on that path. */
    static StandIn.Request last(String path) {
        List<StandIn.Request> requests = StandIn.start().requests(path);
        return requests.get(requests.size() - 1);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the alert dialog showing last (progress dialogs left out), or null. */
    static String alert() {
        AlertDialog dialog = lastAlert();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing())
                return (AlertDialog) shown.get(i);
        return null;
    }

    /** Taps a button of the alert showing last and closes it. */
    static void answer(int which) {
        AlertDialog dialog = lastAlert();
        dialog.getButton(which).performClick();
        dialog.dismiss();
        settle();
    }
}
