/*
 * Runs deal searches by text through a MainServiceProxy built from the inherited mRestAdapter,
 * delivering results through the caller's Callback.
 */
package com.lorvobex.androidapp.sfkat.model.mediators;

import android.content.Context;

import com.lorvobex.androidapp.sfkat.common.GenericDataMediator;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.services.MainServiceProxy;

import java.util.List;

import retrofit.Callback;

public class SearchDataMediator extends GenericDataMediator {

    private MainServiceProxy mMainServiceProxy;
    public SearchDataMediator(Context context) {
        super(context);
        mMainServiceProxy = mRestAdapter.create(MainServiceProxy.class);
    }

    public void searchForDeal (String SearchTextBody, Callback<List<Deal>> response){
        mMainServiceProxy.searchForDeal(SearchTextBody, response);
    }

    /**
     * Goes to getSearchDealsPages rather than searchForDeal, sending the text with pageNumber;
     * searchForDeal above sends no page number.
     */
    public void getMoreDeals(String searchTextBody, int pageNumber, Callback<List<Deal>> response) {
        mMainServiceProxy.getSearchDealsPages(searchTextBody, pageNumber, response);
    }
}
