/*
 * Carries the fields of a deal being created: city and domain ids, a request flag, tags, uploaded
 * photo references, title, price, description, address, contact details and a flag for making that
 * contact the default. Its field names follow the snake_case style of the other models. It only
 * stores values and renders them in toString; it has no validation or persistence of its own.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import java.util.List;

public class NewDeal {
    /**
     * City as an int id, in the same way domain_id identifies the domain.
     */
    int city;
    boolean is_req;
    OwnerContactInfo contact_info;
    int domain_id;
    List<DomainTag> tags;
    /**
     * Named photos, but reached through getImages and setImages and filled from the constructor's
     * images parameter.
     */
    List<ImageUploadResponse> photos;
    String title;
    /**
     * A float, so prices are held in single precision.
     */
    float price;
    String desc;
    String address;
    boolean make_contact_default;

    public NewDeal() {
    }

    /**
     * Lists are stored by reference, so later changes to the caller's tags or images list show up
     * here.
     */
    public NewDeal(int city, boolean is_req, OwnerContactInfo contact_info, int domain_id, List<DomainTag> tags, List<ImageUploadResponse> images, String title, float price, String desc, String address, boolean make_contact_default) {
        this.city = city;
        this.is_req = is_req;
        this.contact_info = contact_info;
        this.domain_id = domain_id;
        this.tags = tags;
        this.photos = images;
        this.title = title;
        this.price = price;
        this.desc = desc;
        this.address = address;
        this.make_contact_default = make_contact_default;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    /**
     * Returns the same field as is_req().
     */
    public boolean isIs_req() {
        return is_req;
    }

    public void setIs_req(boolean is_req) {
        this.is_req = is_req;
    }

    public OwnerContactInfo getContact_info() {
        return contact_info;
    }

    public void setContact_info(OwnerContactInfo contact_info) {
        this.contact_info = contact_info;
    }

    public int getDomain_id() {
        return domain_id;
    }

    public void setDomain_id(int domain_id) {
        this.domain_id = domain_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the photos field.
     */
    public List<ImageUploadResponse> getImages() {
        return photos;
    }

    public void setImages(List<ImageUploadResponse> images) {
        this.photos = images;
    }

    public List<DomainTag> getTags() {
        return tags;
    }

    public void setTags(List<DomainTag> tags) {
        this.tags = tags;
    }

    /**
     * Second getter for is_req with the same result as isIs_req().
     */
    public boolean is_req() {
        return is_req;
    }

    public boolean isMake_contact_default() {
        return make_contact_default;
    }

    public void setMake_contact_default(boolean make_contact_default) {
        this.make_contact_default = make_contact_default;
    }

    @Override
    public String toString() {
        return "NewDeal{" +
                "city=" + city +
                ", is_req=" + is_req +
                ", contact_info=" + contact_info +
                ", domain_id=" + domain_id +
                ", tags=" + tags +
                ", photos=" + photos +
                ", title='" + title + '\'' +
                ", price=" + price +
                ", desc='" + desc + '\'' +
                ", address='" + address + '\'' +
                ", make_contact_default=" + make_contact_default +
                '}';
    }
}
