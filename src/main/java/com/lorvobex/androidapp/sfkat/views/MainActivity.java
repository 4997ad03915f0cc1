/*
 * Home screen activity that works as the HomeOps view on top of the drawer base class. onCreate
 * lays out the screen, starts background services when online, routes an incoming deep-link URI to
 * the domain, deal or profile screen, and restarts push registration when needed. Its other
 * overridden methods take the presenter's results: they fill the home list, show the city dialog,
 * enable the drawer and offer updates. One SharedPreferences instance, opened in Initilize, holds
 * the flags that onCreate, onResume and the welcome header read. The welcome/login header is
 * rebuilt on every resume and after logout.
 */
package com.lorvobex.androidapp.sfkat.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.common.GenericActivityDrawer;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.NewVersionResponse;
import com.lorvobex.androidapp.sfkat.model.services.AutoCachingService;
import com.lorvobex.androidapp.sfkat.model.services.AutoEventsService;
import com.lorvobex.androidapp.sfkat.model.services.DownloaderService;
import com.lorvobex.androidapp.sfkat.model.services.RegistrationIntentService;
import com.lorvobex.androidapp.sfkat.presenter.HomeOps;
import com.lorvobex.androidapp.sfkat.presenter.StaticDrawer;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.ui.ViewmoreTextView.InputObject;
import com.lorvobex.androidapp.sfkat.views.ui.ViewmoreTextView.MultiActionTextView;
import com.lorvobex.androidapp.sfkat.views.ui.ViewmoreTextView.MultiActionTextviewClickListener;
import com.rollbar.android.Rollbar;

