/*
 * Robolectric tests that walk the first-run setup, from the splash through both setup screens to
 * the menu, using the Setup helpers. Each test gets a StandIn whose topup and sms parts record
 * what the app sent. Those records are compared with preferences and with rows read directly from
 * the SQLite files LOCAL.sqlite and USD.sqlite. Lifecycle is driven by hand: started activities
 * are built from their intents by Screens.next, and the main looper's clock is moved forward while
 * waiting. The private helpers at the end read texts, dialogs, fragments and query results.
 */
package com.dorromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.activity.ActivationVarificationStartupFragment;
import com.dorromex.activity.ActiviationFragment;
import com.dorromex.activity.CardOnFilePAgeFragment;
import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.SplashActivity;
import com.dorromex.activity.StartupFirstSettingActivity;
import com.dorromex.activity.StartupSecondSettingActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.fragment.Activity_settings;
import com.dorromex.fragment.ShareFragment;
import com.dorromex.fragment.Supported_country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.SmsServer;
import stubs.StandIn;
import stubs.TopupServer;

/** First-run setup, from the splash to the menu, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so each test starts a StandIn here before its
     * body runs.
     */
    private final StandIn standIn = StandIn.start();

    @Test
    public void stepOneTakesCountryLanguageCurrencyPhoneAndOperator() {
        ActivityController<StartupFirstSettingActivity> screen = Setup.launch();
        StartupFirstSettingActivity first = screen.get();
        assertEquals("Ghana", text(first, R.id.btn_select_country));
        assertEquals("Proceed", text(first, R.id.btn_save));

        // The labels switch to French as soon as the language is picked, before anything is saved.
        pick(screen, R.id.btn_select_language, "French");
        assertEquals("French", text(first, R.id.btn_select_language));
        assertEquals("Continuer", text(first, R.id.btn_save));
        assertEquals("Activation et réglages de l'appareil", text(first, R.id.tv_header1));
        pick(screen, R.id.btn_select_country, "Kenya");
        assertEquals("Kenya", text(first, R.id.btn_select_country));
        // After the country changes, the operator button goes back to its prompt, shown in the
        // chosen language.
        assertEquals("Choisir l'opérateur réseau", text(first, R.id.btn_operator));
        pick(screen, R.id.btn_select_currency, "USD");
        assertEquals("USD", text(first, R.id.btn_select_currency));
        // The currency choice also changes the static database name the app writes to.
        assertEquals("USD.sqlite", Constants.DB_NAME);

        Setup.type(first, R.id.et_phonenumber, "712345678");
        first.findViewById(R.id.btn_operator).performClick();
        // The operator dialog lists only the chosen country's operators, in order; clickOnItem(1)
        // takes the second.
        assertEquals("[Safaricom, Airtel Kenya]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Airtel Kenya", text(first, R.id.btn_operator));
        first.findViewById(R.id.btn_save).performClick();
        Screens.next(StartupSecondSettingActivity.class, 5000);

        // Country, language and currency are stored as list indexes.
        assertEquals(1, Pref.getIntValue(app, "dorromex", "countrySelectedIndex"));
        assertEquals(1, Pref.getIntValue(app, "dorromex", "countrySelectedIndex_nok"));
        assertEquals(1, Pref.getIntValue(app, "dorromex", "languageSelectedIndex"));
        assertEquals(1, Pref.getIntValue(app, "dorromex", "currencySelectedIndex"));
        assertEquals("712345678", Pref.getStringValue(app, "dorromex", "nok_phone_number"));
        // The operator is stored as the string "4", a value from the operator, not the list
        // position 1 that was clicked.
        assertEquals("4", Pref.getStringValue(app, "dorromex", "operator_nok"));
    }

    @Test
    public void stepTwoDownloadsTheCatalogueRegistersAndTheNextStartGoesToTheMenu() {
        StartupSecondSettingActivity second = Setup.secondScreen(Setup.launch().get());
        Setup.type(second, R.id.et_email, Setup.EMAIL);
        Setup.type(second, R.id.et_discount, "SAVE10");
        second.findViewById(R.id.btn_save).performClick();
        // The latest dialog right after Save is the progress dialog. Its tv_per text is then
        // sampled after every clock step of waitForMenu.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Updating App Parameters", text(progress, R.id.t2));
        List<String> shown = new ArrayList<>(Arrays.asList(text(progress, R.id.tv_per)));
        Setup.waitForMenu(() -> {
            // A percentage is added only when it differs from the last one, so repeated samples do
            // not break the strictly-rising check below.
            if (!shown.get(shown.size() - 1).equals(text(progress, R.id.tv_per)))
                shown.add(text(progress, R.id.tv_per));
        });
        // The progress must start at 2%, end at 95% and rise at every change, and the dialog must
        // be closed once the menu is started.
        assertEquals("2%", shown.get(0));
        assertEquals("95%", shown.get(shown.size() - 1));
        for (int i = 1; i < shown.size(); i++)
            assertTrue(shown.toString(), percent(shown.get(i - 1)) < percent(shown.get(i)));
        assertFalse(progress.isShowing());

        // What the servers received and what the app kept of their answers.
        TopupServer.Client client = standIn.topup.client(Pref.getStringValue(app, "dorromex", "client_id"));
        assertEquals(client.token, Pref.getStringValue(app, "dorromex", "auth_token"));
        // The phone reaches the server with the default country's prefix "233" in front of
        // Setup.PHONE, and the discount code is passed through.
        assertEquals(Arrays.asList(Setup.EMAIL, "233" + Setup.PHONE, "SAVE10"), Arrays.asList(client.email, client.phone, client.discount));
        SmsServer.App registered = standIn.sms.apps.get(standIn.sms.apps.size() - 1);
        assertEquals("Ghana", registered.country);
        assertEquals(registered.authToken, Pref.getStringValue(app, "dorromex", "auth_token_share"));
        assertEquals(standIn.sms.activationCodes.get("233" + Setup.PHONE), Pref.getStringValue(app, "dorromex", "activation_code"));
        for (int i = 1; i <= 6; i++)
            assertEquals(1, Pref.getIntValue(app, "dorromex", "dataget_" + i));
        assertEquals("5", Pref.getStringValue(app, "dorromex", "VERVE_GATEWAY_ID"));
        // Both databases get the same operators and counts. The UNION ALL query returns one row
        // per count in query order: products for the country, coefficients, gateways, fee
        // coefficients and exchange rates.
        for (String db : new String[] {"LOCAL.sqlite", "USD.sqlite"}) {
            assertEquals(Arrays.asList("1|1|MTN Ghana", "1|2|Vodafone Ghana"), rows(db, "SELECT * FROM operators"));
            assertEquals(Arrays.asList("4", "18", "10", "2", "2"), rows(db, "SELECT (SELECT count(*) FROM Products WHERE countryName = 'Ghana')"
                    + " UNION ALL SELECT count(*) FROM coefficients UNION ALL SELECT count(*) FROM Gateways"
                    + " UNION ALL SELECT count(*) FROM Fee_Coefficients UNION ALL SELECT count(*) FROM ExchangeRates"));
        }
        assertEquals(Arrays.asList("1|1|GHS 1.0:GHS 500.0|1", "1|2|GHS 5.0, GHS 10.0, GHS 20.0|0"),
                rows("LOCAL.sqlite", "SELECT countryId, operatorId, topUpAmounts, topUpAmountType FROM countryOperators"));
        // Amounts in the USD database are the local ones at 15 to the dollar, rounded to two
        // places: 1.0 gives 0.07, 500.0 gives 33.33, and 5, 10 and 20 give 0.33, 0.67 and 1.33.
        assertEquals(Arrays.asList("1|1|USD 0.07:USD 33.33|1", "1|2|USD 0.33, USD 0.67, USD 1.33|0"),
                rows("USD.sqlite", "SELECT countryId, operatorId, topUpAmounts, topUpAmountType FROM countryOperators"));

        // Set up: the next start goes straight to the menu.
        shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.waitUntil("the menu", 5000, () -> Setup.started(MenuActivity.class));
    }

    @Test
    public void aCountryNoLongerServedIsReplacedByTheOnePicked() {
        // Country 1 is marked as not served. The finally block restores it so the change does not
        // outlast this test.
        standIn.topup.setServed(1, false);
        try {
            StartupSecondSettingActivity second = Setup.secondScreen(Setup.launch().get());
            Setup.type(second, R.id.et_email, Setup.EMAIL);
            second.findViewById(R.id.btn_save).performClick();
            Supported_country picker = Screens.next(Supported_country.class, 10000);
            ListView list = (ListView) picker.findViewById(R.id.lv_option);
            Screens.waitUntil("the countries served", 5000, () -> list.getAdapter() != null);
            // The picker lists only the countries still served, in the server's order.
            assertEquals(Arrays.asList("Kenya", "Nigeria"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
            shadowOf(list).clickFirstItemContainingText("Nigeria");
            assertTrue(picker.isFinishing());
            Screens.next(StartupSecondSettingActivity.class, 5000);
            Setup.waitForMenu();
        } finally {
            standIn.topup.setServed(1, true);
        }
        // After the replacement, the stored index is 1, the country's activation code is keyed by
        // its prefix "234" in front of the same phone, and the operators table holds only that
        // country's operators.
        assertEquals(1, Pref.getIntValue(app, "dorromex", "countrySelectedIndex_nok"));
        assertEquals(Arrays.asList("3|5|MTN Nigeria", "3|6|Glo"), rows("LOCAL.sqlite", "SELECT * FROM operators"));
        assertEquals(standIn.sms.activationCodes.get("234" + Setup.PHONE), Pref.getStringValue(app, "dorromex", "activation_code"));
    }

    @Test
    public void withoutInternetTheSetupOffersRetryAndExit() {
        // The current network info is kept so the finally block can restore it, whatever the test
        // does.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        StartupSecondSettingActivity second = Setup.secondScreen(Setup.launch().get());
        Setup.type(second, R.id.et_email, Setup.EMAIL);
        try {
            second.findViewById(R.id.btn_save).performClick();
            Dialog offline = goOffline(network, second);
            // Retry dismisses the dialog and finishes the screen, and a new setup screen is
            // started in its place.
            offline.findViewById(R.id.retry).performClick();
            assertFalse(offline.isShowing());
            assertTrue(second.isFinishing());

            StartupSecondSettingActivity again = Screens.next(StartupSecondSettingActivity.class, 5000);
            shadowOf(network).setActiveNetworkInfo(online);
            // Requests are counted before the second Save; the check below proves the downloads
            // started again after the retry.
            int tokens = standIn.requests("/webservices/api.php").size();
            again.findViewById(R.id.btn_save).performClick();
            offline = goOffline(network, again);
            assertTrue(standIn.requests("/webservices/api.php").size() > tokens);
            // Exit also dismisses the dialog and finishes the screen.
            offline.findViewById(R.id.exit).performClick();
            assertFalse(offline.isShowing());
            assertTrue(again.isFinishing());
        } finally {
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void theFirstMenuAsksForTheActivationCodeThenCardOnFileThenShare() {
        // One phone contact is installed before setup so the first menu has something to import.
        Phonebook.install(new String[] {"1", "Ama Owusu", "+233 24 412 3456"});
        Setup.done();
        MenuActivity menu = Screens.next(MenuActivity.class, 5000);
        Screens.waitUntil("the contacts import", 10000, () -> Pref.getBooleanValue(app, "dorromex", "contacts_added"));
        // The import stores the number with its spaces taken out.
        assertEquals(Arrays.asList("Ama Owusu|+233244123456"), rows("LOCAL.sqlite", "SELECT * FROM Contacts"));
        View screen = screen(menu, ActivationVarificationStartupFragment.class).getView();
        assertEquals("Activation", text(screen, R.id.tv_1));

        // Resend: the code goes to the number typed now.
        screen.findViewById(R.id.tvResendCode).performClick();
        View resend = screen(menu, ActiviationFragment.class).getView();
        // The resend screen shows the country's dialing prefix in front of the number field.
        assertEquals("+233", text(resend, R.id.btn_select_country));
        ((TextView) resend.findViewById(R.id.etPhonenumber)).setText("201234567");
        resend.findViewById(R.id.btn_activiate).performClick();
        screen = screen(menu, ActivationVarificationStartupFragment.class).getView();
        // A resend to the new number stores the code sent to that number, keyed by prefix plus the
        // typed number.
        String code = standIn.sms.activationCodes.get("233201234567");
        assertEquals(code, Pref.getStringValue(app, "dorromex", "activation_code"));

        ((TextView) screen.findViewById(R.id.etActivationCode)).setText(code);
        screen.findViewById(R.id.btn_Activate).performClick();
        View cardOnFile = screen(menu, CardOnFilePAgeFragment.class).getView();
        // After a correct code, card-on-file shows with phone_registerd at 0, and Proceed leads to
        // the share screen.
        assertEquals(0, Pref.getIntValue(app, "dorromex", "phone_registerd"));
        cardOnFile.findViewById(R.id.btn_proceed).performClick();
        screen(menu, ShareFragment.class);
    }

    @Test
    public void aBadEmailAndAWrongActivationCodeAreRefused() {
        Phonebook.install(new String[] {"1", "Ama Owusu", "+233 24 412 3456"});
        StartupSecondSettingActivity second = Setup.secondScreen(Setup.launch().get());
        // The request count is taken before the bad email, to show that a refused email reaches no
        // server.
        int requests = standIn.requests("/webservices/").size();
        Setup.type(second, R.id.et_email, "user@mail");
        second.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter a valid email address.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(Pref.getStringValue(app, "dorromex", "email"));
        assertEquals(requests, standIn.requests("/webservices/").size());

        // Setup.save types a valid email over the refused one and waits for the menu.
        Setup.save(second);
        MenuActivity menu = Screens.next(MenuActivity.class, 5000);
        View screen = screen(menu, ActivationVarificationStartupFragment.class).getView();
        screen.findViewById(R.id.btn_Activate).performClick();
        assertEquals("Please enter the activation code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((TextView) screen.findViewById(R.id.etActivationCode)).setText(Pref.getStringValue(app, "dorromex", "activation_code") + "1");
        screen.findViewById(R.id.btn_Activate).performClick();
        assertEquals("Activation code doesn't match.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Three seconds pass on the clock; the activation screen must still be in front, with
        // phone_registerd at -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ActivationVarificationStartupFragment);
        assertEquals(-1, Pref.getIntValue(app, "dorromex", "phone_registerd"));
    }

    // ---- helpers ----

    /** Taps a picker button of step 1, picks the row in Activity_settings and comes back. */
    private void pick(ActivityController<StartupFirstSettingActivity> screen, int button, String row) {
        screen.get().findViewById(button).performClick();
        Activity_settings picker = Screens.next(Activity_settings.class, 5000);
        ListView list = (ListView) picker.findViewById(R.id.lv_option);
        Screens.waitUntil("the picker's rows", 5000, () -> list.getAdapter() != null);
        // clickFirstItemContainingText matches on containment, so the first row containing the
        // text is taken.
        shadowOf(list).clickFirstItemContainingText(row);
        assertTrue(picker.isFinishing());
        // As in the menu tests, pausing and resuming step 1 plays the return from the finished
        // picker.
        screen.pause().resume();
    }

    /** Takes the network away while the downloads run; returns the no-internet dialog. */
    /** The network goes while the screen downloads: its own no-internet dialog shows. */
    private Dialog goOffline(ConnectivityManager network, Activity screen) {
        // The network is cut only once the progress reaches at least 16%, so the downloads are
        // already running.
        Screens.waitUntil("the downloads", 10000, () -> percent(text(progressDialog(), R.id.tv_per)) >= 16);
        shadowOf(network).setActiveNetworkInfo(null);
        Dialog[] found = new Dialog[1];
        // Only a dialog that shows a retry view and whose base context is this screen counts, so a
        // dialog left from an earlier screen is skipped. The one-slot array carries the match out
        // of the lambda.
        Screens.waitUntil("the no-internet dialog", 10000, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing() && dialog.findViewById(R.id.retry) != null && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen)
                    found[0] = dialog;
            return found[0] != null;
        });
        return found[0];
    }

    private static Dialog progressDialog() {
        // The last showing dialog with a tv_per view in shown order wins, and the assert fails if
        // there is none.
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_per) != null)
                latest = dialog;
        assertNotNull(latest);
        return latest;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T screen(MenuActivity menu, Class<T> type) {
        // This waits until a fragment of the type is in the container and its view exists, because
        // callers use getView right away.
        Screens.waitUntil(type.getSimpleName(), 5000, () -> {
            Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.container);
            return type.isInstance(shown) && shown.getView() != null;
        });
        return (T) menu.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int percent(String text) {
        // A text of "95%" gives 95; any other non-numeric text throws NumberFormatException.
        return Integer.parseInt(text.replace("%", ""));
    }

    private List<String> rows(String db, String sql) {
        List<String> rows = new ArrayList<>();
        // The database file is opened read-only. The cursor closes through try-with-resources and
        // the database in finally, even when the query fails.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                rows.add(row.toString());
            }
        } finally {
            database.close();
        }
        return rows;
    }
}
