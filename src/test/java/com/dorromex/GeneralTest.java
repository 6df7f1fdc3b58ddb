/*
 * Opens the menu after setup on the General section and presses its buttons. Terms and privacy
 * open a web page fragment whose loaded URL is read back; About Us shows contact text and sends a
 * view Intent out of the app. The version button starts About_qat, and Settings opens its
 * fragment. Reset sends a new series of api requests and waits for the top-up screen.
 */
package com.dorromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Pref;
import com.dorromex.fragment.AboutUsFragment;
import com.dorromex.fragment.About_qat;
import com.dorromex.fragment.SettingsFragment;
import com.dorromex.fragment.TermsConditionsFragment;
import com.dorromex.fragment.TermsandconditionBoruserFragment;
import com.dorromex.fragment.TopupFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MenuActivity menu;

    @Before
    public void openGeneral() {
        // Each test gets a new MenuActivity, opened on TermsConditionsFragment through the
        // layout_terms menu entry.
        menu = MenuHost.startAfterSetup(app).get();
        assertTrue(MenuHost.fromMenu(menu, R.id.layout_terms) instanceof TermsConditionsFragment);
    }

    /**
     * Opens one page, reads the WebView's last loaded URL, then closes it and checks that the
     * General fragment is back, so calls can follow one another.
     */
    private String page(int button) {
        menu.findViewById(button).performClick();
        assertTrue(MenuHost.shown(menu) instanceof TermsandconditionBoruserFragment);
        String url = shadowOf((WebView) menu.findViewById(R.id.wv_url)).getLastLoadedUrl();
        menu.findViewById(R.id.btn_close).performClick();
        assertTrue(MenuHost.shown(menu) instanceof TermsConditionsFragment);
        return url;
    }

    @Test
    public void termsPrivacyAboutUsVersionAndSettingsOpen() {
        assertEquals("General", ((TextView) menu.findViewById(R.id.tv_header1)).getText().toString());
        // The two buttons differ only in the page id in the query string: 5 for terms and 4 for
        // privacy.
        assertEquals("https://www.topup-portal.example/page.php?id=5", page(R.id.btn_terms));
        assertEquals("https://www.topup-portal.example/page.php?id=4", page(R.id.btn_policy));

        menu.findViewById(R.id.btn_about).performClick();
        assertTrue(MenuHost.shown(menu) instanceof AboutUsFragment);
        assertEquals("support@sampleapp.example", ((TextView) menu.findViewById(R.id.tv_email1)).getText().toString());
        menu.findViewById(R.id.btn_twitter).performClick();
        // Robolectric records the started Intent instead of opening the link, so its ACTION_VIEW
        // action and its URL data can be read here.
        Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.twitter.com/sampleapp", outside.getDataString());
        // Popping the back stack leaves About Us and returns to the General fragment before the
        // version button is pressed.
        menu.getSupportFragmentManager().popBackStack();

        MenuHost.shown(menu);
        menu.findViewById(R.id.btn_qat).performClick();
        // About_qat is a separate activity, so Screens.next waits up to 5000 ms for it instead of
        // reading a fragment.
        About_qat about = Screens.next(About_qat.class, 5000);
        assertEquals("Mobile App Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.close).performClick();
        assertTrue(about.isFinishing());

        menu.findViewById(R.id.btn_settings).performClick();
        assertTrue(MenuHost.shown(menu) instanceof SettingsFragment);
    }

    @Test
    public void resetDownloadsTheCatalogueAgain() {
        StandIn standIn = StandIn.start();
        // Counting earlier requests first lets the test look only at those that reset sends.
        int before = standIn.requests("/webservices/api.php").size();
        menu.findViewById(R.id.btn_reset).performClick();
        Screens.waitUntil("the top-up screen", 20000, () -> menu.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof TopupFragment);

        StringBuilder sent = new StringBuilder();
        for (StandIn.Request request : standIn.requests("/webservices/api.php").subList(before,
                standIn.requests("/webservices/api.php").size()))
            sent.append(request.field("cmd")).append(' ');
        // The cmd values are compared in the order they were sent, each followed by a space.
        assertEquals("2 7 8 9 16 ", sent.toString());
        for (int i = 1; i <= 5; i++)
            assertEquals(1, Pref.getIntValue(app, "dorromex", "dataget_" + i));
        // the new top-up form starts with the country's first operator
        assertEquals("MTN Ghana", ((TextView) menu.findViewById(R.id.btn_network_operator)).getText().toString());
    }
}
