/*
 * Robolectric tests of inviting phone contacts from the share screen after a full first-run setup.
 * openShare runs Setup.done, opens the menu and its share row, and handles the share tip. The
 * proceed, pick, tick, search and done helpers then drive the country, operator and contact
 * pickers, each built by hand from the intent the app starts. Results are checked on the rows as
 * laid out, on preferences and on the invitations SmsServer records. The tall-screen qualifier
 * gives the list room for every contact row to be laid out as a child, which rows and tick read.
 */
package com.dorromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Pref;
import com.dorromex.fragment.Activity_select_phone_number_share;
import com.dorromex.fragment.Activity_share_country_select;
import com.dorromex.fragment.ShareFragment;
import com.dorromex.fragment.TermsConditionsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.SmsServer;
import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The SmsServer is taken from the StandIn started for this test instance, so invitations
     * counts only what this test sends.
     */
    private final SmsServer sms = StandIn.start().sms;
    private ActivityController<MenuActivity> menu;

    @Before
    public void setUp() {
        // The static contact lists are cleared so rows from an earlier test in the same process do
        // not show.
        ShareFragment.contact_arry1.clear(); // the first-run import's rows, kept while the process lives
        com.dorromex.activity.ActivationVarificationStartupFragment.contact_arry1.clear();
        // The contacts cover the number rules. A contact's two spellings of one number give a
        // single row, its three-digit number is left out, and a contact with no number shows no
        // row.
        Phonebook.install(new String[] { "1", "Ama Owusu", "+233 24 412-3456" },
                new String[] { "2", "Brian Otieno", "(0722) 111 2223", "0722 111 2223", "112" },
                new String[] { "3", "Chidi Obi", "+234 803 555 0101" },
                new String[] { "4", "Dora (no phone)" });

    }

    /** After the first-run setup, a later launch shows the top-up screen; its menu's Share row. */
    private void openShare(boolean doNotShowAgain) {
        Setup.done();
        // With this pref set, the menu opens the way a later launch shows it.
        Pref.setIntValue(app, "dorromex", "show_share_fragment", 1);
        menu = open(MenuActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the multiple top-up tip
        click(menu.get(), R.id.iv_menu);
        menu.get().getSupportFragmentManager().findFragmentByTag("Menu").getView().findViewById(R.id.layout_share).performClick();
        Screens.waitUntil("the share tip", 5000, () -> shownDialogWith(R.id.chbShow) != null);
        Dialog tip = shownDialogWith(R.id.chbShow);
        assertEquals("Ghana", text(tip, R.id.tv_country_name));
        assertEquals("GHS 0.30 / Friend", text(tip, R.id.tv_default)); // USD 0.02 at 15 cedis a dollar
        ((CheckBox) tip.findViewById(R.id.chbShow)).setChecked(doNotShowAgain);
        tip.findViewById(R.id.tv_exit).performClick();
        Screens.waitUntil("the tip to close", 5000, () -> shownDialogWith(R.id.chbShow) == null);
        // Closing the tip leaves ShareFragment in the container.
        assertTrue(menu.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShareFragment);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> open(Class<T> expected) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent as it reads it, so each started activity is
        // opened only once. The assignment inside the lambda stores it in the one-slot array.
        Screens.waitUntil("an activity to start", 5000,
                () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // The activity is built and taken through setup by hand, since Robolectric does not launch
        // started activities itself.
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** The other activity is left (it has finished) and the menu shows again. */
    private void backToMenu(ActivityController<?> other) {
        assertTrue(other.get().isFinishing());
        // The lifecycle is driven in the device's order: the menu pauses, the finished activity is
        // destroyed, and the menu resumes, which lets it react to the result.
        menu.pause();
        other.pause().stop().destroy();
        menu.resume();
        Screens.waitUntil("the share screen", 5000, () -> true);
    }

    private static Dialog shownDialogWith(int id) {
        // Returns the first showing dialog that holds the view, or null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(id) != null)
                return dialog;
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) menu.get().findViewById(id)).getText().toString();
    }

    private static void pick(ActivityController<Activity_share_country_select> picker, String item) {
        ListView list = (ListView) picker.get().findViewById(R.id.lv_option);
        Screens.waitUntil("the options", 5000, () -> list.getAdapter() != null);
        // Every item whose text equals the given one is clicked, so a duplicate would be clicked
        // twice.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(item))
                list.performItemClick(null, i, i);
    }

    /** The picker's rows as "name number ticked?", as shown. */
    private static List<String> rows(Activity picker) {
        ListView list = (ListView) picker.findViewById(R.id.lv_option);
        // Waiting for layout ensures the children read below match the current adapter.
        Screens.waitUntil("the list", 5000, () -> !list.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row reads as name, number and "+" when the tick image was made from
            // R.drawable.ticked, or "-" otherwise.
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.number)).getText()
                    + (shadowOf(((android.widget.ImageView) row.findViewById(R.id.is_selected)).getDrawable())
                            .getCreatedFromResId() == R.drawable.ticked ? " +" : " -"));
        }
        return rows;
    }

    private static void showsRows(Activity picker, String... expected) {
        try {
            Screens.waitUntil("the rows", 5000, () -> rows(picker).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // When the wait times out, this assert reports the expected and actual rows instead of
            // a bare timeout.
            assertEquals(Arrays.asList(expected), rows(picker));
        }
    }

    private static void tick(Activity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.lv_option);
        // Only laid-out children are searched, and the tap goes to the row's tick image, which
        // toggles it.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name))
                list.getChildAt(i).findViewById(R.id.is_selected).performClick();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void search(Activity picker, String text, int rows) {
        ((TextView) picker.findViewById(R.id.et_search)).setText(text);
        ListView list = (ListView) picker.findViewById(R.id.lv_option);
        // The search is done once the adapter count reaches the expected number of rows.
        Screens.waitUntil("the search", 5000, () -> list.getAdapter().getCount() == rows);
    }

    /** Done sends the invitation; the picker closes. */
    private void done(ActivityController<Activity_select_phone_number_share> picker) {
        // The count taken before Done must grow by exactly one: a single invitation per Done.
        int before = sms.invitations.size();
        click(picker.get(), R.id.tv_done);
        Screens.waitUntil("the invitation", 5000, () -> picker.get().isFinishing());
        backToMenu(picker);
        assertEquals(before + 1, sms.invitations.size());
    }

    private List<String> lastNumbers() {
        return sms.invitations.get(sms.invitations.size() - 1).numbers;
    }

    private ActivityController<Activity_select_phone_number_share> proceed() {
        click(menu.get(), R.id.btn_invite);
        return open(Activity_select_phone_number_share.class);
    }

    @Test
    public void invitesTheTickedContactsFromTheShareScreen() {
        openShare(true);
        assertTrue(Pref.getBooleanValue(app, "dorromex", "showShareTip"));
        assertEquals("Ghana", text(R.id.btnCountry));
        assertEquals("MTN Ghana", text(R.id.btnoperator));
        // The share screen starts with the setup country, its first operator and the setup phone.
        assertEquals("244123456", text(R.id.etPhoneNumber));
        // The processed number is the country prefix and the typed digits, split into groups of
        // three by dashes.
        assertEquals("Processed phone number: 233-244-123-456", text(R.id.tvProcessedPhoneNumber));

        // Another country: its operators come from the server (cmd 9).
        click(menu.get(), R.id.btnCountry);
        ActivityController<Activity_share_country_select> countries = open(Activity_share_country_select.class);
        pick(countries, "Kenya");
        backToMenu(countries);
        // The operator list for the new country is loaded after the return, so the test waits for
        // the first operator.
        Screens.waitUntil("the operators of Kenya", 5000, () -> text(R.id.btnoperator).equals("Safaricom"));
        assertEquals("Kenya", text(R.id.btnCountry));
        assertEquals("Processed phone number: 254-244-123-456", text(R.id.tvProcessedPhoneNumber));
        click(menu.get(), R.id.btnoperator);
        ActivityController<Activity_share_country_select> operators = open(Activity_share_country_select.class);
        assertEquals("Select Operator", ((TextView) operators.get().findViewById(R.id.Title)).getText().toString());
        pick(operators, "Airtel Kenya");
        backToMenu(operators);
        assertEquals("Airtel Kenya", text(R.id.btnoperator));

        TextView phone = (TextView) menu.get().findViewById(R.id.etPhoneNumber);
        phone.setText("0733123456");
        click(menu.get(), R.id.btn_invite);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // A number starting with zero is refused in a dialog, and no picker is started.
        assertEquals("Phone number Should Not Start with Zero.", shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        phone.setText("733123456");
        assertEquals("Processed phone number: 254-733-123-456", text(R.id.tvProcessedPhoneNumber));
        ActivityController<Activity_select_phone_number_share> picker = proceed();
        // Cleaned numbers of 10 characters and more, each once.
        assertEquals(Arrays.asList("Ama Owusu +233244123456 +", "Brian Otieno 7221112223 +", "Chidi Obi +2348035550101 +"),
                rows(picker.get()));
        // Every contact starts ticked, so the toggle offers Deselect All.
        assertEquals("Deselect All", ((TextView) picker.get().findViewById(R.id.tvAllSelect)).getText().toString());

        tick(picker.get(), "Ama Owusu");
        // Filtering by "chi" leaves only the matching contact, and its tick can be toggled while
        // the filter is on.
        search(picker.get(), "chi", 1);
        assertEquals(Arrays.asList("Chidi Obi +2348035550101 +"), rows(picker.get()));
        tick(picker.get(), "Chidi Obi");
        search(picker.get(), "", 3);
        // Clearing the search brings back all three rows, with the ticks changed under the filter
        // kept.
        assertEquals(Arrays.asList("Ama Owusu +233244123456 -", "Brian Otieno 7221112223 +", "Chidi Obi +2348035550101 -"),
                rows(picker.get()));
        tick(picker.get(), "Chidi Obi");
        done(picker);

        SmsServer.Invitation invitation = sms.invitations.get(sms.invitations.size() - 1);
        // The sender is the country prefix "254" in front of the typed number, and only the two
        // ticked numbers are sent, in list order.
        assertEquals("254733123456", invitation.sender);
        assertEquals("2", invitation.countryCode);
        assertEquals("4", invitation.operatorId);
        assertEquals(Arrays.asList("7221112223", "+2348035550101"), invitation.numbers);
        Dialog success = shownDialogWith(R.id.tv_success);
        assertEquals("Successful", text(success, R.id.tv_success));
        success.findViewById(R.id.tv_exit).performClick();
        // After the success dialog is closed, a pause and resume must not show it again.
        menu.pause().resume();
        assertNull(shownDialogWith(R.id.tv_success));

        click(menu.get(), R.id.tv_terms);
        Screens.waitUntil("the general pages", 5000, () -> menu.get().getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof TermsConditionsFragment);
        menu.get().onBackPressed();
        Screens.waitUntil("the share screen", 5000, () -> menu.get().findViewById(R.id.rl_exit) != null);

        click(menu.get(), R.id.rl_exit);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitUntil("the top-up screen", 5000, () -> menu.get().getSupportFragmentManager().findFragmentByTag("topup") != null);
        // Confirming exit returns to the top-up screen, with one entry left on the back stack.
        assertEquals(1, menu.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void sendsExactlyTheTickedNumbersWithSelectAllAndRefresh() {
        openShare(false);
        assertFalse(Pref.getBooleanValue(app, "dorromex", "showShareTip"));
        ActivityController<Activity_select_phone_number_share> picker = proceed();
        TextView all = (TextView) picker.get().findViewById(R.id.tvAllSelect);
        // With every contact ticked, one tap unticks all of them and the label turns to Select
        // All.
        all.performClick();
        showsRows(picker.get(), "Ama Owusu +233244123456 -", "Brian Otieno 7221112223 -", "Chidi Obi +2348035550101 -");
        assertEquals("Select All", all.getText().toString());
        tick(picker.get(), "Brian Otieno");
        done(picker);
        // After Select All untick, only the one ticked afterwards is sent.
        assertEquals(Arrays.asList("7221112223"), lastNumbers());

        picker = proceed();
        TextView again = (TextView) picker.get().findViewById(R.id.tvAllSelect);
        again.performClick();
        showsRows(picker.get(), "Ama Owusu +233244123456 -", "Brian Otieno 7221112223 -", "Chidi Obi +2348035550101 -");
        again.performClick();
        // A second tap ticks every row again, so all three numbers go out.
        showsRows(picker.get(), "Ama Owusu +233244123456 +", "Brian Otieno 7221112223 +", "Chidi Obi +2348035550101 +");
        assertEquals("Deselect All", again.getText().toString());
        done(picker);
        assertEquals(Arrays.asList("+233244123456", "7221112223", "+2348035550101"), lastNumbers());

        // A contact added on the phone shows after "Refresh Contact", ticked like the others.
        picker = proceed();
        // The contact is added to the phonebook only after the picker is open, so only Refresh can
        // show it.
        Phonebook.CONTACTS.add(new String[] { "5", "Efua Mensah", "+233 20 765 4321" });
        TextView refresh = (TextView) picker.get().findViewById(R.id.Title);
        assertEquals("Refresh Contact", refresh.getText().toString());
        refresh.performClick();
        // The refreshed list takes in the new contact and keeps the earlier rows ticked; it shows
        // ticked as well.
        showsRows(picker.get(), "Ama Owusu +233244123456 +", "Brian Otieno 7221112223 +", "Chidi Obi +2348035550101 +",
                "Efua Mensah +233207654321 +");
        tick(picker.get(), "Chidi Obi");
        done(picker);
        assertEquals(Arrays.asList("+233244123456", "7221112223", "+233207654321"), lastNumbers());

        // Turning the phone builds the picker again; it still sends only the ticked number.
        picker = proceed();
        picker.get().findViewById(R.id.tvAllSelect).performClick();
        showsRows(picker.get(), "Ama Owusu +233244123456 -", "Brian Otieno 7221112223 -", "Chidi Obi +2348035550101 -",
                "Efua Mensah +233207654321 -");
        tick(picker.get(), "Efua Mensah");
        // recreate builds the picker again, as a rotation would, and Done must still send only the
        // one ticked number.
        picker.recreate();
        done(picker);
        assertEquals(Arrays.asList("+233207654321"), lastNumbers());
    }
}
