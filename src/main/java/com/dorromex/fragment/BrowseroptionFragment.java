/*
 * Shows a dialog with four browser actions and a cancel button. Each action button stores its own
 * code in the static itemclick, raises BrowserFragment.flag and closes the dialog, so code that
 * runs after the dialog is gone can see what was picked. Cancel only closes the dialog.
 * onCreateView inflates the layout, then looks up the buttons, then wires their listeners, in that
 * order.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;

public class BrowseroptionFragment extends DialogFragment {
    Button savepage,copylink,maillink,chrome,cancel;
    private MenuActivity parent;
    /**
     * Code of the last action picked: "savepage", "copylink", "maillink" or "openchrome". It is
     * static so it outlives the dismissed dialog, and nothing here clears it.
     */
    public static String itemclick;
    // factory method for creating the fragment
    static BrowseroptionFragment newInstance() {
        BrowseroptionFragment fragment = new BrowseroptionFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a MenuActivity, because any other host makes this cast throw
        // ClassCastException.
        parent = (MenuActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_brouser_options, container, false);
        // initComponents must run before addevent, because addevent calls setOnClickListener on
        // the button fields that initComponents fills.
        initComponents(v);
        addevent();
        return v;
    }

    private void addevent() {
        savepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action sets itemclick before it raises the flag, so whoever sees the flag
                // also finds the code already set.
                itemclick = "savepage";
                BrowserFragment.flag = true;
                dismiss();
            }
        });
        copylink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemclick="copylink";
                BrowserFragment.flag=true;
                dismiss();
            }
        });
        maillink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemclick="maillink";
                BrowserFragment.flag=true;
                dismiss();
            }
        });

        chrome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemclick="openchrome";
                BrowserFragment.flag=true;
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves itemclick and the flag unchanged, so no action is taken.
                dismiss();
            }
        });
    }

    /**
     * Looks up the five buttons by id in the inflated view. An id the layout lacks leaves its
     * field null, and addevent then throws NullPointerException.
     */
    public void initComponents(View v) {
        savepage=(Button)v.findViewById(R.id.save_page);
        copylink=(Button)v.findViewById(R.id.copy_link);
        maillink=(Button)v.findViewById(R.id.mail_link);
        chrome=(Button)v.findViewById(R.id.open_chrome);
        cancel=(Button)v.findViewById(R.id.cancel);
    }
}
