package com.dalverel.techquest.vervepayment.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The sign-in screen: e-mail, password, "remember me", and the buttons login (id 4) and register
 * (id 3). The fields of the last screen built are kept for the presenter.
 */
public class LoginViewFactory {

    /**
     * Only the fields of the last create() are kept; building the screen again replaces them for
     * every reader.
     */
    private static EditText emailField;
    private static EditText passwordField;
    private static CheckBox rememberMeBox;

    public static View create(Context context) {
        Form form = new Form(context);
        form.text("Sign in to Quickteller").setTextSize(20);
        // Id 0: these fields are found through the getters below, not by id.
        emailField = form.field(0, "Email",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField = form.field(0, "Password",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The column's context is the themed wrapper, so the box matches the other views.
        rememberMeBox = form.add(new CheckBox(form.view().getContext()));
        rememberMeBox.setText("Remember me");
        form.button(4, "Login");
        form.button(3, "Register");
        return form.view();
    }

    public static EditText emailField() {
        return emailField;
    }

    public static EditText passwordField() {
        return passwordField;
    }

    public static CheckBox rememberMeBox() {
        return rememberMeBox;
    }
}
