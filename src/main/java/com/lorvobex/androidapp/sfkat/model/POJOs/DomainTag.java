/*
 * Holds one tag within a domain: an id, a name, a numeric type, a followed flag and two counters.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

/**
 * No equals or hashCode is defined, so tags compare by identity; two copies of the same tag from
 * separate loads are not equal.
 */
public class DomainTag {
    int id;
    String name;
    int type;
    /**
     * Defaults to false when the no-argument constructor is used.
     */
    boolean followed;
    /**
     * The two counters are stored as received and never recomputed from other data.
     */
    int taggings_count;
    int deals_domain_count;

    public DomainTag() {
    }

    public DomainTag(int id, String name, int type, boolean followed, int taggings_count, int deals_domain_count) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.followed = followed;
        this.taggings_count = taggings_count;
        this.deals_domain_count = deals_domain_count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted; the class defines no allowed set of type values.
     */
    public void setType(int type) {
        this.type = type;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * Only changes this object; nothing here persists or reports the change.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public int getTaggings_count() {
        return taggings_count;
    }

    public void setTaggings_count(int taggings_count) {
        this.taggings_count = taggings_count;
    }

    public int getDeals_domain_count() {
        return deals_domain_count;
    }

    public void setDeals_domain_count(int deals_domain_count) {
        this.deals_domain_count = deals_domain_count;
    }


    @Override
    public String toString() {
        return "DomainTag{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", followed=" + followed +
                ", taggings_count=" + taggings_count +
                ", deals_domain_count=" + deals_domain_count +
                '}';
    }
}
