package com.lorvobex.androidapp.sfkat.common;

import android.content.Context;

/**
 * What every presenter may ask of its screen.
 */
public interface ContextView {
    Context getActivityContext();

    Context getApplicationContext();

    void startDealActivity(int dealId);

    int getOrientation();
}
