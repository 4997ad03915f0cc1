/*
 * Carries one deal as a plain data holder: scalar details, a nested CoverPhotos, owner and contact
 * objects, and tag and photo lists. The constructors form a ladder where each longer one sets a
 * few more fields, and whatever a chosen constructor leaves out keeps its Java default until a
 * setter fills it. Nothing is validated or copied, so lists passed in stay shared with the caller.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import java.util.List;

/**
 * No equals or hashCode is defined, so two Deals compare by identity even when every field
 * matches.
 */
public class Deal {

    /**
     * The primitive ints here (id, city, owner_id, domain_id) read as 0 when not set, which cannot
     * be told apart from a real 0.
     */
    int id;
    String title;
    String desc;
    /**
     * A primitive, so an unset price reads as 0.0, while old_price below is boxed and reads as
     * null when unset.
     */
    float price;
    Float old_price;
    String cover_photo_url;
    /**
     * Stored alongside cover_photo_url; the class does not derive one from the other.
     */
    CoverPhotos cover_photo;
    /**
     * The tag string and selected_tags are stored independently; nothing here keeps them in
     * agreement.
     */
    String cached_tag_list;
    int city;
    String address;
    OwnerContactInfo contact_info;
    /**
     * List references are stored and returned as they are, so a caller changing the list returned
     * by getSelected_tags changes this Deal's data.
     */
    List<TagType> selected_tags;
    DealOwner owner;
    List<DealPhotos> photos;
    String right_label;
    /**
     * created_at, status, owner_id, domain_id and outer_owner are set by no constructor, only by
     * their setters.
     */
    String created_at;
    String status;
    int owner_id;
    int domain_id;
    /**
     * outer_owner is kept apart from owner and owner_id; no code here relates the three.
     */
    DealOuterOwner outer_owner;

    /**
     * Leaves ints at 0, price at 0.0 and every reference null.
     */
    public Deal() {
    }

