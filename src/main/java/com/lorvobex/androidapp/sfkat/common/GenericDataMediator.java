/*
 * Builds the Retrofit RestAdapter that subclasses reach through mRestAdapter. The constructor
 * reads the server address once from default shared preferences, installs an interceptor that
 * stamps client and token headers on each request, and plugs in an OkHttp client with long
 * timeouts.
 */
package com.lorvobex.androidapp.sfkat.common;

import android.content.Context;
import android.webkit.WebView;

import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.rollbar.android.Rollbar;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class GenericDataMediator {
    /**
     * Stays null when the constructor's try block throws, because the catch only reports the
     * error.
     */
    protected RestAdapter mRestAdapter;

    public GenericDataMediator(final Context context)
    {
        try {

            final RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade requestFacade) {
                    WebView wv = new WebView(context);
                    String userAgent = wv.getSettings().getUserAgentString();
                    // Joins the WebView user agent, application type and version with semicolons.
                    requestFacade.addHeader("User-Agent",userAgent+";"+ Helpers.getApplicationType()+";"+Helpers.getApplicaionVersion(context));
                    String Auth = Helpers.getAuthenticationToken(context);
                    // Tokens are read on every request and sent only when non-empty, so a token
                    // saved later applies to the next call.
                    if (!Auth.isEmpty()) requestFacade.addHeader("x_authentication_token", Auth);
                    String GCMToken = Helpers.getGCMToken(context);
                    if (!GCMToken.isEmpty()) requestFacade.addHeader("GCM_TOKEN", GCMToken);

                }

            };

            this.mRestAdapter = new RestAdapter.Builder().setEndpoint(android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", "https://deals.example")).setRequestInterceptor(requestInterceptor).setClient(new OkClient(getClient())).build();
        }catch (Exception e)
        {
            Rollbar.reportException(e,"critical");
    }}

    private OkHttpClient getClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(2, TimeUnit.MINUTES);
        client.setReadTimeout(4, TimeUnit.MINUTES);
        return client;
    }

}
