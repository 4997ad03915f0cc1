/*
 * Lists the deals of one profile in a grid that loads more pages as the user scrolls, and serves
 * as the ProfileDealsOps view. The profile id and a ready-made title come from the intent.
 * displayResults shows that title, or looks one up in the drawer's domain list when the title is
 * empty. On each onLoadMore, a null placeholder row is appended and the ops is asked for the next
 * page, and displayMoreDeals later removes that placeholder. Columns follow the orientation as 2
 * or 4, and the loading row spans all of them.
 */
package com.lorvobex.androidapp.sfkat.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.GenericActivityDrawer;
import com.lorvobex.androidapp.sfkat.common.SfkatApp;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.presenter.ProfileDealsOps;
import com.lorvobex.androidapp.sfkat.presenter.StaticDrawer;
import com.lorvobex.androidapp.sfkat.views.ui.EndlessRecyclerOnScrollListener;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterEndlessScrollDealsList;
import com.rollbar.android.Rollbar;

import java.util.List;

public class ProfileDealsActivity extends GenericActivityDrawer<ProfileDealsOps.View, ProfileDealsOps> implements ProfileDealsOps.View {

    private int profileId;
    TextView ProfileNameTv;
    LinearLayout progresslyout;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    FrameLayout resultsLayout;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Null hides the title view; empty triggers the domain-list lookup in displayResults.
     * ProfileActivity sends a fixed prefix plus the name, so from there it is never empty.
     */
    private String profileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        profileId = getIntent().getIntExtra("profile_id",0);
        profileName = getIntent().getStringExtra("profile_name");
        // Reuses the domain deals layout, whose title view holds the profile name here.
        setContentView(R.layout.activity_domain_deals);
        initialize();
        super.onCreate(savedInstanceState, ProfileDealsOps.class, this);
        SfkatApp.getInstance().trackEvent("Profile deals Screen", "view","profile "+profileId);
        recyclerView.setAdapter(getOps().getAdapter());
        // onLoadMore receives the page number the listener tracks and forwards it to getMoreDeals.
        endlessRecyclerOnScrollListener= new EndlessRecyclerOnScrollListener(gridLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page) {
                // a null item shows the loading row until the next page arrives
                if (!getOps().ismCallInProgress() && !getOps().ismLastDealShowm()) {
                    getOps().getAdapter().getmDomainDealsList().add(null);
                    // Notifies only the appended position, so the list does not redraw fully. For
                    // example, 10 deals become 11 items and position 10 is inserted.
                    getOps().getAdapter().notifyItemInserted(getOps().getAdapter().getmDomainDealsList().size() - 1);
                    getOps().getMoreDeals(current_page);
                }
            }
        };
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
    }



    private void initialize() {
        progresslyout = (LinearLayout) findViewById(R.id.LyoutProgress);
        ProfileNameTv = (TextView) findViewById(R.id.txt_DomainTitle_Domain);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        resultsLayout = (FrameLayout) findViewById(R.id.frameLyout);
        recyclerView.setHasFixedSize(false);
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The loading row (Progress) fills the whole row (2 or 4 columns, matching the
                // span count). All others take one column.
                if (getOps().getAdapter().getItemViewType(position) == AdapterEndlessScrollDealsList.Progress){
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        return 4;
                    } else {
                        return 2;
                    }
                }else{
                    return 1;
                }

            }
        });
        // Matches the column count to the orientation at creation; later changes are handled in
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setSpanCount(4);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setSpanCount(4);
        } else {
            gridLayoutManager.setSpanCount(2);
        }
    }

    @Override
    public void displayResults() {
        // The progress layout is hidden once the adapter has a deals list, even an empty one.
        if (progresslyout.getVisibility() != View.GONE && getOps().getAdapter().getmDomainDealsList() != null) {
            progresslyout.setVisibility(View.GONE);
        }
        try {
            if (profileName!=null){
                if (!profileName.isEmpty()){
                    ProfileNameTv.setText(profileName);
                }else{
                    // Fallback title: the first drawer domain whose id equals the profile id. When
                    // none matches, the title keeps its layout text; when the list is null or
                    // empty, the title is hidden.
                    if (StaticDrawer.getmDomainDrawerList()!= null && !StaticDrawer.getmDomainDrawerList().isEmpty()){
                        for (Domain d:StaticDrawer.getmDomainDrawerList()){
                            if (d.getId()==profileId) {
                                ProfileNameTv.setText(d.getName());
                                break;
                            }
                        }
                        }else {
                        ProfileNameTv.setVisibility(View.GONE);
                    }
                }
            }else {
                ProfileNameTv.setVisibility(View.GONE);
            }
            // The full refresh follows the title handling, and a failure anywhere in that handling
            // skips it, leaving only a Rollbar report.
            getOps().getAdapter().notifyDataSetChanged();
            resultsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Rollbar.reportException(e,"critical");
        }
    }

    @Override
    public int getProfileId() {
        return profileId;
    }

    @Override
    public void startDealActivity(int dealId) {
        try {
            Intent intent = new Intent(this, DealShowActivity.class);
            intent.putExtra("deal_id", dealId);
            startActivity(intent);
        } catch (Exception e) {
            Rollbar.reportException(e,"critical");
        }
    }

    @Override
    public void displayDrawer() {
        mDrawerList.setAdapter(StaticDrawer.getmDrawerAdapter());
        mDrawerToggle.setAnimateEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        setDrawerOnclickListener();
    }

    @Override
    public void displayMoreDeals() {
        // Drops the last item, expected to be the null placeholder added in onLoadMore. Once it is
        // removed, the list size equals its old index. For example, 11 items become 10 and
        // position 10 is reported removed.
        getOps().getAdapter().getmDomainDealsList().remove(getOps().getAdapter().getmDomainDealsList().size() - 1);
        getOps().getAdapter().notifyItemRemoved(getOps().getAdapter().getmDomainDealsList().size());
    }

    @Override
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private void setDrawerOnclickListener() {
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the StaticDrawer list the drawer shows, and that
                // entry's id and name are passed on.
                startDomainActivity(StaticDrawer.getmDrawerAdapter().getDrawerList().get(position).getId(),StaticDrawer.getmDrawerAdapter().getDrawerList().get(position).getName());
            }
        });
    }

    @Override
    public void showCitiesDialog(List<Cities.City> cities) {
        // Delegates to the base class dialog, which is given the city list from the ops.
        super.citiesDialog(cities);
    }

    /**
     * Opens the tapped domain's deals and finishes this screen, so Back does not return to it.
     */
    public void startDomainActivity(int domainId , String DomainTitle){
        try {
            Intent intent = new Intent(this, DomainDealsActivity.class);
            intent.putExtra("domain_id", domainId);
            intent.putExtra("domain_title", DomainTitle);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Rollbar.reportException(e,"critical");
        }
    }

}
