/*
 * Shows one contact id taken from Constants.view_contcats_id and lets the user copy it to the
 * clipboard or delete it, returning to the previous back-stack entry in either case. Ids live in
 * preferences as nok_sms_id_0 to nok_sms_id_4, with their count in noksms_count. Each click method
 * removes one slot by copying the later slots down over it and then lowering the count by one. The
 * delete path here calls only click_1, which removes slot 0. The inflated view is cached in a
 * field and detached from any old parent, so the same view is reused when the fragment is shown
 * again.
 */
package com.dorromex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.entity.DeliveryDatesBean;
import com.dorromex.fragment.MenuFragment;

import java.util.ArrayList;

public class Activity_view_contacts_id extends Fragment {
    View view;
    private MenuActivity parent;

    public static boolean is_from_calender=false;
    /**
     * Static, so it is shared across instances; onCreateView clears it only when this instance
     * inflates its view for the first time.
     */
    public static ArrayList<DeliveryDatesBean> mdeliveryDatesBeans= new ArrayList<DeliveryDatesBean>();
    public static int item_click;
    TextView contacts_id;
    Button btn_copy,btn_delete;
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        parent = (MenuActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is null only on this instance's first creation; later calls reuse the cached
        // view and skip initview.
        if(view == null)
        {
            mdeliveryDatesBeans.clear();
            view= inflater.inflate(R.layout.nok_view_contacts_id, container, false);
            initview(view);
        }
        // A reused view may still be attached to the old container, and adding a view that already
        // has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);


        return view;

    }

