/*
 * Signs a user in, or registers a new user and then signs in, against the configured passport and
 * users endpoints. login reads and validates the e-mail and password from the login views.
 * autoLogin reuses credentials from SessionStore when the launching intent carries the autologin
 * flag. Both start LoginTask with tokenUrl after showing progress. registerUser posts a new user
 * and, on a 201, calls requestAccessToken, which trades the e-mail and password for a User through
 * an OAuth password grant and saves it in SessionStore; both return errorMessage.
 */
package com.dalverel.techquest.controller;

import android.content.Intent;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.base.BaseActivity;
import com.dalverel.techquest.vervepayment.ui.LoginViewFactory;
import com.dalverel.techquest.vervepayment.util.ApiConfig;
import com.dalverel.techquest.vervepayment.util.ErrorMessages;
import com.dalverel.techquest.vervepayment.util.InputValidator;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.model.NewUser;
import com.dalverel.techquest.vervepayment.model.User;
import com.dalverel.techquest.vervepayment.network.NetworkUtils;
import com.dalverel.techquest.vervepayment.network.SignedRestTemplate;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

public class LoginPresenter extends DialogHelper {

	static final String TAG = LoginPresenter.class.getSimpleName();

	private ResponseEntity<User> userResponse;
	private HttpEntity<NewUser> newUserRequest;
	private ResponseEntity<String> newUserResponse;
	private EditText emailField;
	private EditText passwordField;
	private MultiValueMap<String, String> formParams;
	private HttpEntity<MultiValueMap<String, String>> tokenRequest;
	private User currentUser;
	/**
	 * Set only by cancel, which also clears the stored access token before closing the activity.
	 */
	private boolean cancelled = false;
	private String email;
	private String password;
	CheckBox rememberMeBox;
	/**
	 * True only after requestAccessToken has received and saved a user; any failure inside it sets
	 * this back to false.
	 */
	boolean loggedIn = false;

	private String errorMessage = "";
	/**
	 * Used both to sign the request headers and, through HttpMethod.valueOf, as the actual request
	 * method, so the signature and the request use the same verb.
	 */
	protected String httpMethod2 = "POST";

	private String tokenUrl = String.format("%1$s/passport/oauth/token",
			ApiConfig.baseUrl);

	private String usersUrl = String.format(
			"%1$s/api/v1/quickteller/users", ApiConfig.baseUrl);

	public boolean isCancelled() {
		return this.cancelled;
	}

	public LoginPresenter(BaseActivity activity) {
		super(activity);
	}

	/**
	 * Does nothing without a network connection, without a launching intent, or unless that
	 * intent's autologin extra is true. The stored access token is cleared whether or not
	 * credentials are found, and the task starts only if both a password and a user id were
	 * stored.
	 */
	public void autoLogin() {
		if (NetworkUtils.isConnected(activity.getApplicationContext())) {
			Intent myIntent = activity.getIntent(); // gets the previously
														// created intent
			if (null != myIntent) {
				if (myIntent.getBooleanExtra("autologin", false)) {
					SessionStore sessionStore = new SessionStore(
							activity.getApplicationContext());
					password = sessionStore.getPassword();
					// The stored user id serves as the e-mail sent as the username in the token
					// request.
					email = sessionStore.getUserId();
					sessionStore.setAccessToken(null);
					if (password != null && email != null) {
						rememberMeBox = LoginViewFactory.rememberMeBox();
						showProgress("Loading ... ");
						new LoginTask(this).execute(new String[]{tokenUrl});
					}
				}
			}
		}
	}

	public void cancel() {

		SessionStore sessionStore = new SessionStore(
				activity.getApplicationContext());
		sessionStore.setAccessToken(null);
		cancelled = true;
		activity.finish();
	}

	/**
	 * Returns silently without a network connection. An invalid e-mail or password shows the
	 * validator's errors instead of starting LoginTask.
	 */
	public void login() {
		if (NetworkUtils.isConnected(activity.getApplicationContext())) {
			passwordField = LoginViewFactory.passwordField();

			emailField = LoginViewFactory.emailField();
			rememberMeBox = LoginViewFactory.rememberMeBox();
			password = passwordField.getText().toString();
			email = emailField.getText().toString();
			InputValidator inputValidator = new InputValidator();
			if (!inputValidator.isValidEmail(email)
					|| !inputValidator.isValidPassword(password)) {
				inputValidator.showErrors(activity.getApplicationContext());
			} else {
				showProgress("Loading ... ");
				new LoginTask(this).execute(new String[]{tokenUrl});
			}
		}
	}

