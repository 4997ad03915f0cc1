/*
 * Forwards user-activity reports to the server through a MainServiceProxy built from the inherited
 * mRestAdapter. Every method only passes its arguments and the caller's Callback to one proxy
 * method, so results arrive through that Callback and never as a return value.
 */
package com.lorvobex.androidapp.sfkat.model.mediators;

import android.content.Context;

import com.lorvobex.androidapp.sfkat.common.GenericDataMediator;
import com.lorvobex.androidapp.sfkat.model.POJOs.UserEvent;
import com.lorvobex.androidapp.sfkat.model.services.MainServiceProxy;

import retrofit.Callback;
import retrofit.client.Response;

public class CacheDataMediator extends GenericDataMediator {

    private MainServiceProxy mMainServiceProxy;


    public CacheDataMediator(Context context) {
        super(context);
        mMainServiceProxy = mRestAdapter.create(MainServiceProxy.class);
    }

    public void sendRankUser(String action , int dealId , String date , Callback<String> response){
        mMainServiceProxy.sendActivityRegistering(
                action ,"click", dealId ,date,
                response);
    }

    /**
     * Uses the three-argument sendActivityRegistering overload with a fixed action name and the
     * date in the second argument, unlike HomeDataMediator.aboutOpened, which sends no date.
     */
    public void aboutOpened(String date, Callback<String> response) {
        mMainServiceProxy.sendActivityRegistering(
                "pages.about.shown" , date , response);
    }

    public void sendAllEvents(UserEvent events, Callback<Response> responseCallback) {
        mMainServiceProxy.sendActivityRegisteringCache(events , responseCallback);
    }
}
