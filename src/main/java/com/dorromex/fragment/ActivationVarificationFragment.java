/*
 * Runs the activation-code screen for a phone number entered earlier in the flow: the user types a
 * code, it is checked against the code held in preferences, and on a match the fragment stack is
 * cleared and the main screen shown. Both network methods share one progress dialog field.
 * requestactivation posts the phone details and stores the returned code under "activation_code",
 * the value the Activate button later compares against. activationvalidation instead sends the
 * typed code to the server and acts on its "error" flag, while Resend clears the stored code and
 * returns to number entry.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;
import com.dorromex.common.Pref;
import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationVarificationFragment extends Fragment{
	Button btnActivate, btnCountry;
	TextView tvProcessedPhoneNumber, tvResendCode;
	EditText etActivationCode;
	/**
	 * Host activity, set in onAttach and used for every dialog, preference call and fragment
	 * transaction in this class.
	 */
	private MenuActivity parent;
	/**
	 * Shared by both network methods; each call creates a new dialog and overwrites this field,
	 * and the response callbacks dismiss whatever it holds at that moment.
	 */
	ProgressDialog progress1;
	TextView tv_exit;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is a MenuActivity, so this fragment
		// can only be attached there.
		parent = (MenuActivity) getActivity();
	}
	@Override
	public void onResume() {
		super.onResume();
		initValues();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nok_verification_fragment, container, false);
		initview(view);
	ScrollView scrollView1=(ScrollView)view.findViewById(R.id.scrollView1);
		
		// Any touch on the scroll area hides the soft keyboard; returning false leaves the touch
		// to the scroll view, so scrolling still works.
		scrollView1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
             Constants.hideKeyboard(parent);
				return false;
			}
			
		});
		
		
		RelativeLayout layout_exit=(RelativeLayout)view.findViewById(R.id.rl_exit);
		layout_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(parent);
		   	 	alert.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"));
		   	 	alert.setMessage(Localization.sharedInstance(parent).localizedText("Do you want to exit?"));
		        alert.setPositiveButton(Localization.sharedInstance(parent).localizedText("Yes"), new DialogInterface.OnClickListener() {    	 
		        	 public void onClick(DialogInterface dialog, int whichButton) {
		        		 // Yes resets the top-up globals and sets the saved operator choice to -1,
		        		 // then clears the whole back stack before showing the top-up screen, so
		        		 // Back from there does not return to this flow.
		        		 Constants.isauto=0;
		        		 Constants.topupType=1;
		        		 Pref.setIntValue(parent, "dorromex", "operatorSelectedIndex", -1);
		        		 parent.getSupportFragmentManager().popBackStack (null,  
								        android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		        		 // The pop above is queued ahead of this transaction, so the replacement
		        		 // lands on an empty stack and becomes its only entry, under the name
		        		 // "topup".
		        		 FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
	        		    
	        		    TopupFragment topupFragment = new TopupFragment();
	        		    ft.replace(R.id.container, topupFragment,"topup");
	        		     ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        		     ft.addToBackStack("topup");
	        		     ft.commit();
		        	 }
		        });
		        alert.setNegativeButton(Localization.sharedInstance(parent).localizedText("No"), new DialogInterface.OnClickListener() {    	 
		        	 public void onClick(DialogInterface dialog, int whichButton) {
		        		 dialog.dismiss();
		        	 }
		        });
		        alert.show(); 
			}
		});
		btnActivate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Constants.hideKeyboard(parent);
				// Checks run in order: empty input gets its own warning first; otherwise the
				// trimmed text must equal the stored "activation_code" exactly. If the stored
				// value is null, String.equals returns false, so any entered code is reported as
				// not matching.
				if (etActivationCode.getText().toString().trim().length() == 0) {
					AlertDialog.Builder alert = new AlertDialog.Builder(parent);
			   	 	alert.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"));
			   	 	alert.setMessage(Localization.sharedInstance(parent).localizedText("Please enter the activation code."));
			        alert.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {    	 
			        	 public void onClick(DialogInterface dialog, int whichButton) {}
			        });
			        alert.show();
				}
				else if(!etActivationCode.getText().toString().trim().equals(Pref.getStringValue(parent, "dorromex", "activation_code"))) {
					AlertDialog.Builder alert = new AlertDialog.Builder(parent);
			   	 	alert.setTitle(Localization.sharedInstance(parent).localizedText("Warning!"));
			   	 	alert.setMessage(Localization.sharedInstance(parent).localizedText("Activation code doesn't match."));
			        alert.setPositiveButton(Localization.sharedInstance(parent).localizedText("Go Back"), new DialogInterface.OnClickListener() {    	 
			        	 public void onClick(DialogInterface dialog, int whichButton) {}
			        });
			        alert.show(); 
				}
				else { 
					     // On a match the registration flag is written as 0 and the stack is
					     // cleared, so the main screen becomes the sole back-stack entry.
					     Pref.setIntValue(parent, "dorromex", "phone_registerd", 0);
					     parent.getSupportFragmentManager().popBackStack (null,  
									        android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
							   
							NokMainFragment nokmainFragment = new NokMainFragment();
							ft.replace(R.id.container, nokmainFragment);
					        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					        ft.addToBackStack("Nok_Main");
					        ft.commit();	
				}
			}
		});
		tvResendCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the stored code means a code from the earlier request can no longer
				// match here; the user goes back to the number-entry screen with an emptied back
				// stack.
				Pref.setStringValue(parent, "dorromex", "activation_code", null);
				parent.getSupportFragmentManager().popBackStack (null,  
						        android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
             NokFragment nokFragment = new NokFragment();
             ft.replace(R.id.container, nokFragment);
		     ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		     ft.addToBackStack("nok");
		     ft.commit();
			}
		});
		
	
		return view;
		
	}
	private void initview(View view) {
		btnActivate = (Button) view.findViewById(R.id.btn_Activate);
		etActivationCode = (EditText) view.findViewById(R.id.etActivationCode);	
		tvResendCode = (TextView)  view.findViewById(R.id.tvResendCode);
		ImageView imageView=(ImageView)view.findViewById(R.id.ImageView01);
		imageView.setVisibility(View.GONE);
    	imageView.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appstudio.example"));
	        startActivity(browserIntent);
			
		} });

    	 
    	 ImageView ivMenu=(ImageView)view.findViewById(R.id.iv_menu);
    	 ivMenu.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 			    
 			     	final MenuFragment newFragment=MenuFragment.newInstance();
 			     	// show() only schedules the dialog fragment's transaction;
 			     	// executePendingTransactions runs it now, so getDialog() on the next line
 			     	// returns the created dialog instead of null.
 			     	newFragment.show(parent.getSupportFragmentManager(), "Menu");
 			     	parent.getSupportFragmentManager().executePendingTransactions();
 			     	
 			     	newFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
 						
 						@Override
 						public void onDismiss(DialogInterface dialog) {
 						}
 					});
 			}
 		});
	}
	public void initValues() {
	}
	/**
	 * Sends the typed code with the stored auth token, client id and full phone number to the
	 * activate endpoint, keeping a non-cancelable full-screen progress dialog up until the success
	 * or failure callback dismisses it.
	 */
	public void activationvalidation(final Context c) {
		LayoutInflater inflater = (LayoutInflater)
				parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.customdialoge1, null);
		progress1 = new ProgressDialog(parent,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);	
		progress1.show();

		if (mView != null) {
			// The custom layout replaces the dialog's default content; it is set after show()
			// because the dialog's window is only set up once shown.
			progress1.setContentView(mView);
		} else {
			System.out.println(" - VIEW is NULL -");
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params  = new RequestParams();
		params.put("auth_token",Pref.getStringValue(c, "dorromex", "auth_token_share"));
		params.put("client_id", Pref.getStringValue(c, "dorromex", "client_id"));
		params.put("activation_code", etActivationCode.getText().toString());
		// The phone number is the country code of the country at the stored
		// "countrySelectedIndex_nok" position followed by the stored local number, so code "44"
		// and number "7700900123" give "447700900123"; that index must be a valid position in
		// DatabaseUtil.getCountries().
		params.put("phone_number", ((CountryItem)DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex_nok"))).countryCode+Pref.getStringValue(c, "dorromex", "nok_phone_number"));
		
		client.post("http://smsapi.example/api/v1/activate", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.e("response", response);
				progress1.dismiss();
				try {
					JSONObject  jsonObject = new JSONObject(response);
					
					// getString returns a JSON boolean as its text, so both false and "false" take
					// the success branch; a missing "error" key throws JSONException, which the
					// catch below only logs, so the user sees no message.
					if(jsonObject.getString("error").equals("false"))
					{
						Pref.setIntValue(parent, "dorromex", "phone_registerd", 0);
	               // Unlike the Activate button, this path neither clears the back stack nor adds
	               // the transaction to it.
	               FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
	                  
	                NokMainFragment nokmainFragment = new NokMainFragment();
	                ft.replace(R.id.container, nokmainFragment);
	                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	                ft.commit();	
					}
					else
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(c);
			        	alert.setTitle(Localization.sharedInstance(c).localizedText("Error"));
			        	// On an error flag the server's "body" text is shown as the message
			        	// without localization.
			        	alert.setMessage(jsonObject.getString("body"));
			        	alert.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {    	 
				        	 public void onClick(DialogInterface dialog, int whichButton) {}
				        });
				        alert.show(); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable e) {
				progress1.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(c);
	        	alert.setTitle(Localization.sharedInstance(c).localizedText("Error"));
	        	alert.setMessage(Localization.sharedInstance(c).localizedText(""));
	        	alert.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {    	 
		        	 public void onClick(DialogInterface dialog, int whichButton) {}
		        });
		        alert.show();
			}
		});
	}
	/**
	 * Asks the server to send an activation code to the full phone number, also passing the sender
	 * country id, saved operator and email; on success the code from the response body is stored
	 * locally for the Activate button to compare against.
	 */
	public void requestactivation(final  Context c) {
		LayoutInflater inflater = (LayoutInflater)
				parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.customdialoge1, null);
		progress1 = new ProgressDialog(parent,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		progress1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress1.setCancelable(false);	
		progress1.show();

		if (mView != null) {
			progress1.setContentView(mView);
		} else {
			System.out.println(" - VIEW is NULL -");
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params  = new RequestParams();
		params.put("auth_token",Pref.getStringValue(c, "dorromex", "auth_token_share"));
		params.put("client_id", Pref.getStringValue(c, "dorromex", "client_id"));
		// The int country id is turned into a string by concatenating it with an empty string; it
		// comes from the same stored country index used for the phone number below.
		params.put("sender_country_code", ""+((CountryItem)DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex_nok"))).countryId);
		params.put("operator_id", Pref.getStringValue(c, "dorromex", "operator_nok"));
		params.put("email_address", Pref.getStringValue(c, "dorromex", "email"));
		params.put("phone_number", ((CountryItem)DatabaseUtil.getCountries().get(Pref.getIntValue(c, "dorromex", "countrySelectedIndex_nok"))).countryCode+Pref.getStringValue(c, "dorromex", "nok_phone_number"));
		
		client.post("https://smsapi.example/api/v1/request-activation?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					Log.e("response", response);
					// The progress dialog is dismissed before parsing, so a malformed response or
					// a missing "body" or "activation_code" key still closes it and falls through
					// to the retry message in the catch.
					progress1.dismiss();
					JSONObject jsonObjectBody   = (new JSONObject(response)).getJSONObject("body");
					Pref.setStringValue(c, "dorromex", "activation_code", jsonObjectBody.getString("activation_code"));
					AlertDialog.Builder alert = new AlertDialog.Builder(c);
		        	alert.setTitle(Localization.sharedInstance(c).localizedText("Quick Airtime"));
		        	alert.setMessage(Localization.sharedInstance(c).localizedText("Activation code sent to your phone number."));
		        	alert.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {    	 
			        	 public void onClick(DialogInterface dialog, int whichButton) {}
			        });
			        alert.show();
				
				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialog.Builder alert = new AlertDialog.Builder(c);
					alert.setTitle(Localization.sharedInstance(c).localizedText("Error"));
					alert.setMessage(Localization.sharedInstance(c).localizedText("Please try again."));
					alert.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
					alert.show();
				}
			}
			@Override
			public void onFailure(Throwable e) {
				progress1.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(c);
	        	alert.setTitle(Localization.sharedInstance(c).localizedText("Error"));
	        	alert.setMessage(Localization.sharedInstance(c).localizedText("Please try again."));
	        	alert.setPositiveButton(Localization.sharedInstance(c).localizedText("Go Back"), new DialogInterface.OnClickListener() {    	 
		        	 public void onClick(DialogInterface dialog, int whichButton) {}
		        });
		        alert.show();		
			}
			
		});
	}
}
