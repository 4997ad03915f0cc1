/*
 * Presenter for deal search. StartSearch fetches results for a text and replaces the adapter's
 * list in place, and getMoreDeals appends later pages for the text currently in the view.
 * getMoreDeals does nothing while mCallInProgress shows a request pending, and mLastDealShown
 * tells the view when paging has reached the end. The mediator, adapter and flags survive
 * configuration changes; only the weakly held view is replaced.
 */
package com.lorvobex.androidapp.sfkat.presenter;

import android.widget.Toast;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.ConfigurableOps;
import com.lorvobex.androidapp.sfkat.common.ContextView;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.mediators.SearchDataMediator;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterEndlessScrollDealsList;
import com.rollbar.android.Rollbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class provides operations the SearchActivity can use
 * to interact with the SearchView. It plays the role in the Presenter.
 * The adapter keeps one list for its whole life: results are copied into it.
 */
public class SearchResultsOps implements ConfigurableOps<SearchResultsOps.View>, Callback<List<Deal>> {

    private WeakReference<SearchResultsOps.View> mSearchView;
    private SearchDataMediator mSearchDataMediator;
    private AdapterEndlessScrollDealsList mAdapter;
    /**
     * One flag guards both the first page and paging.
     */
    private boolean mCallInProgress;
    /**
     * Set once a page comes back empty; a new search clears it.
     */
    private boolean mLastDealShown;

    public interface View extends ContextView {
        String getSearchText();

        void displayResults();

        void displayMoreDeals();
    }

    @Override
    public void onConfiguration(View view, boolean firstTimeIn) {
        mSearchView = new WeakReference<>(view);
        if (firstTimeIn) {
            mSearchDataMediator = new SearchDataMediator(view.getActivityContext());
            // Created empty, so a rotation before any search finds no results and skips
            // displayResults.
            mAdapter = new AdapterEndlessScrollDealsList(new ArrayList<Deal>(), view);
        } else if (!mAdapter.getmDomainDealsList().isEmpty()) {
            view.displayResults();
        }
    }

    public AdapterEndlessScrollDealsList getAdapter() {
        return mAdapter;
    }

    public boolean ismCallInProgress() {
        return mCallInProgress;
    }

    public boolean ismLastDealShown() {
        return mLastDealShown;
    }

    public void StartSearch(String searchText) {
        // Setting the flag before the request makes scroll-triggered getMoreDeals calls wait for
        // the first results. Clearing mLastDealShown re-enables paging for the new text.
        mCallInProgress = true;
        mLastDealShown = false;
        mSearchDataMediator.searchForDeal(searchText, this);
    }

    @Override
    public void success(List<Deal> deals, Response response) {
        mCallInProgress = false;
        // Clearing before adding replaces the previous search's results in the list the adapter
        // already holds.
        mAdapter.getmDomainDealsList().clear();
        mAdapter.getmDomainDealsList().addAll(deals);
        mSearchView.get().displayResults();
    }

    @Override
    public void failure(RetrofitError error) {
        mCallInProgress = false;
        Rollbar.reportException(error, "error", "Search text " + mSearchView.get().getSearchText());
        Helpers.exceptionHandler(mSearchView.get().getActivityContext(), error, "");
        // On failure the list is emptied and redrawn, so results of an earlier text do not stay on
        // screen.
        mAdapter.getmDomainDealsList().clear();
        mSearchView.get().displayResults();
    }

    /**
     * Loads the given page of the current search text and appends it.
     */
    public void getMoreDeals(int page) {
        // Returns at once while a search or page load is pending, so a burst of scroll events
        // sends only one request.
        if (mCallInProgress)
            return;
        mCallInProgress = true;
        // Uses the text in the view at this moment, not the text the first results were searched
        // with.
        mSearchDataMediator.getMoreDeals(mSearchView.get().getSearchText(), page, new Callback<List<Deal>>() {
            @Override
            public void success(List<Deal> deals, Response response) {
                mSearchView.get().displayMoreDeals();
                mCallInProgress = false;
                // An empty page marks the end. For example, if page 3 returns no deals,
                // mLastDealShown becomes true and stays so until the next StartSearch.
                if (deals.isEmpty())
                    mLastDealShown = true;
                else {
                    mAdapter.getmDomainDealsList().addAll(deals);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mSearchView.get().displayMoreDeals();
                mCallInProgress = false;
                // A failed page leaves mLastDealShown false and the list unchanged, so the same
                // page can be requested again.
                Toast.makeText(mSearchView.get().getActivityContext(),
                        mSearchView.get().getActivityContext().getString(R.string.msg_no_net_for_more),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
