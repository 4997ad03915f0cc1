/*
 * Holds the CREATE TABLE statements that SfkatOpenDBHelper.onCreate runs on a new database; IF NOT
 * EXISTS makes each one harmless when the table is already there. Column order matters because
 * code elsewhere inserts and reads by position.
 */
package com.lorvobex.androidapp.sfkat.model.provider;

public final class DBCreation {

//	   this is a final class that contains all the queries and table structures
	
	public static final String HOME_CREATE_TABLE="CREATE TABLE IF NOT EXISTS `Home` (" + 
			"`homeColumn` TEXT ," +
            "`timeOut` TEXT ," +
            "`netTimeOut` TEXT " +
            ");";

    public static final String DOMAIN_CREATE_TABLE="CREATE TABLE IF NOT EXISTS `Domains` (" +
            "`domainColumn` TEXT ," +
            "`timeOut` TEXT " +
            ");";


    /**
     * AutoCachingService fills these four columns positionally as id, data, timeOut, netTimeOut,
     * so reordering them breaks its inserts; a plain INSERT with a repeated id fails because id is
     * the primary key.
     */
    public static final String DOMAIN_DEALS_CREATE_TABLE="CREATE TABLE IF NOT EXISTS `DomainDeals` (" +
            "`id` INTEGER PRIMARY KEY," +
            "`data` TEXT ," +
            "`timeOut` TEXT ," +
            "`netTimeOut` TEXT " +
            ");";

    public static final String DEALS_CREATE_TABLE="CREATE TABLE IF NOT EXISTS `Deals` (" +
            "`id` INTEGER PRIMARY KEY," +
            "`data` TEXT ," +
            "`timeOut` TEXT ," +
            "`netTimeOut` TEXT " +
            ");";


    /**
     * Readers use select *, so action, dealid and eventDate arrive as columns 0, 1 and 2.
     */
    public static final String EVENTS_CREATE_TABLE="CREATE TABLE IF NOT EXISTS `events` (" +
            "`action` TEXT ," +
            "`dealid` INTEGER ," +
            "`eventDate` TEXT " +
            ");";



}
