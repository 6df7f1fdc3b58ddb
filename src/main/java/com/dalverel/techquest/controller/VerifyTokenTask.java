/*
 * Verifies a token for the stored email address on a background thread, then updates the UI.
 * doInBackground sends the token to the verify URL with signed headers from SignedRestTemplate. A
 * 200 response moves the pending phone number to verified and sets tokenValid. onPostExecute reads
 * tokenValid on the main thread and either moves on to payment methods or shows an alert with the
 * returned text. The request URL is stored in presenter.token, and presenter.httpMethod supplies
 * the method for both the signature and the request.
 */
package com.dalverel.techquest.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.dalverel.techquest.vervepayment.base.DialogHelper;
import com.dalverel.techquest.vervepayment.util.ApiConfig;
import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.model.VerifyTokenData;
import com.dalverel.techquest.vervepayment.network.SignedRestTemplate;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

class VerifyTokenTask extends AsyncTask<String, String, String> {

    final VerifyTokenPresenter presenter;
    /**
     * Written only in the background step and read in showResult. It stays false on any non-200
     * response or exception.
     */
    private boolean tokenValid = false;

    /**
     * Returns "success" after any response that raises no exception, and the server's error body
     * for 4xx and 5xx responses. It returns an empty string for any other failure, including a
     * missing params[0].
     */
    protected String verifyToken(String... params) {
        String ret = "";
        try {

            VerifyTokenData data = new VerifyTokenData();
            data.setToken(params[0]);

            // get email address
            SessionStore sessionStore = new SessionStore(VerifyTokenPresenter.activity.getApplicationContext());
            String email = sessionStore.getEmail();
            Log.d(VerifyTokenPresenter.TAG, "Retrieved email=" + email);

            // The same string is signed and then requested, so the URL in the signature matches
            // the one called.
            presenter.token = String.format("%1$s/api/v1/quickteller/users/%2$s/tokens/verify", ApiConfig.baseUrl, email);

            // prep
            SignedRestTemplate restTemplate = new SignedRestTemplate(VerifyTokenPresenter.activity.getApplicationContext(),
                    ApiConfig.clientId, ApiConfig.clientSecret);
            // Signing uses presenter.httpMethod with no post data, so the JSON body is not covered
            // by the signature.
            HttpHeaders headers = restTemplate.buildInterswitchAuthHeaders(presenter.token, presenter.httpMethod);
            // setContentType replaces the Content-Type that buildHeaders already added rather than
            // adding a second value.
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<VerifyTokenData> requestEntity = new HttpEntity<VerifyTokenData>(data, headers);


            // Register the JSON and plain text converters
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

            // HttpMethod.valueOf needs an exact enum name such as "POST". Any other value throws
            // and ends in the generic catch with an empty result.
            ResponseEntity<String> responseEntity = restTemplate.exchange(presenter.token,
                    HttpMethod.valueOf(presenter.httpMethod), requestEntity, String.class);


            // Only a status whose text form is "200" counts. The pending phone number becomes the
            // verified one before tokenValid is set.
            if (responseEntity.getStatusCode().toString().equals("200")) {
                sessionStore.setVerifiedPhoneNumber(sessionStore.getPendingPhoneNumber());
                tokenValid = true;
            }

            Log.d(VerifyTokenPresenter.TAG, "Response code=" + responseEntity.getStatusCode());
            Log.d(VerifyTokenPresenter.TAG, "Response in string=" + responseEntity.toString());

            ret = "success";
        } catch (HttpClientErrorException e) {
            Log.e(VerifyTokenPresenter.TAG, e.getResponseBodyAsString());
            ret = e.getResponseBodyAsString();
        } catch (HttpServerErrorException e) {
            Log.e(VerifyTokenPresenter.TAG, e.getResponseBodyAsString());
            ret = e.getResponseBodyAsString();
        } catch (Exception e) {
            Log.e(VerifyTokenPresenter.TAG, String.valueOf(e.getMessage()));
            ret = "";
        }

        return ret;
    }

    public VerifyTokenTask(VerifyTokenPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Runs on the main thread. An empty result becomes a generic message so the alert is never
     * blank, and the progress dialog is dismissed on both paths.
     */
    protected void showResult(String result) {
        if (tokenValid) {
            VerifyTokenPresenter.activity4.proceedToPaymentMethods();
        } else {
            if ("".equals(result)) {
                result = "An error occurred. Please try again";
            }
            presenter.showAlert(result);
        }
        DialogHelper.dismissProgress();
    }

    @Override
    protected String doInBackground(String... params) {
        return verifyToken(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }
}
