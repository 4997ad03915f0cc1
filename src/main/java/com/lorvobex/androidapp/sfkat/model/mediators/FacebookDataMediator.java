/*
 * Handles sign-in with a FacebookAuth object, sign-out and notification reports by passing each
 * request and the caller's Callback to one MainServiceProxy method built from the inherited
 * mRestAdapter. Nothing is returned directly, and logoutFacebook sends only the Callback, with no
 * user data.
 */
package com.lorvobex.androidapp.sfkat.model.mediators;

import android.content.Context;

import com.lorvobex.androidapp.sfkat.common.GenericDataMediator;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookAuth;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.services.MainServiceProxy;

import retrofit.Callback;

public class FacebookDataMediator extends GenericDataMediator {

    private MainServiceProxy mMainServiceProxy;

    public FacebookDataMediator(Context context) {
        super(context);
        mMainServiceProxy = mRestAdapter.create(MainServiceProxy.class);
    }

    public void loginWithFacebook (FacebookAuth obj , Callback<FacebookResponse> response ){
        mMainServiceProxy.logingWithFacebook(obj, response);
    }

    public void logoutFacebook (Callback<String> response){
        mMainServiceProxy.logoutUser( response);
    }

    /**
     * Same proxy call as the registerNotification methods in the other mediators.
     */
    public void registerNotification(long notificationId,
                                     String GCMtoken, Callback<String> response) {
        mMainServiceProxy.sendNotificationActivity(notificationId,GCMtoken,response);
    }
}