import java.util.Calendar;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class MainActivity extends GenericActivityDrawer<HomeOps.View,HomeOps>
        implements HomeOps.View {

    private LinearLayout mMainListView;
    private LinearLayout mProgressLayout;
    private TextView welcome;
    private TextView login;
    /**
     * Opened in Initilize and read in onCreate right after it, so any use before Initilize runs
     * would throw a NullPointerException.
     */
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The layout must be set before Initilize, because the findViewById calls there return
        // null without it.
        setContentView(R.layout.activity_main);

        Initilize();

        if (Helpers.isNetworkConnected(this)) {
            startService(new Intent(getApplicationContext(),AutoEventsService.class));
            // timeSaved holds the earliest time of the next caching run, not the time of the last
            // one. The default of 0 makes the first online launch always run it.
            long timeout = settings.getLong("timeSaved",0);
            if (System.currentTimeMillis() > timeout) {
                // Example: a launch at time T stores T + 3,600,000 ms, so AutoCachingService runs
                // again only on an online create at least one hour later. commit writes
                // synchronously before the service starts.
                settings.edit().putLong("timeSaved", System.currentTimeMillis() + 60 * 60 * 1000).commit();
                startService(new Intent(getApplicationContext(), AutoCachingService.class));
            }
        }

        // The fab and getOps() calls below come after this base-class create, which receives
        // HomeOps.class and this view.
        super.onCreate(savedInstanceState, HomeOps.class, this);

         setFabOnClickListener();
         // The fab stays hidden until displayDrawer or a logged-in header makes it visible.
         setFabVisibility(View.GONE);
        Intent thisintent = getIntent();
        if (thisintent != null) {
            try {
                Uri data = thisintent.getData();
                if (data != null) {
                    // Routing by segment count: /domains/12 opens domain 12 with an empty title,
                    // /deals/7 opens deal 7, /domains/3/deals/9 opens deal 9, and /users/5/x opens
                    // profile 5. Other three-segment paths do nothing. Any other count, including
                    // zero, hands the URI back to the system with ACTION_VIEW.
                    List<String> params = data.getPathSegments();
                    if (params.size() == 2) {
                        String redirect = params.get(0).toLowerCase();
                        String number = params.get(1).toLowerCase();
                        if (redirect.equals("domains")) {
                            // A non-numeric segment makes parseInt throw NumberFormatException,
                            // which the catch below reports. Lowercasing does not change the
                            // digits.
                            startDomainActivity(Integer.parseInt(number), "");
                        }else if (redirect.equals("deals")) {
                            startDealActivity(Integer.parseInt(number));
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, data));
                        }
                    }else if (params.size() == 4) {
                        String redirect = params.get(0).toLowerCase();
                        String id = params.get(1).toLowerCase();
                        if (redirect.equals("domains")) {
                            String redirect2 = params.get(2).toLowerCase();
                            String id2 = params.get(3).toLowerCase();
                            if (redirect2.equals("deals")) {
                                startDealActivity(Integer.parseInt(id2));
                            }  else {
                                startActivity(new Intent(Intent.ACTION_VIEW, data));
                            }
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, data));
                        }
                    }
                    else if (params.size() == 3) {
                        String redirect = params.get(0).toLowerCase();
                        String number = params.get(1).toLowerCase();
                        if (redirect.equals("users")) {
                            Intent i = new Intent(this, ProfileActivity.class);
                            i.putExtra("profile_id",Integer.parseInt(number));
                            startActivity(i);
                        }
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, data));
                    }
                }
            } catch (Exception e) {
                // Any routing failure, such as a bad number or no activity for the VIEW intent, is
                // reported as a warning and onCreate continues.
                Rollbar.reportException(e,"warning");
            }

        }

        String GCMtoken = Helpers.getGCMToken(getActivityContext());
        boolean isnew_version;
        // This is a plain string equality check, so any difference, a downgrade included, counts
        // as a new version.
        if (Helpers.getOldVersion(getActivityContext()).equals(Helpers.getApplicaionVersion(getActivityContext())))
            isnew_version = false;
        else
            isnew_version = true;
        long GCMvalidation = Helpers.getGCMValidationDate(getActivityContext());
        long cityId = settings.getLong("cityid",0);

        // The current version is saved so the next launch no longer treats it as new.
        if (isnew_version)
            Helpers.saveOldVersion(getActivityContext());

        // Registration restarts when the token is empty, the version changed, or the stored
        // validation time has passed. The date is stored before the service starts.
        if (GCMtoken.isEmpty()||isnew_version||GCMvalidation < Calendar.getInstance().getTimeInMillis()) {
            Helpers.storeNewDate(getActivityContext(),Calendar.getInstance().getTimeInMillis());
            Intent intent = new Intent(this,RegistrationIntentService.class);
            startService(intent);
        }

        // A missing cityid reads as 0, so the cities are fetched only when -1 was stored
        // explicitly.
        if (cityId == -1) {
            getOps().getCities();
        }

        // -1 means the launch intent carried no notificationId extra.
        long notid = getIntent().getLongExtra("notificationId", -1);
        if (notid != -1) {
            getOps().registerNotificationWithServer(notid);
        }
    }

    private void Initilize() {
        settings = getSharedPreferences("com.ideastrom.androidapp.sfkat", MODE_PRIVATE);
        boolean isFirstTimeIn = settings.getBoolean("firstTimeIn", true);
        if (isFirstTimeIn) {
            // The flag is cleared before LoginActivity starts, so the login screen opens by itself
            // only on the first create, even if the user backs out of it.
            settings.edit().putBoolean("firstTimeIn", false).commit();
            startActivity(new Intent(this,LoginActivity.class));
        }
        mMainListView = (LinearLayout) findViewById(R.id.listview_MainHomeList);
        welcome = (TextView) findViewById(R.id.txt_main_welcome);
        login = (TextView) findViewById(R.id.txt_main_login);
        mProgressLayout = (LinearLayout) findViewById(R.id.LyoutProgress);
    }

    /**
     * handle the options menu events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The logout branch ignores the base-class result and always reports the item as handled.
        // All other items keep the base-class answer.
        boolean retValue;

        switch (item.getItemId()) {

            case R.id.action_logout:
                super.onOptionsItemSelected(item);
                // Runs after the base class handles logout, so the header reads the updated login
                // flag.
                manageWelcomeLogin();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        manageWelcomeLogin();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The container is cleared first so that displayResults refills an empty layout after the
        // orientation change.
        mMainListView.removeAllViews();
        displayResults();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void displayResults() {
        // Results are shown only when the adapter's domain list is non-null and non-empty.
        // Otherwise the progress layout stays as it is and the list is left untouched.
        if (mProgressLayout !=null && this.getOps().getAdapter().getmMainDomainList() != null &&
                this.getOps().getAdapter().getmMainDomainList().size() > 0) {
            if (mProgressLayout.getVisibility() != View.GONE)
                mProgressLayout.setVisibility(View.GONE);

            // The adapter writes its rows into mMainListView, the layout cleared in
            // onConfigurationChanged.
            this.getOps().getAdapter().getViews(mMainListView);
        }
    }

    @Override
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * get the city list from Activity to dialog
     */
    @Override
    public void showCitiesDialog(List<Cities.City> cities) {
           // The dialog itself is built by the drawer base class.
           super.citiesDialog(cities);
    }

    /**
     * display the drawer and enable it to be clickable
     */
    @Override
    public void displayDrawer() {

        // Clicks are resolved through getOps().getDrawerAdapter(), so that list must keep the same
        // order as the adapter set here from StaticDrawer.
        mDrawerList.setAdapter(StaticDrawer.getmDrawerAdapter());
        mDrawerToggle.setAnimateEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The fab becomes visible only once the drawer is ready.
        setFabVisibility(View.VISIBLE);
        setDrawerOnclickListener();

    }

    private void setDrawerOnclickListener() {
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the drawer adapter's list directly.
                startDomainActivity(getOps().getDrawerAdapter().getDrawerList().get(position).getId(),
                        getOps().getDrawerAdapter().getDrawerList().get(position).getName());
            }
        });


    }

    /**
     * start activity of domain list
     *
     * @param domainId id of domain
     * @param domainTitle title of domain
     */
    @Override
    public void startDomainActivity(int domainId,String domainTitle) {
        // A failure to start the screen is reported as critical and swallowed, so the user stays
        // on the home screen.
        try {
            Intent intent =
                    new Intent(this, DomainDealsActivity.class);
            intent.putExtra("domain_id", domainId);
            intent.putExtra("domain_title", domainTitle);
            startActivity(intent);
        }catch (Exception e) {
            Rollbar.reportException(e,"critical");
        }
    }

    @Override
    public void startDealActivity(int dealId) {
        try {
            Intent intent =
                    new Intent(this, DealShowActivity.class);
            // DealShowActivity reads the id from the deal_id extra. Failures are handled the same
            // way as in startDomainActivity.
            intent.putExtra("deal_id", dealId);
            startActivity(intent);
        }catch (Exception e) {
            Rollbar.reportException(e,"critical");
        }
    }


    /**
     * pop up a dialog to let the user update the version
     */
    @Override
    public void popUpNewVersion(final NewVersionResponse newVersionResponse) {
        // Nothing is shown when the response reports no new version.
        if (newVersionResponse.isNew_version()) {

            final MaterialDialog d = new MaterialDialog(this);
            d.setTitle(newVersionResponse.getTitle());
            d.setMessage(newVersionResponse.getMessage())
                    .setPositiveButton(getResources().getString(R.string.msg_update_now), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is a two-step flow: "update now" opens a second dialog that
                            // offers a direct download or the store. The first dialog is dismissed
                            // only after the second one is showing.
                            final MaterialDialog d2 = new MaterialDialog(MainActivity.this);
                            d2.setTitle(newVersionResponse.getTitle());
                            d2.setMessage(getResources().getString(R.string.msg_update2_msg))
                                    .setPositiveButton(getResources().getString(R.string.msg_update_server), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(MainActivity.this, DownloaderService.class);
                                            // The URL goes through Uri.parse and back to a string
                                            // before DownloaderService receives it, together with
                                            // the target version.
                                            i.putExtra("url", Uri.parse(newVersionResponse.getLast_version_url()).toString());
                                            i.putExtra("version", newVersionResponse.getLast_version());
                                            startService(i);
                                            d2.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.msg_update_market), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // The market: scheme throws
                                                // ActivityNotFoundException when no store app
                                                // handles it. The web store URL is then opened
                                                // instead, and that fallback is not caught.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + newVersionResponse.getPackage_name())));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + newVersionResponse.getPackage_name())));
                                            }
                                            d2.dismiss();
                                        }
                                    });
                            d2.show();
                            d.dismiss();

                        }
                    }).setNegativeButton(getResources().getString(R.string.msg_update_later), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    // Declining only dismisses the dialog and logs a message. Nothing is stored,
                    // so the offer can appear again.
                    Rollbar.reportMessage("this user is refusing the update version!!");
                }
            });
            d.show();
        }

    }

    private void manageWelcomeLogin() {
        // A login flag that was never written reads as logged out.
        boolean isloged =settings.getBoolean("isUserLogedIn", false);
        if (isloged) {
            welcome.setVisibility(View.VISIBLE);
            // The greeting takes the user's name from the saved Facebook user preferences.
            welcome.setText(getResources().getString(R.string.msg_welcome) +" "+
                    FacebookResponse.FacebookUser.getSavedPreferences(getActivityContext()).getName() +" "+
                    getResources().getString(R.string.msg_in_sfkat));
            login.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
        }
        else {
            welcome.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            String text = getResources().getString(R.string.msg_welcomelogin) + " ";
            String view_more = getResources().getString(R.string.msg_presshere);

            // The span covers only the "press here" part. Example: a 10-character prompt plus its
            // trailing space gives startSpan 11, and a 4-character link text gives endSpan 15.
            int startSpan = text.length();
            int endSpan = (startSpan + view_more.length());

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(text);
            stringBuilder.append(view_more);

            InputObject expandClick = new InputObject();
            expandClick.setStartSpan(startSpan);
            expandClick.setEndSpan(endSpan);
            expandClick.setStringBuilder(stringBuilder);
            // Tapping the linked span opens LoginActivity. onResume then rebuilds this header when
            // the user returns.
            expandClick.setMultiActionTextviewClickListener(new MultiActionTextviewClickListener() {

                @Override
                public void onTextClick(InputObject inputObject) {
                    getActivityContext().startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }

            });
            //setSpan on textview
            MultiActionTextView.addActionOnTextViewWithLink(expandClick);
            // The link part is drawn in the given hex color on the login TextView.
            MultiActionTextView.setSpannableText(login, stringBuilder, Color.parseColor("#428bca"));
        }
    }

}
