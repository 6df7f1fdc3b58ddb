/*
 * A screen for automatic top-ups with three buttons and a menu icon. The new top-up button puts
 * global Constants into auto mode, empties the list of pending transactions, stores -1 as the
 * saved operator index, clears the whole back stack and shows TopupFragment. The scheduled top-up
 * and cancel buttons only show a toast. The menu icon opens MenuFragment as a dialog. The host
 * activity is kept in a static field set in onAttach.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Pref;

import java.util.ArrayList;

public class AutoTopupFragment extends Fragment {
	/**
	 * Static, so it is shared by every instance and replaced on each attach.
	 */
	private static MenuActivity parent;
	private ImageView ivMenu;
	private Button new_topup, schedule_topup, cancel_subscription;

	public AutoTopupFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a MenuActivity.
		parent = (MenuActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_autotopup, container, false);
		initComponents(v);
		return v;
	}

	private void initComponents(View v) {
		ivMenu = (ImageView) v.findViewById(R.id.iv_menu);
		new_topup = (Button) v.findViewById(R.id.new_topup);
		schedule_topup = (Button) v.findViewById(R.id.schedule_topup);
		cancel_subscription = (Button) v.findViewById(R.id.cancel_subsrption);

		new_topup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// topup type 2: auto topup
				Constants.topupType = 2;
				// Set together with topupType so that later screens see both flags.
				Constants.isauto = 1;
				// The list is created if missing or emptied otherwise, so the new top-up starts
				// with no earlier transactions.
				if (Constants.multiTransactions == null) {
					Constants.multiTransactions = new ArrayList<>();
				} else {
					Constants.multiTransactions.clear();
				}
				// -1 is not a valid list position, so no operator starts out preselected.
				Pref.setIntValue(parent, "dorromex",
						"operatorSelectedIndex", -1);
				// Popping with a null name and the INCLUSIVE flag removes every back stack entry,
				// so back from the new TopupFragment skips this screen.
				parent.getSupportFragmentManager().popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);

				FragmentTransaction ft = parent.getSupportFragmentManager()
						.beginTransaction();
				TopupFragment topupFragment = new TopupFragment();
				ft.replace(R.id.container, topupFragment, "topup");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("topup");
				ft.commit();
			}
		});
		schedule_topup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(parent, "Scheduled Topup",
						2000).show();
			}
		});
		cancel_subscription.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(parent, "cancel subscription",
						2000).show();
			}
		});
		ivMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final MenuFragment newFragment = MenuFragment
							.newInstance();
					newFragment.show(parent.getSupportFragmentManager(), "Menu");
					// show() only commits a transaction. Running it now creates the dialog, so
					// getDialog() below does not return null.
					parent.getSupportFragmentManager()
							.executePendingTransactions();
					newFragment.getDialog().setOnDismissListener(
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
				} catch (Exception e) {
					// Any failure while opening the menu is only printed, and the screen stays as
					// it was.
					e.printStackTrace();
				}
			}
		});
	}
}
