/*
 * Pairs a display image address with a full-size one, optionally tagged with the owning deal's id.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

public class DealPhotos {


    /**
     * Stays 0 when the two-argument constructor is used.
     */
    long dealid;
    String url;
    String fullsize_url;

    public DealPhotos() {
    }

    /**
     * Stores the values as given, with no checks.
     */
    public DealPhotos(long dealid, String url, String fullsize_url) {
        this.dealid = dealid;
        this.url = url;
        this.fullsize_url = fullsize_url;
    }

    public DealPhotos(String url, String fullsize_url) {

        this.url = url;
        this.fullsize_url = fullsize_url;
    }


    public long getDealid() {
        return dealid;
    }

    public void setDealid(long dealid) {
        this.dealid = dealid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getFullsize_url() {
        return fullsize_url;
    }

    public void setFullsize_url(String fullsize_url) {
        this.fullsize_url = fullsize_url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DealPhotos that = (DealPhotos) o;

        // Equality and hashing ignore dealid, so the same two addresses under different deals
        // compare equal.
        if (fullsize_url != null ? !fullsize_url.equals(that.fullsize_url) : that.fullsize_url != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: url "a" (hash 97) and fullsize_url null gives 31 * 97 + 0 = 3007.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (fullsize_url != null ? fullsize_url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // dealid is left out of the printed form.
        return "DealPhotoes{" +
                "url='" + url + '\'' +
                ", fullsize_url='" + fullsize_url + '\'' +
                '}';
    }
}
