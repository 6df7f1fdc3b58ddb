package com.dorromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.TransactionItem;
import com.dorromex.fragment.Activity_Globle_Setting;
import com.dorromex.fragment.Activity_Networkoperater;
import com.dorromex.fragment.BrowserFragment;
import com.dorromex.fragment.Dropdown_month;
import com.dorromex.fragment.Dropdown_year;
import com.dorromex.fragment.FirstConfirmationFragment;
import com.dorromex.fragment.GiftcodeConfirmationFragment;
import com.dorromex.fragment.SecondConfirmationFragment;
import com.dorromex.fragment.TopupFragment;
import com.dorromex.fragment.TransactionReportFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps of the payment tests: the top-up form, the screens shown in MenuActivity, what was stored. */
final class Payments {

    private Payments() {
    }

    /** The app after its first-run setup, as later launches show it (the top-up form). */
    static ActivityController<MenuActivity> menu() {
        install();
        // Set so the first screen is the top-up form rather than the share screen.
        Pref.setIntValue(RuntimeEnvironment.getApplication(), "dorromex", "show_share_fragment", 1);
        return open(MenuActivity.class);
    }

    /** A new install in a new process (the screens' static state starts over), set up up to MenuActivity started. */
    static void install() {
        // These statics outlive one test in the same JVM; each is reset as a new process would
        // have it.
        Constants.isauto = Constants.isNew = 0;
        Constants.lastTransaction = null;
        Constants.needQuery = Constants.isModify = false;
        Constants.selectedDate1 = Constants.selectedDate2 = null;
        TopupFragment.values = new ArrayList<>();
        Dropdown_month.dr_month = Dropdown_year.dr_year = null;
        Setup.done();
    }

    /** The activity the app started, brought up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Class<T> expected) {
        // An array so the lambda can keep the intent it took; each call uses up the next started
        // activity.
        Intent[] started = new Intent[1];
        Screens.waitUntil("an activity to start", 5000,
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // A different activity fails the test, naming the one that started.
        if (!started[0].getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** A picker activity: its row, then back to the menu (the picker has finished). */
    static void pick(ActivityController<MenuActivity> menu, ActivityController<? extends Activity> picker, int row) {
        ListView list = picker.get().findViewById(R.id.lv_option);
        // The list fills after the picker starts; waits until the wanted row exists.
        Screens.waitUntil("the list", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
        if (!picker.get().isFinishing())
            throw new AssertionError("the picker stays open");
        // Order as when a picker returns: menu paused, picker torn down, menu resumed, then posted
        // work run.
        menu.pause();
        picker.pause().stop().destroy();
        menu.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the top-up form: the operator picker, its first operator. */
    static void operator(ActivityController<MenuActivity> menu) {
        click(menu.get(), R.id.btn_network_operator);
        pick(menu, open(Activity_Networkoperater.class), 0);
    }

    /** The side menu (from the screen's menu icon), one of its rows. */
    static void menuRow(MenuActivity menu, int row) {
        click(menu, R.id.iv_menu);
        ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("Menu")).getDialog().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(MenuActivity menu) {
        // Idling first runs pending fragment transactions, so the container holds the current
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits (requests run on their own threads) until the container shows a screen of this type. */
    static <T extends Fragment> T await(MenuActivity menu, Class<T> type) {
        // Longer than the other waits, as requests run on their own threads.
        Screens.waitUntil(type.getSimpleName(), 10000, () -> type.isInstance(shown(menu)));
        return type.cast(shown(menu));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** On the top-up form (Ghana, its first operator): a number and amount kept for a multiple top-up. */
    static void add(MenuActivity menu, String phone, String amount) {
        type(menu, R.id.et_amount, amount);
        type(menu, R.id.et_phone_number, phone);
        click(menu, R.id.btn_save_topup);
    }

    /** On the top-up form: one number and amount, Pay; the payment types show. */
    static void pay(MenuActivity menu, String phone, String amount) {
        type(menu, R.id.et_amount, amount);
        type(menu, R.id.et_phone_number, phone);
        click(menu, R.id.btn_pay);
    }

    /** The report, once it has the order's status (the progress of its request covers the screen till then). */
    static void report(MenuActivity menu) {
        await(menu, TransactionReportFragment.class);
        // Done when the latest dialog is no progress dialog or has closed.
        Screens.waitUntil("the status of the order", 10000,
                () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** From the payment types: the card (Visa), Pay; the card page shows in the app. The order's id. */
    static String cardPage(MenuActivity menu) {
        await(menu, FirstConfirmationFragment.class);
        // The order's id is read here, before the screen is left.
        String id = text(menu, R.id.tv_trans_id);
        click(menu, R.id.btn_visa);
        await(menu, SecondConfirmationFragment.class);
        click(menu, R.id.btn_pay);
        await(menu, BrowserFragment.class);
        return id;
    }

    /** From the payment types: a gift code (password "pass-1", special id "ID 77"), Pay; the report shows. */
    static void giftCode(MenuActivity menu, String code) {
        await(menu, FirstConfirmationFragment.class);
        click(menu, R.id.btn_giftcodex);
        await(menu, GiftcodeConfirmationFragment.class);
        type(menu, R.id.et_giftcode, code);
        type(menu, R.id.et_password, "pass-1");
        type(menu, R.id.et_special, "ID 77");
        click(menu, R.id.btn_pay);
        report(menu);
    }

    /** From the top-up form, Settings: a currency (0 local, 1 USD), Save; the top-up form shows again. */
    static void currency(ActivityController<MenuActivity> menu, int row) {
        click(menu.get(), R.id.btn_setting);
        click(menu.get(), R.id.btn_select_currency);
        pick(menu, open(Activity_Globle_Setting.class), row);
        click(menu.get(), R.id.btn_save);
        await(menu.get(), TopupFragment.class);
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert dialog, or null if none was shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The rows stored (LOCAL.sqlite) under this transaction id. */
    static List<TransactionItem> stored(String transactionId) {
        // The app's database name is swapped for LOCAL.sqlite only while reading, then restored
        // and reopened so the app goes on with its own.
        String db = Constants.DB_NAME;
        Constants.DB_NAME = "LOCAL.sqlite";
        Utils.initDatabase(RuntimeEnvironment.getApplication());
        List<TransactionItem> found = new ArrayList<>();
        // transactionId must not be null; every stored row is read and matched by id.
        for (TransactionItem item : DatabaseUtil.getAllTransactions("all"))
            if (transactionId.equals(item.transactionId))
                found.add(item);
        Constants.DB_NAME = db;
        Utils.initDatabase(RuntimeEnvironment.getApplication());
        return found;
    }
}
