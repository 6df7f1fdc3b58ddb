/*
 * Robolectric tests of pushing phone-book contacts to get a Contact Id, keeping those ids in
 * shared preferences, and sending a message to one. The push helper drives the number picker
 * activity started from NoksmsFragment and then returns to the menu. Tests read the new id from
 * the nok_sms_id_0 preference, then check the StandIn server, the clipboard, the dialogs answered
 * through Noksms.answer, and the list rows tv1 to tv5.
 */
package com.dorromex;

import static com.dorromex.Noksms.PHONE_BOOK;
import static com.dorromex.Noksms.alert;
import static com.dorromex.Noksms.answer;
import static com.dorromex.Noksms.app;
import static com.dorromex.Noksms.click;
import static com.dorromex.Noksms.list;
import static com.dorromex.Noksms.screen;
import static com.dorromex.Noksms.text;
import static com.dorromex.Noksms.tick;
import static com.dorromex.Noksms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorromex.activity.Activity_view_contacts_id;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Pref;
import com.dorromex.fragment.Activity_select_phone_number_noksms;
import com.dorromex.fragment.NokAddDeliverryDates;
import com.dorromex.fragment.NokFirstConfirmationFragment;
import com.dorromex.fragment.NokMainFragment;
import com.dorromex.fragment.NokMessageSelectContactsFragment;
import com.dorromex.fragment.NokNewMessageFragment;
import com.dorromex.fragment.NoksmsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandIn;

/** Push To Noksms: uploading contacts for a Contact Id, the stored ids, and sending to one. */
@RunWith(RobolectricTestRunner.class)
public class NokPushTest {

    /**
     * Pushes the phone book but its third contact, the second one unticked while a search shows it
     * and ticked again after; returns on the screen showing the new id.
     */
    static View push(MenuActivity menu) {
        click(screen(menu, NoksmsFragment.class).getView(), R.id.btn_noksms);
        // The picker is built and set up from the recorded intent, so it starts the way the button
        // asked.
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity_select_phone_number_noksms picker = Robolectric.buildActivity(Activity_select_phone_number_noksms.class, started).setup().get();
        View view = picker.getWindow().getDecorView();
        ListView rows = list(view, R.id.lv_option);
        assertEquals(3, rows.getAdapter().getCount());
        tick(rows, 2, R.id.is_selected);
        type(view, R.id.et_search, "bo");
        // Lets the search filter run before the row count is read.
        Noksms.settle();
        assertEquals(1, rows.getAdapter().getCount());
        // With the filter on, index 0 is the only row the search left, not the first contact.
        tick(rows, 0, R.id.is_selected);
        type(view, R.id.et_search, "");
        Noksms.settle();
        tick(rows, 1, R.id.is_selected);
        click(view, R.id.tv_done);
        assertTrue(picker.isFinishing());
        // The picker finishes on Done; going back on the menu brings up Activity_view_contacts_id
        // showing the new id.
        Noksms.back(menu);
        return screen(menu, Activity_view_contacts_id.class).getView();
    }

