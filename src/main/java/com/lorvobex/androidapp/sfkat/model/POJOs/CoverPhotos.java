/*
 * Holds five image address strings for one cover photo at different sizes, and is the type of
 * Deal's cover_photo field. Equality and hashing use all five fields, with two nulls counting as
 * equal.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

public class CoverPhotos {

    String larg;
    String medium;
    String small;
    String thumbnail_larg;
    String thumbnail_small;

    /**
     * Leaves every field null until setters fill them.
     */
    public CoverPhotos() {


    }

    /**
     * Stores the five references as given; any may be null.
     */
    public CoverPhotos(String larg, String medium, String small, String thumbnail_larg, String thumbnail_small) {
        this.larg = larg;
        this.medium = medium;
        this.small = small;
        this.thumbnail_larg = thumbnail_larg;
        this.thumbnail_small = thumbnail_small;
    }

    public String getLarg() {
        return larg;
    }

    public void setLarg(String larg) {
        this.larg = larg;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getThumbnail_larg() {
        return thumbnail_larg;
    }

    public void setThumbnail_larg(String thumbnail_larg) {
        this.thumbnail_larg = thumbnail_larg;
    }

    public String getThumbnail_small() {
        return thumbnail_small;
    }

    public void setThumbnail_small(String thumbnail_small) {
        this.thumbnail_small = thumbnail_small;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing by getClass rather than instanceof means a subclass instance never equals a
        // plain CoverPhotos.
        if (o == null || getClass() != o.getClass()) return false;

        CoverPhotos that = (CoverPhotos) o;

        // Each check is null-safe: a null field matches only a null in the other object, otherwise
        // String.equals decides.
        if (larg != null ? !larg.equals(that.larg) : that.larg != null) return false;
        if (medium != null ? !medium.equals(that.medium) : that.medium != null) return false;
        if (small != null ? !small.equals(that.small) : that.small != null) return false;
        if (thumbnail_larg != null ? !thumbnail_larg.equals(that.thumbnail_larg) : that.thumbnail_larg != null)
            return false;
        if (thumbnail_small != null ? !thumbnail_small.equals(that.thumbnail_small) : that.thumbnail_small != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, nulls counting as 0. Example:
        // larg "a" (hash 97) and the rest null gives 97, 3007, 93217, 2889727, then 89581537.
        int result = larg != null ? larg.hashCode() : 0;
        result = 31 * result + (medium != null ? medium.hashCode() : 0);
        result = 31 * result + (small != null ? small.hashCode() : 0);
        result = 31 * result + (thumbnail_larg != null ? thumbnail_larg.hashCode() : 0);
        result = 31 * result + (thumbnail_small != null ? thumbnail_small.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside the quotes.
        return "CoverPhotoes{" +
                "larg='" + larg + '\'' +
                ", medium='" + medium + '\'' +
                ", small='" + small + '\'' +
                ", thumbnail_larg='" + thumbnail_larg + '\'' +
                ", thumbnail_small='" + thumbnail_small + '\'' +
                '}';
    }
}
