/*
 * Shows up to five saved contact ids from preferences, lets the user copy or delete each one
 * through dialogs, and gathers phone contacts before opening the number selection screen. The ids
 * live under "nok_sms_id_0" to "nok_sms_id_4", and "noksms_count" holds the highest used index, so
 * -1 means none are stored. settext redraws the five rows from that state, and the click methods
 * shift later ids down and lower the count. The button chooses between a device scan that rebuilds
 * the local contacts table and a read of that table once "contacts_added" is set. Both paths fill
 * the static contact_arry and id_selected, set code from the selected country and start
 * Activity_select_phone_number_noksms. State is shared through static fields and Pref keys rather
 * than arguments, so call order between the tasks and the next screen matters.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.Activity_view_contacts_id;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Contact_bean;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.entity.CountryItem;

import java.util.ArrayList;

public class NoksmsFragment extends Fragment {

    /**
     * Country id of the entry at "countrySelectedIndex", stored as a string just before the
     * selection activity starts; it is static, so it outlives this fragment instance.
     */
    public static String code;
    /**
     * Static progress dialog that only Async_contact shows and dismisses; the other two tasks keep
     * their own pd field instead.
     */
    static ProgressDialog progress1;
    public static boolean is_from_done = false;
    /**
     * String id of each Contact_bean built by the loaders, appended in the same order the beans go
     * into contact_arry; every such bean is also marked selected with "t".
     */
    public static ArrayList<String> id_selected = new ArrayList();
    /**
     * Contacts handed to the selection screen; each loader clears it before refilling it, so it
     * reflects only the most recent load.
     */
    public static ArrayList<Contact_bean> contact_arry = new ArrayList<>();
    /**
     * Numbers found by the device scan in AsyncParsing__getcontact; they are written to the
     * database and then read back to build contact_arry.
     */
    public static ArrayList<Contavta_bean_topup> contact_arry1 = new ArrayList<>();
    Button btn_noksms;
    TextView tv1,tv2,tv3,tv4,tv5,tv_header1, tv_header2, tv_exit;
    /**
     * Host activity, cast in onAttach. Every dialog, Pref call and fragment transaction here goes
     * through it, so attaching to any other activity type fails with ClassCastException.
     */
    private MenuActivity parent;
    /**
     * Running counter for bean ids; only Async_contact resets it to 0, while the other two loaders
     * continue from whatever value it already holds.
     */
    int id_temp;

    /**
     * getActivity() already returns the attaching activity at this point, so parent is set before
     * onCreateView and onResume use it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parent = (MenuActivity) getActivity();

    }

    /**
     * The Constants flag is consumed once: it is cleared before the transaction, so coming back to
     * this fragment later redraws the list instead of opening the contact id screen again. That
     * replacement goes on the back stack under "noknewmessagefragment", so back returns here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Constants.is_contacts_id_added) {
            Constants.is_contacts_id_added = false;
            FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
            Fragment newFragment = new Activity_view_contacts_id();
            ft.replace(R.id.container, newFragment, "noknewmessagefragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("noknewmessagefragment");
            ft.commit();
        }else {
            // settext reads Pref on every resume, so ids changed while another screen was on top
            // show up on return.
            settext();
        }
    }

    /**
     * Makes all five rows visible first and then hides the ones past "noksms_count". For example,
     * a count of 2 fills tv1 to tv3 with ids 0 to 2 and hides tv4 and tv5. A count outside -1 to 4
     * matches no branch and leaves all five visible with whatever text they already hold.
     */
    private void settext() {
        Log.e("settext","settext  "+Pref.getIntValue(parent, "dorromex", "noksms_count"));
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.VISIBLE);
        tv4.setVisibility(View.VISIBLE);
        tv5.setVisibility(View.VISIBLE);

        // -1 is the empty state; the click methods reach it when they remove the last remaining
        // id.
        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == -1) {
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
            tv3.setVisibility(View.GONE);
            tv4.setVisibility(View.GONE);
            tv5.setVisibility(View.GONE);

        }
      else if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 0) {
            // Each row's text is the fixed prefix "Contact id: " plus the stored id. The Copy
            // actions strip this exact prefix off again, so the two strings must stay identical.
            tv1.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_0"));
            tv2.setVisibility(View.GONE);
            tv3.setVisibility(View.GONE);
            tv4.setVisibility(View.GONE);
            tv5.setVisibility(View.GONE);
        }else if (Pref.getIntValue(parent, "dorromex", "noksms_count")== 1) {
            tv1.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_0"));
            tv2.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            tv3.setVisibility(View.GONE);
            tv4.setVisibility(View.GONE);
            tv5.setVisibility(View.GONE);
        }else if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 2) {
            tv1.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_0"));
            tv2.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            tv3.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_2"));
            tv4.setVisibility(View.GONE);
            tv5.setVisibility(View.GONE);
        }else if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 3) {
            tv1.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_0"));
            tv2.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            tv3.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_2"));
            tv4.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
            tv5.setVisibility(View.GONE);
        }else if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 4) {
            tv1.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_0"));
            tv2.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            tv3.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_2"));
            tv4.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
            tv5.setText("Contact id: " + Pref.getStringValue(parent, "dorromex", "nok_sms_id_4"));
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are kept in fields because settext and the click listeners use them after this
        // method returns. settext depends on them, so it can only run after onCreateView, which
        // onResume satisfies through the fragment lifecycle.
        View view = inflater.inflate(R.layout.noksmsm_fragment, container, false);
        btn_noksms = view.findViewById(R.id.btn_noksms);
        tv1 = view.findViewById(R.id.tv1);
        tv2 = view.findViewById(R.id.tv2);
        tv3 = view.findViewById(R.id.tv3);
        tv4 = view.findViewById(R.id.tv4);
        tv5 = view.findViewById(R.id.tv5);
        tv_header1 = view.findViewById(R.id.tv_1);
        tv_header2 = view.findViewById(R.id.tv_2);
        tv_exit = view.findViewById(R.id.tv_exit);


        // The header and exit labels go through Localization; the row texts written by settext are
        // not localized.
        tv_header1.setText(Localization.sharedInstance(parent).localizedText("Push"));
        tv_header2.setText(Localization.sharedInstance(parent).localizedText("Push your contacts to Coremobile partner applications"));
        tv_exit.setText((Localization.sharedInstance(parent).localizedText("exit")));


        // Opens a three-button dialog for the first row: Copy, Cancel and Delete. Delete opens a
        // second confirmation in which the positive slot is labelled "No" and the negative slot
        // "Yes". The row text itself is passed through localizedText as the dialog message.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sdsd", "tv1");

                AlertDialog alertDialog = new AlertDialog.Builder(
                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage((Localization.sharedInstance(parent).localizedText(tv1.getText().toString()))).setPositiveButton(
                        Localization.sharedInstance(parent).localizedText("Copy"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // Copies the id without its prefix; for example "Contact id:
                                // 12345" puts "12345" on the clipboard. The boolean that
                                // copyToClipboard returns is not checked.
                                copyToClipboard(parent, tv1.getText().toString().replace("Contact id: ",""));
                                settext();

                            }
                        }).setNeutralButton(
                        "Cancel", new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                            }
                        }).setNegativeButton(
                        Localization.sharedInstance(parent).localizedText("Delete"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                // The first dialog is dismissed before the confirmation is built,
                                // so only one dialog is on screen at a time.
                                dialog.dismiss();

                                final AlertDialog alertDialog1 = new AlertDialog.Builder(
                                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage("Are you sure , You want to delete this contact id?").setPositiveButton(
                                        (Localization.sharedInstance(parent).localizedText("No")), new DialogInterface.
                                                OnClickListener() {

                                            // Choosing "No" dismisses and redraws without touching
                                            // Pref, so the stored ids stay as they were.
                                            public void onClick(DialogInterface dialog, int which) {


                                                dialog.dismiss();
                                                settext();

                                            }
                                        }).setNegativeButton(
                                        (Localization.sharedInstance(parent).localizedText("Yes")), new DialogInterface.
                                                OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // click_1 writes Pref before settext runs, so the
                                                // redraw already shows the shifted ids. Swapping the
                                                // two calls would show the old list until the next
                                                // resume.
                                                click_1();


                                                dialog.dismiss();

                                                settext();

                                            }
                                        }
                                ).show();


                            }
                        }
                ).show();

            }
        });

        // Same flow as the first row, but it copies tv2's text and deletes through click2, which
        // removes stored index 1.
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sdsd", "tv2");



                AlertDialog alertDialog = new AlertDialog.Builder(
                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage((Localization.sharedInstance(parent).localizedText(tv2.getText().toString()))).setPositiveButton(
                        Localization.sharedInstance(parent).localizedText("Copy"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // Strips the same "Contact id: " prefix that settext added to this
                                // row.
                                copyToClipboard(parent, tv2.getText().toString().replace("Contact id: ",""));
                                settext();

                            }
                        }).setNeutralButton(
                        "Cancel", new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                            }
                        }).setNegativeButton(
                        Localization.sharedInstance(parent).localizedText("Delete"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                                final AlertDialog alertDialog1 = new AlertDialog.Builder(
                                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage("Are you sure , You want to delete this contact id?").setPositiveButton(
                                        (Localization.sharedInstance(parent).localizedText("No")), new DialogInterface.
                                                OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {


                                                dialog.dismiss();
                                                settext();

                                            }
                                        }).setNegativeButton(
                                        (Localization.sharedInstance(parent).localizedText("Yes")), new DialogInterface.
                                                OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // Removes index 1 and lowers the count before the
                                                // redraw.
                                                click2();


                                                dialog.dismiss();

                                                settext();

                                            }
                                        }
                                ).show();


                            }
                        }
                ).show();

            }
        });

        // Same flow for the third row; deletion goes through click3, which removes stored index 2.
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sdsd", "tv3");


                AlertDialog alertDialog = new AlertDialog.Builder(
                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage((Localization.sharedInstance(parent).localizedText(tv3.getText().toString()))).setPositiveButton(
                        Localization.sharedInstance(parent).localizedText("Copy"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                copyToClipboard(parent, tv3.getText().toString().replace("Contact id: ",""));
                                settext();

                            }
                        }).setNeutralButton(
                        "Cancel", new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                            }
                        }).setNegativeButton(
                        Localization.sharedInstance(parent).localizedText("Delete"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                                final AlertDialog alertDialog1 = new AlertDialog.Builder(
                                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage("Are you sure , You want to delete this contact id?").setPositiveButton(
                                        (Localization.sharedInstance(parent).localizedText("No")), new DialogInterface.
                                                OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {


                                                dialog.dismiss();
                                                settext();

                                            }
                                        }).setNegativeButton(
                                        (Localization.sharedInstance(parent).localizedText("Yes")), new DialogInterface.
                                                OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // Removes index 2 and lowers the count before the
                                                // redraw.
                                                click3();


                                                dialog.dismiss();

                                                settext();

                                            }
                                        }
                                ).show();


                            }
                        }
                ).show();

            }
        });

        // Same flow for the fourth row; deletion goes through click4, which removes stored index
        // 3.
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sdsd", "tv4");

                AlertDialog alertDialog = new AlertDialog.Builder(
                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage((Localization.sharedInstance(parent).localizedText(tv4.getText().toString()))).setPositiveButton(
                        Localization.sharedInstance(parent).localizedText("Copy"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                copyToClipboard(parent, tv4.getText().toString().replace("Contact id: ",""));
                                settext();

                            }
                        }).setNeutralButton(
                        "Cancel", new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                            }
                        }).setNegativeButton(
                        Localization.sharedInstance(parent).localizedText("Delete"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                                final AlertDialog alertDialog1 = new AlertDialog.Builder(
                                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage("Are you sure , You want to delete this contact id?").setPositiveButton(
                                        (Localization.sharedInstance(parent).localizedText("No")), new DialogInterface.
                                                OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {


                                                dialog.dismiss();
                                                settext();

                                            }
                                        }).setNegativeButton(
                                        (Localization.sharedInstance(parent).localizedText("Yes")), new DialogInterface.
                                                OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // Removes index 3 and lowers the count before the
                                                // redraw.
                                                click4();


                                                dialog.dismiss();

                                                settext();

                                            }
                                        }
                                ).show();


                            }
                        }
                ).show();

            }
        });

        // Same flow for the fifth row; deletion goes through click5, which removes stored index 4,
        // the last possible slot.
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sdsd", "tv5");

                AlertDialog alertDialog = new AlertDialog.Builder(
                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage((Localization.sharedInstance(parent).localizedText(tv5.getText().toString()))).setPositiveButton(
                        Localization.sharedInstance(parent).localizedText("Copy"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                copyToClipboard(parent, tv5.getText().toString().replace("Contact id: ",""));
                                settext();

                            }
                        }).setNeutralButton(
                        "Cancel", new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                            }
                        }).setNegativeButton(
                        Localization.sharedInstance(parent).localizedText("Delete"), new DialogInterface.
                                OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {


                                dialog.dismiss();

                                final AlertDialog alertDialog1 = new AlertDialog.Builder(
                                        parent).setTitle((Localization.sharedInstance(parent).localizedText("Contact Id"))).setMessage("Are you sure , You want to delete this contact id?").setPositiveButton(
                                        (Localization.sharedInstance(parent).localizedText("No")), new DialogInterface.
                                                OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {


                                                dialog.dismiss();
                                                settext();

                                            }
                                        }).setNegativeButton(
                                        (Localization.sharedInstance(parent).localizedText("Yes")), new DialogInterface.
                                                OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only lowers the count, because index 4 has no
                                                // later id to shift down.
                                                click5();


                                                dialog.dismiss();

                                                settext();

                                            }
                                        }
                                ).show();


                            }
                        }
                ).show();


            }
        });


        // The exit row asks for confirmation and, on Yes, returns the user to the top-up screen.
        RelativeLayout layout_exit = (RelativeLayout) view.findViewById(R.id.rl_exit);
        layout_exit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new AlertDialog.Builder(parent).setTitle((Localization.sharedInstance(parent).localizedText("Warning!"))).setMessage(
                        Localization.sharedInstance(parent).localizedText("Do you want to exit?")
                ).setPositiveButton((Localization.sharedInstance(parent).localizedText("Yes")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // These values are reset before TopupFragment is created: isauto to 0,
                        // topupType to 1, and "operatorSelectedIndex" to -1, meaning no operator
                        // is selected.
                        Constants.isauto = 0;

                        Constants.topupType = 1;
                        Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", -1);

                        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back
                        // stack entry, so after the commit only "topup" is on the stack and back
                        // does not return here.
                        parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                        Fragment newFragment = new TopupFragment();
                        ft.replace(R.id.container, newFragment, "topup");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.addToBackStack("topup");
                        ft.commit();
                    }
                }).setNegativeButton((Localization.sharedInstance(parent).localizedText("No")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        // Starts one of the two loaders; each shows a blocking progress dialog and ends by opening
        // the selection activity.
        btn_noksms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "contacts_added" is set to true only at the end of AsyncParsing__getcontact. The
                // first tap therefore scans the device, and later taps read the stored table
                // instead.
                if (!Pref.getBooleanValue(parent,"dorromex","contacts_added")) {
                    new AsyncParsing__getcontact().execute();
                }else
                {
                    new AsyncParsing__getcontact_form_db().execute();
                }
            }
        });
        return view;
    }

    /**
     * Chooses the clipboard API by SDK level. Below 11, the older android.text.ClipboardManager
     * takes the text directly; from 11 on, the text is wrapped in a plain-text ClipData with an
     * empty label. Any exception, such as a failed service cast, makes it return false instead of
     * propagating.
     */
    public boolean copyToClipboard(Context context, String text) {
        try {
            if (android.os.Build.VERSION.SDK_INT < 11) {
                android.text.ClipboardManager clipboard =
                        (android.text.ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", text);
                clipboard.setPrimaryClip(clip);

            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Removes the first stored contact id and shifts the later ones down.
    public void click_1() {
        // Each branch rereads "noksms_count", which changes only on the last line, so for counts 0
        // to 4 exactly one branch applies. Example: with count 3 and ids A, B, C, D, slots 0 to 2
        // become B, C, D and the count drops to 2. Slot 3 still holds D but stays hidden. At count
        // 0 nothing shifts and the count becomes -1.
        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 0) {
        }

        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 1) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_0", Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
        }
        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 2) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_0", Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_1", Pref.getStringValue(parent, "dorromex", "nok_sms_id_2"));
        }
        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 3) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_0", Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_1", Pref.getStringValue(parent, "dorromex", "nok_sms_id_2"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
        }
        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 4) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_0", Pref.getStringValue(parent, "dorromex", "nok_sms_id_1"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_1", Pref.getStringValue(parent, "dorromex", "nok_sms_id_2"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_3", Pref.getStringValue(parent, "dorromex", "nok_sms_id_4"));
        }
        // The decrement runs whatever the count is. It takes the last slot out of view, while the
        // shifts above only move later ids into the freed place.
        Pref.setIntValue(parent, "dorromex", "noksms_count", Pref.getIntValue(parent, "dorromex", "noksms_count") - 1);
    }

    /**
     * Removes stored index 1 by moving ids 2 through count down one slot and then lowering the
     * count. Example: with count 2 and ids A, B, C, slot 1 becomes C and the count becomes 1,
     * leaving A and C. At count 1 no shift is needed, because lowering the count to 0 hides the
     * removed id.
     */
    public void click2() {

        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 2) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_1", Pref.getStringValue(parent, "dorromex", "nok_sms_id_2"));
        }
        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 3) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_1", Pref.getStringValue(parent, "dorromex", "nok_sms_id_2"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
        }
        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 4) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_1", Pref.getStringValue(parent, "dorromex", "nok_sms_id_2"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_3", Pref.getStringValue(parent, "dorromex", "nok_sms_id_4"));
        }
        Pref.setIntValue(parent, "dorromex", "noksms_count", Pref.getIntValue(parent, "dorromex", "noksms_count") - 1);
    }

    /**
     * Removes stored index 2 the same way. At count 2 only the decrement applies; at count 4, ids
     * 3 and 4 both move down.
     */
    private void click3() {

        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 3) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
        }
        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 4) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_2", Pref.getStringValue(parent, "dorromex", "nok_sms_id_3"));
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_3", Pref.getStringValue(parent, "dorromex", "nok_sms_id_4"));
        }
        Pref.setIntValue(parent, "dorromex", "noksms_count", Pref.getIntValue(parent, "dorromex", "noksms_count") - 1);
    }

    /**
     * Removes stored index 3. Only at count 4 does id 4 move into slot 3; at count 3 the decrement
     * alone hides the removed id.
     */
    private void click4() {
        if (Pref.getIntValue(parent, "dorromex", "noksms_count") == 4) {
            Pref.setStringValue(parent, "dorromex", "nok_sms_id_3", Pref.getStringValue(parent, "dorromex", "nok_sms_id_4"));
        }
        Pref.setIntValue(parent, "dorromex", "noksms_count", Pref.getIntValue(parent, "dorromex", "noksms_count") - 1);
    }

    /**
     * Index 4 is always the last slot, so lowering the count removes it from view; the string
     * stays stored under "nok_sms_id_4" but is no longer shown.
     */
    private void click5() {

        Pref.setIntValue(parent, "dorromex", "noksms_count", Pref.getIntValue(parent, "dorromex", "noksms_count") - 1);
    }



    /**
     * Loader for later taps. It rebuilds contact_arry from the contacts table without querying the
     * device, then opens the selection activity.
     */
    class AsyncParsing__getcontact_form_db extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_dig7, null);
            TextView textView2 = (TextView) view.findViewById(R.id.textView2);
            textView2.setText("Please wait. Preparing contacts.");
            TextView textView3 = (TextView) view.findViewById(R.id.textView3);
            textView3.setText("You have a lot of contacts. This will take a while.");
            pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setCancelable(false);
            // The dialog is full screen and cannot be cancelled, so the user waits until
            // onPostExecute dismisses it. The custom layout is set after show(), replacing the
            // content that ProgressDialog built while showing.
            pd.show();
            if (view != null) {
                pd.setContentView(view);
            } else System.out.println(" - VIEW is NULL -");

            contact_arry.clear();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Numbers already seen. A repeated number is skipped, so the first name stored for
            // that number wins; for example, rows Ann and Bob sharing one number yield only Ann.
            ArrayList<String> tempnum = new ArrayList<String>();

            ArrayList<Contavta_bean_topup> contact_arry2 = DatabaseUtil.getAllcontacs(parent);
            for (int i = 0; i < contact_arry2.size(); i++) {
                if (!tempnum.contains(contact_arry2.get(i).getNumber())) {
                    tempnum.add(contact_arry2.get(i).getNumber());
                    Contact_bean bean_contact = new Contact_bean();
                    bean_contact.setName(contact_arry2.get(i).getName());
                    // Ids continue from id_temp. If it is 5 and three unique numbers are found,
                    // the beans get "5", "6" and "7", and id_temp ends at 8.
                    bean_contact.setId("" + id_temp);
                    id_selected.add("" + id_temp);
                    id_temp++;

                    bean_contact.setNumber(contact_arry2.get(i).getNumber());
                    bean_contact.setSelected("t");
                    contact_arry.add(bean_contact);

                }
            }


            return null;
        }

        /**
         * Runs on the UI thread once the list is built. It looks up the selected country by its
         * index in DatabaseUtil.getCountries() and dismisses the dialog only after startActivity
         * has been called.
         */
        @Override
        protected void onPostExecute(Void result) {

            int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex");
            CountryItem selectedCountryItem = (CountryItem) DatabaseUtil.getCountries().get(countrySelectedIndex);
            code = "" + selectedCountryItem.countryId;
            Intent i = new Intent(parent, Activity_select_phone_number_noksms.class);
            startActivity(i);
            pd.dismiss();
        }
    }



    /**
     * Loader for the first tap. It reads every phone number from the device contacts, replaces the
     * contacts table with them, marks "contacts_added", and then builds contact_arry from the
     * table.
     */
    class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_dig7, null);
            TextView textView2 = (TextView) view.findViewById(R.id.textView2);
            textView2.setText("Please wait. Preparing contacts.");
            TextView textView3 = (TextView) view.findViewById(R.id.textView3);
            textView3.setText("You have a lot of contacts. This will take a while.");
            pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setCancelable(false);
            pd.show();
            if (view != null) {
                pd.setContentView(view);
            } else System.out.println(" - VIEW is NULL -");

            // Both lists are cleared here before the scan and onPostExecute refill them.
            contact_arry.clear();
            contact_arry1.clear();

        }

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<String> tempnum = new ArrayList<String>();

            // Each contact whose phone flag is set gets a second query for its phone rows, so the
            // work grows with the number of contacts.
            ContentResolver cr = parent.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            // The table is dropped and recreated before any rows are read, so the later
            // addcontacts writes into a fresh table instead of adding to old rows.
            DatabaseUtil.dropcontacts(parent);

            DatabaseUtil.createcontacts(parent);


            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {

                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER is read as a string and parsed. Only contacts where it is
                    // above 0 get the phone query.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // Selects the phone rows whose CONTACT_ID equals this contact's id, passed
                        // as a selection argument.
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            // Removes dashes, spaces and parentheses but keeps "+", then drops one
                            // leading "0". For example, "(012) 345-6789" becomes "0123456789" and
                            // then "123456789".
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                            if (phoneNo.startsWith("0"))
                                phoneNo = phoneNo.substring(1, phoneNo.length());
                            // Keeps only numbers longer than 9 characters. The example above ends
                            // with 9 characters and is dropped, while "+12 345 678 901" becomes
                            // "+12345678901", 12 characters, and is kept.
                            if (phoneNo.toString().length() > 9) {
                                // tempnum spans all contacts, so a number shared by two contacts
                                // is kept once, under the first contact's name.
                                if (!tempnum.contains(phoneNo)) {
                                    tempnum.add(phoneNo);
                                    Contavta_bean_topup bean_contact = new Contavta_bean_topup();
                                    bean_contact.setName(name);
                                    bean_contact.setNumber(phoneNo);
                                    contact_arry1.add(bean_contact);

                                }
                            }
                        }
                        // Each phone cursor is closed after its own loop; the outer contacts
                        // cursor stays open until the scan ends.
                        pCur.close();
                    }
                }
            }
            cur.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread. The database write and the flag come first, so a later tap
            // takes the database path even if navigation below fails.
            DatabaseUtil.addcontacts(parent, contact_arry1);
            Pref.setBooleanValue(parent, "dorromex", "contacts_added", true);

            // Reads the table back and builds contact_arry with the same dedupe and id numbering
            // as AsyncParsing__getcontact_form_db, so both paths give the selection screen the
            // same shape of data.
            ArrayList<String> tempnum = new ArrayList<String>();
            ArrayList<Contavta_bean_topup> contact_arry2 = DatabaseUtil.getAllcontacs(parent);
            for (int i = 0; i < contact_arry2.size(); i++) {
                if (!tempnum.contains(contact_arry2.get(i).getNumber())) {
                    tempnum.add(contact_arry2.get(i).getNumber());
                    Contact_bean bean_contact = new Contact_bean();
                    bean_contact.setName(contact_arry2.get(i).getName());
                    bean_contact.setId("" + id_temp);
                    id_selected.add("" + id_temp);
                    id_temp++;

                    bean_contact.setNumber(contact_arry2.get(i).getNumber());
                    bean_contact.setSelected("t");
                    contact_arry.add(bean_contact);

                }
            }

            // Same country lookup and navigation as the database path; the dialog closes after the
            // activity is started.
            int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex");
            CountryItem selectedCountryItem = (CountryItem) DatabaseUtil.getCountries().get(countrySelectedIndex);
            code = "" + selectedCountryItem.countryId;
            Intent i = new Intent(parent, Activity_select_phone_number_noksms.class);
            startActivity(i);
            pd.dismiss();
        }
    }




    /**
     * Alternative loader that builds contact_arry straight from the device contacts, without the
     * database, the length filter or the dedupe. It uses the static progress1 dialog instead of a
     * per-task field.
     */
    public class Async_contact extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Unlike the other loaders, only the first message line is set, and it goes through
            // Localization.
            LayoutInflater inflater = (LayoutInflater) parent.getSystemService(parent.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_dig7, null);
            TextView textView2 = (TextView) view.findViewById(R.id.textView2);
            textView2.setText(Localization.sharedInstance(parent).localizedText("Please wait. Loading contacts."));
            progress1 = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progress1.setCancelable(false);
            progress1.show();
            if (view != null) {
                progress1.setContentView(view);
            } else System.out.println(" - VIEW is NULL -");

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Here the dialog is dismissed before the country lookup and startActivity, the
            // reverse of the other two loaders.
            progress1.dismiss();

            int countrySelectedIndex = Pref.getIntValue(parent, "dorromex", "countrySelectedIndex");
            CountryItem selectedCountryItem = (CountryItem) DatabaseUtil.getCountries().get(countrySelectedIndex);
            code = "" + selectedCountryItem.countryId;
            Intent i = new Intent(parent, Activity_select_phone_number_noksms.class);
            startActivity(i);
        }

        @Override
        protected Void doInBackground(Void... params) {


            // The list is cleared and ids restart at 0 on the background thread, so every run
            // numbers beans "0", "1", and so on.
            contact_arry.clear();

            id_temp = 0;


            ContentResolver cr = parent.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);


            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {

                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));


                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            // Takes the raw number; only empty strings are skipped, so short
                            // numbers are kept.
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            if (phoneNo.toString().length() > 0) {
                                // Logs the cleaned number with the contact's name as the log tag.
                                Log.e(name, phoneNo.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\+", "").replaceAll("\\-", ""));

                                Contact_bean bean_contact = new Contact_bean();
                                bean_contact.setName(name);
                                bean_contact.setId("" + id_temp);
                                id_selected.add("" + id_temp);
                                id_temp++;

                                // replaceAll takes a regular expression, so "(", ")", "+" and "-"
                                // are escaped. "+1 (234) 567-890" becomes "1234567890". Unlike the
                                // scan in AsyncParsing__getcontact, "+" is removed, a leading 0 is
                                // kept, and a number shared by two contacts appears twice.
                                bean_contact.setNumber(phoneNo.replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\+", "").replaceAll("\\-", ""));
                                bean_contact.setSelected("t");
                                contact_arry.add(bean_contact);

                            }
                        }
                        pCur.close();
                    }
                }
            }
            // The contacts cursor is closed after all phone cursors, so the scan has finished
            // before the task returns.
            cur.close();
            return null;
        }
    }
}
