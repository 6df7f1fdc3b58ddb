/*
 * Covers the Noksms main screen and the message composer: caching the phone book and cost on first
 * open, the three entries from main, recipients typed or completed in the recipient box,
 * recipients picked from groups and contacts, sender and message validation, and a contact-id
 * lookup. Each test starts from Noksms.main with the same three-contact phone book. Once a message
 * passes, the test reads the prepared message from Constants.lastNokMessageItem on the
 * delivery-dates screen.
 */
package com.dorromex;

import static com.dorromex.Noksms.PHONE_BOOK;
import static com.dorromex.Noksms.alert;
import static com.dorromex.Noksms.app;
import static com.dorromex.Noksms.click;
import static com.dorromex.Noksms.list;
import static com.dorromex.Noksms.screen;
import static com.dorromex.Noksms.text;
import static com.dorromex.Noksms.tick;
import static com.dorromex.Noksms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.dorromex.activity.ContactsCompletionView;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.fragment.NokAddDeliverryDates;
import com.dorromex.fragment.NokCreateGroupFragment;
import com.dorromex.fragment.NokMainFragment;
import com.dorromex.fragment.NokMessageSelectContactsFragment;
import com.dorromex.fragment.NokMyGroupFragment;
import com.dorromex.fragment.NokNewMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;


/** Noksms main, composing a message and picking its recipients. */
@RunWith(RobolectricTestRunner.class)
public class NokMessageTest {

    @Test
    public void theMainScreenPreparesTheContactsAndTheCostOnce() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        ArrayList<String> cached = new ArrayList<>();
        for (Contavta_bean_topup c : DatabaseUtil.getAllcontacs(app))
            cached.add(c.getName() + " " + c.getNumber());
        // The phone book is cached in its order, with numbers as given, including the one starting
        // +254.
        assertEquals(Arrays.asList("Ann 8031112222", "Bo 8053334444", "Cy +254700555666"), cached);
        // The flag is set after caching; getcost(3) gives "0.03" for three.
        assertTrue(Pref.getBooleanValue(app, "dorromex", "contacts_added"));
        assertEquals("0.03", DatabaseUtil.getcost(3));

