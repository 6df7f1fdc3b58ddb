/*
 * Each helper creates its view in the light-themed context and adds it at full width and wrapped
 * height below the earlier ones. The view is returned typed, so callers can still set an id, a
 * text size or a listener on it. view() gives the column to pass to setContentView.
 */
package com.dalverel.techquest.vervepayment.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen of the module built in code: one column of views on a white panel, in a light theme
 * whatever the caller's, found by the numeric ids the presenters look up.
 */
public class Form {

    private final Context context;
    private final LinearLayout column;

    public Form(Context context) {
        this.context = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
        column = new LinearLayout(this.context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels: density 2.0 gives 32. At density 1.33 the product 21.28 becomes 21,
        // because the cast drops the fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        column.setPadding(padding, padding, padding, padding);
    }

    public TextView text(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        return add(view);
    }

    public EditText field(int id, String hint, int inputType) {
        EditText field = new EditText(context);
        // Id 0 means "no id", so the view's id is left unset.
        if (id != 0)
            field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setTextColor(Color.BLACK);
        return add(field);
    }

    public Button button(int id, String label) {
        Button button = new Button(context);
        if (id != 0)
            button.setId(id);
        button.setText(label);
        return add(button);
    }

    /**
     * Generic, so text, field and button can return their own types unchanged.
     */
    public <T extends View> T add(T view) {
        column.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Always the same column, so views added after setContentView still show in it.
     */
    public View view() {
        return column;
    }
}
