package com.lorvobex.androidapp.sfkat.model.POJOs;

/**
 * The real owner of a deal entered by a data-entry user.
 */
public class DealOuterOwner {
    String name;
    String uid;

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }
}
