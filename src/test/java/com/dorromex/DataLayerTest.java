/*
 * Exercises storage and network helpers directly, without any screen. It covers Pref's values for
 * absent keys and clearing one preferences file, Localization lookups for a chosen language, and
 * DatabaseUtil against per-currency SQLite files chosen by the static Constants.DB_NAME. It also
 * has AsyncHttpClient post form fields to the StandIn server. Tests that change DB_NAME set it
 * back to "LOCAL.sqlite" at the end because it is a static field.
 */
package com.dorromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.TransactionItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void missingPreferencesReadAsTheDefaultsCallersTest() {
        // Absent keys read as -1 for int and long, null for strings and false for booleans.
        assertEquals(-1, Pref.getIntValue(app, "dorromex", "countrySelectedIndex"));
        assertEquals(-1L, Pref.getLongValue(app, "dorromex", "merchant_date"));
        assertNull(Pref.getStringValue(app, "dorromex", "auth_token"));
        assertFalse(Pref.getBooleanValue(app, "dorromex", "donesetup"));

        Pref.setIntValue(app, "dorromex", "app_registerd", 0);
        Pref.setStringValue(app, "splash", "kept", "x");
        // Clearing the "dorromex" file empties only that file; the value kept under "splash"
        // survives.
        Pref.removeAllPreference(app, "dorromex");
        assertEquals(-1, Pref.getIntValue(app, "dorromex", "app_registerd"));
        assertEquals("x", Pref.getStringValue(app, "splash", "kept"));
    }

    @Test
    public void textsAreTranslatedForTheChosenLanguageAndEnglishPassesThrough() {
        Localization localization = Localization.sharedInstance(app);
        localization.setCurrentLocalization(app, "French");
        assertEquals("Choisir le pays", localization.localizedText("Select Country"));
        // A text with no entry comes back unchanged.
        assertEquals("a text with no translation", localization.localizedText("a text with no translation"));
        localization.setCurrentLocalization(app, "English");
        assertEquals("Select Country", localization.localizedText("Select Country"));
    }

    @Test
    public void databasesAreCopiedOnceAndSwitchedByCurrency() {
        Constants.DB_NAME = "USD.sqlite";
        Utils.initDatabase(app);
        TransactionItem item = new TransactionItem();
        item.phoneNumber = "241234567";
        item.transactionId = "T-100";
        item.topupAmount = 5;
        item.currencyType = "USD";
        item.dateTime = new Date();
        item.transactionStatus = "pending";
        // The test expects addTransaction to return 0 for this first insert into the USD file.
        assertEquals(0, DatabaseUtil.addTransaction(item));
        assertEquals("T-100", DatabaseUtil.getAllTransactions().get(0).transactionId);

        // The other file holds its own rows; coming back, the first one is not copied again.
        Constants.DB_NAME = "LOCAL.sqlite";
        Utils.initDatabase(app);
        Cursor local = DatabaseUtil.dbHandler.executeRawSQL("SELECT * FROM Transactions");
        assertEquals(0, local.getCount());
        local.close();
        Constants.DB_NAME = "USD.sqlite";
        Utils.initDatabase(app);
        assertEquals(1, DatabaseUtil.getAllTransactions().size());
        // The countries read from the copied file show that it holds prefilled data besides the
        // transaction added here.
        assertEquals("Ghana", DatabaseUtil.getCountries().get(0).countryName);
        assertTrue(new File(app.getDatabasePath("USD.sqlite").getPath()).exists());

        // For a missing table the raw query gives null instead of throwing, and the test expects
        // executeSQL to return 1.
        assertEquals(null, DatabaseUtil.dbHandler.executeRawSQL("SELECT * FROM NoSuchTable"));
        assertEquals(1, DatabaseUtil.dbHandler.executeSQL("DELETE FROM NoSuchTable"));
        Constants.DB_NAME = "LOCAL.sqlite";
    }

    @Test
    public void readingNoSavedCardsKeepsTheChosenCurrencysDatabase() {
        Constants.DB_NAME = "USD.sqlite";
        Utils.initDatabase(app);
        // Reading saved cards from a file with none returns an empty list, and afterwards DB_NAME
        // still names the currency file chosen before the read.
        assertEquals(0, DatabaseUtil.get_Card_Details(app).size());
        assertEquals("USD.sqlite", Constants.DB_NAME);
        Constants.DB_NAME = "LOCAL.sqlite";
    }

    @Test
    public void postsFormFieldsAndAnswersOnTheCallersThread() {
        StandIn standIn = StandIn.start();
        // The handler echoes the phone_number[] values joined by commas, a bar, then cmd, so
        // "111,222|11" shows the list is sent as repeated fields in order.
        standIn.on("/form", request -> request.reply(String.join(",", request.fields("phone_number[]"))
                + "|" + request.field("cmd")));
        RequestParams params = new RequestParams();
        params.put("cmd", "11");
        params.put("phone_number[]", new ArrayList<>(Arrays.asList("111", "222")));
        AtomicReference<String> success = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Kept so that onSuccess can check it runs on the thread that made the post.
        Thread main = Thread.currentThread();
        new AsyncHttpClient().post("https://echo.test/form", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                assertTrue(Thread.currentThread() == main);
                success.set(response);
            }
        });
        // No handler serves this path, so the second post fails. Waiting for both answers makes
        // the success check run only after the failure callback has also come.
        new AsyncHttpClient().post("https://echo.test/no/such/path", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error) {
                failure.set(error);
            }
        });
        Screens.waitUntil("both answers", 10000, () -> success.get() != null && failure.get() != null);
        assertEquals("111,222|11", success.get());
    }
}
