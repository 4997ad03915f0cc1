/*
 * Supplies the home screen's server calls: main domains, search, version check, cities, cached
 * domain data, GCM token registration and activity reports. The constructor builds a
 * MainServiceProxy from the inherited mRestAdapter, and each method forwards its arguments plus
 * the caller's Callback to one proxy method, so results arrive only through those Callbacks.
 */
package com.lorvobex.androidapp.sfkat.model.mediators;

import android.content.Context;

import com.lorvobex.androidapp.sfkat.common.GenericDataMediator;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.MainDomain;
import com.lorvobex.androidapp.sfkat.model.POJOs.NewVersionResponse;
import com.lorvobex.androidapp.sfkat.model.services.MainServiceProxy;

import java.util.List;

import retrofit.Callback;

public class HomeDataMediator extends GenericDataMediator {
    private MainServiceProxy mMainServiceProxy;
    public HomeDataMediator(Context context) {
        super(context);
        mMainServiceProxy = mRestAdapter.create(MainServiceProxy.class);
    }
    public void getMainDomainList (Callback<List<MainDomain>> response){
        mMainServiceProxy.getMainDominList(response);
    }
    public void searchForDeal (String SearchTextBody, Callback<List<Deal>> response){
        mMainServiceProxy.searchForDeal(SearchTextBody, response);
    }
    /**
     * Sends only the current token with the city id; sendGCMWitholdToken below also passes the
     * previous token, through a separate proxy method.
     */
    public void sendGCMToken(final String GCMToken, long cityID, Callback<FacebookResponse> response) {
        mMainServiceProxy.sendGCMToServer(GCMToken,cityID, response);

    }
    public void sendGCMWitholdToken(final String GCMToken, String oldgcm , long cityID ,
                                    Callback<FacebookResponse> response){
        mMainServiceProxy.sendGCMWithOldToServer(GCMToken, oldgcm , cityID , response);
    }
    public void getLastVersion(Callback<NewVersionResponse> response) {
        mMainServiceProxy.getLastVersion(response);
    }
    /**
     * Same action name as CacheDataMediator.aboutOpened but with no date, using the two-argument
     * overload.
     */
    public void aboutOpened(Callback<String> response) {
        mMainServiceProxy.sendActivityRegistering(
                "pages.about.shown" , response);
    }

    public void registerNotification(long notificationId,
                                     String GCMtoken, Callback<String> response) {
        mMainServiceProxy.sendNotificationActivity(notificationId,GCMtoken,response);
    }

    public void getCities(Callback<List<Cities.City>> response) {
        mMainServiceProxy.getCities(response);
    }

    /**
     * Delivers a List of Domain through the Callback, the same element type that
     * getRetroDomainList in DomainsDataMediator yields.
     */
    public void getCacheData(Callback<List<Domain>> response) {
        mMainServiceProxy.getCacheData(response);
    }
}
