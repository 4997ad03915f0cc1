// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (not served by any registry); only what this app calls.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    /** Scope of the token that lets a server send messages to this install. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
