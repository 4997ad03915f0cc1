/*
 * Extends Domain with a list of Deal objects, and builds equals and hashCode on top of the
 * parent's versions so they cover both the inherited fields and the list.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import java.util.ArrayList;
import java.util.List;

public class MainDomain extends  Domain{

    List<Deal> last_deals;

    public MainDomain() {
        // Only the no-arg constructor starts with an empty list. The other constructors store the
        // caller's list as given, which may be null.
        last_deals = new ArrayList<>();
    }

    public MainDomain(List<Deal> last_deals) {
        this.last_deals = last_deals;
    }

    public MainDomain(int id, String name, String desc, int deals_count, List<Deal> last_deals) {
        super(id, name, desc, deals_count);
        this.last_deals = last_deals;
    }

    public List<Deal> getLast_deals() {
        return last_deals;
    }

    public void setLast_deals(List<Deal> last_deals) {
        this.last_deals = last_deals;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited fields must match first; the list is compared with List.equals, element by
        // element in order.
        if (!super.equals(o)) return false;

        MainDomain that = (MainDomain) o;

        return last_deals != null ? last_deals.equals(that.last_deals) : that.last_deals == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the parent's hash with the list's hash using 31, in the same order equals checks
        // them.
        result = 31 * result + (last_deals != null ? last_deals.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        super.toString();
        return "MainDomain{" +
                "last_deals=" + last_deals +
                '}';
    }
}
