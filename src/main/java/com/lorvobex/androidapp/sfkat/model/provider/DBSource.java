/*
 * Keeps one static helper and the last opened database; initialize must run before openDataBase,
 * and closeDataBase closes whatever openDataBase last returned.
 */
package com.lorvobex.androidapp.sfkat.model.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBSource{
	
	static SfkatOpenDBHelper dbHelper = null;
	static SQLiteDatabase db ;
	
	public static void initialize(Context context){
		dbHelper = new SfkatOpenDBHelper(context);
		
	}
	public static boolean isInitialized(){
		return dbHelper != null;
	}
	
	public static SQLiteDatabase openDataBase(){
		db= dbHelper.getWritableDatabase();
		return db ;
	}
	
	public static void closeDataBase(){
		db.close();		
	}
	


}
