/*
 * Models a login reply holding a success flag, two text fields and a nested FacebookUser, and lets
 * that user be saved to and restored from private Android SharedPreferences. FacebookUser keeps
 * the raw expiry string and a parsed Date together. Its constructor and setOauth_expires_at both
 * re-derive the Date through reformatDate. Saving writes the user's own keys and then hands off to
 * OwnerContactInfo, which writes to the same preferences file. Loading reads the keys back, parses
 * the expiry and then loads the contact info.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import android.content.Context;
import android.content.SharedPreferences;

import com.rollbar.android.Rollbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * equals and hashCode both cover all four fields, so two responses match only when the flag, both
 * strings and the user match. The user is compared with its own equals.
 */
public class FacebookResponse {
    boolean success;
    String info;
    String message;
    FacebookUser user;

    /**
     * Leaves every reference field null and success false, which is why equals and hashCode check
     * each field for null.
     */
    public FacebookResponse(){
    }
    public FacebookResponse(boolean success, String info, String message, FacebookUser user) {
        this.success = success;
        this.info = info;
        this.message = message;
        this.user = user;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public FacebookUser getUser() {
        return user;
    }

    public void setUser(FacebookUser user) {
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a FacebookResponse.
        if (o == null || getClass() != o.getClass()) return false;

        FacebookResponse that = (FacebookResponse) o;

        if (success != that.success) return false;
        // Two null infos count as equal, and a null never equals a non-null value; the next two
        // comparisons follow the same rule.
        if (info != null ? !info.equals(that.info) : that.info != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        return user != null ? user.equals(that.user) : that.user == null;

    }

    @Override
    public int hashCode() {
        // Folds the fields in with the usual multiplier 31. With success true and all other fields
        // null, the result is 1, then 31, 961 and finally 29791.
        int result = (success ? 1 : 0);
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FacebookResponse{" +
                "success=" + success +
                ", info='" + info + '\'' +
                ", message='" + message + '\'' +
                ", user=" + user +
                '}';
    }

    /**
     * User record from the reply, with a parsed copy of the expiry and load/save helpers for
     * SharedPreferences.
     */
    public static class FacebookUser{
        private String email;
        private int id;
        /**
         * Raw expiry text in the form yyyy-MM-ddTHH:mm:ss. expires holds the same moment as a
         * Date, or null when this text is null, empty or unparsable.
         */
        private String oauth_expires_at;
        private Date expires;
        private String oauth_token;
        /**
         * Not a parameter of the full constructor, so it is set only through its setter or by
         * getSavedPreferences.
         */
        private String authentication_token;
        private String provider;
        private int rank;
        private String role;
        private String uid;
        private String bio;
        private String name;
        private OwnerContactInfo contact_info;
        private String photo_url;
        private int profile_id;
        private boolean recieve_chats_message;

        /**
         * Leaves expires null until setOauth_expires_at is called.
         */
        public FacebookUser() {
        }

        public FacebookUser(String email, int id, String oauth_expires_at, String oauth_token, String provider, int rank, String role, String uid, String bio, String name, OwnerContactInfo contact_info, String photo_url, int profile_id, boolean recieve_chats_message) {
            this.email = email;
            this.id = id;
            this.oauth_expires_at = oauth_expires_at;
            // Derived here so that expires matches the string given.
            this.expires = reformatDate(oauth_expires_at);
            this.oauth_token = oauth_token;
            this.provider = provider;
            this.rank = rank;
            this.role = role;
            this.uid = uid;
            this.bio = bio;
            this.name = name;
            this.contact_info = contact_info;
            this.photo_url = photo_url;
            this.profile_id = profile_id;
            this.recieve_chats_message = recieve_chats_message;
        }

        /**
         * Builds a user from the saved preferences. Missing strings come back as "", missing ints
         * as 0 and the missing flag as false, so the result is never null and none of its strings
         * are null.
         */
        public static FacebookUser getSavedPreferences(Context context){
            // Same file name and mode as saveToPreferencses and OwnerContactInfo, so both classes
            // read and write one shared store.
            SharedPreferences pref = context.getSharedPreferences("com.ideastrom.androidapp.sfkat", Context.MODE_PRIVATE);

            FacebookUser user = new FacebookUser();

            user.email = pref.getString("email","");
            user.oauth_expires_at = pref.getString("oauth_expires_at","");
            user.oauth_token = pref.getString("oauth_token","");
            user.authentication_token = pref.getString("authentication_token","");
            user.provider = pref.getString("provider","");
            user.role = pref.getString("role","");
            user.uid = pref.getString("uid","");
            user.bio = pref.getString("bio","");
            user.name = pref.getString("name","");
            user.photo_url = pref.getString("photo_url","");
            user.id = pref.getInt("id",0);
            user.rank = pref.getInt("rank",0);
            user.profile_id = pref.getInt("profile_id",0);
            user.recieve_chats_message = pref.getBoolean("recieve_chats_message",false);
            // Must run after oauth_expires_at is read. A missing key gives "", which reformatDate
            // turns into null without reporting anything.
            user.expires = user.reformatDate(user.oauth_expires_at);
            // Contact info is read from the same store, so the returned user always has a non-null
            // contact_info.
            user.contact_info = OwnerContactInfo.getSavedPreferences(context);

            return user;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOauth_expires_at() {
            return oauth_expires_at;
        }

        public void setOauth_expires_at(String oauth_expires_at) {
            this.oauth_expires_at = oauth_expires_at;
            // Re-parses on every set so expires stays in step with the string; passing null or ""
            // clears expires to null.
            this.expires = reformatDate(oauth_expires_at);
        }

        public String getOauth_token() {
            return oauth_token;
        }

        public void setOauth_token(String oauth_token) {
            this.oauth_token = oauth_token;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getBio() {
            return bio;
        }

        public void setBio(String bio) {
            this.bio = bio;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public OwnerContactInfo getContact_info() {
            return contact_info;
        }

        public void setContact_info(OwnerContactInfo contact_info) {
            this.contact_info = contact_info;
        }

        public String getPhoto_url() {
            return photo_url;
        }

        public void setPhoto_url(String photo_url) {
            this.photo_url = photo_url;
        }

        public int getProfile_id() {
            return profile_id;
        }

        public void setProfile_id(int profile_id) {
            this.profile_id = profile_id;
        }

        public boolean isRecieve_chats_message() {
            return recieve_chats_message;
        }

        public void setRecieve_chats_message(boolean recieve_chats_message) {
            this.recieve_chats_message = recieve_chats_message;
        }

        public Date getExpires() {
            return expires;
        }

        /**
         * Replaces only the Date; oauth_expires_at keeps its old text.
         */
        public void setExpires(Date expires) {
            this.expires = expires;
        }

        public String getAuthentication_token() {
            return authentication_token;
        }

        public void setAuthentication_token(String authentication_token) {
            this.authentication_token = authentication_token;
        }

        /**
         * Parses the expiry text into a Date in the device's default time zone. It returns null
         * for null or empty input, and also when parsing fails.
         */
        private Date reformatDate(String date){
            Date d = null;
            // A new formatter is made on each call. parse(String) reads from the start of the
            // text, so characters after the seconds field are ignored rather than rejected.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

            // Null or empty input skips parsing entirely, so nothing is printed or reported for
            // it.
            if (date != null && !date.isEmpty()) {
                try {
                    d = simpleDateFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A parse failure is logged and sent to Rollbar at level "warning", and d
                    // stays null.
                    Rollbar.reportException(e,"warning");
                }
            }
            return d;
        }

        @Override
        public String toString() {
            return "FacebookUser{" +
                    "email='" + email + '\'' +
                    ", id=" + id +
                    ", oauth_expires_at='" + oauth_expires_at + '\'' +
                    ", expires=" + expires +
                    ", oauth_token='" + oauth_token + '\'' +
                    ", authentication_token='" + authentication_token + '\'' +
                    ", provider='" + provider + '\'' +
                    ", rank=" + rank +
                    ", role='" + role + '\'' +
                    ", uid='" + uid + '\'' +
                    ", bio='" + bio + '\'' +
                    ", name='" + name + '\'' +
                    ", contact_info=" + contact_info +
                    ", photo_url='" + photo_url + '\'' +
                    ", profile_id=" + profile_id +
                    ", recieve_chats_message=" + recieve_chats_message +
                    '}';
        }

        /**
         * Writes the user's fields to the shared preferences file and then saves contact_info
         * there. contact_info must not be null, or the call throws after the user's keys are
         * already committed.
         */
        public void saveToPreferencses(Context context){
            SharedPreferences pref = context.getSharedPreferences("com.ideastrom.androidapp.sfkat", Context.MODE_PRIVATE);
            // commit writes to disk synchronously before returning. A null string clears its key,
            // so getSavedPreferences later reads "" for it; expires itself is not stored and is
            // re-parsed on load.
            pref.edit().putString("email",email)
                    .putInt("id",id)
                    .putString("oauth_expires_at",oauth_expires_at)
                    .putString("oauth_token",oauth_token)
                    .putString("authentication_token",authentication_token)
                    .putString("provider",provider)
                    .putInt("rank",rank)
                    .putString("role",role)
                    .putString("uid",uid)
                    .putString("bio",bio)
                    .putString("name",name)
                    .putString("photo_url",photo_url)
                    .putInt("profile_id",profile_id)
                    .putBoolean("recieve_chats_message",recieve_chats_message)
                    .commit();
            // Runs a second, separate commit into the same file.
            contact_info.saveToPreferencses(context);
        }
    }
}
