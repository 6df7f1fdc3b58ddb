/*
 * Opens two SQLite databases, runs one-time setup steps guarded by flags in the "dorromex"
 * preferences, and schedules three alarms on the first launch. It then picks a splash image and
 * applies the saved language. After two chained 750 ms delays, it routes either to the main menu
 * or to first-time setup. The "dorromex" and "splash" preference files carry all state between
 * launches, so each guarded step runs once per install until those preferences are cleared.
 */
package com.dorromex.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.common.AlarmReceiver;
import com.dorromex.common.AlarmReceiver_discounts;
import com.dorromex.common.AlarmReceiver_discounts_25thday;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.LanguageItem;

import java.util.Calendar;
import java.util.List;

public class SplashActivity extends Activity {

    ImageView imageView;
    ProgressDialog progress;
    TextView welcome;
    TextView version;
    /**
     * These static flags are neither read nor written in this class; being static, they keep their
     * values across activity instances within the process.
     */
    public static boolean is_from_MerchantConfirmationFragment = false;
    public static boolean open_shk_dig = false;
    public static boolean is_from_globle_setting = false;
    public static int alert_temp = 0;
    public static boolean is_from_contact_pick=false;
    // Strips leading zeros; returns the input unchanged if it has no non-zero character.
    public String checkzerp(String phonenumber) {
        String result = phonenumber;
        int plength = phonenumber.length();
        // For "00012345600" the first non-zero character is at index 3, so "12345600" is returned;
        // an empty string skips the loop and comes back as "".
        for (int i = 0; i < plength; i++) {
            if (phonenumber.charAt(i) != '0') {
                result = phonenumber.substring(i, phonenumber.length());
                break;
            } else {
                result = phonenumber;
            }
        }
        return result;
    }
    String mVersionNumber; // String to contain version number.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DB_NAME gets a different name before each initDatabase call and is left holding
        // "LOCAL.sqlite" afterwards.
        Constants.DB_NAME = "USD.sqlite";
        Utils.initDatabase(this);
        Constants.DB_NAME = "LOCAL.sqlite";
        Utils.initDatabase(this);
        setContentView(R.layout.activity_splash);


        String pkg = this.getPackageName();
        // A fixed sample number goes through checkzerp only for the log line; its result is not
        // used further.
        String phone="00012345600";
        Log.e("tets",checkzerp(phone));

        // If the package lookup fails, mVersionNumber stays null and the version label reads
        // "Mobile App Version null".
        try {
            mVersionNumber = this.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // On the first run every "dorromex" preference is wiped once, and the flag is set
        // afterwards so later launches keep their values.
        if(!Pref.getBooleanValue(SplashActivity.this, "dorromex", "donesetup")) {
            Pref.removeAllPreference(SplashActivity.this, "dorromex");
            Pref.setBooleanValue(SplashActivity.this, "dorromex", "donesetup", true);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());


        // Each flag is written before its table-creation call, so if that call throws, the step is
        // not retried on later launches; group_id is reset to 0 in the same step.
        if (Pref.getIntValue(SplashActivity.this, "dorromex", "create_merchant_balance_done") != 1) {
            Pref.setIntValue(SplashActivity.this, "dorromex", "create_merchant_balance_done", 1);
            Pref.setIntValue(SplashActivity.this, "dorromex", "group_id", 0);
            DatabaseUtil.create_merchant_balance(SplashActivity.this);
        }

        if (Pref.getIntValue(SplashActivity.this, "dorromex", "create_merchant_info_done") != 1) {
            Pref.setIntValue(SplashActivity.this, "dorromex", "create_merchant_info_done", 1);
            DatabaseUtil.create_merchant_info(SplashActivity.this);
        }

        if (Pref.getIntValue(SplashActivity.this, "dorromex", "Create_Card_Details_Table") != 1) {
            Pref.setIntValue(SplashActivity.this, "dorromex", "Create_Card_Details_Table", 1);
            DatabaseUtil.Create_Card_Details_Table(SplashActivity.this);
        }
        // Schedules three alarms: two fire once after 604800000 ms (7 × 24 × 60 × 60 × 1000, seven
        // days), and the middle one repeats every 86400000 ms starting now. Request code 1 is
        // shared by two broadcasts, which are still separate because their receiver classes
        // differ.
        if (Pref.getIntValue(SplashActivity.this, "dorromex", "notification_set") != 1) {
            Pref.setStringValue(SplashActivity.this, "dorromex", "seven_days", "0");
            Pref.setIntValue(SplashActivity.this, "dorromex", "notification_set", 1);
            AlarmManager alarmMgr0 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent0 = new Intent(this, AlarmReceiver.class);
            PendingIntent pendingIntent0 = PendingIntent.getBroadcast(this, 0, intent0, 0);
            alarmMgr0.set(AlarmManager.RTC, calendar.getTimeInMillis() + 604800000, pendingIntent0);

            AlarmManager alarmMgr1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent1 = new Intent(this, AlarmReceiver_discounts_25thday.class);
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 1, intent1, 1);
            alarmMgr1.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000 * 60 * 60 * 24, pendingIntent1);


