/*
 * Shows the login screen, wires its two buttons and lets LoginPresenter try an automatic login
 * straight away. Back presses go to the presenter. finish reports cancel or success back to
 * VervePayment, which retries routing on success and finishes on cancel.
 */
package com.dalverel.techquest.vervepayment;

import android.os.Bundle;
import android.widget.Button;

import com.dalverel.techquest.controller.LoginPresenter;
import com.dalverel.techquest.vervepayment.base.BaseActivity;
import com.dalverel.techquest.vervepayment.ui.LoginViewFactory;

/**
 * Activity that lets a user log in
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Static and replaced on each onCreate, so the listeners and later calls use the newest
     * presenter.
     */
    static LoginPresenter loginActivityFactory;


    /**
     * Sets up views and click listeners
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Basic initializations
        super.onCreate(savedInstanceState);
        loginActivityFactory = new LoginPresenter(this);

        setContentView(LoginViewFactory.create(this.getApplicationContext()));
        setDisplay();

        // The casts need these ids to resolve to Buttons in the created layout; otherwise
        // findViewById returns null or the cast throws.
        Button button = (Button) findViewById(4);
        button.setOnClickListener(new LoginButtonListener(this));

        Button btnRegister = (Button) findViewById(3);
        btnRegister.setOnClickListener(new RegisterButtonListener(this));

        // Runs last, once the screen and both listeners are in place.
        loginActivityFactory.autoLogin();

    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. The presenter decides how to close, and its
        // cancelled flag is what finish reports.
        loginActivityFactory.cancel();
    }

    @Override
    public void finish() {
        if (loginActivityFactory.isCancelled()) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK);
        super.finish();
    }

}
