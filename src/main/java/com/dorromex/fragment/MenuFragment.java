/*
 * Shows the app's navigation menu as a title-less dialog pinned to the left edge of MenuActivity.
 * onAttach stores the host activity. onCreateView sizes the window, inflates the layout and calls
 * initComponents, which binds the rows and attaches their click handlers. onResume then fills the
 * row labels through Localization, so they are rewritten every time the dialog resumes. Each row
 * handler dismisses the dialog, pops the activity's whole back stack and replaces R.id.container
 * with its screen under a back stack name. The two topup rows first reset shared fields in
 * Constants and two stored selection indices.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;

import java.util.ArrayList;

public class MenuFragment extends DialogFragment {


    /**
     * Set in onAttach by casting getActivity(), so a host that is not a MenuActivity fails there
     * with ClassCastException. It serves as the Context for resources, preferences and
     * Localization, and supplies the fragment manager every row handler uses.
     */
    private MenuActivity parent;

    FrameLayout frameLayout;

    private LinearLayout layoutTopup, layoutMultiTopup, layoutService, layoutHistory, layoutChat, layoutnoksms,  layoutShare,layoutautoTopup, layoutReports, layoutTerms,layoutnok;

    private TextView tvValue1, tvValue2, tvValue3, tvValue4, tvValue5, tvValue6, tvValue7, tvValue9, tvValue10, tvValue14, tvMail, tvPromo, tvSponsored;

    /**
     * The host is read through getActivity() rather than the argument. It must be stored here,
     * before onCreateView, because that method reads dimensions from parent.
     */
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.parent = (MenuActivity) getActivity();
    }




    /**
     * Takes no arguments and puts nothing in a Bundle. Callers show the result themselves, as
     * NokAddDeliverryDates does with the tag "Menu".
     */
    public static MenuFragment newInstance()
    {
        MenuFragment fragment = new MenuFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The window is set up here because the dialog already exists when a shown DialogFragment
        // builds its view. requestWindowFeature must run before the dialog's content is set, and
        // DialogFragment sets it only after this method returns.
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.LEFT);
        getDialog().setCanceledOnTouchOutside(true);

        // Both sizes come from dimension resources already converted to pixels. setLayout applies
        // them as the window size, and the LEFT gravity above anchors that box to the left edge.
        int width = parent.getResources().getDimensionPixelSize(R.dimen.menu_width);
        int height = parent.getResources().getDimensionPixelSize(R.dimen.menu_height);

        getDialog().getWindow().setLayout(width, height);

        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        initComponents(view);

        // Close the menu automatically after ten seconds
        Handler handler       = new Handler();

        try {
            // onCreateView runs on the main thread, so this Handler posts to the main looper and
            // dismiss runs there after 1000 * 10 = 10,000 ms. An exception from dismiss at that
            // point is printed rather than thrown.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    1000 * 10);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Posts check() to the main looper 300 ms after the view is created.
        Handler handler2	= new Handler();
        try {
            handler2.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            check();
                        }
                    },
                    300);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Sleeps the calling thread for 1000 ms and returns nothing. Posted from onCreateView, it runs
     * on the main looper, so that thread is held for the whole second. An interrupt ends the sleep
     * early and is only printed.
     */
    private void check() {

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels are set here rather than in onCreateView, so each resume re-reads the current
     * localized text.
     */
    @Override
    public void onResume() {
        super.onResume();

        initValues();
    }

    /**
     * Must run before initValues, which writes into the text fields bound here. onCreateView calls
     * this method before returning, and onResume only follows later. Any id missing from
     * fragment_menu leaves its field null, and the first setOnClickListener or setText on it
     * throws.
     */
    public void initComponents(View view) {
        this.layoutTopup = (LinearLayout) view.findViewById(R.id.layout_topup);
        this.layoutMultiTopup = (LinearLayout) view.findViewById(R.id.layout_multi_topup);
        this.layoutService = (LinearLayout) view.findViewById(R.id.layout_service);
        this.layoutHistory = (LinearLayout) view.findViewById(R.id.layout_history);
        this.layoutChat = (LinearLayout) view.findViewById(R.id.layout_chat);
        // layoutnoksms is bound to the layout_settings row, and its handler below opens
        // NoksmsFragment.
        this.layoutnoksms = (LinearLayout) view.findViewById(R.id.layout_settings);
        this.layoutReports = (LinearLayout) view.findViewById(R.id.layout_reports);
        this.layoutTerms = (LinearLayout) view.findViewById(R.id.layout_terms);
        this.layoutShare = (LinearLayout) view.findViewById(R.id.layout_share);
        this.layoutnok     = (LinearLayout) view.findViewById(R.id.layout_nok);
        this.layoutautoTopup = (LinearLayout) view.findViewById(R.id.auto_ll);

        // GONE also removes the row from layout spacing. Its click handler is still attached
        // further down.
        this.layoutMultiTopup.setVisibility(View.GONE);
        tvValue1		   = (TextView) view.findViewById(R.id.tv_value1);
        this.tvValue2 = (TextView) view.findViewById(R.id.tv_value2);
        this.tvValue3 = (TextView) view.findViewById(R.id.tv_value3);
        this.tvValue4 = (TextView) view.findViewById(R.id.tv_value4);
        this.tvValue5 = (TextView) view.findViewById(R.id.tv_value5);
        this.tvValue6 = (TextView) view.findViewById(R.id.tv_value6);
        this.tvValue7 = (TextView) view.findViewById(R.id.tv_value7);

        tvValue14 = (TextView) view.findViewById(R.id.tv_value14);
        this.tvValue9 = (TextView) view.findViewById(R.id.tv_value9);
        this.tvValue10 = (TextView) view.findViewById(R.id.tv_value10);

        tvMail  = (TextView) view.findViewById(R.id.tv_mail);
        // Shows the e-mail stored under the "dorromex" preferences file.
        tvMail.setText(Pref.getStringValue(parent, "dorromex", "email"));



        DatabaseUtil.getServiceUrls();

        // Starts a single topup: topupType 1 here versus 2 in the multiple-topup row, with isauto
        // 0 and isNew 1. The last transaction and the pending multi list are cleared, so the new
        // TopupFragment starts from empty shared state.
        layoutTopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                Constants.isauto = 0;
                Constants.topupType = 1;
                Constants.isNew = 1;
                Constants.lastTransaction = null;
                Constants.multiTransactions = null;
                // The field was set to null on the line before, so this always takes the first
                // branch and installs a fresh empty list.
                if (Constants.multiTransactions == null) {
                    Constants.multiTransactions = new ArrayList<>();
                } else {
                    Constants.multiTransactions.clear();
                }

                // Both stored selection indices are reset to -1, which matches no list position,
                // so the topup screen opens with no operator or amount carried over.
                Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", -1);
                Pref.setIntValue(parent, "dorromex", "amountSelectedIndex", -1);

                // Popping with a null name and INCLUSIVE removes every back stack entry. The pop
                // is queued and runs before the transaction committed below, so "topup" ends up as
                // the only entry.
                parent.getSupportFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                TopupFragment topupFragment = new TopupFragment();
                // The tag "topup" lets the fragment be looked up by tag. The matching back stack
                // name is used when this entry is popped.
                ft.replace(R.id.container, topupFragment, "topup");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("topup");
                ft.commit();
            }
        });

        // Same steps as the single topup row with topupType 2, but lastTransaction is left
        // untouched. The whole handler sits in a try, so any failure is printed and the menu stays
        // dismissed.
        layoutMultiTopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                try {

                    dismiss();

                    Constants.isauto = 0;
                    Constants.topupType = 2;
                    Constants.isNew = 1;
                    Constants.multiTransactions = null;
                    if (Constants.multiTransactions == null) {
                        Constants.multiTransactions = new ArrayList<>();
                    } else {
                        Constants.multiTransactions.clear();
                    }

                    Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", -1);
                    Pref.setIntValue(parent, "dorromex", "amountSelectedIndex", -1);

                    parent.getSupportFragmentManager().popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                    TopupFragment topupFragment = new TopupFragment();
                    ft.replace(R.id.container, topupFragment, "topup");
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack("topup");
                    ft.commit();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });





        // Each remaining row follows the same three steps: dismiss, clear the back stack, then
        // replace the container and record one back stack entry under the screen's name.
        this.layoutService.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                OperatorServicesFragment serviceFragment = new OperatorServicesFragment();
                ft.replace(R.id.container, serviceFragment, "operatorServices");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("operatorServices");
                ft.commit();
            }
        });

        this.layoutautoTopup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                AutoTopupFragment autoTopupFragment = new AutoTopupFragment();
                ft.replace(R.id.container, autoTopupFragment, "autoTopup");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("autoTopup");
                ft.commit();
            }
        });

        this.layoutHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                TransactionHistoryFragment settingsFragment = new TransactionHistoryFragment();
                ft.replace(R.id.container, settingsFragment, "transactionHistory");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("transactionHistory");
                ft.commit();
            }
        });

        this.layoutChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                LiveSupportFragment supportFragment = new LiveSupportFragment();
                ft.replace(R.id.container, supportFragment, "liveSupport");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("liveSupport");
                ft.commit();
            }
        });
        //nok
        this.layoutnok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // No tag is passed here, so this screen can be found only through its back stack
                // name.
                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                // Until the sender phone is verified (phone_registerd 0), the row opens its
                // registration. No tag is given, so only the back stack name "Nok_Main" identifies
                // the screen.
                Fragment nokmainFragment = Pref.getIntValue(parent, "dorromex", "phone_registerd") != 0 ? new NokFragment() : new NokMainFragment();
                ft.replace(R.id.container, nokmainFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("Nok_Main");
                ft.commit();
            }
        });

        this.layoutnoksms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                NoksmsFragment shareFragment = new NoksmsFragment();
                ft.replace(R.id.container, shareFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("noksms");
                ft.commit();
            }
        });

        this.layoutReports.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                TransactionReviewFragment reviewFragment = new TransactionReviewFragment();
                ft.replace(R.id.container, reviewFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("review");
                ft.commit();
            }
        });

        this.layoutTerms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                TermsConditionsFragment termsFragment = new TermsConditionsFragment();
                ft.replace(R.id.container, termsFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("terms_conditions");
                ft.commit();
            }
        });

        this.layoutShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dismiss();

                parent.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
                ShareFragment shareFragment = new ShareFragment();
                ft.replace(R.id.container, shareFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack("share");
                ft.commit();
            }
        });



    }

    /**
     * All labels are looked up by their English keys through Localization.sharedInstance(parent)
     * each time this runs. tvValue10 and tvMail are not changed here.
     */
    public void initValues() {

        this.tvValue1.setText(Localization.sharedInstance(parent).localizedText("Topup"));
        this.tvValue2.setText(Localization.sharedInstance(parent).localizedText("Operator Services"));
        this.tvValue3.setText(Localization.sharedInstance(parent).localizedText("Transaction History"));
        this.tvValue4.setText(Localization.sharedInstance(parent).localizedText("Support"));
        this.tvValue5.setText(Localization.sharedInstance(parent).localizedText("Push To Noksms"));
        this.tvValue6.setText(Localization.sharedInstance(parent).localizedText("Reports"));
        this.tvValue7.setText(Localization.sharedInstance(parent).localizedText("General"));
        this.tvValue9.setText(Localization.sharedInstance(parent).localizedText("Multiple Topup"));
        this.tvValue14.setText(Localization.sharedInstance(parent).localizedText("Share"));
        ((TextView) this.layoutautoTopup.getChildAt(0)).setText(Localization.sharedInstance(parent).localizedText("Auto Topup"));



    }
}
