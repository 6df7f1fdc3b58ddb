/*
 * Shows each screen as an untitled, dialog-themed window and dismisses the shared progress spinner
 * when the screen pauses. It can also open the login screen and size the window to the full
 * display width and a fraction of the display height, locked to portrait. Subclasses call
 * setDisplay after creation. getDisplayParams starts from the window's current attributes and
 * changes only the height and width.
 */
package com.dalverel.techquest.vervepayment.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.dalverel.techquest.vervepayment.LoginActivity;

public class BaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setTheme has to run before super.onCreate so that the dialog theme applies to the window
        // that super creates.
        setTheme(android.R.style.Theme_Dialog);

        super.onCreate(savedInstanceState);

        // Android requires this call before any content view is added, so subclasses must call
        // setContentView only after this method returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause()
    {
        super.onPause();
        // Dismisses the static spinner held by DialogHelper so it does not stay on screen over a
        // paused activity.
        DialogHelper.dismissProgress();
    }

    public void proceedToLogin()
    {
        Intent login = new Intent(this, LoginActivity.class);
        // Uses request code 1, but onActivityResult below reacts only to request code 2.
        startActivityForResult(login, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // A result finishes this screen only when it is RESULT_OK for request code 2; the screen
        // then passes RESULT_OK to its own caller.
        if (resultCode == RESULT_OK && requestCode == 2)
        {
            setResult(RESULT_OK);
            finish();
        }

    }


    /**
     * 0.6 = 60% of display height
     */
    public void setDisplay()
    {
        WindowManager.LayoutParams lp = getDisplayParams(0.6D);
        getWindow().setAttributes(lp);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Works like setDisplay(), but the caller chooses the fraction, for example 0.8 for 80 percent
     * of the display height.
     */
    public void setDisplay(double heightPercent)
    {
        WindowManager.LayoutParams lp = getDisplayParams(heightPercent);
        getWindow().setAttributes(lp);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public WindowManager.LayoutParams getDisplayParams(double heightPercent)
    {
        Display display = getWindowManager().getDefaultDisplay();
        int width;
        int height;

        //If android version is 3.2 and above then use getSize() else use getHeight and getWidth
        if (Build.VERSION.SDK_INT >= 13)
        {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else
        {
            width = display.getWidth();
            height = display.getHeight();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On a display 1920 pixels tall with heightPercent 0.6 this gives 1152; the int cast drops
        // any fraction.
        lp.height = (int) (height * heightPercent);
        lp.width = width;

        return lp;
    }
}
