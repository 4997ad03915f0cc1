/*
 * The button starts the Facebook sign-in. Its token, user id and expiry go to the server together
 * with the device's GCM token. A reply that says success saves the user, sets the login flag and
 * closes the screen. A reply that says no shows the server's message, and a request failure is
 * reported and shows a fixed message. In both of those cases the screen stays open for another
 * try.
 */
package com.lorvobex.androidapp.sfkat.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookSignIn;
import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookAuth;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.mediators.FacebookDataMediator;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.rollbar.android.Rollbar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Signs in with Facebook, then with the app's server, and saves the returned user.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        FacebookSignIn facebook = FacebookSignIn.signIn(this);
        new FacebookDataMediator(this).loginWithFacebook(
                new FacebookAuth(facebook.token, facebook.userId, facebook.expires, Helpers.getGCMToken(this)),
                new Callback<FacebookResponse>() {
                    @Override
                    public void success(FacebookResponse facebookResponse, Response response) {
                        // Nothing is saved on a refusal, so the user remains logged out.
                        if (!facebookResponse.isSuccess()) {
                            Toast.makeText(LoginActivity.this, facebookResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        facebookResponse.getUser().saveToPreferencses(LoginActivity.this);
                        // The login flag and the city default are staged in one editor and written
                        // together.
                        SharedPreferences settings = getSharedPreferences("com.ideastrom.androidapp.sfkat", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit().putBoolean("isUserLogedIn", true);
                        // -1 makes the home screen ask for the city.
                        if (!settings.contains("cityid"))
                            editor.putLong("cityid", -1);
                        // commit writes synchronously, so the screen resumed after finish already
                        // reads the new values.
                        editor.commit();
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // This path covers network and HTTP errors, unlike a refusal, which
                        // arrives in success.
                        Rollbar.reportException(error, "error", "login");
                        Toast.makeText(LoginActivity.this, R.string.msg_login_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
