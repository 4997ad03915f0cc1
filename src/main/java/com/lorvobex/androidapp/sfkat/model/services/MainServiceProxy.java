package com.lorvobex.androidapp.sfkat.model.services;

import com.lorvobex.androidapp.sfkat.model.POJOs.Cities;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.DealStatus;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookAuth;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.ImageSend;
import com.lorvobex.androidapp.sfkat.model.POJOs.ImageUploadResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.MainDomain;
import com.lorvobex.androidapp.sfkat.model.POJOs.NewDeal;
import com.lorvobex.androidapp.sfkat.model.POJOs.NewVersionResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.Profile;
import com.lorvobex.androidapp.sfkat.model.POJOs.TagType;
import com.lorvobex.androidapp.sfkat.model.POJOs.UserEvent;

import java.util.Collection;
import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit interface. Methods that take a Callback run asynchronously and report through it.
 * getDomainList returns its result directly, so it blocks the calling thread.
 */
public interface MainServiceProxy
{
  /**
   * The values of these parameter constants must match the {…} placeholders in the path constants
   * below, or Retrofit cannot fill the path.
   */
  static final String DOMAIN_ID_PARAMETER = "domainId";
  static final String DEAL_ID_PARAMETER = "dealId";
  static final String USER_ID_PARAMETER = "userid";
  static final String DOMAINS_PATH = "/domains.json";
  static final String FACEBOOK_LOGIN_PATH = "/users/mobileapp_facebook";
  /**
   * The {notification_id} placeholder is filled through NOTIFICATION_ID, so the two strings must
   * stay identical.
   */
  static final String REGISTER_NOTIFICATION_PATH = "/notifications/{notification_id}/read.json";
  static final String HOME_PATH = "/home.json";
  static final String PROFILE_PATH = "/users/{userid}/profile.json";
  static final String DOMAIN_DEALS_FULL_PATH = "/domains/{domainId}/deals.json";
  static final String DOMAIN_TAGS_FULL_PATH = "/domains/{domainId}/tags.json";
  /**
   * This is the same URL as DEALS_PATH. createDeal POSTs to it, while the GET methods use it to
   * list, search and page deals.
   */
  static final String CREATE_DEAL_PATH = "/deals.json";
  static final String DEALS_PATH = "/deals.json";
  static final String DEAL_SHOW_FULL_PATH = "/deals/{dealId}.json";
  static final String FACEBOOK_LOGOUT_PATH = "/users/sign_out.json";
  /**
   * This must equal the placeholder name in REGISTER_NOTIFICATION_PATH.
   */
  static final String NOTIFICATION_ID="notification_id";
  static final String GCM_SERVER_REGISTER_PATH = "/users/registration_gcm_id.json";
  static final String NEW_VERSION_PATH = "/mobile_version.json";
  static final String DEAL_STATUS_CHANGE = "/deals/{dealId}/change_status.json";
  /**
   * Returns domains together with their deals, which getCacheData stores for offline use.
   */
  static final String CACHE_DOMAINS_REQ = "/domains/index_deals.json";
  static final String CITIES = "/cities.json";
  static final String PHOTOES = "/photos.json";
  /**
   * Used for the batch upload of cached activities. ACTIVITIES_LOGGING_PATH below receives single
   * activities.
   */
  static final String PATCH_ACTIVITY = "/batch_activities.json";
  static final String ACTIVITIES_LOGGING_PATH = "/activities.json";
  /**
   * Gets list of domains in json format using retrofit library
   */
  @GET(DOMAINS_PATH)
  Collection<Domain> getDomainList();

  /**
   * Same endpoint as getDomainList, but asynchronous, and it delivers a List instead of a
   * Collection.
   */
  @GET(DOMAINS_PATH)
  void getRetroDomainList(Callback<List<Domain>> callback);

  /**
   * using retrofit marshalling to post data to server
   * @param body
   * @param cb
   */
  @POST(FACEBOOK_LOGIN_PATH)
  void logingWithFacebook(@Body FacebookAuth body, Callback<FacebookResponse> cb);

  /**
   * used to respond to notification of selected item
   * @param not_id
   * @param cb
   */
  @GET(REGISTER_NOTIFICATION_PATH)
  void sendNotificationActivity(@Path(NOTIFICATION_ID) long not_id,@Query("GCM_TOKEN") String gcm_token,Callback<String> cb);

  /**
   * getting images needed in home view
   * @param cb
   */
  @GET(HOME_PATH)
  void getMainDominList(Callback<List<MainDomain>> cb);

  /**
   * Getting User Profile data
   * @param id
   * @param cb
   */
  @GET(PROFILE_PATH)
  void getProfileData(@Path(USER_ID_PARAMETER) int id,Callback<Profile> cb);

  /**
   * Getting Deals for current profile
   * @param userid
   * @param all
   * @param page
   * @param cb
   */
  @GET(DEALS_PATH)
  void getProfileDeals(@Query("owner_id") int userid,@Query("all_status") boolean all,@Query("page") int page,Callback<List<Deal>> cb);

  /**
   * getting Deals for a specific domain
   * @param domain_id
   * @param cb
   */
  @GET(DOMAIN_DEALS_FULL_PATH)
  void getDomainDeals(@Path(DOMAIN_ID_PARAMETER) int domain_id,Callback<List<Deal>> cb);

