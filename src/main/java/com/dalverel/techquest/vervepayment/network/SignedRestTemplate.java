/*
 * RestTemplate that builds signed request headers. Each instance creates one nonce and one
 * timestamp in seconds on first use and reuses them in every header set and signature it builds,
 * so the header values match what was signed. buildHeaders adds the signature fields and the JSON
 * content type. The three auth builders add an Authorization header on top: Basic from clientId
 * and clientSecret, the clientId alone in Base64, or the stored access token as Bearer.
 */
package com.dalverel.techquest.vervepayment.network;

import android.content.Context;
import android.util.Base64;

import com.dalverel.techquest.vervepayment.util.SessionStore;
import com.dalverel.techquest.vervepayment.util.Sha1Hasher;

import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

public class SignedRestTemplate extends RestTemplate {

    private static final String TAG = SignedRestTemplate.class.getSimpleName();

    private String clientId;
    private String clientSecret;
    private String nonce;
    /**
     * 0 means not yet taken; getTimestamp fills it on first call.
     */
    private long timestamp = 0;
    private final String separator = "&";

    private Context context;

    public SignedRestTemplate(Context context, String clientId, String clientSecret) {
        super();
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * getNonce runs before computeSignature, but both read the same cached value, so the order
     * does not change the result.
     */
    public HttpHeaders buildHeaders(String url, String httpMethod, String... postData) {
        HttpHeaders headers = new HttpHeaders();
        String nonce = getNonce();
        String signature = computeSignature(url, httpMethod, postData);

        headers.add("timestamp", String.valueOf(getTimestamp()));
        headers.add("nonce", nonce);
        headers.add("signature", signature);
        headers.add("signaturemethod", "SHA1");

        headers.add("Content-Type", "application/json");

        return headers;
    }

    /**
     * No post data is passed, so the signature covers only method, URL, timestamp, nonce and
     * credentials. For example, clientId "a" and secret "b" give "Basic YTpi".
     */
    public HttpHeaders buildBasicAuthHeaders(String url, String httpMethod) {
        HttpHeaders headers = buildHeaders(url, httpMethod);

        StringBuilder basicString = new StringBuilder();
        basicString.append(clientId).append(":").append(clientSecret);
        byte[] bytesToEncode = basicString.toString().getBytes();
        String encodedAuthString = Base64.encodeToString(bytesToEncode, Base64.NO_WRAP);
        headers.add("Authorization", "Basic " + encodedAuthString);

        return headers;
    }

    /**
     * Only the clientId is encoded here; the secret still enters the signature through
     * buildHeaders.
     */
    public HttpHeaders buildInterswitchAuthHeaders(String url, String httpMethod, String... postData) {
        HttpHeaders headers = buildHeaders(url, httpMethod, postData);

        byte[] bytesToEncode = clientId.getBytes();
        String encodedAuthString = Base64.encodeToString(bytesToEncode, Base64.NO_WRAP);
        headers.add("Authorization", "InterswitchAuth " + encodedAuthString);

        return headers;
    }

    public HttpHeaders buildBearerHeaders(String url, String httpMethod, String... postData) {
        HttpHeaders headers = buildHeaders(url, httpMethod, postData);

        SessionStore sessionStore = new SessionStore(context);
        // The token is read from SessionStore at call time, so headers built after a new login
        // carry the new token.
        headers.add("Authorization", "Bearer " + sessionStore.getAccessToken());

        return headers;
    }

    public String encodeUrl(String url) {
        String urlEncoded = url;
        try {
            urlEncoded = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlEncoded;
    }

    /**
     * Joins method, encoded URL, timestamp, nonce, clientId and clientSecret with "&", then
     * appends each postData item after another "&". The result is hashed with SHA1 and the digest
     * is Base64-encoded without line breaks. Returns null if any step throws.
     */
    private String computeSignature(String url, String httpMethod, String... postData) {

        String result = null;

        try {
            //start build string for signature
            StringBuilder sb = new StringBuilder();
            sb.append(httpMethod).append(separator).append(encodeUrl(url)).append(separator)
                    .append(getTimestamp()).append(separator).append(getNonce()).append(separator)
                    .append(clientId).append(separator).append(clientSecret);

            if (postData.length > 0) {
                for (int i = 0; i < postData.length; i++) {
                    sb.append(separator).append(postData[i]);
                }
            }

            String signatureString = sb.toString();
            //hash the signature string
            byte[] sha1 = Sha1Hasher.sha1(signatureString);
            byte[] encoded = Base64.encodeToString(sha1, Base64.NO_WRAP).getBytes();

            result = new String(encoded).trim();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Created on first call and reused for the life of this instance, so a fresh nonce needs a new
     * SignedRestTemplate.
     */
    public String getNonce() {
        if (nonce == null) {
            nonce = UUID.randomUUID().toString();
        }
        return nonce;
    }

    /**
     * Epoch seconds taken on first call and cached. For example, 1700000000500 ms gives
     * 1700000000.
     */
    public long getTimestamp() {
        if (timestamp == 0) {
            timestamp = new Date().getTime() / 1000;
        }
        return timestamp;
    }
}
