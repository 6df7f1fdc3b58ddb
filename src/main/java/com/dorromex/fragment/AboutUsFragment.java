/*
 * Shows the About screen inside MenuActivity, with a localized header, underlined contact and
 * title labels, and controls that open web pages or the menu dialog. onAttach stores the host,
 * onCreateView inflates the layout and wires every view in initComponents, and onResume fills the
 * label text through initValues. The same menu dialog opens from two controls, and closing it runs
 * initValues again. The view fields are only set once initComponents has run, so initValues
 * depends on onCreateView having run first.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Localization;

public class AboutUsFragment extends Fragment {
    /**
     * View references are assigned in initComponents and stay null before onCreateView, so
     * initValues must not run earlier.
     */
    private TextView tvHeader1, tvTitle1, tvTitle2, tvEmail1, tvEmail2, tvemailresearch, tvReadMore;
    private ImageView ivMenu;
    private Button btnGoogle, btnTwitter, btnFacebook;

    /**
     * Host activity, used as the Localization context and as the source of the support fragment
     * manager for the menu dialog.
     */
    private MenuActivity parent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a MenuActivity, so this fragment
        // only works inside that activity.
        parent = (MenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_aboutus, container, false);
        // Views are wired before the view is returned, so every field is set by the time onResume
        // calls initValues.
        initComponents(view);
        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Label text is applied again on each resume, not only when the view is created.
        initValues();
    }

    public void initComponents(View view) {
        tvHeader1 = (TextView) view.findViewById(R.id.tv_header1);
        // Header text comes from the Localization singleton, keyed by the English phrase and using
        // the host activity as context.
        tvHeader1.setText(Localization.sharedInstance(parent).localizedText("About Us"));
        tvTitle1 = (TextView) view.findViewById(R.id.tv_title1);
        tvTitle2 = (TextView) view.findViewById(R.id.tv_title2);
        tvEmail1 = (TextView) view.findViewById(R.id.tv_email1);
        tvEmail2 = (TextView) view.findViewById(R.id.tv_email2);
        tvemailresearch = (TextView) view.findViewById(R.id.tv_emailresearch);
        tvReadMore = (TextView) view.findViewById(R.id.tv_readmore);

        btnGoogle = (Button) view.findViewById(R.id.btn_google);
        btnTwitter = (Button) view.findViewById(R.id.btn_twitter);
        btnFacebook = (Button) view.findViewById(R.id.btn_facebook);

        ivMenu = (ImageView) view.findViewById(R.id.iv_menu);

        // The image view is looked up here and not kept as a field; tapping it opens a web page
        // through an ACTION_VIEW intent.
        ImageView imageView= (ImageView) view.findViewById(R.id.ImageView01);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.samplecorp.example"));
                startActivity(browserIntent);
            }
        });

        // Google button opens the menu dialog, same as the menu icon
        btnGoogle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Each tap builds a new dialog fragment; the "Menu" tag names it in the host's
                // fragment manager.
                MenuFragment newFragment = MenuFragment.newInstance();

                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                // show() only queues a transaction; running pending transactions now creates the
                // dialog, so getDialog() below returns it instead of null.
                parent.getSupportFragmentManager().executePendingTransactions();
                // The dismiss listener lets this fragment refresh its labels as soon as the menu
                // dialog closes.
                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        // Refreshes every label once the menu dialog is dismissed.
                        initValues();
                    }
                });
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the social page in whichever app handles ACTION_VIEW for the URI; the
                // Facebook and Read more handlers follow the same pattern.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/sampleapp"));
                startActivity(browserIntent);
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapp"));
                startActivity(browserIntent);
            }
        });

        tvReadMore.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sampleapp.example/page.php?id=1"));
                startActivity(browserIntent);
            }
        });

        // Same flow as the Google button: show the dialog, flush pending transactions, then hook
        // its dismissal.
        ivMenu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                MenuFragment newFragment = MenuFragment.newInstance();

                newFragment.show(parent.getSupportFragmentManager(), "Menu");
                parent.getSupportFragmentManager().executePendingTransactions();
                newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        initValues();
                    }
                });
            }
        });
    }

    /**
     * Sets six labels, each wrapped in a SpannableString with an UnderlineSpan over its full
     * length; for the 25-character support address the span covers 0 to 25. This text is fixed
     * English, unlike the header, which goes through Localization.
     */
    public void initValues() {
        String content = "support@sampleapp.example";
        // A new SpannableString is built for every label, so one label's span never carries over
        // to the next even though content is reused.
        SpannableString contentUnderline = new SpannableString(content);
        contentUnderline.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        // Passing the Spannable to setText keeps the underline styling.
        tvEmail1.setText(contentUnderline);

        content = "northamerica@samplecorp.example";
        contentUnderline = new SpannableString(content);
        contentUnderline.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvEmail2.setText(contentUnderline);

        content = "research@samplecorp.example";
        contentUnderline = new SpannableString(content);
        contentUnderline.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvemailresearch.setText(contentUnderline);

        content = "GLOBAL ORGANIZATION";
        contentUnderline = new SpannableString(content);
        contentUnderline.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvTitle1.setText(contentUnderline);

        content = "AFRICA OFFICE";
        contentUnderline = new SpannableString(content);
        contentUnderline.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvTitle2.setText(contentUnderline);

        content = "Read more";
        contentUnderline = new SpannableString(content);
        contentUnderline.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        // The underline makes Read more look like a link; its click handler is set in
        // initComponents.
        tvReadMore.setText(contentUnderline);
    }
}
