/*
 * Describes a deal domain with an id, name, description, deal count and a list of deals. Equality
 * and hashing rest on the four scalar fields only.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import java.util.List;

public class Domain {
    private int id;
    private String name;
    private String desc;
    /**
     * deals_count is stored separately and is not derived from the size of index_deals.
     */
    int deals_count;

    /**
     * Not part of equals, hashCode or toString, so two domains with different deal lists still
     * compare equal.
     */
    List<Deal> index_deals;


    /**
     * Leaves id and deals_count at 0 and the strings and list null.
     */
    public Domain() {
    }

    public Domain(int id, String name, String desc, int deals_count) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.deals_count = deals_count;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDeals_count() {
        return deals_count;
    }

    public void setDeals_count(int deals_count) {
        this.deals_count = deals_count;
    }

    public List<Deal> getIndex_deals() {
        return index_deals;
    }

    public void setIndex_deals(List<Deal> index_deals) {
        this.index_deals = index_deals;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Domain domain = (Domain) o;

        // The int fields are compared first, then the strings null-safely.
        if (deals_count != domain.deals_count) return false;
        if (id != domain.id) return false;
        if (desc != null ? !desc.equals(domain.desc) : domain.desc != null) return false;
        if (name != null ? !name.equals(domain.name) : domain.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: id 2, name and desc null, deals_count 5 gives 2, 62, 1922, then 31 * 1922 + 5 =
        // 59587.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + deals_count;
        return result;
    }

    @Override
    public String toString() {
        return "Domain{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", deals_count=" + deals_count +
                '}';
    }
}