        // Each main entry opens its own screen, and popping the back stack returns to main.
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_Create_Groups);
        screen(menu, NokCreateGroupFragment.class);
        menu.getSupportFragmentManager().popBackStack();
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_My_Groups);
        screen(menu, NokMyGroupFragment.class);
        menu.getSupportFragmentManager().popBackStack();
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_New_Message);
        screen(menu, NokNewMessageFragment.class);
        menu.getSupportFragmentManager().popBackStack();
        screen(menu, NokMainFragment.class);
    }

    @Test
    public void aMessageToTypedAndCompletedRecipientsIsPricedAndGoesToItsDates() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_New_Message);
        View view = screen(menu, NokNewMessageFragment.class).getView();
        ContactsCompletionView to = (ContactsCompletionView) view.findViewById(R.id.etPhoneNumber);
        to.requestFocus();
        // "An" plus Done completes to the contact Ann; a bare number plus Done becomes a recipient
        // as it is.
        to.append("An");
        Noksms.settle();
        to.onEditorAction(to, EditorInfo.IME_ACTION_DONE, null);
        to.append("8059998888");
        Noksms.settle();
        to.onEditorAction(to, EditorInfo.IME_ACTION_DONE, null);
        Noksms.settle();
        assertEquals(2, to.getObjects().size());
        type(view, R.id.edtSenderid, "Shop1");
        // 170 letters, which the amount below prices as two parts.
        char[] long_ = new char[170];
        Arrays.fill(long_, 'a');
        type(view, R.id.edtMessage, new String(long_));
        click(view, R.id.tv_send);

        screen(menu, NokAddDeliverryDates.class);
        assertEquals(Arrays.asList("8031112222", "8059998888"), Constants.lastNokMessageItem.numbers);
        // The typed number matches no contact, so its name is the number itself.
        assertEquals(Arrays.asList("Ann", "8059998888"), Constants.lastNokMessageItem.name);
        // 2 parts x 0.04 USD x 2 recipients, in cedis at 0.0667 USD each
        assertEquals(2.4f, Constants.lastNokMessageItem.Amount, 0.01f);
        assertEquals("GHS", Constants.lastNokMessageItem.currencyValue);
        // The id must end with 233 followed by Noksms.PHONE.
        assertTrue(Constants.lastNokMessageItem.transactionId.endsWith("233" + Noksms.PHONE));
    }

    @Test
    public void aMessageWithoutSenderTextOrRecipientsIsRefused() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_New_Message);
        View view = screen(menu, NokNewMessageFragment.class).getView();
        // Checks run in order: sender missing, a sender of digits only, message missing, then no
        // recipient; each alert leaves the composer open.
        click(view, R.id.tv_send);
        assertEquals("Invalid Sender Name", alert());
        type(view, R.id.edtSenderid, "12345");
        click(view, R.id.tv_send);
        assertEquals("Sender ID must include at least one letter", alert());
        type(view, R.id.edtSenderid, "Shop1");
        click(view, R.id.tv_send);
        assertEquals("Invalid message", alert());
        type(view, R.id.edtMessage, "Hello");
        click(view, R.id.tv_send);
        assertEquals("Please select at least one contact for send message.", alert());
        assertTrue(screen(menu, NokNewMessageFragment.class) != null);
    }

    @Test
    public void picksGroupsAndContactsFromTheList() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        // A one-member group, Team, so the picker lists it above the three contacts.
        Noksms.group(menu, "Team", 1);
        menu.onBackPressed();
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_New_Message);
        View compose = screen(menu, NokNewMessageFragment.class).getView();
        ContactsCompletionView to = (ContactsCompletionView) compose.findViewById(R.id.etPhoneNumber);
        to.requestFocus();
        to.append("8059998888");
        Noksms.settle();
        to.onEditorAction(to, EditorInfo.IME_ACTION_DONE, null);
        click(compose, R.id.btn_add_contatct);
        View picker = screen(menu, NokMessageSelectContactsFragment.class).getView();
        ListView rows = list(picker, R.id.lvContacts);
        // Four rows: the group, then the three contacts.
        assertEquals(4, rows.getAdapter().getCount());
        click(picker, R.id.tvAllSelect);
        // After tvAllSelect no contact is selected.
        assertEquals(0, NokMessageSelectContactsFragment.selected_contact_arry.size());
        // A contact added to the phone book shows only after sync, giving five rows.
        Phonebook.CONTACTS.add(new String[] {"9", "Eve", "0806 777 8888"});
        click(picker, R.id.ll_sync);
        rows = list(picker, R.id.lvContacts);
        assertEquals(5, rows.getAdapter().getCount());
        // Ticking row 4 brings the selection to four; row 0 is still Team.
        tick(rows, 4, R.id.iv_isselected);
        assertEquals("Team", ((android.widget.TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name)).getText().toString());
        assertEquals(4, NokMessageSelectContactsFragment.selected_contact_arry.size());
        // Rows 1 and 3 are toggled; searching "bo" shows one row, and the search is cleared before
        // Done.
        tick(rows, 1, R.id.iv_isselected);
        tick(rows, 3, R.id.iv_isselected);
        type(picker, R.id.et_search_name, "bo");
        assertEquals(1, rows.getAdapter().getCount());
        type(picker, R.id.et_search_name, "");
        click(picker, R.id.tv_done);

        compose = screen(menu, NokNewMessageFragment.class).getView();
        Noksms.settle();
        // The composer keeps its typed recipient as one token and counts the three picked contacts
        // as "3 selected".
        assertEquals(1, to.getObjects().size());
        assertEquals("3 selected", text(compose, R.id.tv_validcontacts));
        ArrayList<String> picked = new ArrayList<>();
        for (Contavta_bean_topup c : NokNewMessageFragment.selected_array1)
            picked.add(c.getName());
        assertEquals(Arrays.asList("Ann", "Cy", "Bo"), picked);
        // delete_contacts empties the picked list, yet the typed number stays and is the message's
        // only recipient.
        click(compose, R.id.delete_contacts);
        assertEquals(0, NokNewMessageFragment.selected_array1.size());
        // the typed recipient stays
        type(compose, R.id.edtSenderid, "Shop1");
        type(compose, R.id.edtMessage, "Hello");
        click(compose, R.id.tv_send);
        screen(menu, NokAddDeliverryDates.class);
        assertEquals(Arrays.asList("8059998888"), Constants.lastNokMessageItem.numbers);
    }

    @Test
    public void aContactIdMustBeGivenAndKnown() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_New_Message);
        click(screen(menu, NokNewMessageFragment.class).getView(), R.id.btn_add_contatct);
        View picker = screen(menu, NokMessageSelectContactsFragment.class).getView();
        // An empty id is refused locally; an unknown id is looked up on the server, sent as
        // contact_id, and refused.
        click(picker, R.id.tv_get_from_contacts_id);
        assertEquals("Please enter Contact Id.", alert());
        type(picker, R.id.et_contacts_id, "NK0000");
        click(picker, R.id.tv_get_from_contacts_id);
        assertEquals("Invalid contact id", alert());
        assertEquals("NK0000", Noksms.last("/api/v1/number-of-phone-numbers").field("contact_id"));
    }
}