    static String clipboard() {
        // Reads the text of the first item of the primary clip; if nothing has been copied,
        // getPrimaryClip returns null and this throws.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void pushedContactsGetAnIdThatIsShownCopiedAndListed() {
        MenuActivity menu = Noksms.start(PHONE_BOOK);
        StandIn standIn = StandIn.start();
        Noksms.menuRow(menu, R.id.layout_settings);
        // Before any push no id is stored, so the first row is hidden.
        assertEquals(View.GONE, screen(menu, NoksmsFragment.class).getView().findViewById(R.id.tv1).getVisibility());
        View shown = push(menu);
        String id = Pref.getStringValue(app, "dorromex", "nok_sms_id_0");
        // After one push the count is 0, not 1, so it tracks the highest filled slot rather than
        // the number of ids.
        assertEquals(0, Pref.getIntValue(app, "dorromex", "noksms_count"));
        assertEquals("Contact id: " + id, text(shown, R.id.contact_id));
        // The server holds exactly the two ticked numbers, in this order, under the new id.
        assertEquals(Arrays.asList("8031112222", "8053334444"), standIn.sms.numbers(id));

        click(shown, R.id.btn_copy);
        assertEquals(id, clipboard());
        assertEquals("Contact identification copied to clipboard.", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        View list = screen(menu, NoksmsFragment.class).getView();
        assertEquals("Contact id: " + id, text(list, R.id.tv1));
        assertEquals(View.GONE, list.findViewById(R.id.tv2).getVisibility());
    }

    @Test
    public void theListKeepsFiveIdsNewestFirstAndCopiesAndDeletesThem() {
        MenuActivity menu = Noksms.start(PHONE_BOOK);
        Noksms.menuRow(menu, R.id.layout_settings);
        List<String> ids = new ArrayList<>();
        // Each push writes its id to slot 0, so the id is read right after the push, and the back
        // press returns to the list for the next one.
        for (int i = 0; i < 6; i++) {
            push(menu);
            ids.add(Pref.getStringValue(app, "dorromex", "nok_sms_id_0"));
            menu.onBackPressed();
        }
        // Six pushes leave slots 0 to 4, five ids, with a count of 4; the first id, ids.get(0), is
        // dropped and the second now sits in slot 4.
        assertEquals(4, Pref.getIntValue(app, "dorromex", "noksms_count"));
        assertEquals(ids.get(1), Pref.getStringValue(app, "dorromex", "nok_sms_id_4"));

        View list = screen(menu, NoksmsFragment.class).getView();
        assertEquals("Contact id: " + ids.get(5), text(list, R.id.tv1));
        // tv2 holds the second newest id, ids.get(4); the positive button of its dialog copies it.
        click(list, R.id.tv2);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ids.get(4), clipboard());
        click(list, R.id.tv2);
        // The negative button opens the delete confirmation, and the negative button of that
        // dialog performs the delete.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Are you sure , You want to delete this contact id?", alert());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, Pref.getIntValue(app, "dorromex", "noksms_count"));
        // After ids.get(4) is deleted the later rows move up: tv2 shows ids.get(3), the count
        // drops to 3 and tv5 is hidden.
        assertEquals("Contact id: " + ids.get(3), text(list, R.id.tv2));
        assertEquals(View.GONE, list.findViewById(R.id.tv5).getVisibility());
    }

    @Test
    public void aMessageToAContactIdReachesItsNumbers() {
        MenuActivity menu = Noksms.start(PHONE_BOOK);
        StandIn standIn = StandIn.start();
        Noksms.menuRow(menu, R.id.layout_settings);
        push(menu);
        String id = Pref.getStringValue(app, "dorromex", "nok_sms_id_0");
        Noksms.register(menu);

        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_New_Message);
        click(screen(menu, NokNewMessageFragment.class).getView(), R.id.btn_add_contatct);
        View picker = screen(menu, NokMessageSelectContactsFragment.class).getView();
        type(picker, R.id.et_contacts_id, id);
        // Loading by id fills the recipients with the two numbers pushed under it, shown as "2
        // selected".
        click(picker, R.id.tv_get_from_contacts_id);
        View compose = screen(menu, NokNewMessageFragment.class).getView();
        assertEquals("2 selected", text(compose, R.id.tv_validcontacts));
        type(compose, R.id.edtSenderid, "Shop1");
        type(compose, R.id.edtMessage, "Hello");
        click(compose, R.id.tv_send);
        click(screen(menu, NokAddDeliverryDates.class).getView(), R.id.ll_proceed);
        View report = Noksms.payByGiftCode(menu, screen(menu, NokFirstConfirmationFragment.class).getView());

        assertEquals("2", text(report, R.id.tv_phone_number));
        StandIn.Request paid = Noksms.last("/webservices/v2/index.php/noksms/pay");
        assertEquals(id, paid.field("contact_id"));
        // The stored order lists Noksms.PHONE with 233 prefixed first, then the two numbers loaded
        // from the id.
        assertEquals(Arrays.asList("233" + Noksms.PHONE, "8031112222", "8053334444"), standIn.noksms.orders.get(standIn.noksms.orders.size() - 1).recipients);
    }
}
