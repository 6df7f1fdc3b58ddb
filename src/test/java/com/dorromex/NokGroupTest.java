/*
 * Exercises group handling on the Noksms screens from a three-contact phone book: saving groups,
 * listing and searching them, sending to a ticked group, deleting one, editing a group's name and
 * members, and the form's validation. members() reads a group's stored contacts from the database
 * as "name number", and row() renders one list row to read a label. Checks therefore look at
 * stored data and adapter content, not only at what is laid out.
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

import android.view.View;
import android.widget.ListView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.fragment.NokAddDeliverryDates;
import com.dorromex.fragment.NokCreateGroupFragment;
import com.dorromex.fragment.NokMainFragment;
import com.dorromex.fragment.NokMyGroupDetails;
import com.dorromex.fragment.NokMyGroupFragment;
import com.dorromex.fragment.NokNewMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Creating groups, the group list and a group's details. */
@RunWith(RobolectricTestRunner.class)
public class NokGroupTest {

    /**
     * Group ids are strings; the first group saved in these tests is "1".
     */
    static List<String> members(String groupId) {
        List<String> found = new ArrayList<>();
        for (Contavta_bean_topup c : DatabaseUtil.getgroupscontacts(app, groupId))
            found.add(c.getName() + " " + c.getNumber());
        return found;
    }

    static String row(ListView rows, int position, int id) {
        // Builds the row with no recycled view, so it works for rows not yet laid out.
        return text(rows.getAdapter().getView(position, null, rows), id);
    }

    @Test
    public void groupsAreSavedListedSearchedSentToAndDeleted() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        // A group named Family; the list and the database then show two members, Ann and Bo.
        Noksms.group(menu, "Family", 2);
        ListView rows = list(screen(menu, NokMyGroupFragment.class).getView(), R.id.lv_mygroups);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Family", row(rows, 0, R.id.name));
        assertEquals("2", row(rows, 0, R.id.number));
        assertEquals(Arrays.asList("Ann 8031112222", "Bo 8053334444"), members("1"));
        // Back to the previous screen before a second group, Work, is made.
        menu.onBackPressed();
        Noksms.group(menu, "Work", 0);
        View view = screen(menu, NokMyGroupFragment.class).getView();
        rows = list(view, R.id.lv_mygroups);
        assertEquals(2, rows.getAdapter().getCount());
        // "wo" leaves only the Work row; clearing the field brings both back.
        type(view, R.id.et_search, "wo");
        assertEquals(1, rows.getAdapter().getCount());
        type(view, R.id.et_search, "");
        click(view, R.id.tv_send);
        // Sending with no group ticked is refused with an alert.
        assertEquals("You have not selected a group(s)", alert());

        tick(rows, 0, R.id.iv_isselected);
        click(view, R.id.tv_send);
        View compose = screen(menu, NokNewMessageFragment.class).getView();
        // Ticking Family and sending opens the composer with both members counted and named as
        // recipients.
        assertEquals("2 selected", text(compose, R.id.tv_validcontacts));
        type(compose, R.id.edtSenderid, "Shop1");
        type(compose, R.id.edtMessage, "Hello");
        click(compose, R.id.tv_send);
        screen(menu, NokAddDeliverryDates.class);
        assertEquals(Arrays.asList("Ann", "Bo"), Constants.lastNokMessageItem.name);

        // Reopened from the side menu; ticking Work and tapping Done removes it, leaving Family
        // alone.
        Noksms.menuRow(menu, R.id.layout_nok);
        click(screen(menu, NokMainFragment.class).getView(), R.id.tv_My_Groups);
        view = screen(menu, NokMyGroupFragment.class).getView();
        Noksms.settle();
        rows = list(view, R.id.lv_mygroups);
        tick(rows, 1, R.id.iv_isselected);
        click(view, R.id.tv_done);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Family", row(rows, 0, R.id.name));
    }

    @Test
    public void aGroupIsRenamedAndItsMembersReplaced() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        Noksms.group(menu, "Family", 2);
        View groups = screen(menu, NokMyGroupFragment.class).getView();
        ListView rows = list(groups, R.id.lv_mygroups);
        // Tapping the row opens the details, filled with the name and two members.
        rows.performItemClick(null, 0, 0);
        Noksms.settle();
        View view = screen(menu, NokMyGroupDetails.class).getView();
        assertEquals("Family", text(view, R.id.et_group_name));
        ListView contacts = list(view, R.id.lvContacts);
        assertEquals(2, contacts.getAdapter().getCount());
        // The first Done switches to edit mode, labelled "+Edit" and listing every contact; the
        // second saves and shows "Edit".
        click(view, R.id.tv_done);
        assertEquals("+Edit", text(view, R.id.tv_done));
        assertEquals(3, contacts.getAdapter().getCount());
        // Toggling Bo and Cy swaps Bo out for Cy, so the saved members are Ann and Cy.
        tick(contacts, 1, R.id.iv_isselected);
        tick(contacts, 2, R.id.iv_isselected);
        type(view, R.id.et_group_name, "Close family");
        click(view, R.id.tv_done);
        assertEquals("Edit", text(view, R.id.tv_done));
        assertEquals(Arrays.asList("Ann 8031112222", "Cy +254700555666"), members("1"));
        assertEquals("Close family", DatabaseUtil.getgroupsforontacs(app).get(0).getName());
    }

    @Test
    public void aGroupNeedsANameOfAtMost16AndTwoMembers() {
        MenuActivity menu = Noksms.main(PHONE_BOOK);
        // An empty name is refused, and so is a 19-character name.
        Noksms.group(menu, "");
        View view = screen(menu, NokCreateGroupFragment.class).getView();
        assertEquals("Please enter valid name of group.", alert());
        type(view, R.id.et_group_name, "A name of seventeen");
        click(view, R.id.tv_done);
        assertEquals("Please enter valid name of group.", alert());
        tick(list(view, R.id.lvContacts), 0, R.id.iv_isselected);
        tick(list(view, R.id.lvContacts), 1, R.id.iv_isselected);
        type(view, R.id.et_group_name, "Solo");
        click(view, R.id.tv_done);
        // With the ticks so far the form still asks for more than one entry; one more toggle of
        // row 0 lets the group save.
        assertEquals("Please select more than 1 entry to create group.", alert());

        tick(list(view, R.id.lvContacts), 0, R.id.iv_isselected);
        click(view, R.id.tv_done);
        list(screen(menu, NokMyGroupFragment.class).getView(), R.id.lv_mygroups).performItemClick(null, 0, 0);
        Noksms.settle();
        View details = screen(menu, NokMyGroupDetails.class).getView();
        // In edit mode, toggling row 0 leaves one member, so saving is refused and the group keeps
        // its two.
        click(details, R.id.tv_done);
        tick(list(details, R.id.lvContacts), 0, R.id.iv_isselected);
        click(details, R.id.tv_done);
        assertEquals("Please select more than 1 entry to create group.", alert());
        assertEquals(2, members("1").size());
    }
}
