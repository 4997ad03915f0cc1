/*
 * Fetches domains through HomeDataMediator, stores each domain's deal list and every deal as JSON
 * rows in SQLite with expiry times, then prefetches deal images into the Universal Image Loader
 * disk cache and stops itself. onStartCommand starts the request; the success callback drives
 * cacheDomains, which fills DomainsList and DealsList, runs the two bulk inserts on the shared db
 * field, closes it and walks the images. The inserts and the image walk execute on the calling
 * thread because their runnables are invoked with run(). A failed request stops the service
 * without touching the database.
 */
package com.lorvobex.androidapp.sfkat.model.services;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.gson.Gson;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.model.mediators.HomeDataMediator;
import com.lorvobex.androidapp.sfkat.model.provider.Contract;
import com.lorvobex.androidapp.sfkat.model.provider.SfkatOpenDBHelper;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Background Service that caches the domains, their deals and images,
 * then stops itself
 */
public class AutoCachingService extends Service {

	private static final String TAG = "AutoCaching service";
	private boolean isRunning = false;
	HomeDataMediator md;
	// the DB object
	static SfkatOpenDBHelper dbHelper = null;
	/**
	 * Opened in cacheDomains and used by both bulk insert methods, which therefore must run
	 * between that open and the close that follows them.
	 */
	SQLiteDatabase db;
	/**
	 * One entry per domain: the domain id and the JSON of its index deals list, written to
	 * DomainDeals.
	 */
	List<Pair<Integer, String>> DomainsList = null;
	/**
	 * One entry per deal across all domains, holding the deal id and deal JSON for Deals; a deal
	 * listed under two domains appears twice and its later row replaces the earlier one.
	 */
	List<Pair<Integer, String>> DealsList = null;
    private List<Domain> domainList =null;

	@Override
	public void onCreate() {
		Log.i(TAG, "Service onCreate");

		if (!isRunning) {
			isRunning = true;
			// Create helper object for DB
			dbHelper = new SfkatOpenDBHelper(this);
		}

	}

