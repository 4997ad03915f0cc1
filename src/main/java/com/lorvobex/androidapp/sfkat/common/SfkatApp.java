package com.lorvobex.androidapp.sfkat.common;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.model.provider.DBSource;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.picasso.Picasso;

/**
 * The application: one-time set-up of the database, the image loaders, the downloader and the
 * analytics tracker. Rollbar is not initialised, so its reports are only logged.
 */
public class SfkatApp extends Application {

    private static SfkatApp instance;
    /**
     * The Picasso instance the photo slider loads with.
     */
    public static Picasso built;

    private Tracker mTracker;

    public static SfkatApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DBSource.initialize(this);

        Helpers.imageLoader = ImageLoader.getInstance();
        if (!Helpers.imageLoader.isInited())
            Helpers.imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                    .memoryCacheSizePercentage(25)
                    .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
                    .build());
        Helpers.imageoptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        built = new Picasso.Builder(this).build();

        FileDownloader.init(this);
    }

    /**
     * Sends one event hit to the analytics tracker, made on first use.
     */
    public synchronized void trackEvent(String category, String action, String label) {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }
}
