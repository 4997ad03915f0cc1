package com.lorvobex.androidapp.sfkat.model.POJOs;

/**
 * Body of the change_status call: "available", "not_available" or "hidden".
 */
public class DealStatus {
    String status;

    public DealStatus(String status) {
        this.status = status;
    }
}
