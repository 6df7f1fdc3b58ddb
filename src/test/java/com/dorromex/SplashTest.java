/*
 * Checks where the splash screen leads. With no stored preferences it should open the first-setup
 * activity, which must show the country button. With setup marked done, plus a token, an email and
 * the six data flags, it should start the menu instead. Both tests build the splash themselves and
 * wait up to five seconds for the next screen.
 */
package com.dorromex;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.SplashActivity;
import com.dorromex.activity.StartupFirstSettingActivity;
import com.dorromex.common.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Preferences are written to this application before the splash is built, so they are already
     * stored when it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFreshInstallGoesToTheFirstSetupScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing is stored in this test, so this is the fresh-install case.
        StartupFirstSettingActivity setup = Screens.next(StartupFirstSettingActivity.class, 5000);
        assertNotNull(setup.findViewById(R.id.btn_select_country));
    }

    @Test
    public void aFinishedSetupGoesToTheMenu() {
        Pref.setBooleanValue(app, "dorromex", "donesetup", true);
        Pref.setStringValue(app, "dorromex", "auth_token", "token");
        Pref.setStringValue(app, "dorromex", "email", "user@mail.example");
        // Sets the flags dataget_1 through dataget_6 to 1, one for each of the six numbers.
        for (int i = 1; i <= 6; i++)
            Pref.setIntValue(app, "dorromex", "dataget_" + i, 1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.waitUntil("the menu to be started", 5000, () -> {
            // peekNextStartedActivity leaves the intent queued, so polling it again on the next
            // check still sees the same intent.
            android.content.Intent next = org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity();
            // Only the class name is compared, so any extras the menu intent carries are not
            // checked.
            return next != null && next.getComponent().getClassName().equals(MenuActivity.class.getName());
        });
    }
}
