/*
 * Fetches reference data from the web service and hands it to DatabaseUtil. Each of the four
 * methods posts a numeric cmd with the stored auth_token, and three of them also send the id of
 * the country at countrySelectedIndex in DatabaseUtil.getCountries(). Each method shows a
 * non-cancelable progress dialog until the asynchronous reply arrives, then parses the MESSAGE
 * array into parallel string lists and passes them to a DatabaseUtil add call. Each method keeps
 * its own static progress field, so different methods can run at once without closing each other's
 * dialog. On network failure every method shows the same error alert, and its Go Back button only
 * closes it.
 */
package com.dorromex.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dorromex.database.DatabaseUtil;
import com.dorromex.entity.CountryItem;
import com.dorromex.http.AsyncHttpClient;
import com.dorromex.http.AsyncHttpResponseHandler;
import com.dorromex.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Getdata {
	/**
	 * getcoefficient uses progress, getgetways uses progress1, getproductlist uses progress2 and
	 * getoperatorlist uses progress3. Each field holds the dialog from the latest call of its
	 * method.
	 */
	static ProgressDialog progress;
	static ProgressDialog progress1;
	static ProgressDialog progress2;
	static ProgressDialog progress3;
	

	/**
	 * Sends cmd 2 with the selected country id, calls del_coefficient for that id and then
	 * addcoefficients with the parsed rows.
	 */
	public static void getcoefficient(final Context context)
	{

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "2");
		Log.e("token", "" +((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
				context, "dorromex", "countrySelectedIndex")))
				.countryId);
	
		params.put("authtoken", Pref.getStringValue(context, "dorromex",
				"auth_token"));
		// The country is found by position: Pref's countrySelectedIndex indexes the list from
		// DatabaseUtil.getCountries(), so that index must match the list order.
		params.put("country_id", ""+((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
				context, "dorromex", "countrySelectedIndex")))
				.countryId);
		
		progress = new ProgressDialog(context);
		progress.setMessage(Localization.sharedInstance(context).localizedText("Loading")+"..."); 
		progress.setCancelable(false);
		// Because the dialog is not cancelable, only onSuccess or onFailure closes it.
		progress.show();

		// post returns at once and the handlers run later, so the database is not yet updated when
		// this method returns.
		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							// The dialog is dismissed first inside the try, so it closes even when
							// the reply then fails to parse.
							progress.dismiss();

							// These are seven parallel lists: position i in each one comes from
							// MESSAGE entry i, and addcoefficients receives them in this order.
							ArrayList<String> cof_optid = new ArrayList<String>();
							ArrayList<String> cof_optname = new ArrayList<String>();
							ArrayList<String> cof_cntid = new ArrayList<String>();
							ArrayList<String> cof_cntname = new ArrayList<String>();
							ArrayList<String> gatid = new ArrayList<String>();
							ArrayList<String> cof_usdcof = new ArrayList<String>();
							ArrayList<String> cof_localcof = new ArrayList<String>();
							

							// del_coefficient runs before the reply is parsed. Malformed JSON or a
							// missing key still runs it, with no add call after, and an empty
							// MESSAGE array reaches addcoefficients as seven empty lists.
							DatabaseUtil.del_coefficient(context,""+
									((CountryItem) DatabaseUtil
											.getCountries()
											.get(Pref.getIntValue(context,
													"dorromex",
													"countrySelectedIndex")))
											.countryId);
							
							final JSONObject mainobject = new JSONObject(
									response);

							final JSONArray optlist = mainobject
									.getJSONArray("MESSAGE");

							// getString throws JSONException when an entry lacks any of the seven
							// keys, and that skips the rest of the loop and the add call.
							for (int i = 0; i < optlist.length(); i++) {

								cof_optid.add(optlist.getJSONObject(i)
										.getString("OPERATOR_ID"));

								cof_optname.add(optlist.getJSONObject(i)
										.getString("OPERATOR"));

								cof_cntid.add(optlist.getJSONObject(i)
										.getString("COUNTRY_ID"));
								
								cof_cntname.add(optlist.getJSONObject(i)
										.getString("COUNTRY"));
								
								gatid.add(optlist.getJSONObject(i)
										.getString("PAYMENT_GATEWAY_ID"));
								
								cof_usdcof.add(optlist.getJSONObject(i)
										.getString("USD_COEFFICIENT"));
								
								cof_localcof.add(optlist.getJSONObject(i)
										.getString("LOCAL_COEFFICIENT"));
								
							

							}

							DatabaseUtil.addcoefficients(context, cof_optid,
									cof_optname, cof_cntid,cof_cntname,gatid,cof_usdcof,
									cof_localcof);

						} catch (JSONException e) {
							// Parse errors are only printed, and the user sees no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						progress.dismiss();
						new AlertDialog.Builder(context)

						.setTitle(Localization.sharedInstance(context).localizedText("Error"))
								.setMessage(Localization.sharedInstance(context).localizedText("Could not obtain auth token."))
								.setPositiveButton(Localization.sharedInstance(context).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {

												
											}
										}).show();
					}
				});

	}

	/**
	 * Sends cmd 7 with only the auth token and no country id. The country id is computed here for
	 * the log line alone.
	 */
	public static void getgetways(final Context context) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "7");
		Log.e("token", "" +((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
				context, "dorromex", "countrySelectedIndex")))
				.countryId);
	
		params.put("authtoken", Pref.getStringValue(context, "dorromex",
				"auth_token"));
		progress1 = new ProgressDialog(context);
		progress1.setMessage(Localization.sharedInstance(context).localizedText("Loading")+"..."); 
		progress1.setCancelable(false);
		progress1.show();

		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						
						try {
							progress1.dismiss();

							ArrayList<String> gtw_gtw_id = new ArrayList<String>();
							ArrayList<String> gtw_gtw_name = new ArrayList<String>();
							ArrayList<String> gtw_gtw_curr = new ArrayList<String>();
							ArrayList<String> gtw_gtw_min = new ArrayList<String>();
							
							
							final JSONObject mainobject = new JSONObject(
									response);
							
							Log.e("gateways",""+mainobject);

							final JSONArray countrylist = mainobject
									.getJSONArray("MESSAGE");

							for (int i = 0; i < countrylist.length(); i++) {



								gtw_gtw_id.add(countrylist.getJSONObject(i)
										.getString("ID"));

								gtw_gtw_name.add(countrylist.getJSONObject(i)
										.getString("PAYMENT_GATEWAY"));
								
								gtw_gtw_curr.add(countrylist.getJSONObject(i)
										.getString("GATEWAY_CURRENCY"));
								
								gtw_gtw_min.add(countrylist.getJSONObject(i)
										.getString("GATEWAY_MINIMUM_LIMIT"));
								
								// Rebuild the gateways table once the last entry is read
								if(i==countrylist.length()-1)
								{
									DatabaseUtil.dropgateways(context);
									DatabaseUtil.creategateways(context);
									DatabaseUtil.addgateways(context,gtw_gtw_id,gtw_gtw_name,gtw_gtw_curr,gtw_gtw_min);
								}
							}	  
							  

						} catch (JSONException e) {
							// A missing key in any entry throws before the last-entry step, so
							// none of the three gateway calls runs.
							e.printStackTrace();
							}
					}

					@Override
					public void onFailure(Throwable error) {
						progress1.dismiss();
						new AlertDialog.Builder(context)

						.setTitle(Localization.sharedInstance(context).localizedText("Error"))
								.setMessage(Localization.sharedInstance(context).localizedText("Could not obtain auth token."))
								.setPositiveButton(Localization.sharedInstance(context).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {

									
											}
										}).show();


					}
				});

	}

	/**
	 * Sends cmd 8 with the selected country id, then stores the parsed products through
	 * addproducts.
	 */
	public static void getproductlist(final Context context) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "8");
		Log.e("token", "" +((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
				context, "dorromex", "countrySelectedIndex")))
				.countryId);
	
		params.put("authtoken", Pref.getStringValue(context, "dorromex",
				"auth_token"));
		params.put("country_id", ""+((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
				context, "dorromex", "countrySelectedIndex")))
				.countryId);
		
		progress2 = new ProgressDialog(context);
		progress2.setMessage(Localization.sharedInstance(context).localizedText("Loading")+"..."); 
		progress2.setCancelable(false);
		progress2.show();

		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							progress2.dismiss();
							
							ArrayList<String> pr_pro_id = new ArrayList<String>();
							ArrayList<String> pr_opt_id = new ArrayList<String>();
							ArrayList<String> pr_opt_name = new ArrayList<String>();
							ArrayList<String> pr_cntry_name = new ArrayList<String>();
							ArrayList<String> pr_localface = new ArrayList<String>();
							ArrayList<String> pr_usdface = new ArrayList<String>();
							ArrayList<String> pr_localup = new ArrayList<String>();
							ArrayList<String> pr_localdown = new ArrayList<String>();
							ArrayList<String> pr_usdup = new ArrayList<String>();
							ArrayList<String> pr_usddown = new ArrayList<String>();

							
							
							// Unlike the other methods, this one passes countryName, not
							// countryId, to its del_ call. The call runs before parsing, so a
							// parse failure or an empty MESSAGE array still runs it, with no
							// addproducts call after.
							DatabaseUtil.del_products(context, ""+((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
									context, "dorromex", "countrySelectedIndex")))
									.countryName);
							
							final JSONObject mainobject = new JSONObject(response);

							final JSONArray optlist = mainobject
									.getJSONArray("MESSAGE");

							for (int i = 0; i < optlist.length(); i++) {
								// The first four keys are required: if one is missing, getString
								// throws JSONException, the loop ends and addproducts is never
								// called.
								pr_pro_id.add(optlist.getJSONObject(i)
										.getString("PRODUCT_ID"));

								pr_opt_id.add(optlist.getJSONObject(i)
										.getString("OPERATOR_ID"));

								pr_opt_name.add(optlist.getJSONObject(i)
										.getString("OPERATOR_NAME"));

								pr_cntry_name.add(optlist.getJSONObject(i)
										.getString("COUNTRY_NAME"));
								
								// Face values and bounds are optional. A missing key adds "", so
								// every list keeps one entry per product and positions stay
								// aligned; a product with only the two face values gets "" for all
								// four bounds.
								try{
								pr_localface.add(optlist.getJSONObject(i)
										.getString("LOCAL_FACE_VALUE"));
								}
								catch(Exception e)
								{
									pr_localface.add("");
								}
								
								try{
								pr_usdface.add(optlist.getJSONObject(i)
										.getString("USD_FACE_VALUE"));
								}
								catch(Exception e)
								{
									pr_usdface.add("");
								}
								
								try{
									pr_localdown.add(optlist.getJSONObject(i)
											.getString("LOCAL_LOWER_BOUND"));
								}
								catch(Exception e)
								{
									pr_localdown.add("");
								}
								try{
									pr_localup.add(optlist.getJSONObject(i)
											.getString("LOCAL_UPPER_BOUND"));
								}
								catch(Exception e)
								{
									pr_localup.add("");
								}

								try{
									pr_usddown.add(optlist.getJSONObject(i)
											.getString("USD_LOWER_BOUND"));
								}
								catch(Exception e)
								{
									pr_usddown.add("");
								}

								try{
									pr_usdup.add(optlist.getJSONObject(i)
											.getString("USD_UPPER_BOUND"));
								}
								catch(Exception e)
								{
									pr_usdup.add("");
								}
								
								// Store the products once the last entry is read
								if(i==optlist.length()-1)
								{
									// This runs once, at the last index. The lists are passed up
									// before down (localup, localdown, usdup, usddown), which is
									// not the order they are filled, so keep this order in step
									// with the parameters of addproducts.
									DatabaseUtil.addproducts(context,pr_pro_id,pr_opt_id,pr_opt_name,pr_cntry_name,pr_localface,pr_usdface,pr_localup,pr_localdown,pr_usdup,pr_usddown);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						progress2.dismiss();
						new AlertDialog.Builder(context)

						.setTitle(Localization.sharedInstance(context).localizedText("Error"))
								.setMessage(Localization.sharedInstance(context).localizedText("Could not obtain auth token."))
								.setPositiveButton(Localization.sharedInstance(context).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												
											}
										}).show();
					}
				});

	}

	
	/**
	 * Sends cmd 9 with the selected country id, calls del_operator for that id, then addopt with
	 * the parsed operators.
	 */
	public static void getoperatorlist(final Context context) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("cmd", "9");
		Log.e("token", "" +((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
				context, "dorromex", "countrySelectedIndex")))
				.countryId);
	
		params.put("authtoken", Pref.getStringValue(context, "dorromex",
				"auth_token"));
		params.put("country_id", ""+((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
				context, "dorromex", "countrySelectedIndex")))
				.countryId);
		
		progress3 = new ProgressDialog(context);
		progress3.setMessage(Localization.sharedInstance(context).localizedText("Loading")+"..."); 
		progress3.setCancelable(false);
		progress3.show();

		client.post(Constants.WEBSERVICE_URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {

							ArrayList<String> opt_country_id = new ArrayList<String>();
							ArrayList<String> opt_opt_id = new ArrayList<String>();
							ArrayList<String> opt_opt_name = new ArrayList<String>();
							
							// del_operator runs before parsing, so a parse error still runs it
							// with no addopt after. An empty MESSAGE array calls addopt with three
							// empty lists.
							DatabaseUtil.del_operator(context,""+((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
									context, "dorromex", "countrySelectedIndex")))
									.countryId);
							// The dialog is dismissed after del_operator rather than first, so it
							// stays up while that call runs.
							progress3.dismiss();

							final JSONObject mainobject = new JSONObject(response);

							final JSONArray optlist = mainobject
									.getJSONArray("MESSAGE");

							for (int i = 0; i < optlist.length(); i++) {
								// Each operator gets the selected country id rather than a value
								// from the reply. With 5 operators, opt_country_id holds the same
								// id 5 times, so it matches the other two lists in length.
								opt_country_id.add(""+((CountryItem) DatabaseUtil.getCountries().get(Pref.getIntValue(
										context, "dorromex", "countrySelectedIndex")))
										.countryId);

								opt_opt_id.add(optlist.getJSONObject(i)
										.getString("OPERATOR_ID"));

								opt_opt_name.add(optlist.getJSONObject(i)
										.getString("OPERATOR_NAME"));
								
						

							}

							DatabaseUtil.addopt(context, opt_country_id,
									opt_opt_id, opt_opt_name);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						progress3.dismiss();
						new AlertDialog.Builder(context)

						.setTitle(Localization.sharedInstance(context).localizedText("Error"))
								.setMessage(Localization.sharedInstance(context).localizedText("Could not obtain auth token."))
								.setPositiveButton(Localization.sharedInstance(context).localizedText("Go Back"),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {

												
											}
										}).show();
					}
				});

	}
}
