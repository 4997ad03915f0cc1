/*
 * Holds a set of contact fields for an owner and round-trips them through the same private
 * SharedPreferences file that FacebookUser uses. saveToPreferencses writes all seven fields in one
 * commit, and getSavedPreferences rebuilds an instance from that file. Because the file is shared,
 * these keys sit beside the user keys that FacebookUser writes and reads from it.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import android.content.Context;
import android.content.SharedPreferences;

public class OwnerContactInfo {
    String more;
    String mobile_number;
    String wts_number;
    String viber_number;
    String phone_number;
    String email;
    String fb_link;

    /**
     * Leaves all seven fields null.
     */
    public OwnerContactInfo() {
    }

    /**
     * Four-argument form: phone_number, email and fb_link stay null.
     */
    public OwnerContactInfo(String more, String mobile_number, String wts_number, String viber_number) {
        this.more = more;
        this.mobile_number = mobile_number;
        this.wts_number = wts_number;
        this.viber_number = viber_number;
    }

    /**
     * The only constructor that sets all seven fields.
     */
    public OwnerContactInfo(String more, String mobile_number, String wts_number, String viber_number, String phone_number, String email, String fb_link) {
        this.more = more;
        this.mobile_number = mobile_number;
        this.wts_number = wts_number;
        this.viber_number = viber_number;
        this.phone_number = phone_number;
        this.email = email;
        this.fb_link = fb_link;
    }

    /**
     * Six-argument form: only fb_link stays null.
     */
    public OwnerContactInfo(String more, String mobile_number, String wts_number, String viber_number, String phone_number, String email) {
        this.more = more;
        this.mobile_number = mobile_number;
        this.wts_number = wts_number;
        this.viber_number = viber_number;
        this.phone_number = phone_number;
        this.email = email;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getWts_number() {
        return wts_number;
    }

    public void setWts_number(String wts_number) {
        this.wts_number = wts_number;
    }

    public String getViber_number() {
        return viber_number;
    }

    public void setViber_number(String viber_number) {
        this.viber_number = viber_number;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFb_link() {
        return fb_link;
    }

    public void setFb_link(String fb_link) {
        this.fb_link = fb_link;
    }

    @Override
    public String toString() {
        return "OwnerContactInfo{" +
                "more='" + more + '\'' +
                ", mobile_number='" + mobile_number + '\'' +
                ", wts_number='" + wts_number + '\'' +
                ", viber_number='" + viber_number + '\'' +
                ", phone_number='" + phone_number + '\'' +
                ", email='" + email + '\'' +
                ", fb_link='" + fb_link + '\'' +
                '}';
    }

    /**
     * Writes all seven fields in one synchronous commit. A null field clears its key, so it reads
     * back as "".
     */
    public void saveToPreferencses(Context context){
        // Must name the same file and mode as getSavedPreferences and FacebookUser, or saved
        // values would not be found when loading.
        SharedPreferences pref = context.getSharedPreferences("com.ideastrom.androidapp.sfkat", Context.MODE_PRIVATE);

        pref.edit().putString("more", more)
                .putString("mobile_number", mobile_number)
                .putString("wts_number", wts_number)
                .putString("viber_number", viber_number)
                .putString("phone_number", phone_number)
                .putString("email", email)
                .putString("fb_link", fb_link)
                .commit();
    }
    /**
     * Always returns a new instance; any key that is absent comes back as "", never null.
     */
    public static OwnerContactInfo getSavedPreferences(Context context){
        SharedPreferences pref = context.getSharedPreferences("com.ideastrom.androidapp.sfkat", Context.MODE_PRIVATE);

        OwnerContactInfo tmp = new OwnerContactInfo();

        tmp.more = pref.getString("more","");
        tmp.mobile_number = pref.getString("mobile_number","");
        tmp.wts_number = pref.getString("wts_number","");
        tmp.viber_number = pref.getString("viber_number","");
        tmp.phone_number = pref.getString("phone_number","");
        tmp.email = pref.getString("email","");
        tmp.fb_link = pref.getString("fb_link","");

        return tmp;
    }
}
