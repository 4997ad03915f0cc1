/*
 * Stand-in for the LDrawer library's drawer toggle (no registry serves it): only what this app
 * calls. It hands on to appcompat-v7's ActionBarDrawerToggle, which drives the framework action
 * bar of a plain Activity, and adds setAnimateEnabled.
 */
package com.ikimuhendis.ldrawer;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {

    private boolean animateEnabled = true;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /**
     * With animation off the indicator does not follow the drawer while it slides; it only
     * switches when the drawer has opened or closed.
     */
    public void setAnimateEnabled(boolean enabled) {
        animateEnabled = enabled;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (animateEnabled)
            super.onDrawerSlide(drawerView, slideOffset);
    }
}
