/*
 * Gives the deal-creation code its server calls: creating a deal, uploading an image, loading a
 * domain's tags and the city list, and logging the "deals.new" action. Each method forwards to one
 * MainServiceProxy method with the caller's Callback and has no return value, so results arrive
 * only through that Callback.
 */
package com.lorvobex.androidapp.sfkat.model.mediators;

import android.content.Context;

import com.lorvobex.androidapp.sfkat.common.GenericDataMediator;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.ImageSend;
import com.lorvobex.androidapp.sfkat.model.POJOs.ImageUploadResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.NewDeal;
import com.lorvobex.androidapp.sfkat.model.POJOs.TagType;
import com.lorvobex.androidapp.sfkat.model.services.MainServiceProxy;

import java.util.List;

import retrofit.Callback;

public class CreateDealDataMediator extends GenericDataMediator {

    /**
     * Package-private, unlike the private proxy fields in the other mediators, and set once in the
     * constructor from the inherited mRestAdapter.
     */
    MainServiceProxy mMainServiceProxy;

    public CreateDealDataMediator(Context context) {
        super(context);
        mMainServiceProxy = mRestAdapter.create(MainServiceProxy.class);
    }

    public void createDeal (NewDeal obj , Callback<Deal> response ){
        mMainServiceProxy.createDeal(obj , response);
    }

    public void uplaodPhoto (ImageSend img , Callback<ImageUploadResponse> response ){
        mMainServiceProxy.uploadphoto(img , response);
    }

    public void getDomainTags (int domainID , Callback<List<TagType>> response){
        // The true flag is fixed here, so callers can only choose the domain id.
        mMainServiceProxy.getDomainTags(domainID, true , response);
    }

    public void registerWithServer (Callback<String> response){
        mMainServiceProxy.sendActivityRegistering(
                "deals.new" , "click" , response
        );
    }

    public void getCities(Callback<List<Cities.City>> response) {
        mMainServiceProxy.getCities(response);
    }
}
