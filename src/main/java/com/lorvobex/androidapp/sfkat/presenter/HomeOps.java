package com.lorvobex.androidapp.sfkat.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvobex.androidapp.sfkat.common.ConfigurableOps;
import com.lorvobex.androidapp.sfkat.common.ContextView;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.model.POJOs.MainDomain;
import com.lorvobex.androidapp.sfkat.model.POJOs.NewVersionResponse;
import com.lorvobex.androidapp.sfkat.model.mediators.DomainsDataMediator;
import com.lorvobex.androidapp.sfkat.model.mediators.HomeDataMediator;
import com.lorvobex.androidapp.sfkat.model.provider.DBSource;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterDrawerList;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterMainList;
import com.rollbar.android.Rollbar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class provides operations the HomeActivity can use
 * to interact with the HomeView. It plays the role in the Presenter.
 */
public class HomeOps implements
        ConfigurableOps<HomeOps.View>,
        Callback<List<MainDomain>> {
    /**
     * Logging tag.
     */
    protected final static String TAG = HomeOps.class.getSimpleName();

    /**
     * adpater.
     */
    private AdapterMainList mAdapter;

    /**
     * fields.
     */
    private WeakReference<HomeOps.View> mHomeView;
    HomeDataMediator mHomeDataMediator;
    List<MainDomain> mMainDomainList = null;
    private boolean mCallInProgress;

    /**
     * This interface defines the minimum interface needed by the
     * HomeOps class to interact with the HomeActivity.  It
     * doesn't expose any View or Activity methods to
     * the HomeOps class to enforce lower coupling between
     * the Presenter and View layers.
     * <p>
     * The methods in this interface aren't annotated with @UiThread,
     * @MainThread, @WorkerThread, etc., because there's no reference
     * to concrete classes here, so Android Lint isn't able to perform
     * meaningful static analysis on this code.  This results in WARNING
     * messages during linting.  However, it's apparent from the method
     * names which thread(s) each method applies to.
     */
    public interface View extends ContextView {
        void displayResults();

        void displayDrawer();

        void finish();

        void startDealActivity(int dealId);

        void startDomainActivity(int domainId, String domainName);

        int getOrientation();

        void popUpNewVersion(final NewVersionResponse res);

        void showCitiesDialog(final List<Cities.City> cities);

    }

    /**
     * Hook method called to initialize the HomeOps object after a
     * configuration change.
     */
    @Override
    public void onConfiguration(HomeOps.View view,
                                boolean firstTimeIn) {
        // The view is held weakly so this presenter does not keep a destroyed activity alive
        // across a configuration change. Every later mHomeView.get() but the version check's
        // assumes the view is still attached and would throw if it had been collected.
        mHomeView = new WeakReference<>(view);

        // Reinitialize itself after a runtime configuration(e.g.
        // screen orientation) change.
        // if this time is the first time getting this activity...
        if (firstTimeIn) {
            // Create the mDataMediator.
            mHomeDataMediator = new HomeDataMediator(mHomeView.get().getActivityContext());

            // Initialize the mAdapter.
            mAdapter = new AdapterMainList(mHomeView.get().getActivityContext(),
                    Helpers.imageLoader,
                    mMainDomainList,
                    mHomeView.get());

            // Initialize the mDrawerAdapter.
            StaticDrawer.setmDrawerAdapter(new AdapterDrawerList(mHomeView.get().getActivityContext()
                    , StaticDrawer.getmDomainDrawerList()));

            // Use the network when connected, otherwise fall back to the cached data.
            if (Helpers.isNetworkConnected(mHomeView.get().getApplicationContext())) {
                // Online, the drawer domains, the version check and the home list are requested
                // one after another without waiting. Each one reports back through its own
                // callback.
                getDomains(mHomeView.get().getActivityContext());
                getVersionInfo();
                getHomeList();
            } else {
                // Offline, the cached rows are shown without checking their timeOut. If a table
                // has no row, the read returns null and the handler ignores it.
                handleResults(getHomeFromDB());
                handleDrawerData(getDomainsFromDB());

            }
        } else if (mMainDomainList != null && !mCallInProgress) {
            // Send the list to the presentation Adapter.
            mHomeView.get().displayResults();
            // After a configuration change the data already held is shown again. A new request is
            // made only on the first entry.
            mHomeView.get().displayDrawer();

        }
    }

    private void getHomeList() {
        // The result of the call is not used here.
        if (!getHomeListAsync()) ;//todo do something if there is no inet
    }

    public AdapterMainList getAdapter() {
        return mAdapter;
    }

    public AdapterDrawerList getDrawerAdapter() {
        return StaticDrawer.getmDrawerAdapter();
    }

    /**
     * Make an async call to the mDataMediator to get an HomeList.
     *
     * @return = true if call is in progress, false if not.
     */
    public boolean getHomeListAsync() {
        // Use the cached data while its network timeout hasn't passed.
        try {
            SQLiteDatabase myDatabase;
            myDatabase = DBSource.openDataBase();
            // The Home row's netTimeOut is the store time plus 15 minutes. Until then, the cached
            // list is shown and no network call is made. If the table, the row or the number is
            // missing or unreadable, the exception is swallowed and the code falls through to the
            // network request.
            Cursor c = myDatabase.
                    rawQuery(" select * from Home ; ", null);
            if (c.moveToFirst()) {
                String netTimeOut = c.getString(c.getColumnIndex("netTimeOut"));
                if (Long.parseLong(netTimeOut) - System.currentTimeMillis() > 0)//cache is still fresh >> display cached data
                {
                    c.close();
                    handleResults(getHomeFromDB());
                    return true;
                }
            }
            c.close();
            DBSource.closeDataBase();
        } catch (Exception e) {
        }
        // Make the async call if it isn't already in progress.
        if (mCallInProgress) {
            return false;
        } else {

            {
                // The flag is set before the request starts. It is cleared in handleResults,
                // whatever the request brings.
                mCallInProgress = true;
                try {
                    mHomeDataMediator.getMainDomainList(this);
                } catch (Exception e) {
                    // If starting the request throws, the error is reported, the flag is cleared
                    // and true is still returned.
                    Rollbar.reportException(e, "warning");
                    mCallInProgress = false;

                    e.printStackTrace();
                }
                return true;

            }
        }
    }

    /**
     * Callback method invoked by Retrofit when a async home list
     * is returned successfully from the web service.
     *
     * @param domainList = list of Home to send to the view.
     */
    @Override
    public void success(List<MainDomain> domainList,
                        Response response) {
        // Call handleResults() to dispatch domainList to the
        // presentation adapter.

        handleResults(domainList);
        // The list is cached only after the view has been updated, so a database error here does
        // not hold up the display.
        insertHomeToDB(domainList);
    }

    /**
     * Callback method invoked by Retrofit when an async home list
     * retrieval fails.
     *
     * @param error = Retrofit error object.
     */
    @Override
    public void failure(RetrofitError error) {
        // Log the async exception.
        Rollbar.reportException(error, "error");
        // Handle the async exception.
        Helpers.exceptionHandler(this.mHomeView.get().getActivityContext(), error, "");
        // Handle list null state.
        handleResults(null);
    }

    /**
     * Helper method that stores the reference to the Home list
     * and dispatches it to the associated presentation adapter if
     * everything went OK.
     *
     * @param domainList = list of Home to send to the view.
     */
    private void handleResults(List<MainDomain> domainList) {
        // A null or empty list leaves the previous list and the adapter unchanged.
        if ((domainList != null) && (domainList.size() != 0)) {
            // Cache the List of Home to the list.
            mMainDomainList = domainList;

            // Send the list to the presentation Adapter.
            mAdapter.setmMainDomainList(domainList);

            mHomeView.get().displayResults();
        }
        mCallInProgress = false;
    }

    /**
     * get the list of domains that will be used in the drawer
     *
     * @param context
     */
    void getDomains(final Context context) {
        //-- check the internal db if it's still valid return it other wise retro >>
        String time = null;
        try {
            SQLiteDatabase myDatabase;
            myDatabase = DBSource.openDataBase();
            Cursor c = myDatabase.
                    rawQuery(" select * from Domains ; ", null);
            if (c.moveToFirst()) {
                // Column 0 of the Domains row holds the JSON and column 1 holds the expiry in
                // milliseconds. With no row, time stays null and parseLong throws. The catch then
                // sends the code to the network.
                time = c.getString(1);
            }
            c.close();
            DBSource.closeDataBase();
            long timeOut = Long.parseLong(time);
            long sysTime = System.currentTimeMillis();
            // The cached drawer is used while the current time is before the expiry, which is the
            // store time plus 2 days.
            if (sysTime < timeOut) {
                //return data
                handleDrawerData(getDomainsFromDB());
                return;
            }
        } catch (Exception ignore) {
        }


        DomainsDataMediator d = new DomainsDataMediator(context);
        d.getRetroDomainList(new Callback<List<Domain>>() {
            @Override
            public void success(List<Domain> domainList, Response response) {
                //insert them to internal db
                insertDomainsToDB(domainList);

                handleDrawerData(domainList);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed fetch passes null, which handleDrawerData ignores, so the drawer keeps
                // whatever it already shows.
                handleDrawerData(null);
            }
        });

    }

    public void handleDrawerData(List<Domain> domainList) {

        // Unlike handleResults, an empty list is accepted here and clears the drawer. The drawer
        // adapter must already exist, and it is created in onConfiguration.
        if ((domainList != null)) {
            // Keep the list static for faster access.
            StaticDrawer.setmDomainDrawerList(domainList);

            StaticDrawer.getmDrawerAdapter().setDrawerList(domainList);
            mHomeView.get().displayDrawer();


        }
    }

    /**
     * get new version information from host
     */
    public void getVersionInfo() {
        // A failed version check is ignored. A successful one always reaches the view, even if the
        // response is null.
        mHomeDataMediator.getLastVersion(new Callback<NewVersionResponse>() {
            @Override
            public void success(NewVersionResponse newVersionResponse, Response response) {
                handleVersionData(newVersionResponse);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Handles version data
     *
     * @param newVersionResponse
     */
    private void handleVersionData(NewVersionResponse newVersionResponse) {
        // A response that arrives after the screen is gone is dropped.
        if (mHomeView.get() != null)
            mHomeView.get().popUpNewVersion(newVersionResponse);

    }


    /**
     * Registers the notification id together with the user's GCM token on the server.
     */
    public void registerNotificationWithServer(long notificationId) {

        // The registration result is ignored in both directions.
        mHomeDataMediator.registerNotification(notificationId,
                Helpers.getGCMToken(mHomeView.get().getActivityContext()), new Callback<String>() {
                    @Override
                    public void success(String integer, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });


    }

    /**
     * get cities and pass them to the view
     */
    public void getCities() {
        mHomeDataMediator.getCities(new Callback<List<Cities.City>>() {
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
     * handle cities data
     *
     * @param cities
     */
    private void handleCitiesResponse(List<Cities.City> cities) {
        //just pass the data to the view
        if (cities != null) {
            mHomeView.get().showCitiesDialog(cities);
        }
    }
    //////////////////////////////////////CACHING


    /**
     * Write the home list to the database.
     * it will work like this for now > 1-delete all 2- insert all
     * todo devise a transaction <<< this is an important point of failure
     */
    private void insertHomeToDB(List<MainDomain> domainlist) {
        long timestamp = System.currentTimeMillis();
        // Example: a list stored at time t is fetched again from the network after t + 900000 ms
        // (15 min). Offline, it is shown from the cache.
        long timeNetFreshness = timestamp + 900000;      //15 min

        // 172800000 ms is 48 hours. The value is stored as a decimal string and read back with
        // Long.parseLong.
        long timeFreshness = timestamp + 172800000;      //2 days

        Gson gson = new Gson();
        String s1 = gson.toJson(domainlist);

        SQLiteDatabase myDatabase;
        myDatabase = DBSource.openDataBase();
        // The table keeps at most one row. The delete and the insert are separate statements, so a
        // failure between them leaves the table empty until the next successful fetch.
        myDatabase.execSQL("delete  from 'Home' ;");


        ContentValues cv = new ContentValues();
        cv.put("homeColumn", s1);
        cv.put("timeOut", timeFreshness + "");
        cv.put("netTimeOut", timeNetFreshness + "");//15 min

        myDatabase.insert("Home", null, cv);
        DBSource.closeDataBase();

    }

    /*read the home list from the db*/
    private List<MainDomain> getHomeFromDB() {
        List<MainDomain> homeList = null;
        SQLiteDatabase myDatabase;
        myDatabase = DBSource.openDataBase();
        Cursor c = myDatabase.
                rawQuery(" select * from Home ; ", null);
        if (c.moveToFirst()) {
            String timeOut = c.getString(c.getColumnIndex("timeOut"));
            long sysTime = System.currentTimeMillis();
            long time = Long.parseLong(timeOut);

            long m = time - sysTime;


            Gson gson = new Gson();
            // Column 0 holds the Gson JSON written by insertHomeToDB. The list is returned
            // whatever timeOut holds.
            String s = c.getString(0);
            Type collectionType = new TypeToken<List<MainDomain>>() {
            }.getType();
            homeList = gson.fromJson(s, collectionType);

        }
        c.close();
        DBSource.closeDataBase();

        // Null when the table has no row.
        return homeList;

    }

    /**
     * Write the domain list to the database.
     * it will work like this for now > 1-delete all 2- insert all
     * todo devise a transaction <<< this is an important point of failure
     * @param domainlist
     */
    private void insertDomainsToDB(List<Domain> domainlist) {
        long timestamp = System.currentTimeMillis();

        long timeFreshness = timestamp + 172800000;      //2 days

        Gson gson = new Gson();
        String s1 = gson.toJson(domainlist);

        SQLiteDatabase myDatabase;
        myDatabase = DBSource.openDataBase();
        // Same single-row delete-then-insert rule as the Home table, with only a 2-day timeOut and
        // no network timeout.
        myDatabase.execSQL("delete from 'Domains' ;");


        ContentValues cv = new ContentValues();
        cv.put("domainColumn", s1);
        cv.put("timeOut", timeFreshness + "");
        myDatabase.insert("Domains", null, cv);
        DBSource.closeDataBase();

    }

    /*get the domains from the db*/
    private List<Domain> getDomainsFromDB() {
        List<Domain> domainList = null;
        SQLiteDatabase myDatabase;
        myDatabase = DBSource.openDataBase();
        Cursor c = myDatabase.
                rawQuery(" select * from Domains ; ", null);
        if (c.moveToFirst()) {

            Gson gson = new Gson();
            String s = c.getString(0);
            Type collectionType = new TypeToken<List<Domain>>() {
            }.getType();
            domainList = gson.fromJson(s, collectionType);

        }
        c.close();
        DBSource.closeDataBase();


        // Null when the table has no row. A null value in column 0 also gives null, because Gson
        // returns null for null input.
        return domainList;

    }


}