            AlarmManager alarmMgr2 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent2 = new Intent(this, AlarmReceiver_discounts.class);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 1, intent2, 1);
            alarmMgr2.set(AlarmManager.RTC, calendar.getTimeInMillis() + 604800000, pendingIntent2);

        }
        imageView = (ImageView) findViewById(R.id.iv);
        welcome = (TextView) findViewById(R.id.welcome);
        version = (TextView) findViewById(R.id.version);

        // Only a stored value of -1 shows the first image with the welcome and version text. Any
        // other value skips straight to splash_new, and the value is set to 1 just below, so the
        // first image appears at most once.
        if (Pref.getIntValue(this,"splash","splash")!=-1){
            imageView.setImageResource(R.drawable.splash_new);
            welcome.setVisibility(View.GONE);
            version.setVisibility(View.GONE);
        }else{
            imageView.setImageResource(R.drawable.shf1);
        }
        Log.e("pref_spalsh",""+Pref.getIntValue(this,"splash","splash"));
        Pref.setIntValue(this,"splash","splash",1);
        version.setText("Mobile App Version " + mVersionNumber);

        int languageSelectedIndex = Pref.getIntValue(SplashActivity.this, "dorromex", "languageSelectedIndex");
        String def = "English";
        // -1 keeps "English"; any other index is used directly on the language list and must be
        // within its size.
        if (languageSelectedIndex != -1) {

            List<LanguageItem> languages = DatabaseUtil.getLanguages();
            LanguageItem languageItem = languages.get(languageSelectedIndex);
            def = languageItem.languageName;
        }

        Localization.sharedInstance(this).setCurrentLocalization(this, def);

        // Swaps to splash_new after 750 ms and then calls Secondimage, which waits another 750 ms,
        // so routing happens about 1.5 s after onCreate.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Pref.setIntValue(SplashActivity.this, "splash", "splash", 1);
                imageView.setImageResource(R.drawable.splash_new);
                welcome.setVisibility(View.GONE);
                version.setVisibility(View.GONE);

                Secondimage();


            }
        }, 750);


    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            setContentView(R.layout.activity_splash);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setContentView(R.layout.activity_splash);

        }


    }
    private void Secondimage() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                // Called on every launch, not behind a preference flag like the other table steps.
                DatabaseUtil.add_table_group(SplashActivity.this);

                // MenuActivity is chosen only when auth_token and email are both non-null and all
                // six dataget flags equal 1; anything else goes to first-time setup.
                if (Pref.getStringValue(SplashActivity.this, "dorromex", "auth_token")!= null&&Pref.getStringValue(SplashActivity.this, "dorromex", "email") != null&&Pref.getIntValue(SplashActivity.this, "dorromex", "dataget_1") == 1&&Pref.getIntValue(SplashActivity.this, "dorromex", "dataget_2") == 1&&Pref.getIntValue(SplashActivity.this, "dorromex", "dataget_3") == 1&&Pref.getIntValue(SplashActivity.this, "dorromex", "dataget_4") == 1&&Pref.getIntValue(SplashActivity.this, "dorromex", "dataget_5") == 1&&Pref.getIntValue(SplashActivity.this, "dorromex", "dataget_6") == 1) {
                    Pref.setIntValue(SplashActivity.this, "dorromex", "operatorSelectedIndex", -1);
                    Intent intent = new Intent(SplashActivity.this, MenuActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, StartupFirstSettingActivity.class);
                    startActivity(intent);
                }

                // Finishing removes the splash from the back stack, so pressing back from the next
                // screen does not return here.
                SplashActivity.this.finish();

            }
        }, 750);

    }
}
