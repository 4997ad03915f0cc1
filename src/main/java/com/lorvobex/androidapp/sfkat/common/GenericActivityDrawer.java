/*
 * Adds a navigation drawer, a floating button and the options menu to the presenter-keeping base
 * activity. onCreate finds the drawer, list and button in the content view the subclass already
 * set, and wires the drawer toggle to the action bar. Only then does it run the base onCreate that
 * hands the view to the ops object. onPostCreate and onConfigurationChanged keep the toggle in
 * step, and the toggle sees menu clicks before anything else. The login flag, token and chosen
 * city live in one private preferences file, read and written here by logout, the floating button
 * and the city picker.
 */
package com.lorvobex.androidapp.sfkat.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ikimuhendis.ldrawer.ActionBarDrawerToggle;
import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.mediators.FacebookDataMediator;
import com.lorvobex.androidapp.sfkat.model.mediators.HomeDataMediator;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.CreateDealActivity;
import com.lorvobex.androidapp.sfkat.views.LoginActivity;
import com.lorvobex.androidapp.sfkat.views.SearchActivity;
import com.melnykov.fab.FloatingActionButton;
import com.rollbar.android.Rollbar;

import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base screen with the domains drawer, the floating "new deal" button and the search / logout
 * menu. The subclass sets a content view holding drawer_layout, left_drawer and fab before it
 * calls onCreate(Bundle, Class, View).
 */
public class GenericActivityDrawer<I extends ContextView, O extends ConfigurableOps<I>> extends GenericActivity<I, O> {

    /**
     * Assigned in onCreate, so every method that uses them needs onCreate to have run first.
     */
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState, Class<O> opsType, I view) {
        // findViewById only finds these after the subclass has called setContentView. Otherwise
        // they are null, and the toggle set-up below fails.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Enabling the home button is what gives the toggle's onOptionsItemSelected a click to
        // react to.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // The base onCreate runs last, so the ops object's onConfiguration can already reach the
        // drawer, the list and the floating button.
        super.onCreate(savedInstanceState, opsType, view);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the activity's own restore makes the indicator match whether the drawer
        // came back open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer. Every other item falls
        // through to the switch.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.action_logout:
                // The request takes the token with it before the saved login is cleared.
                new FacebookDataMediator(this).logoutFacebook(new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Rollbar.reportException(error, "warning", "logout");
                    }
                });
                // The flag and token are cleared at once, without waiting for the answer, so the
                // user is logged out locally even when the request fails.
                getSharedPreferences("com.ideastrom.androidapp.sfkat", MODE_PRIVATE).edit()
                        .putBoolean("isUserLogedIn", false).remove("authentication_token").commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The floating button opens the new-deal form for a logged-in user, else the login screen.
     */
    public void setFabOnClickListener() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at each click, so a login or logout that happened after the
                // listener was set is respected.
                boolean logged = getSharedPreferences("com.ideastrom.androidapp.sfkat", MODE_PRIVATE)
                        .getBoolean("isUserLogedIn", false);
                startActivity(new Intent(GenericActivityDrawer.this,
                        logged ? CreateDealActivity.class : LoginActivity.class));
            }
        });
    }

    public void setFabVisibility(int visibility) {
        fab.setVisibility(visibility);
    }

    /**
     * Lets the user pick a city; it is stored as "cityid" and sent to the server with the GCM
     * token.
     */
    public void citiesDialog(final List<Cities.City> cities) {
        // Names are copied in list order, so a clicked position indexes straight back into cities.
        String[] names = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++)
            names[i] = cities.get(i).getName();
        // Inflated with no parent, since the dialog provides the container through setContentView.
        ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.dialog_domains, null);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.adapter_domains_dialog, names));
        final MaterialDialog dialog = new MaterialDialog(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long cityId = cities.get(position).getId();
                SharedPreferences settings = getSharedPreferences("com.ideastrom.androidapp.sfkat", MODE_PRIVATE);
                // commit() writes synchronously before the token is sent, so the chosen city stays
                // stored even if registration fails.
                settings.edit().putLong("cityid", cityId).commit();
                String token = Helpers.getGCMToken(GenericActivityDrawer.this);
                // An empty token means none has been saved yet, so in that case the city is only
                // stored locally.
                if (!token.isEmpty())
                    new HomeDataMediator(GenericActivityDrawer.this).sendGCMToken(token, cityId,
                            new Callback<FacebookResponse>() {
                                @Override
                                public void success(FacebookResponse facebookResponse, Response response) {
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Rollbar.reportException(error, "warning", "city registration");
                                }
                            });
                // The dialog closes as soon as the request is started. The request's outcome is
                // only acted on when it fails, by reporting it.
                dialog.dismiss();
            }
        });
        dialog.setTitle(getString(R.string.msg_choose_city)).setContentView(listView);
        dialog.show();
    }
}
