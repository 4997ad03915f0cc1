package com.lorvobex.androidapp.sfkat.utils;

import android.app.Activity;
import android.content.Intent;

public class Sharer {

    /**
     * Shares plain text, with the url after it when one is given, through the system chooser.
     */
    public static void shareTextUrl(Activity activity, String subject, String url, String text, String chooserTitle) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, url.isEmpty() ? text : text + "\n" + url);
        activity.startActivity(Intent.createChooser(share, chooserTitle));
    }
}
