package com.dalverel.techquest.vervepayment;

import android.view.View;

import com.dalverel.techquest.controller.LoginTask;

/**
 * Signs the typed e-mail and password up, then in: the login that this click starts runs its task
 * in sign-up mode.
 */
public class RegisterButtonListener implements View.OnClickListener {

    private final LoginActivity activity;

    public RegisterButtonListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag must be true while login() builds the task, which copies it; resetting keeps
        // the next Login click a plain sign-in.
        LoginTask.signUp = true;
        LoginActivity.loginActivityFactory.login();
        LoginTask.signUp = false;
    }
}
