package com.lorvobex.androidapp.sfkat.presenter;

import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.views.ui.adapters.AdapterDrawerList;

import java.util.List;

/**
 * The drawer's adapter and domain list, shared by every drawer screen for the life of the process.
 */
public class StaticDrawer {

    private static AdapterDrawerList mDrawerAdapter;
    private static List<Domain> mDomainDrawerList;

    public static AdapterDrawerList getmDrawerAdapter() {
        return mDrawerAdapter;
    }

    public static void setmDrawerAdapter(AdapterDrawerList drawerAdapter) {
        mDrawerAdapter = drawerAdapter;
    }

    public static List<Domain> getmDomainDrawerList() {
        return mDomainDrawerList;
    }

    public static void setmDomainDrawerList(List<Domain> domainDrawerList) {
        mDomainDrawerList = domainDrawerList;
    }
}
