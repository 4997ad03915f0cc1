package com.lorvobex.androidapp.sfkat.presenter;

import android.widget.Toast;

import com.lorvobex.androidapp.sfkat.common.ConfigurableOps;
import com.lorvobex.androidapp.sfkat.common.ContextView;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.ImageSend;
import com.lorvobex.androidapp.sfkat.model.POJOs.ImageUploadResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.MyImage;
import com.lorvobex.androidapp.sfkat.model.POJOs.NewDeal;
import com.lorvobex.androidapp.sfkat.model.POJOs.TagType;
import com.lorvobex.androidapp.sfkat.model.mediators.CreateDealDataMediator;
import com.rollbar.android.Rollbar;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class provides operations the DealsActivity can use
 * to interact with the DealsView. It plays the role in the Presenter.
 */
public class NewDealOps
        implements ConfigurableOps<NewDealOps.View>,
        Callback<Deal> {
    /**
     * Logging tag.
     */
    protected final static String TAG =
            NewDealOps.class.getSimpleName();


    /**
     * fields.
     */
    private WeakReference<NewDealOps.View> mDealsView;
    NewDeal mDeal;
    List<Cities.City> cities;
    private List<TagType> tagsList;
    CreateDealDataMediator mDealDataMediator;
    private boolean mCallInProgress;
    private int mCitiesRetries;


    /**
     * This interface defines the minimum interface needed by the
     * DealOps class to interact with the DealActivity.  It
     * doesn't expose any View or Activity methods to
     * the DealOps class to enforce lower coupling between
     * the Presenter and View layers.
     * <p>
     * The methods in this interface aren't annotated with @UiThread,
     * @MainThread, @WorkerThread, etc., because there's no reference
     * to concrete classes here, so Android Lint isn't able to perform
     * meaningful static analysis on this code.  This results in WARNING
     * messages during linting.  However, it's apparent from the method
     * names which thread(s) each method applies to.
     */
    public interface View
            extends ContextView {
        int getDomainId();

        void finishActivity();

        void dealSent(boolean success, int dealid);


        /**
         * call to display the tags with their subtypes alpha ..
         */
        void displayTags();

        /**
         * call to publish the progress of the photo uploads.
         */

        void publishUploadPhoto(List<MyImage> img, int pos, List<ImageUploadResponse> responses);
    }

    public List<Cities.City> getCities() {
        return cities;
    }


    /**
     * Hook method called to initialize the DealOps object after a
     * configuration change.
     */
    @Override
    public void onConfiguration(View view,
                                boolean firstTimeIn) {
        // This is a weak reference for the same reason as in the other presenters. Every callback
        // but the deal result dereferences it without a null check.
        mDealsView = new WeakReference<>(view);

        // Reinitialize itself after a runtime configuration(e.g.
        // screen orientation) change.
        // if this time is the first time getting this activity...
        if (firstTimeIn) {
            // Create the mDataMediator.
            mDealDataMediator = new CreateDealDataMediator(mDealsView.get().getActivityContext());
            // The server registration is sent only on the first entry. A failure is only reported,
            // and success needs no handling.
            mDealDataMediator.registerWithServer(new Callback<String>() {
                @Override
                public void success(String s, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                    Rollbar.reportException(error, "warning");

                }
            });
        } else if (mDeal != null) {


        }
    }


    /**
     * Make an async call to the mDataMediator to send a new deal.
     */
    public void sendDealData(NewDeal newDeal) {
        // An exception thrown while starting the request is handled like a failed response, so the
        // view is still told that the deal was not sent.
        try {
            mDealDataMediator.createDeal(newDeal,
                    this);

        } catch (Exception e) {
            Rollbar.reportException(e, "warning");
            handleResults(null);
        }
    }

    /**
     * Callback method invoked by Retrofit when a deal
     * is created successfully by the web service.
     *
     * @param deal     = the created deal.
     * @param response
     */
    @Override
    public void success(Deal deal,
                        Response response) {
        handleResults(deal);
    }

    /**
     * Callback method invoked by Retrofit when an async Deal
     * submission fails.
     *
     * @param error = Retrofit error object.
     */
    @Override
    public void failure(RetrofitError error) {
        Rollbar.reportException(error, "warning");
        handleResults(null);
    }


    /**
     * Helper method that notifies the view whether the deal
     * was sent, and shows an error message if it wasn't.
     *
     * @param deal = the created deal, or null on failure.
     */
    private void handleResults(Deal deal) {
        // A result that arrives after the screen is gone is dropped.
        if (mDealsView.get() == null)
            return;
        if (deal != null) {
            // The id of the created deal is passed back so the view can refer to it.
            mDealsView.get().dealSent(true,deal.getId() );

            mCallInProgress = false;
        } else {
            mDealsView.get().dealSent(false,0 );

            // The failure path notifies the view first and then shows a short toast.
            Toast.makeText(mDealsView.get().getActivityContext(), "لم يتم إرسال الصفقة بنجاح\n" + " الرجاء المحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
        }
    }

    public List<TagType> getTagsList() {
        return tagsList;
    }


    public void getDomainTags(int domainId) {
        // The cities are requested together with the tags, and the two calls finish independently.
        getCitiesList();
        mDealDataMediator.getDomainTags(domainId, new Callback<List<TagType>>() {

            @Override
            public void success(List<TagType> tagsList, Response response) {
                handleTagResults(tagsList);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed tag request takes the no-tags path below.
                handleTagResults(null);
            }
        });
    }

    private void handleTagResults(List<TagType> mtagsList) {
        // Only a null list closes the activity. An empty list is stored and displayed.
        if ((mtagsList != null)) {
            tagsList = mtagsList;
            mDealsView.get().displayTags();
        } else { //-- no tags received >> tell the user and close the activity

            Toast.makeText(mDealsView.get().getActivityContext(), "الاتصال بالانترنت لديك ضعيف\n" + " يرجى الحصول على إشارة أقوى والمحاولة مرة اخرى", Toast.LENGTH_SHORT).show();
            mDealsView.get().finishActivity();


        }
    }

    /**
     * The photos are uploaded one at a time. Each success appends its response and reports the
     * count done so far. Example: with 3 images starting at id 0, the view receives positions 1, 2
     * and 3, and then the chain stops. A failure ends the chain and tells the view that the deal
     * was not sent. An id outside the list makes img.get throw.
     */
    public void uploadPhotos(final List<MyImage> img, final int id, final List<ImageUploadResponse> responses) {
        // Uploads the photos one after another, starting at index id.
        mDealDataMediator.uplaodPhoto(new ImageSend(img.get(id)), new Callback<ImageUploadResponse>() {
            @Override
            public void success(ImageUploadResponse
                                        s, Response response) {
                responses.add(s);
                mDealsView.get().publishUploadPhoto(img, 1 + id, responses);

                if (img.size() > 1 + id) {
                    uploadPhotos(img, id + 1, responses);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Rollbar.reportException(error, "warning");
                handleResults(null);
            }
        });
    }

    public void getCitiesList() {

        mDealDataMediator.getCities(new Callback<List<Cities.City>>() {
            @Override
            public void success(List<Cities.City> cities, Response response) {
                handleCitiesResponse(cities);

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Stores the cities, or requests them again, up to three times, if none were returned.
     *
     * @param cities
     */
    private void handleCitiesResponse(List<Cities.City> cities) {
        if (cities != null) {
            this.cities = cities;
        } else if (mCitiesRetries++ < 3) {
            // A null list triggers another request right away.
            getCitiesList();
        }

    }
}