    /**
     * Returns true once the text is placed and false if any exception is thrown. Before API 11
     * only the older text clipboard exists; from API 11 on, the text goes in as a plain-text
     * ClipData with an empty label.
     */
    @SuppressWarnings("deprecation")
    public boolean copyToClipboard(Context context, String text)
    {
        try
        {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.HONEYCOMB)
            {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
            else
            {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", text);
                clipboard.setPrimaryClip(clip);
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private void initview(View view) {
        contacts_id=(TextView) view.findViewById(R.id.contact_id);
        btn_copy=(Button) view.findViewById(R.id.btn_copy);
        btn_delete=(Button) view.findViewById(R.id.btn_delete);
        contacts_id.setText(Constants.view_contcats_id);

        btn_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Strips the display prefix, so "Contact id: 12345" is copied as "12345"; text
                // without the prefix is copied unchanged. The alert shows whether or not the copy
                // succeeded.
                copyToClipboard(parent,contacts_id.getText().toString().replace("Contact id: ",""));
                AlertDialog.Builder alertinfo = new AlertDialog.Builder(parent);
                alertinfo.setTitle(Localization.sharedInstance(parent).localizedText("Contact Id"));
                alertinfo.setMessage("Contact identification copied to clipboard.");
                alertinfo.setPositiveButton(Localization.sharedInstance(parent).localizedText("Close"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });
                // Runs on any dismissal, by the Close button or otherwise, so closing the alert
                // always leaves this screen.
                alertinfo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {

                        parent.getSupportFragmentManager().popBackStack();

                    }
                });
                alertinfo.show();

            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder alertinfo = new AlertDialog.Builder(parent);
                alertinfo.setTitle(Localization.sharedInstance(parent).localizedText("Contact Id"));
                alertinfo.setMessage("Are you sure , You want to delete this contact id?");
                // The positive button is labelled No and only closes the alert; the delete
                // confirmation sits on the negative button labelled Yes.
                alertinfo.setPositiveButton(Localization.sharedInstance(parent).localizedText("No"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                alertinfo.setNegativeButton(Localization.sharedInstance(parent).localizedText("Yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes slot 0 and lowers the count before popBackStack leaves the
                        // screen.
                        click_1();
                        dialog.dismiss();
                        parent.getSupportFragmentManager().popBackStack();

                    }
                });
                alertinfo.show();

            }
        });
        ImageView imageview=(ImageView) view.findViewById(R.id.ImageView01);
        // Hidden, so its click handler only matters if the view is made visible again.
        imageview.setVisibility(View.GONE);
        imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent("android.intent.action.VIEW",Uri.parse("http://www.appmaker.example"));
                startActivity(browserIntent);
            }
        });

        ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuFragment newFragment = MenuFragment.newInstance();
                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                // Runs the pending show transaction at once so getDialog returns the created
                // dialog; without it getDialog can still be null on the next line.
                parent.getSupportFragmentManager().executePendingTransactions();
                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {

                    }
                });
            }
        });

        RelativeLayout layout_exit = (RelativeLayout) view.findViewById(R.id.rl_exit);
        layout_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                builder.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"));
                builder.setMessage(Localization.sharedInstance(parent).localizedText("Do you want to exit?"));
                builder.setPositiveButton(Localization.sharedInstance(parent).localizedText("Yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes only pops the back stack; it does not finish the activity.
                        parent.getSupportFragmentManager().popBackStack();
                    }
                });
                builder.setNegativeButton(Localization.sharedInstance(parent).localizedText("No"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }
    // Shifts the stored contact ids down by one slot and decrements the count.
    public void click_1()
    {
        // Each branch below reads noksms_count afresh, but none of them changes it, so exactly one
        // branch runs for counts 0 to 4 and none for any other count.
        if(Pref.getIntValue(parent, "dorromex","noksms_count")==0)
        {
        }
        if(Pref.getIntValue(parent,"dorromex","noksms_count")==1)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_0", Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
        }
        if(Pref.getIntValue(parent,"dorromex","noksms_count")==2)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_0", Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            Pref.setStringValue(parent, "dorromex","nok_sms_id_1",Pref.getStringValue(parent, "dorromex", "nok_sms_id_2") );
        }
        // Example with count 3: slot 1 goes to 0, slot 2 to 1 and slot 3 to 2, and the count
        // becomes 2; slot 3 keeps its old value but falls outside the count.
        if(Pref.getIntValue(parent,"dorromex","noksms_count")==3)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_0", Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            Pref.setStringValue(parent, "dorromex","nok_sms_id_1",Pref.getStringValue(parent, "dorromex", "nok_sms_id_2") );
            Pref.setStringValue(parent, "dorromex","nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));

        }
        if(Pref.getIntValue(parent,"dorromex","noksms_count")==4)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_0", Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            Pref.setStringValue(parent, "dorromex","nok_sms_id_1",Pref.getStringValue(parent, "dorromex", "nok_sms_id_2") );
            Pref.setStringValue(parent, "dorromex","nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
            Pref.setStringValue(parent, "dorromex","nok_sms_id_3", Pref.getStringValue(parent, "dorromex", "nok_sms_id_4"));

        }
        // The count drops by one in every case, including counts outside 0 to 4 where no slot is
        // moved.
        Pref.setIntValue(parent, "dorromex","noksms_count",Pref.getIntValue(parent, "dorromex","noksms_count")-1);

    }
    /**
     * Removes slot 1 the same way click_1 removes slot 0. Example with count 2: slot 2 goes to 1
     * and the count becomes 1; with count 1 only the count drops.
     */
    public void click2()
    {
        if(Pref.getIntValue(parent,"dorromex","noksms_count")==2)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_1",Pref.getStringValue(parent, "dorromex", "nok_sms_id_2") );
        }
        if(Pref.getIntValue(parent,"dorromex","noksms_count")==3)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_1",Pref.getStringValue(parent, "dorromex", "nok_sms_id_2") );
            Pref.setStringValue(parent, "dorromex","nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));

        }
        if(Pref.getIntValue(parent,"dorromex","noksms_count")==4)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_1",Pref.getStringValue(parent, "dorromex", "nok_sms_id_2") );
            Pref.setStringValue(parent, "dorromex","nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
            Pref.setStringValue(parent, "dorromex","nok_sms_id_3", Pref.getStringValue(parent, "dorromex", "nok_sms_id_4"));

        }
        Pref.setIntValue(parent, "dorromex","noksms_count",Pref.getIntValue(parent, "dorromex","noksms_count")-1);
    }
    /**
     * Removes slot 2. With count 4, slots 3 and 4 move to 2 and 3 and the count becomes 3; with
     * count 3 or less only the decrement happens, after the single move when the count is 3.
     */
    private void click3()
    {

        if(Pref.getIntValue(parent,"dorromex","noksms_count")==3)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));

        }
        if(Pref.getIntValue(parent,"dorromex","noksms_count")==4)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
            Pref.setStringValue(parent, "dorromex","nok_sms_id_3", Pref.getStringValue(parent, "dorromex", "nok_sms_id_4"));

        }
        Pref.setIntValue(parent, "dorromex","noksms_count",Pref.getIntValue(parent, "dorromex","noksms_count")-1);

    }
    /**
     * Removes slot 3. Only count 4 needs a move, slot 4 into 3; every count is then lowered by
     * one.
     */
    private void click4()
    {

        if(Pref.getIntValue(parent,"dorromex","noksms_count")==4)
        {
            Pref.setStringValue(parent, "dorromex","nok_sms_id_3", Pref.getStringValue(parent, "dorromex", "nok_sms_id_4"));

        }
        Pref.setIntValue(parent, "dorromex","noksms_count",Pref.getIntValue(parent, "dorromex","noksms_count")-1);

    }
    /**
     * Removes slot 4, the last slot, so nothing is moved and only the count is lowered.
     */
    private void click5()
    {

        Pref.setIntValue(parent, "dorromex","noksms_count",Pref.getIntValue(parent, "dorromex","noksms_count")-1);

    }
}
