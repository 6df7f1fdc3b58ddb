package com.dorromex;

import static com.dorromex.Noksms.alert;
import static com.dorromex.Noksms.app;
import static com.dorromex.Noksms.click;
import static com.dorromex.Noksms.screen;
import static com.dorromex.Noksms.text;
import static com.dorromex.Noksms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Pref;
import com.dorromex.fragment.ActivationVarificationFragment;
import com.dorromex.fragment.Activity_NOk_country_select;
import com.dorromex.fragment.NokFragment;
import com.dorromex.fragment.NokMainFragment;
import com.dorromex.fragment.TopupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIn;

/** Registering the sender phone: NokFragment, its operator picker and the activation code. */
@RunWith(RobolectricTestRunner.class)
public class NokRegisterTest {

    /** Picks a row of Activity_NOk_country_select, opened from the registration screen. */
    static void pick(MenuActivity menu, View view, int button, String title, int position) {
        // Robolectric records the started intent instead of launching it, so the test builds the
        // picker from that intent itself.
        click(view, button);
        Intent picker = shadowOf(app).getNextStartedActivity();
        Activity_NOk_country_select select = Robolectric.buildActivity(Activity_NOk_country_select.class, picker).setup().get();
        // Settling lets the picker's list fill before its title and rows are read.
        Noksms.settle();
        assertEquals(title, text(select.getWindow().getDecorView(), R.id.Title));
        ((ListView) select.findViewById(R.id.lv_option)).performItemClick(null, position, position);
        // Picking a row finishes the picker; back() then pauses and resumes MenuActivity so the
        // registration screen shows the choice.
        assertTrue(select.isFinishing());
        Noksms.back(menu);
    }

    @Test
    public void theMenuRowOpensRegistrationUntilTheCodeTheServiceSendsIsEntered() {
        // Only start, not register, so the menu row opens the registration screen.
        MenuActivity menu = Noksms.start();
        StandIn standIn = StandIn.start();
        Noksms.menuRow(menu, R.id.layout_nok);
        View view = screen(menu, NokFragment.class).getView();
        // Country and operator start at the app's own country.
        assertEquals("Ghana", text(view, R.id.btnCountry));
        assertEquals("MTN Ghana", text(view, R.id.btnoperator));
        // Row 1 of the country list is Kenya; changing the country resets the operator to
        // Safaricom.
        pick(menu, view, R.id.btnCountry, "Select Country", 1);
        assertEquals("Kenya", text(view, R.id.btnCountry));
        assertEquals("Safaricom", text(view, R.id.btnoperator));
        pick(menu, view, R.id.btnoperator, "Select Operator", 1);
        assertEquals("Airtel Kenya", text(view, R.id.btnoperator));

        type(view, R.id.etName, "Ada");
        type(view, R.id.etPhoneNumber, "700555666");
        // The processed number joins country code 254 to the local digits: 700555666 becomes
        // 254-700-555-666.
        assertEquals("Processed phone number: 254-700-555-666", text(view, R.id.tvProcessedPhoneNumber));
        click(view, R.id.btn_Activate);
        View code = screen(menu, ActivationVarificationFragment.class).getView();
        StandIn.Request asked = Noksms.last("/api/v1/request-activation");
        // The request carries the number without dashes, plus the ids for the chosen operator and
        // country.
        assertEquals("254700555666", asked.field("phone_number"));
        assertEquals("4", asked.field("operator_id"));
        assertEquals("2", asked.field("sender_country_code"));

        // Resend goes back to the registration, which starts again from the app's own country
        click(code, R.id.tvResendCode);
        view = screen(menu, NokFragment.class).getView();
        // The typed number is kept but the country is back to Ghana, so this activation is for
        // 233700555666.
        assertEquals("700555666", text(view, R.id.etPhoneNumber));
        assertEquals("Ghana", text(view, R.id.btnCountry));
        click(view, R.id.btn_Activate);
        code = screen(menu, ActivationVarificationFragment.class).getView();
        type(code, R.id.etActivationCode, "0000x");
        click(code, R.id.btn_Activate);
        // A wrong code is refused with an alert, and the code screen stays.
        assertEquals("Activation code doesn't match.", alert());
        // The right code is the one StandIn recorded for the Ghana number, 233 followed by
        // 700555666.
        type(code, R.id.etActivationCode, standIn.sms.activationCodes.get("233700555666"));
        click(code, R.id.btn_Activate);
        screen(menu, NokMainFragment.class);
        assertEquals(0, Pref.getIntValue(app, "dorromex", "phone_registerd"));
        // Once registered, the Noksms row opens the main screen directly, under the back stack
        // name Nok_Main.
        Noksms.menuRow(menu, R.id.layout_nok);
        Noksms.settle();
        View main = screen(menu, NokMainFragment.class).getView();
        assertEquals("Nok_Main", menu.getSupportFragmentManager().getBackStackEntryAt(0).getName());

        // Exit: the top-up form, alone on the back stack
        click(main, R.id.rl_exit);
        // The positive button confirms leaving.
        Noksms.answer(android.content.DialogInterface.BUTTON_POSITIVE);
        screen(menu, TopupFragment.class);
        assertEquals(1, menu.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aMissingNameOrABadNumberIsRefused() {
        MenuActivity menu = Noksms.start();
        StandIn standIn = StandIn.start();
        Noksms.menuRow(menu, R.id.layout_nok);
        View view = screen(menu, NokFragment.class).getView();
        // Counting request-activation calls proves that none of the refusals below reaches the
        // service.
        int asked = standIn.requests("/api/v1/request-activation").size();
        // An empty name is refused even with a well-formed number.
        type(view, R.id.etName, "");
        type(view, R.id.etPhoneNumber, "8031234567");
        click(view, R.id.btn_Activate);
        assertEquals("Invalid name.", alert());
        type(view, R.id.etName, "Ada");
        // A leading zero gets its own message.
        type(view, R.id.etPhoneNumber, "08031234567");
        click(view, R.id.btn_Activate);
        assertEquals("Phone number Should Not Start with Zero.", alert());
        // Seven digits are refused with the general message.
        type(view, R.id.etPhoneNumber, "8031234");
        click(view, R.id.btn_Activate);
        assertEquals("Please enter a valid phone number.", alert());
        assertEquals(asked, standIn.requests("/api/v1/request-activation").size());
    }
}
