package com.dorromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.fragment.ActivationVarificationFragment;
import com.dorromex.fragment.NokAddDeliverryDates;
import com.dorromex.fragment.NokCreateGroupFragment;
import com.dorromex.fragment.NokFragment;
import com.dorromex.fragment.NokGiftcodeConfirmationFragment;
import com.dorromex.fragment.NokMainFragment;
import com.dorromex.fragment.NokNewMessageFragment;
import com.dorromex.fragment.NokTransactionReportFragment;
import com.dorromex.fragment.TopupFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.StandIn;

/**
 * What the Noksms tests share: the phone's contacts (a contacts provider the test fills), the app
 * from its first-run setup to the Noksms screens through the menu, and reading what the user sees.
 */
final class Noksms {

    /** The application of the running test (each test gets its own). */
    static Application app;
    /** The sender phone the tests register for Noksms (Ghana, as the app is set up). */
    static final String PHONE = "201234567";
    /**
     * Pairs of name and number; numbers come in mixed local, bracketed and international forms.
     */
    static final String[] PHONE_BOOK = {"Ann", "0803 111 2222", "Bo", "(0805) 333-4444", "Cy", "+254 700 555 666", "Dee", "12345"};

    private Noksms() {
    }

    /**
     * The phone holding the given contacts, each "name", "number"; the app set up from its first
     * run (Setup) and showing the menu's first screen.
     */
    static MenuActivity start(String... contacts) {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Contacts must come in pairs; an odd count runs past the array and throws.
        String[][] book = new String[contacts.length / 2][];
        for (int i = 0; i < contacts.length; i += 2)
            book[i / 2] = new String[] {"" + i / 2, contacts[i], contacts[i + 1]};
        Phonebook.install(book);
        // granted at install, as the app targets SDK 22
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // A new process: the screens' static state starts over.
        Constants.lastNokMessageItem = null;
        Constants.isfromcontactsid = false;
        Constants.isModify = false;
        NokNewMessageFragment.selected_array1.clear();
        NokAddDeliverryDates.mdeliveryDatesBeans.clear();
        MenuActivity menu = Setup.menu();
        // Setup ends on the top-up form; returning only once it shows.
        screen(menu, TopupFragment.class);
        return menu;
    }

    /** start(), then register(). */
    static MenuActivity main(String... contacts) {
        return register(start(contacts));
    }

    /** The menu's Noksms row: the sender phone registered with the code the service sent; Noksms main shows. */
    static MenuActivity register(MenuActivity menu) {
        menuRow(menu, R.id.layout_nok);
        View view = screen(menu, NokFragment.class).getView();
        type(view, R.id.etName, "Ada");
        type(view, R.id.etPhoneNumber, PHONE);
        click(view, R.id.btn_Activate);
        View code = screen(menu, ActivationVarificationFragment.class).getView();
        type(code, R.id.etActivationCode, StandIn.start().sms.activationCodes.get("233" + PHONE));
        click(code, R.id.btn_Activate);
        screen(menu, NokMainFragment.class);
        return menu;
    }

    /** Back in the menu from another activity (a picker, the browser). */
    static void back(MenuActivity menu) {
        // Pause then resume, as the system does when another activity finishes, so the menu's
        // resume handling reads the result.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        settle();
    }

    /** From Noksms main, a group of the phone book's contacts but those at the given rows. */
    static void group(MenuActivity menu, String name, int... untick) {
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_Create_Groups);
        View view = screen(menu, NokCreateGroupFragment.class).getView();
        // Contacts start ticked, so each given row is left out of the group.
        for (int position : untick)
            tick(list(view, R.id.lvContacts), position, R.id.iv_isselected);
        type(view, R.id.et_group_name, name);
        click(view, R.id.tv_done);
    }

    /** On the summary of a message: pays it by gift code (the service approves it); returns the report. */
    static View payByGiftCode(MenuActivity menu, View summary) {
        click(summary, R.id.btn_giftcodex);
        View gift = screen(menu, NokGiftcodeConfirmationFragment.class).getView();
        // Approval is set before Pay, under the id the message summary stored, so the service
        // reports it paid.
        StandIn.start().noksms.approve(Constants.lastNokMessageItem.transactionId);
        type(gift, R.id.et_giftcode, "GC-123");
        type(gift, R.id.et_password, "pw");
        click(gift, R.id.btn_pay);
        return screen(menu, NokTransactionReportFragment.class).getView();
    }

    static ListView list(View view, int id) {
        return (ListView) view.findViewById(id);
    }

    /** Taps the tick of one row of a list. */
    static void tick(ListView list, int position, int id) {
        // A fresh row from the adapter (no convert view) carries the adapter's listener, so rows
        // need not be laid out on screen.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    /** Opens the side menu from the screen shown and taps one of its rows. */
    static void menuRow(MenuActivity menu, int row) {
        click(menu.getSupportFragmentManager().findFragmentById(R.id.container).getView(), R.id.iv_menu);
        // The side menu is found by its tag, not in the container.
        Fragment sideMenu = menu.getSupportFragmentManager().findFragmentByTag("Menu");
        click(sideMenu.getView(), row);
    }

    /** Lets the app finish what it is doing: requests, background tasks, posted work. */
    static void settle() {
        // A fixed 300 ms of wall time; the 5000 ms limit is never reached.
        long end = System.currentTimeMillis() + 300;
        Screens.waitUntil("the app to settle", 5000, () -> System.currentTimeMillis() > end);
    }

    /** Waits until the screen in the container is of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(MenuActivity activity, Class<T> type) {
        // Screens change asynchronously; both the class and a created view are waited for, since
        // getView() is null before then.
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
        // Every click settles, so the next read sees what the tap caused.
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
        // Newest first; progress dialogs are alert dialogs too and are skipped, as are ones
        // already dismissed.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing())
                return (AlertDialog) shown.get(i);
        return null;
    }

    /** Taps a button of the alert showing last and closes it. */
    static void answer(int which) {
        AlertDialog dialog = lastAlert();
        // Throws when no alert is showing.
        dialog.getButton(which).performClick();
        // Dismissed here so the next alert() finds the one beneath it.
        dialog.dismiss();
        settle();
    }
}
