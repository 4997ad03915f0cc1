/*
 * Loads one deal for a detail screen, either from the local SQLite cache or from the server
 * through the data mediator, and hands it to the attached view. onConfiguration drives the first
 * load: online, it tries the cache and otherwise starts a request whose success and failure
 * callbacks are this class; offline, it reads the cached row whatever its age. Every load ends in
 * handleResults, which stores the deal and clears the in-progress flag. The class also sends
 * ratings, analytics pages, notification registration, city list requests and status changes
 * through the mediator, except that ratings made offline are queued in the events table instead.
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
import com.lorvobex.androidapp.sfkat.model.POJOs.DealStatus;
import com.lorvobex.androidapp.sfkat.model.mediators.DealDataMediator;
import com.lorvobex.androidapp.sfkat.model.provider.DBSource;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.rollbar.android.Rollbar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DealOps implements ConfigurableOps<DealOps.View>, Callback<Deal> {

    protected static final String TAG = DealOps.class.getSimpleName();
    DealDataMediator mDealDataMediator ;
    /**
     * Last deal shown; kept across configuration changes so a later onConfiguration can redisplay
     * it without loading again.
     */
    Deal mDeal;
    /**
     * Held weakly so this object does not keep an old view alive; onConfiguration replaces it with
     * the new view on every attachment.
     */
    private WeakReference<View> mDealsView;
    /**
     * True from the moment a deal request is issued until handleResults runs, so getDealAsync does
     * not start a second request meanwhile.
     */
    private boolean mCallInProgress ;
     MaterialDialog changeStatusDialog ;

    /**
     * What the presenter needs from its screen: the deal id to load, display hooks, closing the
     * screen and showing the cities list.
     */
    public static interface View extends ContextView {
        int getDealId();
        void displayDrawer();
        void displayResults();
        void finish() ;
        void showCitiesDialog(List<Cities.City> cities) ;

    }

    @Override
    public void onConfiguration(View deals, boolean firstTimeIn) {

        mDealsView = new WeakReference<>(deals);

        // Only the first attachment creates the mediator and loads data; later ones just redraw
        // what mDeal already holds, and draw nothing if no deal has arrived yet.
        if (firstTimeIn) {
            // Offline, the cached row is used even when past its two-day timeOut, since
            // getDealFromDB then only shows a toast; a missing row gives null, which handleResults
            // ignores.
            mDealDataMediator = new DealDataMediator(mDealsView.get().getActivityContext());

            // check network
            if(Helpers.isNetworkConnected(mDealsView.get().getActivityContext()))
                getDeal();
            else
                handleResults(getDealFromDB(mDealsView.get().getDealId()));

            // The drawer is shown straight away, without waiting for the deal load to finish.
            mDealsView.get().displayDrawer();

        } else if (mDeal != null){
            mDealsView.get().displayResults();
            mDealsView.get().displayDrawer();
        }
    }

    /**
     * Starts the load and drops the boolean returned by getDealAsync.
     */
    private void getDeal() {
        if(!getDealAsync())
            return ;
    }

    /**
     * Returns true when the cached deal was used or a request was started, and false only when a
     * request is already pending.
     */
    public boolean getDealAsync(){

        try{

            // check timeout
            SQLiteDatabase db = DBSource.openDataBase() ;
            String DB_queary = " select * from 'Deals' where id = "+mDealsView.get().getDealId()+" ;" ;
            Cursor rs = db.rawQuery(DB_queary, null) ;
            if(rs.moveToFirst()) {
                long netCurrent = System.currentTimeMillis();
                String netTimeOutMillsString = rs.getString(rs.getColumnIndex("netTimeOut"));
                // netTimeOut is written 15 minutes ahead by insertDealToDB, so a row stored 10
                // minutes ago leaves 5 minutes and is reused, while one stored 20 minutes ago
                // gives minus 5 minutes and the server is asked again.
                long netTimeMills = Long.parseLong(netTimeOutMillsString) - netCurrent;
                if (netTimeMills > 0){
                    rs.close();
                    handleResults(getDealFromDB(mDealsView.get().getDealId()));
                    return true;
                }
            }
            rs.close();
            DBSource.closeDataBase();
        }catch (Exception e){}

        // Any exception in the cache check above is swallowed and falls through to here. The flag
        // blocks a second request while one is pending; it is cleared in handleResults.
        if (mCallInProgress)
            return false;

        mCallInProgress = true;

        try{

            // Use the DealDataMediator to asynchronously
            // retrieve the Deal.
            mDealDataMediator
                    .getDealShow(mDealsView
                                    .get()
                                    .getDealId()
                            , this);

        }catch (Exception e){
            // Mediator errors are reported and clear the flag, but the method still returns true.
            Rollbar.reportException(e,"error");
            mCallInProgress = false;
        }

        // Returning true signifies that an asynchronous
        // operation to get live data has started
        // successfully.
        return true;
    }
    /**
     * The cache row is rewritten before the deal is shown, so both of its expiry stamps restart
     * from now.
     */
    @Override
    public void success(Deal mainDeal, Response response) {

        // insert result to database
        insertDealToDB(mainDeal, mDealsView.get().getDealId());

        // returned Deal object.
        handleResults(mainDeal);
    }

    /**
     * Whatever exceptionHandler decides, handleResults(null) still clears the request flag and
     * leaves any earlier mDeal untouched.
     */
    @Override
    public void failure(RetrofitError error) {

        Rollbar.reportException(error,"warning");
        // handle error with Helper
        if(Helpers.exceptionHandler(mDealsView.get().getActivityContext(), error , "\u0627\u0644\u0635\u0641\u0642\u0629 \u0627\u0644\u062a\u064a \u0637\u0644\u0628\u062a\u0647\u0627 \u063a\u064a\u0631 \u0645\u0648\u062c\u0648\u062f\u0629!"))
            mDealsView.get().finish();
        handleResults(null);
    }

    /**
     * Null until a deal has been loaded.
     */
    public Deal getmDeal() {
        return mDeal;
    }

    /**
     * Only a non-null deal updates mDeal and the view. mCallInProgress is reset on both paths.
     */
    private void handleResults(Deal mainDeal) {

            // We've successfully gotten the Deal object, so
            // display it in the UI.

        if(mainDeal != null){
            mDeal = mainDeal;
            mDealsView.get().displayResults();
        }
        mCallInProgress = false;
    }

    /**
     * Offline, the rating becomes a row in the events table holding the deal id and a local
     * timestamp in the yyyy-MM-dd'T'HH:mm:ss pattern, and no request is made; online it is sent at
     * once. Both paths read mDeal.getId(), so a deal must already be loaded.
     */
    public void sendRankUser(final String like) {
        if(!Helpers.isNetworkConnected(mDealsView.get().getActivityContext())){

            SQLiteDatabase db = DBSource.openDataBase() ;
            ContentValues contentValues = new ContentValues();
            contentValues.put("action", like);
            contentValues.put("dealid", mDeal.getId());
            // save event date with current date time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            contentValues.put("eventDate", currentDateandTime);
            db.insert("events", null, contentValues);
            DBSource.closeDataBase();
            return ;
        }

        // The reply is ignored on success and on failure, so a failed online rating is neither
        // retried nor queued.
        mDealDataMediator.sendRankUser(like, mDeal.getId() , new Callback<String>() {
            @Override
            public void success(String res, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * save user activity to data analytics
     * @param page_tag
     */
    public void registerActivity(String page_tag){
        // The outcome of the request is ignored on both callbacks.
        mDealDataMediator.sendActivityRegister(page_tag, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    // this method is used to register notification points between server and device.
    public void registerNotificationWithServer(long notificationId){
        // Sends the notification id together with the token from Helpers.getGCMToken; the outcome
        // is ignored.
        mDealDataMediator.registerNotification(notificationId, Helpers.getGCMToken(mDealsView.get().getActivityContext()), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void getCities(){
        // Only a successful reply reaches the view; failures are dropped without notice.
        mDealDataMediator.getCities(new Callback<List<Cities.City>>() {
            @Override
            public void success(List<Cities.City> cities, Response response) {
                DealOps.this.handleCitiesResponse(cities);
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
            mDealsView.get().showCitiesDialog(cities);

        }
    }

    /***
     *  This function inserts the received deal
     *  to the database.
     * @param mainDeal : DealOb to be inserted to database
     * @param DealId
     */
    public void insertDealToDB(Deal mainDeal, int DealId){

        // Both expiry stamps come from one clock reading: netTimeOut is seed plus 900,000 ms (15
        // minutes) and decides when getDealAsync refetches, while timeOut is seed plus 172,800,000
        // ms (48 hours) and decides when getDealFromDB warns about old data.
        long seed = System.currentTimeMillis() ;
        long netTimeOutMills = seed + (60 *  1000 * 15)  ;
        long netTimeMills =  seed + (60 * (60 * 1000 * 48) ) ; // cache data for two days

        Gson gson = new Gson();
        String dbJson = gson.toJson(mainDeal); // convert from deal to Json String.

        // delete old data
        SQLiteDatabase db = DBSource.openDataBase() ;
        // Deleting before inserting keeps at most one cached row per deal id.
        String oldDeletequery = "delete from 'Deals' where id = "+DealId+" ;";
        db.execSQL(oldDeletequery);

        // insert new data.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", DealId);
        contentValues.put("data", dbJson);
        // Both stamps are stored as decimal strings and parsed back with Long.parseLong when read.
        contentValues.put("timeOut", netTimeMills + "");
        contentValues.put("netTimeOut", netTimeOutMills + "");

        db.insert("Deals", null, contentValues);

        DBSource.closeDataBase(); //release source to avoid leak
    }

    private Deal getDealFromDB(int dealId){
        String dbJson = null ;
        long netTimeMills = -1 ;
        Deal mainDeal = null ;

        SQLiteDatabase db = DBSource.openDataBase() ;
        String DB_queary = " select * from Deals where id = "+dealId+" ; " ;
        Cursor rs = db.rawQuery(DB_queary, null) ;
        if(rs.moveToFirst()) {

            // check time
            String netTimeMillsString = rs.getString(rs.getColumnIndex("timeOut"));
            long current = System.currentTimeMillis();
            netTimeMills = Long.parseLong(netTimeMillsString) - current ;

            // Get data. convert from Json.
            Gson gson = new Gson();
            // Column index 1 is taken as the JSON data, so this depends on the Deals table keeping
            // data as its second column.
            dbJson = rs.getString(1);
            // The anonymous TypeToken subclass gives Gson the target type to build.
            Type listType = new TypeToken<Deal>() {
            }.getType();
            mainDeal = gson.fromJson(dbJson, listType);

            // Stale rows are still returned and displayed; only the toast marks them as old.
            if(netTimeMills < 0) // old data
                Toast.makeText(mDealsView.get().getActivityContext(), R.string.toast_old_data, Toast.LENGTH_SHORT).show();
        }
        rs.close();
        DBSource.closeDataBase();

        // if we get data
        return mainDeal ;
    }

    /**
     * changeStatusDialog is set here before the request, and handleChangeDealStatus dismisses it
     * from either callback.
     */
    public void changeDealStatus(int dealId, DealStatus status){

        // open dialog
        changeStatusDialog = Helpers.getMaterialProgressDialog(mDealsView.get().getActivityContext(), "\u062a\u063a\u064a\u064a\u0631 \u062d\u0627\u0644\u0629 \u0627\u0644\u0635\u0641\u0642\u0629", "\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631 \u0642\u0644\u064a\u0644\u0627\u064b") ;
        changeStatusDialog.show();
        mDealDataMediator.changeDealStatus(dealId, status, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // Only a non-null string matters to handleChangeDealStatus; it does not read the
                // content.
                handleChangeDealStatus(result.toString());

                // delete old data from database
                SQLiteDatabase db = DBSource.openDataBase() ;
                // The cached row for the view's current deal id is dropped, so the next online
                // load goes to the server.
                String oldDeletequery = "delete from 'Deals' where id = "+mDealsView.get().getDealId()+" ;";
                db.execSQL(oldDeletequery);
                DBSource.closeDataBase();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                handleChangeDealStatus(null);

                retrofitError.printStackTrace();
            }
        });
    }

    private void handleChangeDealStatus(String result){

        // Depends on changeStatusDialog having been set by changeDealStatus. The screen closes on
        // both outcomes; only the toast differs.
        changeStatusDialog.dismiss();

        if(result == null)
        {
            Toast.makeText(mDealsView.get().getActivityContext(), "\u0644\u0645 \u064a\u062a\u0645 \u062a\u063a\u064a\u064a\u0631 \u062d\u0627\u0644\u0629 \u0627\u0644\u0635\u0641\u0642\u0629 \n  \u064a\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0644\u0627\u062d\u0642\u0627\u064b", Toast.LENGTH_SHORT).show();
            mDealsView.get().finish();
        }

        else {
            Toast.makeText(mDealsView.get().getActivityContext(), "\u062a\u0645 \u062a\u063a\u064a\u064a\u0631 \u062d\u0627\u0644\u0629 \u0627\u0644\u0635\u0641\u0642\u0629 \u0628\u0646\u062c\u0627\u062d", Toast.LENGTH_SHORT).show();
            mDealsView.get().finish();
        }
    }
}
