package com.dorromex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;

/**
 * Splash-style screen. It shows the chef layout, then replaces itself in R.id.container with
 * ShowServicesFragment.
 */
public class ShowChefFragment extends Fragment {

	private MenuActivity parent;

	private Handler handler;

	private Runnable showServices;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity) getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_show_chef, container, false);
		// After a short delay, switch to the services screen
		handler = new Handler();
		// The transaction runs 2000 ms after the fragment is resumed and is cancelled on pause. It
		// uses parent, so the fragment is assumed to still be attached to a MenuActivity when it fires.
		showServices = new Runnable() {
			
			@Override
			public void run() {
				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
				ShowServicesFragment showServicesOptionFragment = new ShowServicesFragment();
		        ft.replace(R.id.container, showServicesOptionFragment);
		        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		        // Added to the back stack as "showServices", so pressing back returns to this
		        // screen.
		        ft.addToBackStack("showServices");
		        ft.commit();
			}
		};
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.postDelayed(showServices, 2000);
	}

	@Override
	public void onPause() {
		handler.removeCallbacks(showServices);
		super.onPause();
	}


}
