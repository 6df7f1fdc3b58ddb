/*
 * Lists the saved groups from the local database and lets the user filter them by name, select
 * some or all, delete the selected ones, or gather their contacts and open a new-message screen.
 * The group lists live in public static fields, so the adapter and later screens share their
 * contents and they outlive this fragment instance. AsyncParsing__getcontact clears those lists,
 * reloads them on a background thread and then binds a fresh MyGroupAdapter; it runs when the view
 * is built and again after a delete. Sending runs AsyncParsing__getcontact_notedit, which collects
 * the contacts of every selected group before moving on.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.Contavta_bean_topup;
import com.dorromex.entity.LanguageItem;
import com.dorromex.entity.MyGroupList;
import com.dorromex.listadaptor.MyGroupAdapter;

import java.util.ArrayList;

public class NokMyGroupFragment extends Fragment{
	
	private MenuActivity parent;
	EditText et_search;
	ListView lv_mygroups;
	/**
	 * Groups the list view shows. When the search query is cleared, this list is refilled from
	 * array_myGroupLists_temp, so that copy must hold the full, unfiltered list.
	 */
	public static ArrayList<MyGroupList> array_myGroupLists = new ArrayList<>();
	public static ArrayList<MyGroupList> array_myGroupLists_temp = new ArrayList<>();
	/**
	 * Groups the user has picked. Select all compares its size with array_myGroupLists, and Done
	 * and Send read group ids from it.
	 */
	public static ArrayList<MyGroupList> selected_array_myGroupLists = new ArrayList<>();
	/**
	 * Contacts gathered from every selected group by the send task; it is cleared before each run,
	 * so it never keeps contacts from an earlier send.
	 */
	public static ArrayList<Contavta_bean_topup> selected_group_contact_arry = new ArrayList<>();

	MyGroupAdapter myGroupAdapter;
	public static TextView tvAllSelect;

	/**
	 * Id and name of the last tapped group, stored just before the details screen opens.
	 */
	public static String groupid,groupname;
	ImageView iv_create_group;
	TextView tv_cancel,tv_done,tv_send;
	ImageView iv_done,iv_cancel,ivAllSelect;

	/**
	 * Casts the host to MenuActivity, so this fragment can only be attached to that activity; any
	 * other host throws ClassCastException here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.parent = (MenuActivity) getActivity();
	}
	
	/**
	 * Clears the create-group flag each time this list becomes visible again, for example on
	 * returning from NokCreateGroupFragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		NokCreateGroupFragment.is_from_create_group=false;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.nok_my_group_fragment, container, false);
		initview(view);
		return view; 
		
	}

	private void initview(View view) {
		

		lv_mygroups = (ListView) view.findViewById(R.id.lv_mygroups);
		tvAllSelect=(TextView)view.findViewById(R.id.tvAllSelect);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		iv_done=(ImageView)view.findViewById(R.id.iv_done);
		ivAllSelect=(ImageView)view.findViewById(R.id.ivAllSelect);
		iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		tv_done = (TextView) view.findViewById(R.id.tv_done);
		// Each icon button calls performClick on its text counterpart, which runs the text
		// button's listener even while that text view is GONE. Each action is therefore defined
		// once, on the text views below.
		iv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_done.performClick();
			}
		});

		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_cancel.performClick();
			}
		});

		ivAllSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvAllSelect.performClick();
			}
		});

		// The saved language index selects an entry of DatabaseUtil.getLanguages(), so it must be
		// in range for that list.
		LanguageItem lang_item = DatabaseUtil.getLanguages().get(
				Pref.getIntValue(parent, "dorromex",
						"languageSelectedIndex"));

		// English shows the text buttons, other languages show the icon buttons
		if (lang_item.languageName.toLowerCase().equals("english")) {
			tv_cancel.setVisibility(View.VISIBLE);
			tv_done.setVisibility(View.VISIBLE);
			tvAllSelect.setVisibility(View.VISIBLE);

			iv_cancel.setVisibility(View.GONE);
			iv_done.setVisibility(View.GONE);
			ivAllSelect.setVisibility(View.GONE);

		}
		else{
			tv_cancel.setVisibility(View.GONE);
			tv_done.setVisibility(View.GONE);
			tvAllSelect.setVisibility(View.GONE);

			iv_cancel.setVisibility(View.VISIBLE);
			iv_done.setVisibility(View.VISIBLE);
			ivAllSelect.setVisibility(View.VISIBLE);

		}
		iv_create_group=(ImageView)view.findViewById(R.id.iv_create_group);
		et_search = (EditText) view.findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// A non-empty trimmed query goes to the adapter's filter; an empty one, including
				// a query of only spaces, refills array_myGroupLists from the backup copy and
				// redraws. Neither branch does anything until the first load has created the
				// adapter.
				if (et_search.getText().toString().trim().length() > 0){
					if(myGroupAdapter != null){
						myGroupAdapter.filter(et_search.getText().toString().trim());
					}
				}else{
					if(myGroupAdapter != null){
						array_myGroupLists.clear();
						array_myGroupLists.addAll(array_myGroupLists_temp);
						myGroupAdapter.notifyDataSetChanged();
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});


		iv_create_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces this screen and records it on the back stack, so Back returns here; the
				// view is then rebuilt and the groups are loaded again.
				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
				NokCreateGroupFragment nokCreateGroupFragment = new NokCreateGroupFragment();
				ft.replace(R.id.container, nokCreateGroupFragment, "nokCreateGroupFragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("nokCreateGroupFragment");
				ft.commit();
			}
		});
		ImageView imageView = (ImageView) view.findViewById(R.id.ImageView01);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
				startActivity(browserIntent);
			}
		});
		
		ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)  {
				
				// show() only commits a transaction. executePendingTransactions runs it now, so
				// getDialog() returns the created dialog instead of null.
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
		// First load; it also clears any selection left in the shared static lists.
		new AsyncParsing__getcontact().execute();

		lv_mygroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes array_myGroupLists, the list the adapter was built over.
				groupid = array_myGroupLists.get(position).getGroup_id();
				groupname=array_myGroupLists.get(position).getGroup_name();

				FragmentTransaction ft =  NokMyGroupFragment.this.parent.getSupportFragmentManager().beginTransaction();
				NokMyGroupDetails nokMyGroupDetails= new NokMyGroupDetails();
				ft.replace(R.id.container, nokMyGroupDetails, "nokMyGroupDetails");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack("nokMyGroupDetails");
				ft.commit();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves the screen by popping one back-stack entry.
				parent.getSupportFragmentManager().popBackStack();
			}
		});
		tv_send = (TextView) view.findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new AsyncParsing__getcontact_notedit().execute();

			}
		});
		tv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes each selected group by id, then reloads. The reload clears the
				// selection, so deleted groups do not stay selected.
				for(int i=0;i<selected_array_myGroupLists.size();i++){
					DatabaseUtil.deletegroup(parent, selected_array_myGroupLists.get(i).getGroup_id());
				}
				new AsyncParsing__getcontact().execute();


			}
		});
		tvAllSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle: when the counts match, the selection is cleared; otherwise every shown
				// group is selected. Example: 4 groups with 1 selected gives 4 != 1, so all 4
				// become selected and the label reads De-select all. With 0 groups, 0 == 0 simply
				// clears the selection.
				if(array_myGroupLists.size()==selected_array_myGroupLists.size()){
					selected_array_myGroupLists.clear();
					tvAllSelect.setText("Select all");
				}else{
					selected_array_myGroupLists.clear();
					selected_array_myGroupLists.addAll(array_myGroupLists);
					tvAllSelect.setText("De-select all");
				}
				myGroupAdapter.notifyDataSetChanged();
			}
		});

	}
	/**
	 * Reload task: it clears the shared lists and shows a blocking dialog on the main thread,
	 * calls DatabaseUtil.getgroups off it, then binds a new adapter.
	 */
	class AsyncParsing__getcontact extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// The lists are cleared on the main thread before the background step, so the old
			// groups and selection are gone before the reload.
			selected_array_myGroupLists.clear();
			array_myGroupLists.clear();
			array_myGroupLists_temp.clear();

			LayoutInflater inflater = (LayoutInflater) parent
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.customdialoge1, null);
			TextView textView2 = (TextView)view.findViewById(R.id.textView2);
			textView2.setText(Localization.sharedInstance(parent).localizedText("Please wait..."));

			pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			// The no-title feature must be requested before the dialog's content is set; the
			// custom layout is installed after show().
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the list can't be used until the load finishes and the dialog is
			// dismissed.
			pd.setCancelable(false);
			pd.show();

			if (view != null) {
				pd.setContentView(view);
			} else {
				System.out.println(" - VIEW is NULL -");
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			DatabaseUtil.getgroups(parent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			pd.dismiss();
			// Follows the same rule as the Select all toggle: De-select all only when the counts
			// match, for example 0 groups and 0 selected.
			if(array_myGroupLists.size()==selected_array_myGroupLists.size()){
				tvAllSelect.setText("De-select all");
			}else{
				tvAllSelect.setText("Select all");
			}
			// Every load builds a new adapter over the refreshed static list, replacing the one
			// the search box and Select all use.
			myGroupAdapter = new MyGroupAdapter(parent, array_myGroupLists);
			lv_mygroups.setAdapter(myGroupAdapter);

		}

	}
	/**
	 * Collects the contacts of all selected groups. If none are found it shows a warning;
	 * otherwise it clears the back stack and opens NokNewMessageFragment.
	 */
	class AsyncParsing__getcontact_notedit extends AsyncTask<Void, Void, Void> {

	ProgressDialog pd;

	@Override
	protected void onPreExecute() {

		LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customdialoge1, null);
		TextView textView2 = (TextView)view.findViewById(R.id.textView2);
		textView2.setText(Localization.sharedInstance(parent).localizedText("Please wait..."));

		pd = new ProgressDialog(parent, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setCancelable(false);
		pd.show();

		if (view != null) {
			pd.setContentView(view);
		} else {
			System.out.println(" - VIEW is NULL -");
		}

		selected_group_contact_arry.clear();

	}

	@Override
	protected Void doInBackground(Void... params) {
		// Appends each group's contacts in selection order; a contact in two selected groups
		// appears twice, because addAll does no duplicate check.
		for(int i=0;i<selected_array_myGroupLists.size();i++){
			ArrayList<Contavta_bean_topup> temp_arry=new ArrayList<>();
			temp_arry= DatabaseUtil.getgroupdata1(parent,selected_array_myGroupLists.get(i).getGroup_id());
			selected_group_contact_arry.addAll(temp_arry);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		pd.dismiss();
		// An empty result gives the same warning whether nothing was selected or the selected
		// groups hold no contacts.
		if(selected_group_contact_arry.size()==0){
			new AlertDialog.Builder(NokMyGroupFragment.this.parent)
					.setTitle(Localization.sharedInstance(NokMyGroupFragment.this.parent).localizedText("Warning!"))
					.setMessage(Localization.sharedInstance(NokMyGroupFragment.this.parent).localizedText("You have not selected a group(s)"))
					.setPositiveButton(Localization.sharedInstance(NokMyGroupFragment.this.parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show();
		}else{
			// popBackStack with a null name and flag 1 (POP_BACK_STACK_INCLUSIVE) pops the whole
			// back stack, so the message screen starts on an empty stack.
			NokMyGroupFragment.this.parent.getSupportFragmentManager().popBackStack(null,1);
			// Sets the shared group flag and clears the last message item before the message
			// screen is created.
			Constants.isfromMygroup=true;
			Constants.lastNokMessageItem=null;
			FragmentTransaction ft =  NokMyGroupFragment.this.parent.getSupportFragmentManager().beginTransaction();
			NokNewMessageFragment noknewmessagefragment= new NokNewMessageFragment();
			ft.replace(R.id.container, noknewmessagefragment, "noknewmessagefragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("noknewmessagefragment");
			ft.commit();
		}


	}

}
	
}
