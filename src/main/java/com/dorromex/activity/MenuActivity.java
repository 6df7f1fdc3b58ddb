/*
 * Hosts the app's fragments in R.id.container and chooses the first screen once per launch. A
 * stored flag sends the very first launch to the activation fragment and every later one to
 * TopupFragment, and both paths reset the shared transaction state in Constants. The hardware menu
 * key opens MenuFragment as a dialog, and back presses finish the activity once the back stack is
 * empty. Static selection indices let fragments share choices through the class without holding an
 * instance.
 */
package com.dorromex.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;
import com.dorromex.fragment.MenuFragment;
import com.dorromex.fragment.TopupFragment;

import java.util.ArrayList;

public class MenuActivity extends FragmentActivity {
    String TAG = "fsmk";
    /**
     * Static, so every instance shares these values; the indices start at -1 until a setter runs.
     */
    private static int serviceCountrySelectedIndex = -1, serviceOperatorSelectedIndex = -1, choose = 0;
    int REQUEST_CODE_PAYMENT = 1;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // First time - Show the activation of the phone number (its chain ends in ShareFragment)
        // Afterwards - Show directly TopupFragment
        if (Pref.getIntValue(this, "dorromex", "show_share_fragment") != 1) {

            // The flag is saved before the activation fragment is shown, so every later launch
            // goes to TopupFragment even if activation was never finished.
            Pref.setIntValue(this, "dorromex", "show_share_fragment", 1);

            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.container);

            // After recreation the FragmentManager restores the previous fragment into the
            // container, so this check stops a second copy from being added.
            if (fragment == null) {


                // Reset Transation Type
                Constants.topupType = 1;
                // Whichever branch runs, multiTransactions ends as a new empty list and topupType
                // is reset to 1.
                Constants.multiTransactions = null;

                if ( Constants.multiTransactions== null) {
                    Constants.multiTransactions = new ArrayList<>();
                }else{
                    Constants.multiTransactions.clear();
                }
                FragmentTransaction ft = fm.beginTransaction();
                    ActivationVarificationStartupFragment activationFragment = new ActivationVarificationStartupFragment();
                    ft.add(R.id.container, activationFragment);
                    ft.addToBackStack("share");
                ft.commit();
            }

        } else {

            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.container);

            if (fragment == null) {

                // Reset
                Constants.topupType = 1;
                Constants.multiTransactions = null;

                if (Constants.multiTransactions == null) {
                    Constants.multiTransactions = new ArrayList<>();
                } else {
                    Constants.multiTransactions.clear();
                }

                FragmentTransaction ft = fm.beginTransaction();
                TopupFragment topupFragment = new TopupFragment();
                // The "topup" tag lets the fragment be found again through findFragmentByTag.
                ft.add(R.id.container, topupFragment, "topup");
                ft.addToBackStack("topup");
                ft.commit();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean consumed = true;
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU: {
                MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(getSupportFragmentManager(), "Menu");
                // Runs the show() transaction now so the dialog exists before getDialog() is
                // called on the next line.
                getSupportFragmentManager().executePendingTransactions();

                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                // The menu key is always reported as handled; all other keys fall through to
                // default handling.
                consumed = true;
                break;
            }

            default: {
                consumed = super.onKeyDown(keycode, e);
                break;
            }
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The first fragment was itself added to the back stack, so popping it leaves an empty
        // container; finishing here avoids showing a blank screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    public static void setChoose(int value) {
        choose = value;
    }

    public static int getChoose() {
        return choose;
    }

    public static void setServiceCountrySelectedIndex(int value) {
        serviceCountrySelectedIndex = value;
    }

    public static int getServiceCountrySelectedIndex() {
        return serviceCountrySelectedIndex;
    }

    public static void setServiceOperatorSelectedIndex(int value) {
        serviceOperatorSelectedIndex = value;
    }

    /**
     * An instance method, yet it returns the shared static value.
     */
    public int getServiceOperatorSelectedIndex() {
        return serviceOperatorSelectedIndex;
    }


}
