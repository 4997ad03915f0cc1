/*
 * Runs a search screen: a submitted query goes to the SearchResultsOps presenter, and results fill
 * a grid of two columns (four in landscape) that loads more deals as the user scrolls. The
 * activity finds its views first, then passes the ops class to the generic super.onCreate, and
 * only after that attaches the presenter's adapter and the endless-scroll listener. Submitting a
 * query stores it in searchText, shows the progress layout and empties the deals list the adapter
 * exposes. The presenter reports back through displayResults, displayMoreDeals and
 * startDealActivity. Paging appends a null entry to that list as a loading row, and
 * displayMoreDeals takes it out again.
 */
package com.lorvobex.androidapp.sfkat.views;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.GenericActivity;
import com.lorvobex.androidapp.sfkat.common.SfkatApp;
import com.lorvobex.androidapp.sfkat.presenter.SearchResultsOps;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.ui.EndlessRecyclerOnScrollListener;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterEndlessScrollDealsList;
import com.rollbar.android.Rollbar;

public class SearchActivity extends GenericActivity<SearchResultsOps.View, SearchResultsOps> implements SearchResultsOps.View {

    RecyclerView recyclerView;
    LinearLayout progresslyout, noResultsLayout;
    SearchView searchView;
    TextView searchTextView;
    GridLayoutManager gridLayoutManager;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Last submitted query, returned by getSearchText; it starts empty, so it is never null before
     * the first submit.
     */
    private String searchText = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        initialize();
        super.onCreate(savedInstanceState, SearchResultsOps.class, this);
        // The adapter comes from getOps(), so it is attached only after super.onCreate has been
        // given the ops class.
        recyclerView.setAdapter(getOps().getAdapter());
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // A page is requested only when no call is running and the presenter has not
                // reported the last deal; otherwise scroll events near the end are ignored.
                if (!getOps().ismCallInProgress()) {
                    if (!getOps().ismLastDealShown()) {
                        // The null entry is the loading row: the adapter maps it to its Progress
                        // view type, and displayMoreDeals expects to remove it as the last
                        // element. Example: with 10 deals the null goes to index 10, the insert is
                        // reported at 10, and page current_page is then requested.
                        getOps().getAdapter().getmDomainDealsList().add(null);
                        getOps().getAdapter().notifyItemInserted(getOps().getAdapter().getmDomainDealsList().size() - 1);
                        getOps().getMoreDeals(current_page);
                    }
                }
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        ActionBar ab = getActionBar();
        // Shows the up arrow; onMenuItemSelected turns its android.R.id.home click into a back
        // press.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
    }


    void initialize() {
        progresslyout = (LinearLayout) findViewById(R.id.LyoutProgress);
        progresslyout.setVisibility(View.INVISIBLE);
        noResultsLayout = (LinearLayout) findViewById(R.id.lyoutsearch_noResults);
        searchTextView = (TextView) findViewById(R.id.txt_SearchTextView);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        // The grid starts with 2 columns; landscape switches it to 4 here and in
        // onConfigurationChanged.
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A deal row takes one column, while the loading row spans the whole grid, 2
                // columns in portrait or 4 in landscape. The orientation is read on each call, so
                // the span matches the current span count.
                int spanSize = 1;
                if (getOps().getAdapter().getItemViewType(position) == AdapterEndlessScrollDealsList.Progress) {
                    spanSize = 2;
                    int rotation = getResources().getConfiguration().orientation;
                    if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
                        spanSize = 4;
                    }
                }
                return spanSize;
            }
        });
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setSpanCount(4);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // MATCH_PARENT width and a very large max width let the field stretch across the action
        // bar instead of being held to the SearchView's own maximum width.
        searchView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        searchView.setMaxWidth(10000);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the query field open instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);


        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; only a submitted query starts a search.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is kept for getSearchText and shown in searchTextView before the
                // search starts. Returning true marks the submit as handled here, so SearchView
                // does not fire its own search intent.
                searchText = query;
                searchTextView.setText(searchText);
                searchForDeals(query);
                Helpers.hideKeyboard(SearchActivity.this, searchView.getWindowToken());
                progresslyout.setVisibility(View.VISIBLE);
                // Each submit is tracked as a "Search" event with the query as its label.
                SfkatApp.getInstance().trackEvent("Search Screen", "Search", searchText);
                return true;
            }

        };

        searchView.setOnQueryTextListener(textChangeListener);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing the search view clears the shown results; returning false keeps
                // SearchView's default close behavior.
                System.out.println("close");
                clearData();
                return false;
            }
        });

        searchView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setSearchTextColor(searchView);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void setSearchTextColor(SearchView searchView) {
        // The text field inside SearchView is reached by looking up the platform id
        // "android:id/search_src_text" by name. It is then given black text, a gray hint and the
        // search IME action.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        final EditText searchPlate = (EditText) searchView.findViewById(searchPlateId);
        searchPlate.setTextColor(Color.BLACK);
        searchPlate.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchPlate.setHint("ابحث");
        searchPlate.requestFocus();
        searchPlate.setHintTextColor(Color.GRAY);
        // After the field takes focus, the keyboard request is posted with a 200 ms delay rather
        // than made at once.
        searchPlate.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchPlate, InputMethodManager.SHOW_IMPLICIT);
            }

        }, 200);
    }

    /**
     * Shows the progress layout and hides the no-results layout, asks the presenter to search,
     * then empties the list currently shown.
     */
    public void searchForDeals(String query) {
        progresslyout.setVisibility(View.VISIBLE);
        noResultsLayout.setVisibility(View.GONE);
        getOps().StartSearch(query);
        clearData();
    }

    /**
     * Clears the adapter's list in place rather than replacing it, so the adapter keeps the same
     * list object that the rest of this activity reads through getmDomainDealsList.
     */
    public void clearData() {
        getOps().getAdapter().getmDomainDealsList().clear();
        getOps().getAdapter().notifyDataSetChanged();
        searchTextView.clearComposingText();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Keeps the column count in step with the orientation and resizes the search view to the
        // current display width.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                gridLayoutManager.setSpanCount(4);
        }
        else{
            gridLayoutManager.setSpanCount(2);
        }
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        searchView.getLayoutParams().width = p.x;
    }

    @Override
    public void displayResults() {

        // The progress layout is hidden only while it is still showing and the list exists.
        if (progresslyout.getVisibility() != View.GONE) {
            if (getOps().getAdapter().getmDomainDealsList() != null) {
                progresslyout.setVisibility(View.GONE);
            }
        }
        // there is no search results for this search word
        if (getOps().getAdapter().getmDomainDealsList().isEmpty()) {
            noResultsLayout.setVisibility(View.VISIBLE);
        } else { //  display search Results
            // A failing notify is reported to Rollbar as a warning instead of ending the screen.
            try {
                getOps().getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                Rollbar.reportException(e, "warning");
            }
        }
    }

    @Override
    public String getSearchText() {
        return searchText;
    }

    @Override
    public int getOrientation() {
        return  getResources().getConfiguration().orientation;
    }

    @Override
    public void displayMoreDeals() {
        try {
            // Removes the last element, expected to be the null loading row from onLoadMore, and
            // reports the removal at the new size, which is that row's old index. Example: 10
            // deals plus the loading row shrink from 11 to 10, and index 10 is removed. An
            // exception such as one from an empty list is reported as critical, together with the
            // query.
            getOps().getAdapter().getmDomainDealsList().remove(getOps().getAdapter().getmDomainDealsList().size() - 1);
            getOps().getAdapter().notifyItemRemoved(getOps().getAdapter().getmDomainDealsList().size());
        }  catch (Exception e) {
            Rollbar.reportException(e, "critical","Search text "+ searchText);
        }
    }

    @Override
    public void startDealActivity(int dealId) {
        try {
         // Opens DealShowActivity with the id in the "deal_id" extra; a failed start is reported
         // to Rollbar as critical.
         Intent intent = new Intent(this, DealShowActivity.class);
        //Pass parameters
        intent.putExtra("deal_id", dealId);
        startActivity(intent);
        } catch (Exception e) {
                Rollbar.reportException(e,"critical");
        }
    }
}
