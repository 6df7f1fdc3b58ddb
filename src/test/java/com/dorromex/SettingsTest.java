/*
 * Robolectric tests of the Settings screen, reached from a menu whose first-run setup is already
 * done. Before each test, setUp clicks the settings button on the MenuActivity that MenuHost
 * supplies. The choose helper drives a picker activity and brings control back to the menu. The
 * checks read the screen's text views, the stored preferences, the static database name and the
 * requests StandIn records, so they break if list positions or the order of server requests
 * change.
 */
package com.dorromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.fragment.Activity_Globle;
import com.dorromex.fragment.Activity_Globle_Setting;
import com.dorromex.fragment.SettingsFragment;
import com.dorromex.fragment.TopupFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;

    @Before
    public void openSettingsFromTheTopupScreen() {
        // The controller is kept, not just the activity, because choose must pause and resume the
        // menu after each picker closes.
        controller = MenuHost.startAfterSetup(app);
        menu = controller.get();
        menu.findViewById(R.id.btn_setting).performClick();
        // Every test below starts from this state: the settings click has put SettingsFragment in
        // front.
        assertTrue(MenuHost.shown(menu) instanceof SettingsFragment);
    }

    /**
     * The cast fails with ClassCastException if the id names a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /** Opens a picker with the button, taps the named row and comes back to Settings. */
    private void choose(int button, Class<? extends Activity> picker, String row) {
        menu.findViewById(button).performClick();
        // Robolectric does not start the picker on its own; Screens.next waits up to 5000 ms for
        // its intent and builds it.
        Activity options = Screens.next(picker, 5000);
        ListView list = (ListView) options.findViewById(R.id.lv_option);
        // The rows are loaded after the picker opens, so the adapter can still be null at this
        // point.
        Screens.waitUntil("the options", 5000, () -> list.getAdapter() != null);
        // This is a linear search by equals over the adapter items. It has no upper bound, so the
        // row must be present.
        int position = 0;
        while (!list.getAdapter().getItem(position).equals(row))
            position++;
        // The position is passed as both position and id, and the tap alone must make the picker
        // finish itself.
        list.performItemClick(null, position, position);
        assertTrue(options.isFinishing());
        // The finished picker does not bring the menu back here. Pausing and resuming the
        // controller plays that return, so the buttons are read only after it.
        controller.pause().resume();
        MenuHost.idle();
    }

    @Test
    public void currencyAndEmailAreChangedAndSaveReturnsToTopup() {
        // Before any change, the country button shows the default that setup left.
        assertEquals("Ghana", text(R.id.btn_select_country));
        choose(R.id.btn_select_currency, Activity_Globle_Setting.class, "USD");
        assertEquals("USD", text(R.id.btn_select_currency));
        // The currency choice also switches the static database name, and the pref keeps index 1
        // for the chosen currency.
        assertEquals("USD.sqlite", Constants.DB_NAME);
        assertEquals(1, Pref.getIntValue(app, "dorromex", "currencySelectedIndex"));

        ((EditText) menu.findViewById(R.id.et_email)).setText("new@mail.example");
        // A valid email with Save leaves Settings for the top-up screen and stores the new email.
        menu.findViewById(R.id.btn_save).performClick();
        assertTrue(MenuHost.shown(menu) instanceof TopupFragment);
        assertEquals("new@mail.example", Pref.getStringValue(app, "dorromex", "email"));
    }

    @Test
    public void aBadEmailIsRefused() {
        ((EditText) menu.findViewById(R.id.et_email)).setText("user@mail");
        menu.findViewById(R.id.btn_save).performClick();
        // The refusal comes as a dialog, Settings stays in front, and the stored email is still
        // the one Setup saved.
        assertEquals("Please enter a valid email address.", MenuHost.message(MenuHost.dialog()));
        assertTrue(MenuHost.shown(menu) instanceof SettingsFragment);
        assertEquals(Setup.EMAIL, Pref.getStringValue(app, "dorromex", "email"));
    }

    @Test
    public void aNewCountryDownloadsItsCatalogueAgainAndTheLanguageChangesTheTexts() {
        StandIn standIn = StandIn.start();
        // Requests already recorded are counted first, so the subList below reads only those this
        // test causes.
        int before = standIn.requests("/webservices/api.php").size();
        choose(R.id.btn_select_country, Activity_Globle.class, "Kenya");
        assertEquals("Kenya", text(R.id.btn_select_country));
        // The language is chosen after the country. The header then shows the French text, and the
        // country choice must survive the change.
        choose(R.id.btn_select_language, Activity_Globle.class, "French");
        assertEquals("French", text(R.id.btn_select_language));
        assertEquals("Modifiez votre adresse e-mail et choisissez le pays, la devise et la langue.", text(R.id.tv_header1));
        assertEquals("Kenya", text(R.id.btn_select_country));
        menu.findViewById(R.id.btn_save).performClick();
        // The top-up screen appears only after the downloads the new country starts, hence the
        // longer 20 s wait.
        Screens.waitUntil("the top-up screen", 20000, () -> menu.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof TopupFragment);

        assertEquals(1, Pref.getIntValue(app, "dorromex", "countrySelectedIndex"));
        // For each request, its cmd field is added, then ':' and country_id if that field is
        // present, then a space. A request with cmd 7 and no country_id adds "7 ", and one with
        // cmd 2 and country_id 2 adds "2:2 ". The expected string fixes both which requests are
        // sent and their order.
        StringBuilder sent = new StringBuilder();
        for (StandIn.Request request : standIn.requests("/webservices/api.php").subList(before,
                standIn.requests("/webservices/api.php").size()))
            sent.append(request.field("cmd")).append(request.field("country_id") == null ? "" : ":" + request.field("country_id")).append(' ');
        assertEquals("2:2 7 8:2 9:2 16 6:2 ", sent.toString());
        // All six dataget flags must be 1 after the downloads.
        for (int i = 1; i <= 6; i++)
            assertEquals(1, Pref.getIntValue(app, "dorromex", "dataget_" + i));
        assertEquals(1, Pref.getIntValue(app, "dorromex", "languageSelectedIndex"));
    }

    @Test
    public void typingAfterCancellingTheLoadingDialogDoesNotCloseThePicker() {
        // Tasks started from now on are queued in loads instead of run, so the picker's loading
        // stays pending while its dialog is cancelled and text is typed.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        menu.findViewById(R.id.btn_select_country).performClick();
        Activity options = Screens.next(Activity_Globle.class, 5000);
        // The loading dialog is cancelled, and the search text entered, before any rows exist.
        ShadowDialog.getLatestDialog().cancel();
        ((EditText) options.findViewById(R.id.et_option)).setText("Ken");
        // The normal executor is restored first. Then the first queued task runs on its own
        // thread, so loads must hold at least one task.
        ShadowPausedAsyncTask.overrideExecutor(null);
        new Thread(loads.get(0)).start();
        ListView list = (ListView) options.findViewById(R.id.lv_option);
        Screens.waitUntil("the options", 5000, () -> list.getAdapter() != null);
        // After the rows finally arrive, the typed text must not have made the picker finish.
        assertFalse(options.isFinishing());
    }
}
