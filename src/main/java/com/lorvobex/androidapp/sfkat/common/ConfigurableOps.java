package com.lorvobex.androidapp.sfkat.common;

/**
 * The presenter side of a screen: it is handed its view when the activity is created, the first
 * time and again after every configuration change.
 */
public interface ConfigurableOps<I> {
    void onConfiguration(I view, boolean firstTimeIn);
}
