package com.lorvobex.androidapp.sfkat.presenter;

import android.widget.Toast;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.ConfigurableOps;
import com.lorvobex.androidapp.sfkat.common.ContextView;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.mediators.ProfileDataMediator;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterEndlessScrollDealsList;
import com.rollbar.android.Rollbar;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class provides operations the ProfileDealsActivity can use
 * to interact with the ProfileDealsView. It plays the role in the Presenter.
 */
public class ProfileDealsOps
        implements
        ConfigurableOps<ProfileDealsOps.View>,
        Callback<List<Deal>> {
    /**
     * Logging tag.
     */
    protected final static String TAG =
            ProfileDealsOps.class.getSimpleName();


    /**
     * adpater.
     */
    private AdapterEndlessScrollDealsList mAdapter;

    /**
     * This becomes true once an empty page comes back, and nothing shown here resets it.
     */
    public boolean ismLastDealShowm() {
        return mLastDealShowm;
    }

    private boolean mLastDealShowm = false;

    /**
     * fields.
     */
    private WeakReference<ProfileDealsOps.View> mProfileDealsView;
    ProfileDataMediator mProfileDataMediator;
    List<Deal> mProfileDealsList = null;


    public boolean ismCallInProgress() {
        return mCallInProgress;
    }

    /**
     * One flag guards both the first load and paging, so only one of those requests runs at a
     * time.
     */
    private boolean mCallInProgress;


    /**
     * This interface defines the minimum interface needed by the
     * ProfileDealsOps class to interact with the ProfileDealsActivity.  It
     * doesn't expose any View or Activity methods to
     * the ProfileDealsOps class to enforce lower coupling between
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
        public void displayResults();

        public int getProfileId();

        public void finish();

        void displayDrawer();

        void startDealActivity(int dealId);

        void showCitiesDialog(final List<Cities.City> cities);

        int getOrientation();

        void displayMoreDeals();
    }

    /**
     * Hook method called to initialize the ProfileDealsOps object after a
     * configuration change.
     */
    @Override
    public void onConfiguration(View view,
                                boolean firstTimeIn) {
        mProfileDealsView = new WeakReference<>(view);

        // Reinitialize itself after a runtime configuration(e.g.
        // screen orientation) change.
        // if this time is the first time getting this activity...
        if (firstTimeIn) {
            // Create the mDataMediator.
            mProfileDataMediator = new ProfileDataMediator(mProfileDealsView.get().getActivityContext());

            // Initialize the mAdapter.
            mAdapter = new AdapterEndlessScrollDealsList(mProfileDealsList,
                    mProfileDealsView.get());

            getDealsList();
            if (StaticDrawer.getmDomainDrawerList() != null)
                mProfileDealsView.get().displayDrawer();
        } else if (mProfileDealsList != null) {
            // Send the list to the presentation Adapter.
            mProfileDealsView.get().displayResults();
            // The domain list is static and filled by HomeOps, so the drawer is shown only if it
            // was loaded earlier.
            if (StaticDrawer.getmDomainDrawerList() != null) {
                mProfileDealsView.get().displayDrawer();
            }


        }
    }

    private void getDealsList() {

        if (!getDealsListAsync()) ;//todo do something if there is no inet
    }

    public AdapterEndlessScrollDealsList getAdapter() {
        return mAdapter;
    }

    /**
     * Make an async call to the mDataMediator to get an ProfileDealsList.
     *
     * @return = true if call is in progress, false if not.
     */
    public boolean getDealsListAsync() {
        // Make the async call if it isn't already in progress.
        if (mCallInProgress) {
            return false;
        } else {
            mCallInProgress = true;
            try {
                // The profile id is read from the view at call time.
                mProfileDataMediator.getProfileDeals(mProfileDealsView.get().getProfileId(),
                        this);
            } catch (Exception e) {
                // If starting the request throws, the flag is cleared and true is still returned.
                Rollbar.reportException(e, "error");
                mCallInProgress = false;
            }
            return true;
        }
    }

    /**
     * Callback method invoked by Retrofit when a async deal list
     * is returned successfully from the web service.
     *
     * @param dealList = list of Deals to send to the view.
     */
    @Override
    public void success(List<Deal> dealList,
                        Response response) {
        // Call handleResults() to dispatch dealList to the
        // presentation adapter.

        handleResults(dealList);
    }


    /**
     * Callback method invoked by Retrofit when an async deal list
     * retrieval fails.
     *
     * @param error = Retrofit error object.
     */
    @Override
    public void failure(RetrofitError error) {
        // send rollbar error log.
        Rollbar.reportException(error, "error");
        // Handle the async exception.
        if (Helpers.exceptionHandler(this.mProfileDealsView.get().getActivityContext(),
                error,
                "صفقات الحساب الذي طلبتها غير موجودة!")) {
            // Even after finish, handleResults(null) still runs, which shows the toast and uses
            // the view reference.
            mProfileDealsView.get().finish();
        }
        // Handle list null state.
        handleResults(null);
    }

    /**
     * Helper method that stores the reference to the ProfileDeals list
     * and dispatches it to the associated presentation adapter if
     * everything went OK, otherwise shows an error message.
     *
     * @param profileDealsList = list of Deals to send to the view.
     */
    private void handleResults(List<Deal> profileDealsList) {
        // A null or empty list only shows a toast. mCallInProgress is cleared in both cases.
        if ((profileDealsList != null) && (profileDealsList.size() != 0)) {
            // Cache the List of deals to the list.
            mProfileDealsList = profileDealsList;

            // The adapter gets this same list instance, so the addAll in getMoreDeals is visible
            // to it after notifyDataSetChanged.
            mAdapter.setmDomainDealsList(profileDealsList);

            mProfileDealsView.get().displayResults();
        } else {
            Toast.makeText(mProfileDealsView.get().getActivityContext(),
                    mProfileDealsView.get().getActivityContext().getString(R.string.msg_no_net_and_cache),
                    Toast.LENGTH_SHORT).show();
        }
        mCallInProgress = false;
    }

    /**
     * Make an async call to the mDataMediator to get more deal pages,
     * unless a call is already in progress.
     */
    public void getMoreDeals(int pagenum) {
        if (!mCallInProgress) {
            mCallInProgress = true;
            mProfileDataMediator.getMorePages(mProfileDealsView.get().getProfileId(),
                    pagenum,
                    new Callback<List<Deal>>() {

                        @Override
                        public void success(List<Deal> deals, Response response) {
                            // The view is notified before the page is merged, in both the success
                            // and failure paths.
                            mProfileDealsView.get().displayMoreDeals();
                            mCallInProgress = false;
                            // an empty page means the last deal is already shown
                            if (deals.isEmpty()) {
                                mLastDealShowm = true;

                            } else {
                                // This needs the first page to be loaded already, since
                                // mProfileDealsList is null until then.
                                mProfileDealsList.addAll(deals);
                                mAdapter.notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mProfileDealsView.get().displayMoreDeals();

                            mCallInProgress = false;
                            // A failed page only clears the flag and shows a toast, so the same
                            // page can be requested again.
                            Toast.makeText(mProfileDealsView.get().getActivityContext(), mProfileDealsView.get().getActivityContext().getString(R.string.msg_no_net_and_cache), Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

}
