/*
 * Holds the names shared by the database code: the file name and schema version used by
 * SfkatOpenDBHelper, the table names, and column names that match the ones spelled out in
 * DBCreation's create statements.
 */
package com.lorvobex.androidapp.sfkat.model.provider;

public final class Contract {
	//********************************************************************************************/
	public static final String LogTag ="Sfkat_DB" ;
	
	public static final String DATABASE_NAME = "Sfkat.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on databases created
	 * at a lower version.
	 */
	public static final int DB_version=2;
	
	//Table names
	public static final String TABLE_HOME= "Home";
	public static final String TABLE_DOMAINS= "Domains";
	public static final String TABLE_DOMAIN_DEALS= "DomainDeals";
	public static final String TABLE_DEALS= "Deals";
	public static final String TABLE_EVENTS= "events";


	//Home
	public static final String HOME_BASE_COLUMN="homeColumn";

	//Domains
    public static final String DOMAIN_BASE_COLUMN="domainColumn";
	//DomainDeals
    public static final String DOMAIN_DEALS_DOMAIN_ID="id";
    public static final String DOMAIN_DEALS_DOMAIN_DATA="data";
    //Deals
    public static final String DEALS_DEAL_DATA="data";
    public static final String DEALS_DEAL_ID="id";

    //Events
    public static final String EVENT_ACTION="action";
    /**
     * Column index 1 of events; AutoEventsService reads it by position and treats null as an event
     * without a deal.
     */
    public static final String EVENT_DEALID="dealid";
    public static final String EVENT_DATE="eventDate";


    //Global
    public static final String CACHE_TIMEOUT="timeOut";
    public static final String CACHE_TIMEOUT_NET="netTimeOut";



    //********************************************************************************************/

}
