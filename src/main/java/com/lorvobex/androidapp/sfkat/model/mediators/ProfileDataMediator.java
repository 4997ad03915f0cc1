/*
 * Loads a user profile and that user's deals page by page through a MainServiceProxy built from
 * the inherited mRestAdapter, passing results back through the caller's Callback.
 */
package com.lorvobex.androidapp.sfkat.model.mediators;

import android.content.Context;

import com.lorvobex.androidapp.sfkat.common.GenericDataMediator;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.Profile;
import com.lorvobex.androidapp.sfkat.model.services.MainServiceProxy;

import java.util.List;

import retrofit.Callback;

public class ProfileDataMediator extends GenericDataMediator {
    private MainServiceProxy mMainServiceProxy;

    public ProfileDataMediator(Context context) {
        super(context);
        mMainServiceProxy = mRestAdapter.create(MainServiceProxy.class);
    }

    public void getProfile (int profileId , Callback<Profile> response){
        mMainServiceProxy.getProfileData(profileId, response);
    }

    public void getProfileDeals (int profileId , Callback<List<Deal>> response){
        // Always asks for page 1; getMorePages uses the same proxy call with the same true flag
        // and the caller's page number, so calling it with page 1 repeats this request.
        mMainServiceProxy.getProfileDeals(profileId , true , 1 , response);
    }

    public void getMorePages (int profileId , int pageNum , Callback<List<Deal>> response){
        mMainServiceProxy.getProfileDeals(profileId , true , pageNum , response);
    }
}
