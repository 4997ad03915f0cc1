/*
 * Opens the database file named in Contract at schema version DB_version and, when the file is
 * first created, builds all five tables from DBCreation.
 */
package com.lorvobex.androidapp.sfkat.model.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SfkatOpenDBHelper extends SQLiteOpenHelper {

	public SfkatOpenDBHelper(Context context) {
		super(context, Contract.DATABASE_NAME, null, Contract.DB_version);
	}	
	
	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so tables added
	 * here reach existing installs only through onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { 
		
		db.execSQL(DBCreation.HOME_CREATE_TABLE);
		
		db.execSQL(DBCreation.DOMAIN_CREATE_TABLE);
		
		db.execSQL(DBCreation.DOMAIN_DEALS_CREATE_TABLE);
		
		db.execSQL(DBCreation.DEALS_CREATE_TABLE);

        db.execSQL(DBCreation.EVENTS_CREATE_TABLE);
		 
	}	


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

   

}
