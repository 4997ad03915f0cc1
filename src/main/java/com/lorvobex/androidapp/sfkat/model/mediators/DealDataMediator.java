/*
 * Serves a single deal's screen: loading a deal by id, changing its status, loading cities, and
 * recording user actions and opened notifications. Each method passes its arguments and the
 * caller's Callback straight to one MainServiceProxy method and returns nothing itself.
 */
package com.lorvobex.androidapp.sfkat.model.mediators;

import android.content.Context;

import com.lorvobex.androidapp.sfkat.common.GenericDataMediator;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.DealStatus;
import com.lorvobex.androidapp.sfkat.model.services.MainServiceProxy;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;

public class DealDataMediator extends GenericDataMediator {

    private MainServiceProxy mMainServiceProxy;
    public DealDataMediator(Context context) {
        super(context);
        // Reads mRestAdapter right after super(context), so the parent constructor must have set
        // it before any call here.
        mMainServiceProxy = mRestAdapter.create(MainServiceProxy.class);
    }

    public void getDealShow(int dealId , Callback<Deal> response){
        mMainServiceProxy.getDealShow(dealId,response);
    }

    /**
     * Always sends "click" as the second argument; this four-argument overload ties the action to
     * dealId, while sendActivityRegister below uses the three-argument overload with no deal.
     */
    public void sendRankUser(String action , int dealId , Callback<String> response){
        mMainServiceProxy.sendActivityRegistering(
                action ,"click", dealId ,response);
    }
    public void sendActivityRegister(String action , Callback<String> response){
        mMainServiceProxy.sendActivityRegistering(
                action ,"click", response);
    }

    public void registerNotification(long notificationId,
                                     String GCMtoken, Callback<String> response) {
        mMainServiceProxy.sendNotificationActivity(notificationId, GCMtoken, response);
    }

    public void getCities(Callback<List<Cities.City>> response) {
        mMainServiceProxy.getCities(response);
    }

    public void changeDealStatus(int dealId, DealStatus status, Callback<Response> response) {
        mMainServiceProxy.changeDealStatus( dealId, status, response);
    }
}
