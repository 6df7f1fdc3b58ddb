/*
 * Shows the outcome of the message transaction held in Constants.lastNokMessageItem: its text,
 * contact count, amount, ids, gateway and three success states. That item must be set before the
 * view is built, because initComponents reads it directly. Retry clears the back stack, sets
 * Constants flags and opens NokNewMessageFragment. Delete is offered only while Constants.isModify
 * is true; it removes the transaction from the local database and returns to the history entry on
 * the back stack.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.activity.SplashActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Utils;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.GatewayItem;

import java.util.ArrayList;

public class NokTransactionReportFragment extends Fragment {

	private ImageView ivTopupStatus;
	private ImageView ivPaymentStatus, ivTransactionStatus;
	private MenuActivity parent;
	private TextView tvMessage, tvNoofcontacts, tvAmount, tvEmail, tvTransID, tvGateway;
	private TextView tvTopupReport, tvPaymentReport, tvTransactionReport;
	private ImageView ivMenu;

	/**
	 * Casts the host to MenuActivity, so only that activity can host this fragment; any other host
	 * throws ClassCastException here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity) getActivity();
	}

	Button btn_retry;
	LinearLayout layoutcolor;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.nok_fragment_transaction_report, container, false);
		initComponents(view);
		// Resets a flag kept on SplashActivity each time this view is created.
		SplashActivity.open_shk_dig =false;
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Scans the gateway table in order for a matching id and returns the first match's name.
	 * Returns null if no id matches, and TextView.setText shows null as empty text.
	 */
	public String getGatewayName(int id) {
		ArrayList<GatewayItem> alGatewayItems = DatabaseUtil.getGateways();

		for (int i = 0; i < alGatewayItems.size(); i++) {
			if (alGatewayItems.get(i).gatewayId == id){
				return alGatewayItems.get(i).gatewayName;
			}
		}
		return null;
	}

	public void initComponents(View view) {
		tvMessage = (TextView)view.findViewById(R.id.tv_operator);
		tvNoofcontacts = (TextView)view.findViewById(R.id.tv_phone_number);
		layoutcolor = (LinearLayout)view.findViewById(R.id.llcolor);
		tvAmount = (TextView)view.findViewById(R.id.tv_amount);
		tvTransID = (TextView)view.findViewById(R.id.tv_trans_id);
		tvEmail = (TextView)view.findViewById(R.id.tv_email);
		tvGateway = (TextView)view.findViewById(R.id.tv_payment_gateway);

		tvPaymentReport = (TextView)view.findViewById(R.id.tv_payment_report);
		tvTopupReport = (TextView)view.findViewById(R.id.tv_topup_report);
		tvTransactionReport = (TextView)view.findViewById(R.id.tv_transaction_report);

		ivTopupStatus = (ImageView)view.findViewById(R.id.iv_topup_status);
		ivPaymentStatus = (ImageView)view.findViewById(R.id.iv_payment_status);
		ivTransactionStatus = (ImageView)view.findViewById(R.id.iv_transaction_status);
		btn_retry=(Button)view.findViewById(R.id.btn_retry);

		// All three status icons start hidden; each is shown below only for a successful state.
		ivTopupStatus.setVisibility(View.INVISIBLE);
		ivPaymentStatus.setVisibility(View.INVISIBLE);
		ivTransactionStatus.setVisibility(View.INVISIBLE);

		String message = Constants.lastNokMessageItem.message;
		tvMessage.setText(message);

		// Concatenating with an empty string makes setText receive a CharSequence; an int passed
		// directly would be read as a resource id.
		tvNoofcontacts.setText(""+Constants.lastNokMessageItem.noofcontacts);

		// The amount goes through Float.valueOf and is printed with two decimals after the
		// currency value; for example, currency "USD" and 7.5 give "USD 7.50".
		tvAmount.setText(String.format("%s %.2f", Constants.lastNokMessageItem.currencyValue, Float.valueOf(Constants.lastNokMessageItem.Amount_charged)));

		tvTransID.setText(Constants.lastNokMessageItem.transactionId);

		tvEmail.setText(Constants.lastNokMessageItem.emailId);

		// Gateway id 14 gets a fixed label; any other id is looked up by name through
		// getGatewayName.
		if(  Constants.lastNokMessageItem.gatewayId==14){
			tvGateway.setText("Qmerchant");
		}else{
			tvGateway.setText(getGatewayName(Constants.lastNokMessageItem.gatewayId));
		}


		// Only a status of 1 counts as success; 0 or any other value shows UnSuccessful.
		if( Constants.lastNokMessageItem.topupStatus == 1){
			tvTopupReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
			// All three status blocks set the banner colour, so the last one wins and the banner
			// is green or red by transactionStatus alone. Example: topup 1, payment 0 and
			// transaction "Successful" give green.
			layoutcolor.setBackgroundColor(Color.parseColor("#009900"));
			tvTopupReport.setText("Successful");
			ivTopupStatus.setVisibility(View.VISIBLE);
		}else{
			tvTopupReport.setTextColor(getResources().getColor(R.color.RedColor));
			tvTopupReport.setText("UnSuccessful");
			layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
			ivTopupStatus.setVisibility(View.INVISIBLE);
		}

		if( Constants.lastNokMessageItem.paymentStatus == 1){
			tvPaymentReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
			layoutcolor.setBackgroundColor(Color.parseColor("#009900"));
			tvPaymentReport.setText("Successful");
			ivPaymentStatus.setVisibility(View.VISIBLE);
		}else{
			tvPaymentReport.setTextColor(getResources().getColor(R.color.RedColor));
			tvPaymentReport.setText("UnSuccessful");
			layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
			ivPaymentStatus.setVisibility(View.INVISIBLE);
		}

		// Exact, case-sensitive match on "Successful"; the field must not be null.
		if( Constants.lastNokMessageItem.transactionStatus.equals("Successful")){
			tvTransactionReport.setTextColor(getResources().getColor(R.color.LightGreenColor));
			layoutcolor.setBackgroundColor(Color.parseColor("#009900"));
			tvTransactionReport.setText("Successful");
			ivTransactionStatus.setVisibility(View.VISIBLE);
		}else{
			tvTransactionReport.setTextColor(getResources().getColor(R.color.RedColor));
			tvTransactionReport.setText("UnSuccessful");
			layoutcolor.setBackgroundColor(Color.parseColor("#FF0000"));
			ivTransactionStatus.setVisibility(View.INVISIBLE);
		}

		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry leaves modify mode, marks the retry and clears the whole back stack (a
				// null name with flag 1, POP_BACK_STACK_INCLUSIVE) before opening a fresh message
				// screen.
				Constants.isModify = false;
				Constants.is_from_retry=true;
				NokTransactionReportFragment.this.parent.getSupportFragmentManager().popBackStack(null,1);
				FragmentTransaction ft =  NokTransactionReportFragment.this.parent.getSupportFragmentManager().beginTransaction();
				NokNewMessageFragment noknewmessagefragment= new NokNewMessageFragment();
				ft.replace(R.id.container, noknewmessagefragment, "noknewmessagefragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("noknewmessagefragment");
				ft.commit();

			}
		});

		ImageView ivDelete = (ImageView)view.findViewById(R.id.iv_delete);
		// Delete is offered only while modify mode is on.
		if(Constants.isModify){
			ivDelete.setVisibility(View.VISIBLE);
		}else{
			ivDelete.setVisibility(View.INVISIBLE);
		}

		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(NokTransactionReportFragment.this.parent)
						.setTitle(Localization.sharedInstance(NokTransactionReportFragment.this.parent).localizedText("Warning!"))
						.setMessage(Localization.sharedInstance(NokTransactionReportFragment.this.parent).localizedText("Are you sure you want to delete this transaction?"))
						.setPositiveButton(Localization.sharedInstance(NokTransactionReportFragment.this.parent).localizedText("Cancel"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.setNegativeButton(Localization.sharedInstance(NokTransactionReportFragment.this.parent).localizedText("Delete"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Switch to the local database for the delete, then restore the previous one
								String dbmane= Constants.DB_NAME;
								Constants.DB_NAME = "LOCAL.sqlite";
								Utils.initDatabase(parent);

								// Both deletes use the same transaction id and run on the main
								// thread while the local database is selected.
								DatabaseUtil.deleteTransaction(Constants.lastNokMessageItem.transactionId);
								DatabaseUtil.deleteNOkTransaction(Constants.lastNokMessageItem.transactionId);
								// The saved name is restored and the database reinitialised so
								// that later database calls use the previously open database
								// again.
								Constants.DB_NAME  =  dbmane;
								Utils.initDatabase(parent);
								Constants.isModify = false;
								TransactionHistoryFragment.reloadHistoryData();
								// Flag 0 pops every entry above the "transactionHistory" entry,
								// leaving that entry on top.
								NokTransactionReportFragment.this.parent.getSupportFragmentManager().popBackStack("transactionHistory", 0);
							}
						})
						.show();
			}
		});

		ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// show() only commits a transaction; executePendingTransactions runs it so
				// getDialog() is not null on the next line.
				MenuFragment newFragment = MenuFragment.newInstance();
				newFragment.show(parent.getSupportFragmentManager(), "Menu");
				parent.getSupportFragmentManager().executePendingTransactions();
				newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
	                @Override
	                public void onDismiss(final DialogInterface dialog) {
	                    
	                }
	            });
			}
		});
	}

}
