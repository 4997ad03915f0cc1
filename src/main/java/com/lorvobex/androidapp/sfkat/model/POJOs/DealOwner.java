package com.lorvobex.androidapp.sfkat.model.POJOs;

/**
 * The user who posted a deal. A "data_entry" role means the deal was entered for an outer owner.
 */
public class DealOwner {
    String name;
    String role;
    int rank;
    String photo_url;
    String uid;
    int profile_id;

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public int getRank() {
        return rank;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getUid() {
        return uid;
    }

    public int getProfile_id() {
        return profile_id;
    }
}
