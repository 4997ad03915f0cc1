/*
 * Loads the domain list and the deals of one domain page by page, plus cities and notification
 * reports, through a MainServiceProxy built from the inherited mRestAdapter. All methods except
 * getDomainList return nothing and deliver results through the caller's Callback.
 */
package com.lorvobex.androidapp.sfkat.model.mediators;

import android.content.Context;

import com.lorvobex.androidapp.sfkat.common.GenericDataMediator;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.model.services.MainServiceProxy;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;

public class DomainsDataMediator extends GenericDataMediator {
    private MainServiceProxy mMainServiceProxy;

    public DomainsDataMediator(Context context) {
        super(context);
        mMainServiceProxy = mRestAdapter.create(MainServiceProxy.class);
    }

    /**
     * The only call here with no Callback: it returns the proxy's result directly and casts it to
     * ArrayList, so the proxy must hand back an ArrayList instance or the cast throws
     * ClassCastException.
     */
    public List<Domain> getDomainList(){
        return (ArrayList<Domain>) mMainServiceProxy.getDomainList();
    }

    public void getRetroDomainList(Callback<List<Domain>> response){
        mMainServiceProxy.getRetroDomainList(response);
    }

    public void getDomainDeals(int domainID , Callback<List<Deal>> response){
        mMainServiceProxy.getDomainDeals(domainID , response);
    }

    /**
     * Later pages go through getDomainDealsPages with pageNum, while the first list comes from
     * getDomainDeals, which takes no page.
     */
    public void getMorePages(int domainID , int pageNum , Callback<List<Deal>> response){
        mMainServiceProxy.getDomainDealsPages(domainID , pageNum , response);
    }

    public void registerNotification(long notificationId,
                                     String GCMtoken, Callback<String> response) {
        mMainServiceProxy.sendNotificationActivity(notificationId,GCMtoken,response);
    }

    public void getCities(Callback<List<Cities.City>> response) {
        mMainServiceProxy.getCities(response);
    }
}