	/**
	 * Returns errorMessage: a signup message chosen by HTTP status on a client error, a generic
	 * retry message on any other exception, or whatever requestAccessToken returns after a 201.
	 * Any other success status leaves errorMessage unchanged, and no token is requested.
	 */
	final String registerUser() {
		try {

			String clientId = ApiConfig.clientId;
			String clientSecret = ApiConfig.clientSecret;

			SignedRestTemplate restTemplate = new SignedRestTemplate(
					activity.getApplicationContext(), clientId, clientSecret);
			// Registration uses the signed client headers, while the token request uses the
			// headers from buildBasicAuthHeaders, built from the same client id and secret.
			HttpHeaders headers = restTemplate.buildInterswitchAuthHeaders(
					usersUrl, httpMethod2);

			headers.setContentType(MediaType.APPLICATION_JSON);

			NewUser newUser = new NewUser();
			newUser.setEmail(email);
			newUser.setPassword(password);

			newUserRequest = new HttpEntity<>(newUser, headers);
			restTemplate.getMessageConverters().add(
					new GsonHttpMessageConverter());
			newUserResponse = restTemplate.exchange(usersUrl,
					HttpMethod.valueOf(httpMethod2), newUserRequest,
					String.class);
			
			// Compares the status's string form, so only exactly 201 triggers the automatic
			// sign-in.
			if(newUserResponse.getStatusCode().toString().equals("201")){
				errorMessage = requestAccessToken();
			}
			
			Log.d(TAG, "Response Code = " + newUserResponse.getStatusCode());
		} 
		catch (HttpClientErrorException e){
			errorMessage = ErrorMessages.getSignupErrorMessage(e.getStatusCode().toString());
			e.printStackTrace();
			Log.e(TAG, e.getResponseBodyAsString());
		}
		catch (Exception e) {
			errorMessage = "An error occurred. Please try again";
			e.printStackTrace();
		}
		return errorMessage;
	}

	/**
	 * Posts a form-encoded password grant with the current email and password fields, so login,
	 * autoLogin or registerUser must set them first. On success the response body becomes
	 * currentUser and is saved. On a client error the message comes from the login error lookup
	 * keyed by status code.
	 */
	public String requestAccessToken() {
		try {

			String clientId = ApiConfig.clientId;
			String clientSecret = ApiConfig.clientSecret;

			SignedRestTemplate restTemplate = new SignedRestTemplate(
					activity.getApplicationContext(), clientId, clientSecret);
			HttpHeaders headers = restTemplate.buildBasicAuthHeaders(tokenUrl,
					httpMethod2);

			headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

			formParams = new LinkedMultiValueMap<String, String>();
			formParams.add("grant_type", "password");
			formParams.add("username", email);
			formParams.add("password", password);
			tokenRequest = new HttpEntity<MultiValueMap<String, String>>(
					formParams, headers);
			// The form converter writes the MultiValueMap request body, and the Gson converter
			// reads the JSON reply into User.
			restTemplate.getMessageConverters().add(
					new FormHttpMessageConverter());
			restTemplate.getMessageConverters().add(
					new GsonHttpMessageConverter());
			userResponse = restTemplate.exchange(tokenUrl,
					HttpMethod.valueOf(httpMethod2), tokenRequest, User.class);
			Log.d(TAG, "Response code =" + userResponse.getStatusCode());
			this.currentUser = userResponse.getBody();

			SessionStore sessionStore = new SessionStore(
					activity.getApplicationContext());
			sessionStore.saveUser(currentUser);
			loggedIn = true;
		}
		catch (HttpClientErrorException e){
			errorMessage = ErrorMessages.getLoginErrorMessage(e.getStatusCode().toString());
			e.printStackTrace();
			Log.e(TAG, e.getResponseBodyAsString());
			loggedIn = false;
		}
		catch (Exception e) {
			errorMessage = "An error occurred. Please try again";
			e.printStackTrace();
			loggedIn = false;
		}
		return errorMessage;
	}
	
	
}