    /**
     * Sets six fields; city stays 0 and the photo and tag lists stay null, so readers of getPhotos
     * or getSelected_tags must allow null.
     */
    public Deal(int id, String title, String desc, float price, String cover_photo_url, CoverPhotos cover_photo) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.cover_photo_url = cover_photo_url;
        this.cover_photo = cover_photo;
    }

    /**
     * Adds the tag string, owner and photos to the six basic fields; city, address and
     * contact_info stay unset.
     */
    public Deal(int id, String title, String desc, float price, String cover_photo_url, CoverPhotos cover_photo, String cached_tag_list, DealOwner owner, List<DealPhotos> photos) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.cover_photo_url = cover_photo_url;
        this.cover_photo = cover_photo;
        this.cached_tag_list = cached_tag_list;
        this.owner = owner;
        this.photos = photos;
    }

    /**
     * The parameter info is stored in contact_info; address and old_price stay unset.
     */
    public Deal(int id, String title, String desc, float price, String cover_photo_url, CoverPhotos cover_photo, String cached_tag_list, int city, OwnerContactInfo info, List<TagType> selected_tags, DealOwner owner, List<DealPhotos> photos) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.cover_photo_url = cover_photo_url;
        this.cover_photo = cover_photo;
        this.cached_tag_list = cached_tag_list;
        this.city = city;
        this.contact_info = info;
        this.selected_tags = selected_tags;
        this.owner = owner;
        this.photos = photos;
    }

    /**
     * Same as the previous overload plus address.
     */
    public Deal(int id, String title, String desc, float price, String cover_photo_url, CoverPhotos cover_photo, String cached_tag_list, int city, String address, OwnerContactInfo info, List<TagType> selected_tags, DealOwner owner, List<DealPhotos> photos) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.cover_photo_url = cover_photo_url;
        this.cover_photo = cover_photo;
        this.cached_tag_list = cached_tag_list;
        this.city = city;
        this.address = address;
        this.contact_info = info;
        this.selected_tags = selected_tags;
        this.owner = owner;
        this.photos = photos;
    }

    /**
     * Passing a float for old_price autoboxes it; passing null leaves old_price unset.
     */
    public Deal(int id, String title, String desc, float price, Float old_price, String cover_photo_url, CoverPhotos cover_photo, String cached_tag_list, int city, String address, OwnerContactInfo info, List<TagType> selected_tags, DealOwner owner, List<DealPhotos> photos) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.old_price = old_price;
        this.cover_photo_url = cover_photo_url;
        this.cover_photo = cover_photo;
        this.cached_tag_list = cached_tag_list;
        this.city = city;
        this.address = address;
        this.contact_info = info;
        this.selected_tags = selected_tags;
        this.owner = owner;
        this.photos = photos;
    }

    /**
     * The only constructor that sets right_label.
     */
    public Deal(int id, String title, String desc, float price, Float old_price, String cover_photo_url, CoverPhotos cover_photo, String cached_tag_list, int city, String address, OwnerContactInfo info, List<TagType> selected_tags, DealOwner owner, List<DealPhotos> photos, String right_label) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.old_price = old_price;
        this.cover_photo_url = cover_photo_url;
        this.cover_photo = cover_photo;
        this.cached_tag_list = cached_tag_list;
        this.city = city;
        this.address = address;
        this.contact_info = info;
        this.selected_tags = selected_tags;
        this.owner = owner;
        this.photos = photos;
        this.right_label = right_label;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getPrice() {
        return price;
    }

    /**
     * No range check: negative or NaN prices are stored unchanged.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public String getCover_photo_url() {
        return cover_photo_url;
    }

    public void setCover_photo_url(String cover_photo_url) {
        this.cover_photo_url = cover_photo_url;
    }

    public CoverPhotos getCover_photo() {
        return cover_photo;
    }

    public void setCover_photo(CoverPhotos cover_photo) {
        this.cover_photo = cover_photo;
    }


    public DealOwner getOwner() {
        return owner;
    }

    public void setOwner(DealOwner owner) {
        this.owner = owner;
    }

    public List<DealPhotos> getPhotos() {
        return photos;
    }

    /**
     * Replaces the reference; the old list is not cleared or merged.
     */
    public void setPhotos(List<DealPhotos> photos) {
        this.photos = photos;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public String getCached_tag_list() {
        return cached_tag_list;
    }

    public void setCached_tag_list(String cached_tag_list) {
        this.cached_tag_list = cached_tag_list;
    }

    public OwnerContactInfo getContact_info() {
        return contact_info;
    }

    public void setContact_info(OwnerContactInfo contact_info) {
        this.contact_info = contact_info;
    }

    public List<TagType> getSelected_tags() {
        return selected_tags;
    }

    public void setSelected_tags(List<TagType> selected_tags) {
        // Setting null is allowed, and later reads then return null.
        this.selected_tags = selected_tags;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * May return null; assigning the result straight to a float unboxes it and throws
     * NullPointerException.
     */
    public Float getOld_price() {
        return old_price;
    }

    public void setOld_price(Float old_price) {
        this.old_price = old_price;
    }

    public String getRight_label() {
        return right_label;
    }

    public void setRight_label(String right_label) {
        this.right_label = right_label;
    }


    public String getCreated_at() {
        return created_at;
    }

    /**
     * Held as raw text; no date parsing happens here, so its format depends on whatever supplied
     * it.
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public int getDomain_id() {
        return domain_id;
    }

    public void setDomain_id(int domain_id) {
        this.domain_id = domain_id;
    }

    public DealOuterOwner getOuter_owner() {
        return outer_owner;
    }

    public void setOuter_owner(DealOuterOwner outer_owner) {
        this.outer_owner = outer_owner;
    }

    /**
     * Nested objects and lists print through their own toString; outer_owner does not appear in
     * the output.
     */
    @Override
    public String toString() {
        return "Deal{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", price=" + price +
                ", old_price=" + old_price +
                ", cover_photo_url='" + cover_photo_url + '\'' +
                ", cover_photo=" + cover_photo +
                ", cached_tag_list='" + cached_tag_list + '\'' +
                ", city=" + city +
                ", address='" + address + '\'' +
                ", contact_info=" + contact_info +
                ", selected_tags=" + selected_tags +
                ", owner=" + owner +
                ", photos=" + photos +
                ", right_label='" + right_label + '\'' +
                ", created_at='" + created_at + '\'' +
                ", status='" + status + '\'' +
                ", owner_id=" + owner_id +
                ", domain_id=" + domain_id +
                '}';
    }

}
