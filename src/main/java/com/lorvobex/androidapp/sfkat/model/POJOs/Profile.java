/*
 * Holds a profile: name, bio, photo URL, rank, profile id and contact info, plus two Deal lists
 * kept apart as offers and requests. It has only the implicit no-arg constructor, so every field
 * starts null or 0 until a setter fills it. It has no logic beyond its accessors and toString.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import java.util.List;

/**
 * With no constructor declared, Java supplies the no-arg one.
 */
public class Profile {

    String name;
    String bio;
    /**
     * Kept as a list separate from requests; the two are never merged or cross-checked here.
     */
    List<Deal> offers;
    List<Deal> requests;
    String photo_url;
    /**
     * Plain int, stored without range checks.
     */
    int rank;
    int profile_id;
    OwnerContactInfo contact_info;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public List<Deal> getOffers() {
        return offers;
    }

    public void setOffers(List<Deal> offers) {
        this.offers = offers;
    }

    public List<Deal> getRequests() {
        return requests;
    }

    public void setRequests(List<Deal> requests) {
        this.requests = requests;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public OwnerContactInfo getContact_info() {
        return contact_info;
    }

    public void setContact_info(OwnerContactInfo contact_info) {
        this.contact_info = contact_info;
    }

    @Override
    public String toString() {
        return "Profile{" +
                "name='" + name + '\'' +
                ", bio='" + bio + '\'' +
                ", offers=" + offers +
                ", requests=" + requests +
                ", photo_url='" + photo_url + '\'' +
                ", rank=" + rank +
                ", profile_id=" + profile_id +
                '}';
    }
}
