/*
 * Uploads user events queued in the SQLite events table and clears the table once the server
 * accepts them. onStartCommand creates the mediator and DB helper, then handleCachedEvents reads
 * every row into the events list and calls sendAllEvents, which posts them in one UserEvent
 * request. On success the rows are deleted; on failure they stay for a later run, and either way
 * the service stops. sendEvents posts the same list one request at a time instead.
 */
package com.lorvobex.androidapp.sfkat.model.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvobex.androidapp.sfkat.model.POJOs.Events;
import com.lorvobex.androidapp.sfkat.model.POJOs.UserEvent;
import com.lorvobex.androidapp.sfkat.model.mediators.CacheDataMediator;
import com.lorvobex.androidapp.sfkat.model.provider.SfkatOpenDBHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AutoEventsService extends Service {

	private static final String TAG = "AutoEvents service";
	private boolean isRunning = false;
	CacheDataMediator cacheDataMediator;
	
	// the DB object
	SfkatOpenDBHelper sfkatOpenDBHelper;
    /**
     * Filled by handleCachedEvents in table order and read by both sending methods.
     */
    List<Events> events;

	@Override
	public void onCreate() {
		if (!isRunning) {
			isRunning = true;
			Log.i(TAG, "Service onCreate");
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
        cacheDataMediator = new CacheDataMediator(this);
        sfkatOpenDBHelper = new SfkatOpenDBHelper(this);
        // A fresh list on each start keeps rows from an earlier run from being sent twice.
        events=new ArrayList<Events>();
        handleCachedEvents();

		return START_STICKY;
	}

    /**
     * select * makes cursor columns 0, 1 and 2 the action, dealid and eventDate of the events
     * table definition.
     */
    void handleCachedEvents() {
        SQLiteDatabase db= sfkatOpenDBHelper.getWritableDatabase();
        Cursor c=db.rawQuery("select * from events ;",null);
        try{
            if(c.moveToFirst())
            do{

                // A null dealid gives an event with null deal fields; otherwise the event is built
                // with "click" as its second argument and the deal id as an int.
                if(c.isNull(1))
                {          events.add(new Events(c.getString(0), null,null,
                        c.getString(2)));
                }
                else
                {
                    events.add(new Events(c.getString(0), "click",c.getInt(1),
                            c.getString(2)));
                }

            }while(c.moveToNext());

        }catch (Exception e){
            // A failed read only logs; the cursor and database are still closed below and whatever
            // rows were collected are sent.
            e.printStackTrace();
        }
        c.close();
        db.close();

        sendAllEvents();

    }
    /**
     * Sends every collected event as one UserEvent, even when the list is empty; the table is
     * cleared only in the success callback, so a failed upload keeps the rows.
     */
    void sendAllEvents(){


        // lets see the format
        Log.i(TAG,new Gson().toJson(events, new TypeToken<List<UserEvent>>() {}.getType()));
        Log.i(TAG,events.toString());
        final UserEvent userEvent=new UserEvent(events);

        cacheDataMediator.sendAllEvents(userEvent, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Log.i(TAG,"success: "+response.getStatus());
                // Delete DB
                SQLiteDatabase db= sfkatOpenDBHelper.getWritableDatabase();
                // Clearing only after a successful response means a service stopped earlier sends
                // the same rows again on its next run.
                db.execSQL("delete  from events ;");
                db.close();

                stopSelf();
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                stopSelf();
            }
        });
    }

    /**
     * Posts events one at a time: each callback, success or failure, starts the next position, so
     * at most one request is in flight and a failed event is skipped, not retried. Events with a
     * deal id use sendRankUser, others aboutOpened. Example: with three events it sends positions
     * 0, 1 and 2, then pos 3 equals size and the table is cleared.
     */
    void sendEvents(final int pos)
    {
        if(pos<events.size())
        {
            Log.i(TAG,""+pos);
            if(events.get(pos).getDeal_id()!=null)
            {
                cacheDataMediator.sendRankUser(events.get(pos).getAction(),events.get(pos).getDeal_id(),
                        events.get(pos).getDate(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        Log.i(TAG,"success: "+pos);
                        sendEvents(pos + 1);
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        Log.i(TAG,"fail: "+pos);
                        sendEvents(pos + 1);
                    }
                });
            }
            else
            {
                cacheDataMediator.aboutOpened( events.get(pos).getDate(), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        Log.i(TAG,"success: "+pos);
                        sendEvents(pos + 1);
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        Log.i(TAG,"fail: "+pos);
                        sendEvents(pos + 1);

                    }
                });
            }
        }
        else
        {
            // Delete DB
            SQLiteDatabase db= sfkatOpenDBHelper.getWritableDatabase();
            // Reached after the last event, or at once with an empty list, and clears the table
            // whatever the individual results were.
            db.execSQL("delete  from events ;");
            db.close();

            stopSelf();

        }

    }


}
