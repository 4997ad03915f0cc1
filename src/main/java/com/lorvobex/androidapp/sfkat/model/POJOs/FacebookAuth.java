/*
 * Bundles a Facebook login result (access token, user id and expiry date) with a GCM token. The
 * login result lives in the inner class AuthResonse, which the four-argument constructor builds
 * from separate values, while the two-argument constructor takes a ready instance.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import java.util.Date;

public class FacebookAuth {


    AuthResonse authResponse;
    /**
     * Reached through getGCM_Token and setGCM_Token despite the differing case.
     */
    String GCM_TOKEN;

    public FacebookAuth() {
    }

    public FacebookAuth(AuthResonse authResonse, String GCM_Token) {
        this.authResponse = authResonse;
        this.GCM_TOKEN = GCM_Token;
    }

    public FacebookAuth(String accessToken, String userID, Date expiresIn, String GCM_Token) {
        // Creates the inner instance bound to this FacebookAuth, which a non-static inner class
        // requires.
        this.authResponse = new AuthResonse(accessToken,userID,expiresIn);
        this.GCM_TOKEN = GCM_Token;
    }

    public AuthResonse getAuthResponse() {
        return authResponse;
    }

    public void setAuthResponse(AuthResonse authResonse) {
        this.authResponse = authResonse;
    }

    public String getGCM_Token() {
        return GCM_TOKEN;
    }

    public void setGCM_Token(String GCM_Token) {
        this.GCM_TOKEN = GCM_Token;
    }

    /**
     * FacebookAuth itself defines no equals or hashCode, so it compares by identity even though
     * its inner response does not.
     */
    @Override
    public String toString() {
        return "FacebookAuth{" +
                "authResponse=" + authResponse +
                ", GCM_Token='" + GCM_TOKEN + '\'' +
                '}';
    }

    /**
     * Declared as a non-static inner class, so every instance holds a reference to an enclosing
     * FacebookAuth and cannot be created without one.
     */
    public class AuthResonse {

        String accessToken;
        String userID;
        /**
         * Held as an absolute Date rather than as a duration.
         */
        Date expiresIn;

        public AuthResonse() {
        }

        public AuthResonse(String accessToken, String userID, Date expiresIn) {
            this.accessToken = accessToken;
            this.userID = userID;
            this.expiresIn = expiresIn;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public Date getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(Date expiresIn) {
            this.expiresIn = expiresIn;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AuthResonse that = (AuthResonse) o;

            if (accessToken != null ? !accessToken.equals(that.accessToken) : that.accessToken != null)
                return false;
            // Date.equals compares millisecond values, so two expiry dates match only at the exact
            // same instant.
            if (expiresIn != null ? !expiresIn.equals(that.expiresIn) : that.expiresIn != null)
                return false;
            if (userID != null ? !userID.equals(that.userID) : that.userID != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines accessToken, userID and expiresIn with multiplier 31, with nulls counting
            // as 0; when all three are null the result is 0.
            int result = accessToken != null ? accessToken.hashCode() : 0;
            result = 31 * result + (userID != null ? userID.hashCode() : 0);
            result = 31 * result + (expiresIn != null ? expiresIn.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "FacebookAuth{" +
                    "accessToken='" + accessToken + '\'' +
                    ", userID='" + userID + '\'' +
                    ", expiresIn=" + expiresIn +
                    '}';
        }
    }
}