  /**
   * getting Deals for a specific domain with associated pages
   * @param domain_id
   * @param page
   * @param cb
   */
  @GET(DOMAIN_DEALS_FULL_PATH)
  void getDomainDealsPages(@Path(DOMAIN_ID_PARAMETER) int domain_id,@Query("page") int page,Callback<List<Deal>> cb);

  /**
   * getting Deals for specific query
   * @param body
   * @param cb
   */
  @GET(DEALS_PATH)
  void searchForDeal(@Query("body") String body,Callback<List<Deal>> cb);
  /**
   * getting Deals for specific query with pages
   * @param body
   * @param page
   * @param cb
   */
  @GET(DEALS_PATH)
  void getSearchDealsPages(@Query("body") String body,@Query("page") int page,Callback<List<Deal>> cb);

  /**
   * Getting tags for a specific domain
   * @param domain_id
   * @param deals
   * @param cb
   */
  @GET(DOMAIN_TAGS_FULL_PATH)
  void getDomainTags(@Path(DOMAIN_ID_PARAMETER) int domain_id,@Query("empty_tags") boolean deals,Callback<List<TagType>> cb);

  /**
   * createing new deal for a specific user
   * @param body
   * @param cb
   */
  @POST(CREATE_DEAL_PATH)
  void createDeal(@Body NewDeal body,Callback<Deal> cb);

  /**
   * getting data for a specific deal
   * @param deal_id
   * @param cb
   */
  @GET(DEAL_SHOW_FULL_PATH)
  void getDealShow(@Path(DEAL_ID_PARAMETER) int deal_id,Callback<Deal> cb);

  /**
   * change the status of a deal
   * @param deal_id
   * @param json
   * @param callback
   */
  @POST(DEAL_STATUS_CHANGE)
  void changeDealStatus(@Path(DEAL_ID_PARAMETER) int deal_id,@Body DealStatus json,Callback<Response> callback);

  /**
   * log out the current user
   * @param callback
   */
  @DELETE(FACEBOOK_LOGOUT_PATH)
  void logoutUser(Callback<String> callback);

  /**
   * sending GCM token to the server with city id
   * @param token
   * @param cityid
   * @param callback
   */
  @FormUrlEncoded
  @POST(GCM_SERVER_REGISTER_PATH)
  void sendGCMToServer(@Field("GCM_TOKEN") String token,@Field("CITY_ID") long cityid, Callback<FacebookResponse> callback);
  /**
   * Same endpoint and fields as sendGCMToServer, plus OLD_GCM_TOKEN, so the server can replace the
   * previous registration instead of adding a new one.
   */
  @FormUrlEncoded
  @POST(GCM_SERVER_REGISTER_PATH)
  void sendGCMWithOldToServer(@Field("GCM_TOKEN") String token,@Field("OLD_GCM_TOKEN") String oldGCMtoken,@Field("CITY_ID") long cityid,Callback<FacebookResponse> callback);


  /**
   * Fetches the latest app version published by the server.
   */
  @GET(NEW_VERSION_PATH)
  void getLastVersion(Callback<NewVersionResponse> callback);


  /**
   * get domain deals to be cached for offline usage
   * @param cb
   */
  @GET(CACHE_DOMAINS_REQ)
  void getCacheData(Callback<List<Domain>> cb);

  /**
   * send cached user activities to the server in one batch
   * @param buid
   * @param callback
   */
  @POST(PATCH_ACTIVITY)
  void sendActivityRegisteringCache(@Body UserEvent buid,Callback<Response> callback);

  /**
   * getttings list of cities
   * @param callback
   */
  @GET(CITIES)
  void getCities(Callback<List<Cities.City>> callback);

  /**
   * sending image to server
   * @param buid
   * @param callback
   */
  @POST(PHOTOES)
  void uploadphoto(@Body ImageSend buid,Callback<ImageUploadResponse> callback);

  /**
   * registring user action to the server
   * @param action
   * @param callback
   */

  @FormUrlEncoded
  @POST(ACTIVITIES_LOGGING_PATH)
  void sendActivityRegistering(@Field("action_") String action,Callback<String> callback);
  /**
   * Overloads of the form-encoded activity post. Each one sends only the fields in its own
   * signature, all to the same endpoint.
   */
  @FormUrlEncoded
  @POST(ACTIVITIES_LOGGING_PATH)
  void sendActivityRegistering(@Field("action_") String action,@Field("event") String event,@Field("deal_id") int deal_id,Callback<String> callback);
  /**
   * Like the previous overload, with an extra date field that is sent as the given string.
   */
  @FormUrlEncoded
  @POST(ACTIVITIES_LOGGING_PATH)
  void sendActivityRegistering(@Field("action_") String action,@Field("event") String event,@Field("deal_id") int deal_id,@Field("date") String date,Callback<String> callback);
  /**
   * Sends the action and date without the event or deal fields.
   */
  @FormUrlEncoded
  @POST(ACTIVITIES_LOGGING_PATH)
  void sendActivityRegistering(@Field("action_") String action,@Field("date") String date,Callback<String> callback);



}
