/*
 * Holds process-wide mutable static state that screens read and write to pass selections, dates,
 * transactions and login details to each other, along with the database location and the
 * web-service address. None of it is saved here, so the values last only as long as the process.
 * Two helpers act on the UI. One hides the soft keyboard. The other asks the user to confirm
 * leaving, and a Yes answer opens the menu dialog.
 */
package com.dorromex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorromex.activity.MenuActivity;
import com.dorromex.entity.NokMessageItem;
import com.dorromex.entity.TransactionItem;
import com.dorromex.fragment.MenuFragment;

import java.util.ArrayList;
import java.util.Date;

public class Constants {

	/**
	 * This stays empty until Utils.initDatabase sets it to /data/data/<package>/, so read it only
	 * after that call.
	 */
	public static String DB_PATH = "";
	public static int currency_db = 1;
	public static String DB_NAME = "LOCAL.sqlite";

	/**
	 * Every request in Getdata is posted to this address.
	 */
	public static String WEBSERVICE_URL = "https://api.topup-portal.example/webservices/api.php";

	public static NokMessageItem lastNokMessageItem = null;
	public static TransactionItem lastTransaction = null;
	public static ArrayList<TransactionItem> multiTransactions = null;
	public static ArrayList<Object> token_Array = new ArrayList<Object>() ;
	public static int topupType=0;
	public static String resultURL = null;
	public static String merchantEmail = null;
	public static String merchantPassword = null;
	public static boolean needQuery = false;	
	public static boolean isModify = false;
	public static boolean isfromcontactsid = false;
	public static boolean isfromMygroup = false;
	public static String contacsid = null;
	public static boolean is_from_retry = false;
	public static int isNew = 0;
	public static int isauto = 0;
	public static boolean bEdit = false;
	public static Date selectedDate = null;
	public static Date deliverydate = null;
	public static Date selectedDate1 = null;
	public static Date selectedDate2 = null;
	public static int Selected = 0;
	public static String selectedStartDate = null;
	public static String selectedEndDate = null;
	
	public static String[] serviceUrls = new String[4];
	/**
	 * It starts at -1, which is not a valid index into the four serviceUrls slots, so it must be
	 * set before it is used to index them.
	 */
	public static int siteIndex = -1;
	
	public static String sponsoredText = null;
	public static String view_contcats_id = "";
	
	
	public static boolean is_contacts_id_added = false;

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = activity.getCurrentFocus();
        // getCurrentFocus returns null when no view holds focus, and asking that null for its
        // window token would throw.
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

public static void exitDialog(final Context context)
{	
 	new AlertDialog.Builder(context)

		.setTitle(Localization.sharedInstance(context).localizedText("Warning!"))
        .setMessage(Localization.sharedInstance(context).localizedText("Are you sure you want to exit"))
        .setPositiveButton(Localization.sharedInstance(context).localizedText("Yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The cast needs context to be a MenuActivity. Any other context throws
                // ClassCastException, which is caught and only printed, so Yes then just closes
                // the alert.
                try {
					final MenuFragment newFragment;
					newFragment = MenuFragment.newInstance();
					newFragment.show(((MenuActivity) context).getSupportFragmentManager(), "Menu");
					((MenuActivity) context).getSupportFragmentManager().executePendingTransactions();
					newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							
						}
					});
				} catch (Exception e) {

					e.printStackTrace();
				}
            }
        })
        .setNegativeButton(Localization.sharedInstance(context).localizedText("No"), new DialogInterface.OnClickListener() {
            // No adds nothing beyond the builder's default dismissal of the alert.
            public void onClick(DialogInterface dialog, int which) {

            }
        })
        .show();
}


}
