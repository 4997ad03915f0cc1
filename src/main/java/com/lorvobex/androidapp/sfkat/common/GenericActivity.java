package com.lorvobex.androidapp.sfkat.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base screen that owns one ops (presenter) object. The ops object is created the first time and
 * kept across configuration changes, then handed the new view.
 */
public class GenericActivity<I extends ContextView, O extends ConfigurableOps<I>> extends Activity {

    protected final String TAG = getClass().getSimpleName();

    private O mOps;

    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState, Class<O> opsType, I view) {
        super.onCreate(savedInstanceState);
        mOps = (O) getLastNonConfigurationInstance();
        boolean firstTimeIn = mOps == null;
        if (firstTimeIn) {
            try {
                mOps = opsType.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        mOps.onConfiguration(view, firstTimeIn);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return mOps;
    }

    public O getOps() {
        return mOps;
    }

    public Context getActivityContext() {
        return this;
    }
}
