/*
 * Starts sign-in through LoginActivity's static factory. LoginTask.signUp stays false here, so no
 * sign-up runs first.
 */
package com.dalverel.techquest.vervepayment;

import android.view.View;

public class LoginButtonListener implements View.OnClickListener {

    private final LoginActivity activity;

    public LoginButtonListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LoginActivity.loginActivityFactory.login();
    }
}
