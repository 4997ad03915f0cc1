/*
 * Loads the deals of one domain into an endless-scroll list and the list of domains into a drawer,
 * caching both as JSON in SQLite tables. The first onConfiguration chooses between network and
 * cache; getDealsListAsync reuses a cached row written less than 15 minutes ago and otherwise asks
 * the mediator, with this class as callback, and handleResults feeds the adapter and view.
 * getMoreDeals appends later pages to the same list and rewrites the cached row with everything
 * loaded so far. One mCallInProgress flag keeps the first load and page loads from overlapping,
 * while the drawer list lives in StaticDrawer, outside this object.
 */
package com.lorvobex.androidapp.sfkat.presenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.ConfigurableOps;
import com.lorvobex.androidapp.sfkat.common.ContextView;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.model.mediators.DomainsDataMediator;
import com.lorvobex.androidapp.sfkat.model.provider.DBSource;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterDrawerList;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterEndlessScrollDealsList;
import com.rollbar.android.Rollbar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DomainDealsOps implements ConfigurableOps<DomainDealsOps.View>, Callback<List<Deal>> {

    protected static final String TAG = DomainDealsOps.class.getSimpleName();
    DomainsDataMediator mDomainDataMediator ;
    List<Deal> mDomainDealsList = null;
    private WeakReference<View> mDomainDealsView;
    /**
     * Shared guard for the first load and for getMoreDeals, so only one of those requests is
     * pending at a time.
     */
    private boolean mCallInProgress ;
    /**
     * Created once on the first attachment, with the list still null, and then given each
     * non-empty result through setmDomainDealsList.
     */
    private AdapterEndlessScrollDealsList mAdapter ;
    /**
     * Set once a page request returns an empty list; nothing here resets it.
     */
    private boolean mLastDealShowm = false ;

    /**
     * The screen's side: domain id, display hooks for results, extra pages and the drawer, opening
     * a deal, orientation and the cities dialog.
     */
    public static interface View extends ContextView {
        int getDomainId();
        void displayDrawer();
        void displayResults();
        void displayMoreDeals();
        void finish() ;
        @Override // Parent has it
        void startDealActivity(int position);
        @Override // parent has it
        int getOrientation();
        void showCitiesDialog(List<Cities.City> cities) ;
    }

    @Override
    public void onConfiguration(View deals, boolean firstTimeIn) {

        mDomainDealsView = new WeakReference<>(deals);

        // Only the first attachment creates the mediator and adapter and loads data.
        if (firstTimeIn) {

            mDomainDataMediator = new DomainsDataMediator(mDomainDealsView.get().getActivityContext());

            mAdapter = new AdapterEndlessScrollDealsList(mDomainDealsList, mDomainDealsView.get());

            // check network
            if(Helpers.isNetworkConnected(mDomainDealsView.get().getActivityContext())) {
                getDealsList();

                // The drawer list is held by StaticDrawer, so if an earlier screen already filled
                // it, it is reused without a fetch or cache read.
                if(StaticDrawer.getmDomainDrawerList() == null)
                    getDomainList();
                else
                    mDomainDealsView.get().displayDrawer();
            }

            else {
                // Offline, cached deals and domains are used whatever their age; a missing deals
                // row gives null and shows nothing, and a missing domains row passes null into
                // handleDrawerData.
                handleResults(getDomainDealsFromDB(mDomainDealsView.get().getDomainId()));

                // get drawer list data
                handleDrawerData(getDomainsFromDB());
            }

        } else if (mDomainDealsList != null){
            // Later attachments only redraw data already loaded; nothing is fetched.
            mDomainDealsView.get().displayResults();

            if(StaticDrawer.getmDomainDrawerList() != null)
                mDomainDealsView.get().displayDrawer();
        }
    }

    /**
     * Starts the load and drops the boolean returned by getDealsListAsync.
     */
    private void getDealsList() {
        if(!getDealsListAsync())
            return ;
    }

    public AdapterEndlessScrollDealsList getAdapter() {
        return mAdapter;
    }

    /**
     * A DomainDeals row whose netTimeOut still lies ahead is shown directly and true is returned;
     * otherwise a request starts unless one is pending, in which case false is returned. A query
     * or parse error falls through to the request.
     */
    public boolean getDealsListAsync(){

        try{

            // check timeout
            SQLiteDatabase db = DBSource.openDataBase() ;
            String DB_queary = " select * from 'DomainDeals' where id = "+mDomainDealsView.get().getDomainId()+" ;" ;
            Cursor rs = db.rawQuery(DB_queary, null) ;
            if(rs.moveToFirst()) {
                long netCurrent = System.currentTimeMillis();
                String netTimeOutMillsString = rs.getString(rs.getColumnIndex("netTimeOut"));
                // With a row written 20 minutes ago the difference is about minus 5 minutes, so
                // the cache is skipped and the server is asked.
                long netTimeMills = Long.parseLong(netTimeOutMillsString) - netCurrent;
                if (netTimeMills > 0){
                    rs.close();
                    handleResults(getDomainDealsFromDB(mDomainDealsView.get().getDomainId()));
                    return true;
                }
            }
            rs.close();
            DBSource.closeDataBase();
        }catch (Exception e){}

        if (mCallInProgress)
            return false;

        mCallInProgress = true;

        try{
            // Use the DomainsDataMediator to asynchronously
            // retrieve a List of Domain Deals.
            mDomainDataMediator
                    .getDomainDeals(mDomainDealsView
                                    .get()
                                    .getDomainId()
                            , this);
        }catch (Exception e){
            // Mediator errors clear the flag, but true is still returned.
            Rollbar.reportException(e,"error");
            mCallInProgress = false;
        }

        // Returning true signifies that an asynchronous
        // operation to get live data has started
        // successfully.
        return true;
    }

    /**
     * Writing first means the cached row and both expiry stamps match what is about to be shown.
     */
    @Override
    public void success(List<Deal> deals, Response response) {

        // insert result to database
        insertDomainDealsToDB(deals, mDomainDealsView.get().getDomainId());

        // returned list of domain deals.
        handleResults(deals);
    }

    @Override
    public void failure(RetrofitError error) {

        // handleResults(null) then only clears the flag; an earlier list stays on screen.
        Rollbar.reportException(error,"error");
        // handle error with Helper
        if(Helpers.exceptionHandler(mDomainDealsView.get().getActivityContext(), error , "\u0627\u0644\u0645\u062c\u0627\u0644 \u0627\u0644\u0630\u064a \u0637\u0644\u0628\u062a\u0647 \u063a\u064a\u0631 \u0645\u0648\u062c\u0648\u062f!"))
            mDomainDealsView.get().finish();
        handleResults(null);
    }

    /**
     * Null and empty lists are ignored, so any earlier list stays on screen. mCallInProgress is
     * reset in every case, so a failed or empty load can be asked for again.
     */
    private void handleResults(List<Deal> deals) {

        // We've successfully gotten the List of Deal Objects, so
        // display them in the UI.

        if(deals != null && deals.size() != 0){

            mDomainDealsList = deals;
            mAdapter.setmDomainDealsList(deals);
            mDomainDealsView.get().displayResults();
        }
        mCallInProgress = false;
    }

    /**
     * Method used to get more page number
     * @param pagenum
     */
    public void getMoreDeals(final int pagenum){

        // Skips the request while the first load or another page is pending, so repeated calls do
        // not stack requests.
        if(mCallInProgress)
            return ;
        else
            mCallInProgress = true;

        mDomainDataMediator
                .getMorePages(mDomainDealsView.get().getDomainId(), pagenum, new Callback<List<Deal>>() {
                    @Override
                    public void success(List<Deal> deals, Response response) {
                        // displayMoreDeals runs and the flag is cleared before the result is
                        // checked, on success as on failure.
                        mDomainDealsView.get().displayMoreDeals();
                        mCallInProgress = false ;
                        // An empty page sets mLastDealShowm; otherwise the deals are appended in
                        // place to mDomainDealsList, which must already have been set by an
                        // earlier load, and the whole accumulated list, not just this page, is
                        // rewritten to the cache with fresh expiry stamps.
                        if(deals.isEmpty())
                            mLastDealShowm = true ;
                        else {
                            // append the newly retrieved data to the adapter.
                            mDomainDealsList.addAll(deals);
                            // insert result to database
                            insertDomainDealsToDB(mDomainDealsList, mDomainDealsView.get().getDomainId());
                            // The adapter is only told to refresh; it is not handed a new list
                            // here.
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // handle the occured error.
                        mDomainDealsView.get().displayMoreDeals();
                        mCallInProgress = false ;
                        // if user didn't know there is no network and requested more deals give him a hint.
                        if(pagenum != 1 && !Helpers.isNetworkConnected(mDomainDealsView.get().getActivityContext()))
                        {
                            Toast.makeText(mDomainDealsView.get().getActivityContext(),mDomainDealsView.get().getActivityContext().getString(R.string.msg_no_net_for_more), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The drawer list is fetched from the server only when the Domains row is missing or its
     * timeOut has passed.
     */
    private void getDomainList(){

        // check time
        String netTimeMillsString = null;
        try {
            Cursor rs = DBSource.openDataBase().rawQuery(" select * from Domains ; ", null);
            // Column index 1 is read as the timeOut stamp, while getDomainsFromDB reads column 0
            // as the JSON, so both depend on that column order.
            if(rs.moveToFirst())
                netTimeMillsString = rs.getString(1);
            rs.close();
            DBSource.closeDataBase() ;
            // With no row the string stays null, Long.parseLong throws NumberFormatException, and
            // the catch falls through to the network request; an unparsable stamp does the same.
            long netMills = Long.parseLong(netTimeMillsString);
            long current = System.currentTimeMillis();

            // True for 48 hours after insertDomainsToDB wrote the row.
            if (current < netMills) { // stored data is valid for use

                //  check data from database
                final List<Domain> data = getDomainsFromDB() ;
                // replace drawer adapter with new data
                handleDrawerData(data);

                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // A failed fetch leaves the drawer as it was.
        mDomainDataMediator.getRetroDomainList(new Callback<List<Domain>>() {
            @Override
            public void success(List<Domain> domains, Response response) {
                // insert new data and delete the old.
                insertDomainsToDB(domains);

                handleDrawerData(domains);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void handleDrawerData(List<Domain> data) {

        // The new drawer adapter is built from the previous static list and only then given the
        // new data, so afterwards the static list and the adapter both hold data, which is null
        // when read from an empty cache.
        StaticDrawer.setmDrawerAdapter(new AdapterDrawerList(mDomainDealsView.get().getActivityContext(), StaticDrawer.getmDomainDrawerList()));
        // replace drawer adapter with new data
        StaticDrawer.setmDomainDrawerList(data) ;
        StaticDrawer.getmDrawerAdapter().setDrawerList(data);
        // display drawer
        mDomainDealsView.get().displayDrawer();
    }

    /**
     * Exposes the shared flag used by both the first load and getMoreDeals.
     */
    public boolean ismCallInProgress() {
        return mCallInProgress;
    }

    /**
     * Stays false until a page request returns no deals.
     */
    public boolean ismLastDealShowm() {
        return mLastDealShowm;
    }

    // this method is used to register notification points between server and device.
    public void registerNotificationWithServer(long notificationId){
        // Sends the notification id together with the token from Helpers.getGCMToken; the outcome
        // is ignored.
        mDomainDataMediator.registerNotification(notificationId, Helpers.getGCMToken(mDomainDealsView.get().getActivityContext()), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void getCities(){
        // Only a successful reply reaches handleCitiesResponse; failures are dropped without
        // notice.
        mDomainDataMediator.getCities(new Callback<List<Cities.City>>() {
            @Override
            public void success(List<Cities.City> cities, Response response) {
                DomainDealsOps.this.handleCitiesResponse(cities);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void handleCitiesResponse(List<Cities.City> cities){

        // A null list shows no dialog.
        if(cities != null)
        {
            mDomainDealsView.get().showCitiesDialog(cities);

        }
    }

    /***
     *  This function inserts the received domain deals
     *  to the database.
     * @param mDomainDealsList : List of domain deals to be inserted to database
     * @param DomainId
     */
    public void insertDomainDealsToDB(List<Deal> mDomainDealsList, int DomainId){

        // Same stamps as for a single deal: seed plus 15 minutes for netTimeOut and seed plus 48
        // hours for timeOut.
        long seed = System.currentTimeMillis() ;
        long netTimeOutMills = seed + (60 *  1000 * 15)  ;
        long netTimeMills =  seed + (60 * (60 * 1000 * 48) ) ; // cache data for two days

        Gson gson = new Gson();
        // getMoreDeals passes the accumulated list, so the JSON holds every page loaded so far.
        String dbJson = gson.toJson(mDomainDealsList); // convert from domain deals to Json String.

        // delete old data
        SQLiteDatabase db = DBSource.openDataBase() ;
        // Deleting before inserting keeps at most one cached row per domain id.
        String oldDeletequery = "delete from 'DomainDeals' where id = "+DomainId+" ;";
        db.execSQL(oldDeletequery);

        // insert new data.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", DomainId);
        contentValues.put("data", dbJson);
        contentValues.put("timeOut", netTimeMills + "");
        contentValues.put("netTimeOut", netTimeOutMills + "");

        db.insert("DomainDeals", null, contentValues);

        DBSource.closeDataBase(); //release source to avoid leak
    }

    private List<Deal> getDomainDealsFromDB(int domainId){
        String dbJson = null ;
        long netTimeMills = -1 ;
        List<Deal> mDomainDealListDB = null ;

        SQLiteDatabase db = DBSource.openDataBase() ;
        String DB_queary = " select * from DomainDeals where id = "+domainId+" ; " ;
        Cursor rs = db.rawQuery(DB_queary, null) ;
        if(rs.moveToFirst()) {

            // check time
            String netTimeMillsString = rs.getString(rs.getColumnIndex("timeOut"));
            long current = System.currentTimeMillis();
            netTimeMills = Long.parseLong(netTimeMillsString) - current ;

            // Get data. convert from Json.
            Gson gson = new Gson();
            // Column index 1 is taken as the JSON data, so this depends on the DomainDeals table
            // keeping data as its second column.
            dbJson = rs.getString(1);
            // Gson needs the full List<Deal> type, captured by this anonymous TypeToken subclass,
            // to build Deal elements rather than generic maps.
            Type listType = new TypeToken<List<Deal>>() {
            }.getType();
            mDomainDealListDB = gson.fromJson(dbJson, listType);

            // Stale rows are still returned and displayed; only the toast marks them as old.
            if(netTimeMills < 0) // old data
                Toast.makeText(mDomainDealsView.get().getActivityContext(), R.string.toast_old_data, Toast.LENGTH_SHORT).show();
        }
        rs.close();
        DBSource.closeDataBase();

        // if we get data
        return mDomainDealListDB ;
    }

    private void insertDomainsToDB (List<Domain> domains){

        long seed = System.currentTimeMillis() ;
        // Only a 48-hour stamp is written, with no 15-minute one, so the drawer list is kept for
        // two days even when online.
        long netTimeMills =  seed + (60 * (60 * 1000 * 48) ) ; // 2 days for cache data

        Gson gson = new Gson();
        String dbJson = gson.toJson(domains);

        // delete old data
        SQLiteDatabase db = DBSource.openDataBase() ;
        // Clears the whole table, so it holds a single row carrying the full domain list.
        db.execSQL("delete from 'Domains' ;");

        // insert new data.
        ContentValues contentValues = new ContentValues();
        contentValues.put("domainColumn", dbJson);
        contentValues.put("timeOut", netTimeMills + "");
        db.insert("Domains", null, contentValues);

        DBSource.closeDataBase();
    }

    /**
     * No expiry check happens here; getDomainList does its own. Returns null when the table is
     * empty.
     */
    private List<Domain> getDomainsFromDB(){

        String dbJson = null ;
        List<Domain> mDomainsListDB = null ;

        SQLiteDatabase db = DBSource.openDataBase() ;

        Cursor rs = db.rawQuery(" select * from Domains ; ", null);

        if(rs.moveToFirst()) {
            // Get data. convert from Json.
            Gson gson = new Gson();
            dbJson = rs.getString(0);
            Type listType = new TypeToken<List<Domain>>() {
            }.getType();
            mDomainsListDB = gson.fromJson(dbJson, listType);
        }
        rs.close();
        DBSource.closeDataBase(); //release source to avoid leak
        return mDomainsListDB ;
    }
}
