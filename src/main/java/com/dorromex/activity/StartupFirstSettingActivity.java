/*
 * Hosts StartupFirstSettingFragment in the fl_content container. It also keeps a static choice
 * value that a caller sets through an instance setter and reads back through a static getter, so
 * the value outlives any single activity instance.
 */
package com.dorromex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;

import com.dorromex.R;
import com.dorromex.fragment.StartupFirstSettingFragment;

public class StartupFirstSettingActivity extends FragmentActivity {

    GestureDetector gestureDetector;
    /**
     * Static, so every instance shares one value until the process ends.
     */
    private static int choose = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_setting);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fl_content);
        // When the activity is recreated, the fragment manager restores the earlier fragment, and
        // this check prevents adding a second one.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            StartupFirstSettingFragment startupFirstSettingFragment = new StartupFirstSettingFragment();
            ft.add(R.id.fl_content,startupFirstSettingFragment);
            ft.commit();
        }

    }



    public static int getChoose() {
        return choose;
    }
    public void setChoose(int value) {
        choose=value;

    }



}
