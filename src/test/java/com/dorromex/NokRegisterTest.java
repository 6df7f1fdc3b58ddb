package com.dorromex;

import static com.dorromex.Noksms.alert;
import static com.dorromex.Noksms.app;
import static com.dorromex.Noksms.click;
import static com.dorromex.Noksms.screen;
import static com.dorromex.Noksms.text;
import static com.dorromex.Noksms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StandIn;

/** Registering the sender phone: NokFragment, its operator picker and the activation code. */
@RunWith(RobolectricTestRunner.class)
public class NokRegisterTest {

    @Test
    public void theSenderPhoneIsVerifiedWithTheCodeTheServiceSends() {
        StandIn standIn = Noksms.setUp();
        Pref.setIntValue(app, "dorromex", "app_registerd", -1);
        Pref.setIntValue(app, "dorromex", "phone_registerd", -1);
        Pref.setStringValue(app, "dorromex", "nok_phone_number", null);
        ActivityController<MenuActivity> controller = Noksms.open(new NokFragment(), "Nok_Main");
        MenuActivity menu = controller.get();
        View view = screen(menu, NokFragment.class).getView();
        // the app is registered first
        assertEquals("user@mail.example", standIn.sms.apps.get(standIn.sms.apps.size() - 1).email);
        assertEquals(standIn.sms.apps.get(standIn.sms.apps.size() - 1).authToken, Pref.getStringValue(app, "dorromex", "auth_token_share"));

        assertEquals("Nigeria", text(view, R.id.btnCountry));
        assertEquals("MTN Nigeria", text(view, R.id.btnoperator));
        click(view, R.id.btnoperator);
        Intent picker = shadowOf(app).getNextStartedActivity();
        Activity_NOk_country_select select = Robolectric.buildActivity(Activity_NOk_country_select.class, picker).setup().get();
        Noksms.settle();
        ListView options = (ListView) select.findViewById(R.id.lv_option);
        assertEquals("Select Operator", text(select.getWindow().getDecorView(), R.id.Title));
        options.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        controller.pause().resume();
        assertEquals("Glo", text(view, R.id.btnoperator));

        type(view, R.id.etName, "Ada");
        type(view, R.id.etPhoneNumber, "8031234567");
        assertEquals("Processed phone number: 234-803-123-4567", text(view, R.id.tvProcessedPhoneNumber));
        click(view, R.id.btn_Activate);
        View code = screen(menu, ActivationVarificationFragment.class).getView();
        StandIn.Request asked = Noksms.last("/api/v1/request-activation");
        assertEquals("2348031234567", asked.field("phone_number"));
        assertEquals("6", asked.field("operator_id"));
        assertEquals("3", asked.field("sender_country_code"));

        type(code, R.id.etActivationCode, "0000x");
        click(code, R.id.btn_Activate);
        assertEquals("Activation code doesn't match.", alert());
        type(code, R.id.etActivationCode, standIn.sms.activationCodes.get("2348031234567"));
        click(code, R.id.btn_Activate);
        assertNotNull(screen(menu, NokMainFragment.class));
        assertEquals(0, Pref.getIntValue(app, "dorromex", "phone_registerd"));
        assertEquals("Nok_Main", menu.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }

    @Test
    public void aMissingNameOrABadNumberIsRefused() {
        StandIn standIn = Noksms.setUp();
        View view = screen(Noksms.open(new NokFragment(), "Nok_Main").get(), NokFragment.class).getView();
        int asked = standIn.requests("/api/v1/request-activation").size();
        type(view, R.id.etName, "");
        type(view, R.id.etPhoneNumber, "8031234567");
        click(view, R.id.btn_Activate);
        assertEquals("Invalid name.", alert());
        type(view, R.id.etName, "Ada");
        type(view, R.id.etPhoneNumber, "08031234567");
        click(view, R.id.btn_Activate);
        assertEquals("Phone number Should Not Start with Zero.", alert());
        type(view, R.id.etPhoneNumber, "8031234");
        click(view, R.id.btn_Activate);
        assertEquals("Please enter a valid phone number.", alert());
        assertEquals(asked, standIn.requests("/api/v1/request-activation").size());
    }
}