	// Necessary for Android
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "Service onBind");
		return null;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		Log.i(TAG, "Service onDestroy");
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service onStartCommand");

        md = new HomeDataMediator(this);


		// Init the arrays
        DomainsList = new ArrayList<Pair<Integer, String>>();
        // Fresh lists on each start command keep entries from an earlier run from being inserted
        // again.
        DealsList = new ArrayList<Pair<Integer, String>>();

        // The database and image work runs from the callback handed to the mediator, not from this
        // method.
        getDomainsList();


		// Image related
		imageLoader = ImageLoader.getInstance();

		// The disk cache sits in the app cache directory and has no size limit, so prefetched
		// images are not evicted by size.
		File cacheDir = StorageUtils.getCacheDirectory(this);

		// Create configuration for ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheSizePercentage(25).threadPoolSize(1)
				.memoryCacheSize(10 * 1024 * 1024) // 10 MB
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.build();

		// Initialize ImageLoader
		if (!imageLoader.isInited()) {
			// ImageLoader is a process-wide singleton, so only the first start configures it and
			// later starts reuse that configuration.
			imageLoader.init(config);
		}

		return START_STICKY;
	}
    void getDomainsList() {

        md.getCacheData(new Callback<List<Domain>>() {

            @Override
            public void success(List<Domain> domains, Response response) {

                domainList = domains;
                cacheDomains();

            }

            @Override
            public void failure(RetrofitError error) {

                // On a failed request nothing is written and the service ends.
                stopSelf();

            }
        });
    }
    /**
     * Turns each domain into JSON rows, replaces DomainDeals, upserts Deals, closes the database,
     * then requests missing images; a null list skips all of that and just stops the service.
     */
    void cacheDomains() {
        Log.i(TAG, "finished request");

        if (domainList != null) {
            db = dbHelper.getWritableDatabase();

            Gson gson = new Gson();
            for (Domain d : domainList) {
                // Example: a domain with id 7 and two index deals yields (7, JSON array of both
                // deals) here and two DealsList entries keyed by the deals' own ids.
                String s = gson.toJson(d.getIndex_deals());
                DomainsList.add(new Pair<Integer, String>(d
                        .getId(), s));

                for(Deal deal: d.getIndex_deals()){
                    String sdeal = gson.toJson(deal);
                    DealsList.add(new Pair<Integer, String>(deal
                            .getId(), sdeal));
                }

            }

            Log.i(TAG, "finished json");

            // Order matters: both inserts use db, which is closed right after them, and each
            // finishes before returning because its runnable runs on this thread.
            bulkInsertDomainDealsToDB();

            Log.i(TAG, "finished domains");

            bulkInsertDealsToDB();
            db.close();

            Log.i(TAG, "finished caching data");
            // Images are requested after the database is closed; loadImage returns before the
            // image arrives, so stopSelf below can run while these loads are still in progress.
            for(int i=0 ; i < domainList.size();i++){
                cacheAllImages(domainList.get(i).getIndex_deals());
            }

            Log.i(TAG, "finished caching images");

            stopSelf();
        } else {
            stopSelf();
        }
    }

    /**
     * Assigned in onStartCommand and read by cacheAllImages and myListener.
     */
    private ImageLoader imageLoader;
    /**
     * For each deal, requests the small cover photo, the owner photo, and either the first gallery
     * photo or, with no gallery, the cover photo URL, skipping any URL already in the disk cache.
     * The two try blocks are separate so a missing field in the first group still lets the gallery
     * or cover URL be tried.
     */
    void cacheAllImages(

			final List<Deal> deals) {
		
		// loads every deal image that is not yet in the disk cache
		new Thread(new Runnable() {

			@Override
			public void run() {
				DiskCache diskCache = imageLoader.getDiskCache();
                // One listener serves every request and writes each finished bitmap into the disk
                // cache, so these findInCache checks succeed on a later run.
                myListener myListener1=new myListener();
				for (int i = 0; i < deals.size(); i++) {

					try {

						File f = DiskCacheUtils.findInCache(deals.get(i)
								.getCover_photo().getSmall(), diskCache);

						if (f == null) {

						    imageLoader.loadImage(deals.get(i)
									.getCover_photo().getSmall(),myListener1);

						}

						File f2 = DiskCacheUtils.findInCache(deals.get(i)
								.getOwner().getPhoto_url(), diskCache);

						if (f2 == null) {

							imageLoader.loadImage(deals.get(i)
									.getOwner().getPhoto_url()
									,myListener1);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {

						// An empty photo list falls back to cover_photo_url.
						if (deals.get(i).getPhotos().size() > 0) {
							File ff = DiskCacheUtils.findInCache(deals.get(i)
									.getPhotos().get(0).getUrl(), diskCache);

							if (ff == null) {

								imageLoader.loadImage(deals.get(i)
										.getPhotos().get(0).getUrl(),myListener1);
							}
						} else {
							File ff = DiskCacheUtils.findInCache(deals.get(i)
									.getCover_photo_url(), diskCache);

							if (ff == null) {

								imageLoader.loadImage(deals.get(i)
										.getCover_photo_url(),myListener1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					
				}
			}
		}).run();
	}
	

	/**
	 * Replaces the whole DomainDeals table with DomainsList through one compiled statement inside
	 * a transaction, stamping every row with the same two expiry times.
	 */
	public void bulkInsertDomainDealsToDB() {

		new Thread(new Runnable() {

			@Override
			public void run() {

                // Expiry times are absolute: with dt = 1,000,000, netTimeout is 1,900,000 (15
                // minutes later) and Timeout is 173,800,000 (two days later); the int product
                // 172,800,000 stays within int range.
                long dt=System.currentTimeMillis();
                // 15 min
                long netTimeout=dt+15*60*1000;
                // 2 days
                long Timeout=dt+2*24*60*60*1000;

				// The delete runs before beginTransaction and is committed on its own; if an
				// insert then throws, the transaction rolls back and the table is left empty.
				db.execSQL("delete from '"+Contract.TABLE_DOMAIN_DEALS+"' ;");
				
				String sql = "INSERT INTO "+Contract.TABLE_DOMAIN_DEALS+" VALUES (?,?,?,?);";
				SQLiteStatement statement = db.compileStatement(sql);
				db.beginTransaction();
				try {

				for (Pair<Integer, String> domain : DomainsList) {
					// Bindings are cleared and rebound per row so the compiled statement is
					// reused; positions are id, JSON, Timeout and netTimeout, the last two as
					// text.
					statement.clearBindings();
					statement.bindLong(1, domain.first);
					// binds the 2nd column to the data
					statement.bindString(2, domain.second);
                    statement.bindString(3,""+Timeout);
                    statement.bindString(4,""+netTimeout);

                    //execute
					statement.execute();
				}
				// Only reached when every row executed; endTransaction then commits, and otherwise
				// rolls back.
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					statement.close();
				}
			}
		}).run();

	}


	/**
	 * Upserts DealsList into Deals without clearing it first: rows for ids absent from this run
	 * stay, and insert or replace makes a repeated id end with the last pair's JSON.
	 */
	public void bulkInsertDealsToDB() {

		new Thread(new Runnable() {

			@Override
			public void run() {

                long dt=System.currentTimeMillis();
                // 15 min
                long netTimeout=dt+15*60*1000;
                // 2 days
                long Timeout=dt+2*24*60*60*1000;

				String sql = "insert or replace into "+Contract.TABLE_DEALS+" VALUES (?,?,?,?);";
                SQLiteStatement statement = db.compileStatement(sql);
				db.beginTransaction();
				try {
				for (Pair<Integer, String> Deal : DealsList) {
					statement.clearBindings();
					statement.bindLong(1, Deal.first);
					statement.bindString(2, Deal.second);
                    statement.bindString(3,""+Timeout);
                    statement.bindString(4,""+netTimeout);

                    statement.execute();
				}
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					statement.close();
				}
			}
		}).run();

	}

	class myListener implements ImageLoadingListener{
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            try {
                // The image URI is the key findInCache looks up, so saving under it makes the
                // image count as cached; an IOException is only logged.
                imageLoader.getDiskCache().save(imageUri,loadedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }


}
