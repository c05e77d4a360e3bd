/*
 * Runs the app's REST requests off the main thread as a started Android service and reports each
 * outcome through an in-process broadcast. Callers start the service with an Intent whose integer
 * extra "request" picks the operation and whose other extras carry its arguments. onStartCommand
 * wraps those extras in a Message for a single HandlerThread, so requests run one at a time in
 * arrival order. Each handler branch builds an HTTPS URL, sends it through Http with headers from
 * RequestBuilder, and parses the body with JsonParser. It often mirrors a successful result into
 * ORMUtilDB, then broadcasts a wrapper object with the caller's tag, and after every message the
 * handler asks the service to stop for that start id.
 */
package co.quadetor.app.api;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import co.quadetor.app.R;
import co.quadetor.app.activity.BeaconActivity;
import co.quadetor.app.api.wrappers.ActionResponseWrapper;
import co.quadetor.app.api.wrappers.AuthResponseWrapper;
import co.quadetor.app.api.wrappers.BeaconResponseWrapper;
import co.quadetor.app.api.wrappers.CMSMenuItemResponseWrapper;
import co.quadetor.app.api.wrappers.CommentResponseWrapper;
import co.quadetor.app.api.wrappers.EventResponseWrapper;
import co.quadetor.app.api.wrappers.LikeResponseWrapper;
import co.quadetor.app.api.wrappers.ListActionsResponseWrapper;
import co.quadetor.app.api.wrappers.ListCMSMenuItemsResponseWrapper;
import co.quadetor.app.api.wrappers.ListCommentsResponseWrapper;
import co.quadetor.app.api.wrappers.ListEventsResponseWrapper;
import co.quadetor.app.api.wrappers.ListMenuItemsResponseWrapper;
import co.quadetor.app.api.wrappers.ListShopItemsResponseWrapper;
import co.quadetor.app.api.wrappers.RemoveActionResponseWrapper;
import co.quadetor.app.api.wrappers.ShopItemResponseWrapper;
import co.quadetor.app.api.wrappers.SponsorsResponseWrapper;
import co.quadetor.app.api.wrappers.SubscribeResponseWrapper;
import co.quadetor.app.api.wrappers.TenantResponseWrapper;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.structs.BeaconStruct;
import co.quadetor.app.structs.CMSMenuItem;
import co.quadetor.app.structs.CommonMenuItem;
import co.quadetor.app.structs.EventStruct;
import co.quadetor.app.structs.SponsorStruct;
import co.quadetor.app.utils.Http;
import co.quadetor.app.utils.JsonParser;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.RequestBuilder;
import co.quadetor.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A started-only service: onBind returns null, so all work arrives through startService intents.
 * Results leave through LocalBroadcastManager broadcasts or, for beacon lookups, a system
 * notification.
 */
public class ApiService extends Service {

    public final static String TAG = "ApiService";
    private RequestBuilder mRequestBuilder;
    private JsonParser mJsonParser;
    private Http mHttp;
    /**
     * Every request is posted here. Because it runs on one background looper, the blocking network
     * and database calls in handleMessage never run on the main thread and never run two at once,
     * which is why the fields here are shared without locking.
     */
    private ServiceHandler mServiceHandler;
    /**
     * Kept so onDestroy can quit the background thread; the handler holds the same looper.
     */
    private Looper mServiceLooper;
    private ORMUtilDB mOrmDB;
    /**
     * Read once in onCreate and passed to getApiHeader by every authenticated request. All
     * requests handled by one service instance therefore use the token stored when that instance
     * was created, and a token saved later only takes effect once the service is created again.
     */
    private String mAccessToken;

    /**
     * Builds the helpers and the worker thread. The platform calls onCreate before the first
     * onStartCommand, so mServiceHandler is set before any request is queued.
     */
    public void onCreate() {
        mRequestBuilder = new RequestBuilder(this);
        mJsonParser = new JsonParser();
        mHttp = Http.getInstance();
        mOrmDB = ORMUtilDB.getInstance();
        mAccessToken = Tools.getAccessToken(this);
        // Background priority keeps network and parsing work from competing with the UI thread.
        // getLooper blocks until the started thread has prepared its looper, so the handler below
        // is bound to a ready queue.
        HandlerThread thread = new HandlerThread("ApiService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * Dispatches on msg.arg1, the request code copied from the starting intent, and reads its
     * arguments from msg.getData(). Most branches end by clearing that bundle, writing tag_caller
     * and the parsed wrapper into it, and broadcasting it under the action string with an int
     * "response" code. The response code equals the request code only from 1 to 8; after that they
     * differ, e.g. request 12 answers with 9 and request 27 with 21, so receivers must switch on
     * the response value.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // An unknown code, including the -1 that onStartCommand sets when "request" is
            // missing, matches no case and goes straight to stopSelf with no network call and no
            // broadcast.
            switch (msg.arg1) {
                // Signs in through an OAuth provider. The provider fields, device id, profile data
                // and time zone are packed into a POST to users, and the reply is parsed into an
                // AuthResponseWrapper.
                case 1:
                    Bundle bundleAuth = msg.getData();
                    if (!bundleAuth.isEmpty()) {
                        String provider = bundleAuth
                                .getString("provider");
                        String oauthId = bundleAuth
                                .getString("provider_id");
                        String oauthToken = bundleAuth
                                .getString("oauth_token");
                        String oauthSecret = bundleAuth
                                .getString("oauth_secret");
                        String deviceId = bundleAuth
                                .getString("device_id");
                        String name = bundleAuth
                                .getString("name");
                        String email = bundleAuth
                                .getString("email");
                        String photo = bundleAuth
                                .getString("photo");
                        String timeZone = bundleAuth.getString("time_zone");
                              
                        String tagCaller = bundleAuth
                                .getString("tag_caller");
                        // Uses the common header rather than getApiHeader, so this request goes
                        // out without the stored access token.
                        Map<String, String> headers = mRequestBuilder
                                .getCommonHeader();                
                        Uri.Builder builder = new Uri.Builder();
                        Uri uri = builder.authority("api.sample-app.example")
                                .scheme("https").path("users")
                                .build();
                        // sendHttpRequest returns the response body as a string. Every branch
                        // hands that string straight to a JsonParser method, which turns it into
                        // the wrapper and its status.
                        String result = mHttp.sendHttpRequest("POST",
                                headers, mRequestBuilder.getRequestForAccessToken(provider,
                                        oauthId, oauthToken, oauthSecret, deviceId, name, email,
                                        photo, timeZone), false,
                                null, false, null, uri.toString());
                        AuthResponseWrapper authResponse = mJsonParser
                                .getAuthToken(result);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 1);
                        // Clearing before refilling means the broadcast carries only tag_caller
                        // and auth_info. The OAuth token, secret and profile fields read above are
                        // not echoed back in the reply.
                        bundleAuth.clear();
                        bundleAuth.putString("tag_caller", tagCaller);
                        bundleAuth.putParcelable("auth_info", authResponse);
                        intent.putExtras(bundleAuth);
                        // LocalBroadcastManager delivers only to receivers registered in this
                        // process. tag_caller lets each receiver tell whether a reply belongs to a
                        // request it sent.
                        LocalBroadcastManager.getInstance(ApiService.this).
                                sendBroadcast(intent);
                    }
                    break;

                // Fetches one page of events with optional date and location filters, stores them
                // on success and broadcasts the page.
                case 2:
                    Bundle bundleEvents = msg.getData();
                    if (!bundleEvents.isEmpty()) {
                        // The page defaults to 1 when the caller sends none.
                        int pageNumber = bundleEvents.getInt("page_number", 1);
                        // getLong returns 0 for a missing key, so an absent since_date or to_date
                        // becomes the epoch. The checks below treat a time of 0 as "no filter".
                        Date sinceDate = new Date(bundleEvents.getLong("since_date"));
                        Date toDate = new Date(bundleEvents.getLong("to_date"));
                        double lng = bundleEvents.getDouble("lng");
                        double lat = bundleEvents.getDouble("lat");
                        boolean isClearListEvents = bundleEvents.getBoolean("is_clear_list");
                        String tagCaller = bundleEvents.getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri.Builder builder = new Uri.Builder();
                        builder.authority("api.sample-app.example")
                                .scheme("https").path("events")
                                .appendQueryParameter("page", String.valueOf(pageNumber));
                        // Only bounds that are set reach the query. With since_date set and
                        // to_date absent, the URL gets start_at_gt alone, formatted by
                        // Tools.formatDateForQueryEventsFilter.
                        if (sinceDate.getTime() != 0) {
                            builder.appendQueryParameter("start_at_gt", 
                                    Tools.formatDateForQueryEventsFilter(sinceDate));
                        }
                        if (toDate.getTime() != 0) {
                            builder.appendQueryParameter("end_at_lt",
                                    Tools.formatDateForQueryEventsFilter(toDate));
                        }
                        // A location is sent only when both coordinates are non-zero, so a point
                        // with either coordinate exactly 0 is queried without one. Longitude comes
                        // first: lng 30.5 and lat 50.4 give "[30.5,50.4]", which
                        // appendQueryParameter then percent-encodes.
                        if (lng != 0 && lat != 0) {
                            String nearLocation = "[" + lng + "," + lat + "]";
                            builder.appendQueryParameter("near_location", nearLocation);
                        }
                        String url = builder.build().toString();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, url);
                        // String.valueOf turns a null body into the text "null", so logging never
                        // throws.
                        Tools.logD(TAG, String.valueOf(result));
                        ListEventsResponseWrapper listEventsResponse = mJsonParser
                                .getListEvents(result);
                        // The local table is touched only after a 200 status. A failed fetch
                        // leaves previously stored events in place even when is_clear_list was
                        // set.
                        if (listEventsResponse.getStatus() == 200) {
                            // Clearing happens before inserting, so with is_clear_list the table
                            // ends up holding this page plus the current event. Without it, the
                            // page is added to what was already stored.
                            if (isClearListEvents) {
                                mOrmDB.clearEventsTable();
                            }    
                            for (EventStruct event : listEventsResponse.getListEvent()) {
                                mOrmDB.addEvent(event);
                            }
                            EventStruct currentEvent = listEventsResponse.getCurrentEvent();
                            // An id of 0 marks the absence of a current event, so only a real one
                            // is added, after the page's events.
                            if (currentEvent.getId() != 0) {
                                mOrmDB.addEvent(currentEvent);
                            }       
                        }                        
                        bundleEvents.clear();
                        bundleEvents.putString("tag_caller", tagCaller);
                        bundleEvents.putParcelable("list_events", listEventsResponse);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 2);
                        intent.putExtras(bundleEvents);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;

                // Loads a batch of actions for one event, optionally filtered, stores every
                // returned action on success and broadcasts the batch with code 3.
                case 3:
                    Bundle bundleActions = msg.getData();
                    if (!bundleActions.isEmpty()) {
                        int eventId = bundleActions.getInt("event_id");
                        String lastModifiedDate = bundleActions.getString("date");
                        int typeFilterActions = bundleActions
                                .getInt("type_filter_actions");
                        String tagCaller = bundleActions
                                    .getString("tag_caller");                    
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri.Builder uriBuilder = new Uri.Builder();
                        // The caller's date string goes into the query unchanged, and the page
                        // size is fixed at 20. With event 7 the path is events/7/actions.
                        uriBuilder.authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/actions")
                                .appendQueryParameter("date",
                                        lastModifiedDate)
                                .appendQueryParameter("limit",
                                        String.valueOf(20));
                        // Filter 1 adds official=true and 2 adds challenge=true. Any other value,
                        // including the 0 that getInt returns for a missing key, requests
                        // unfiltered actions.
                        switch (typeFilterActions) {
                            case 1:
                                uriBuilder.appendQueryParameter(
                                        "official", "true");
                                break;
                            
                            case 2:
                                uriBuilder.appendQueryParameter(
                                        "challenge", "true");
                                break;

                            default:
                                break;
                        }
                        Uri uri = uriBuilder.build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        ListActionsResponseWrapper listActionsResponse = mJsonParser
                                .getListActions(result);
                        // Actions are added one by one and only on a 200 status. Nothing is
                        // cleared first, so earlier batches stay in the table.
                        if (listActionsResponse.getStatus() == 200) {
                            for (ActionStruct action : listActionsResponse.getActionList()) {
                                mOrmDB.addAction(action);
                            }
                        }
                        // The filter is copied into the response because every filter shares
                        // response code 3. Receivers can then tell which list a batch belongs to.
                        listActionsResponse.setTypeFilterActions(typeFilterActions);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 3);
                        bundleActions.clear();
                        bundleActions.putString("tag_caller", tagCaller);
                        bundleActions.putParcelable("list_actions",
                                listActionsResponse);
                        intent.putExtras(bundleActions);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;

                // Fetches the tenant record for the tenant id held by Tools and broadcasts it with
                // code 4; nothing is stored locally.
                case 4:
                    Bundle bundleTenant = msg.getData();
                    if (!bundleTenant.isEmpty()) {
                        String tagCaller = bundleTenant.getString("tag_caller");                    
                        // Sends the tenant header, not the access-token header used by the event
                        // and action requests.
                        Map<String, String> headers = mRequestBuilder
                                .getTenantHeader();                
                        Uri.Builder builder = new Uri.Builder();
                        Uri uri = builder.authority("api.sample-app.example")
                                .scheme("https")
                                .path("tenants/" 
                                        + Tools.getTenantId(ApiService.this)).build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false, null, false, null,
                                uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        TenantResponseWrapper tenant = mJsonParser
                                .getTenantInfo(result);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 4);
                        bundleTenant.clear();
                        bundleTenant.putString("tag_caller", tagCaller);  
                        bundleTenant.putParcelable("tenant", tenant);
                        intent.putExtras(bundleTenant);                                
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;

                // Toggles a like on an action with a PUT. On success it writes the server's count
                // and state into the stored action.
                case 5:
                    Bundle bundleLike = msg.getData();
                    if (!bundleLike.isEmpty()) {
                        int eventId = bundleLike.getInt("event_id");
                        int actionId = bundleLike.getInt("action_id");
                        boolean likeStatus = bundleLike
                                .getBoolean("like_status");
                        String tagCaller = bundleLike
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        // like_status is the current state, and the path asks for the opposite.
                        // With like_status true, event 7 and action 42 the path is
                        // events/7/actions/42/unlike; with false it ends in /like.
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/actions/" + actionId
                                        + "/"
                                        + (likeStatus ? "unlike"
                                                : "like")).build();
                        String result = mHttp.sendHttpRequest("PUT",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        LikeResponseWrapper like = mJsonParser.getLike(result);
                        // The stored action takes the count and state returned by the server
                        // rather than a locally computed value, so the database matches the server
                        // after the toggle.
                        if (like.getStatus() == 200) {
                            mOrmDB.updateLikesCount(actionId, like.getLikesCount(), like.getLikeStatus());
                        }
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 5);
                        bundleLike.clear();
                        bundleLike.putString("tag_caller", tagCaller);
                        bundleLike.putParcelable("like", like);
                        intent.putExtras(bundleLike);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;

                // Reads all comments of one action and broadcasts them with code 6; they are not
                // stored.
                case 6:
                    Bundle bundleComments = msg.getData();
                    if (!bundleComments.isEmpty()) {
                        int actionId = bundleComments.getInt("action_id");
                        String tagCaller = bundleComments
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("actions/" + actionId + "/comments").build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        ListCommentsResponseWrapper comments = mJsonParser
                                .getListComments(result);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 6);
                        bundleComments.clear();
                        bundleComments.putString("tag_caller", tagCaller);
                        bundleComments.putParcelable("comments",
                                comments);
                        intent.putExtras(bundleComments);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;

                // Posts one comment whose text RequestBuilder turns into the body. The reply is
                // broadcast with code 7 and not stored.
                case 7:
                    Bundle bundlePostComment = msg.getData();
                    if (!bundlePostComment.isEmpty()) {
                        int actionId = bundlePostComment
                                .getInt("action_id");
                        String textComment = bundlePostComment
                                .getString("text_comment");
                        String tagCaller = bundlePostComment
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("actions/" + actionId + "/comments").build();
                        String result = mHttp.sendHttpRequest("POST",
                                headers,
                                mRequestBuilder.getRequestComment(textComment),
                                false, null, false,
                                null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        CommentResponseWrapper response = mJsonParser
                                .getResponsePostComment(result);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 7);
                        bundlePostComment.clear();
                        bundlePostComment.putString("tag_caller", tagCaller);
                        bundlePostComment.putParcelable("comment", response);
                        intent.putExtras(bundlePostComment);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;

                // Sends a message action built by the caller. postMessage makes the request,
                // updates the stored row and broadcasts with response code 8.
                case 8:
                    Bundle bundlePostMessage = msg.getData();
                    if (!bundlePostMessage.isEmpty()) {
                        ActionStruct action = bundlePostMessage.getParcelable("action");
                        String tagCaller = bundlePostMessage.getString("tag_caller");
                        postMessage(bundlePostMessage, action, tagCaller);
                    }
                    break;    
    
                // Resends every action the database reports as unshipped, choosing the route by
                // its type string. Unlike the other cases, the bundle is not checked for
                // emptiness. The service's own TAG is used as tag_caller, so the resulting
                // broadcasts can be told apart from replies to callers.
                case 10:
                    Bundle bundleUnshippedAction = msg.getData();
                    List<ActionStruct> unshippedActions = 
                            mOrmDB.getUnshippedActions();
                    // Messages are posted inline on this thread. Photos and videos are handed to
                    // separate upload services and do not wait in this queue. An action of any
                    // other type is skipped here.
                    for (ActionStruct action : unshippedActions) {
                        if (action.getType().equals("MessageAction")) {
                            // The same bundle is passed for every message. postMessage clears it
                            // each time, so each broadcast carries only that message's result.
                            postMessage(bundleUnshippedAction, action, TAG);
                        } else if (action.getType().equals("PhotoAction")) {
                            postPhoto(action, TAG);
                        } else if (action.getType().equals("SproutVideoAction")) {
                            postVideo(action, TAG);
                        }
                    }
                    break;
    
                // Fetches the menu list of one event, replaces the stored common menu items with
                // it, and broadcasts with response code 9.
                case 12:
                    Bundle bundleListMenuItems = msg.getData();
                    if (!bundleListMenuItems.isEmpty()) {
                        int eventId = bundleListMenuItems.getInt("event_id");
                        String tagCaller = bundleListMenuItems
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/menu_list").build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        ListMenuItemsResponseWrapper response = mJsonParser
                                .getListMenuItems(result);
                        if (response.getStatus() == 200) {
                            // clearCommonMenuItem takes no event id, so it empties all stored
                            // common menu items. It runs only on a 200 status, so a failed fetch
                            // keeps the previous menu.
                            mOrmDB.clearCommonMenuItem();
                            for (CommonMenuItem menuItem : response.getListMenuItems()) {
                                // Items are stamped with the requested event id before storing, so
                                // each row records the event it was loaded for.
                                menuItem.setEventId(eventId);
                                mOrmDB.addCommonMenuItem(menuItem);
                            }
                        }                        
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 9);
                        bundleListMenuItems.clear();
                        bundleListMenuItems.putString("tag_caller", tagCaller);
                        bundleListMenuItems.putParcelable("list_menu_items", response);
                        intent.putExtras(bundleListMenuItems);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
    
                // Fetches the CMS items of one event, replaces the stored ones on success, and
                // broadcasts with response code 10.
                case 13:
                    Bundle bundleListCMSMenuItems = msg.getData();
                    if (!bundleListCMSMenuItems.isEmpty()) {
                        int eventId = bundleListCMSMenuItems.getInt("event_id");
                        String tagCaller = bundleListCMSMenuItems
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/cms_items").build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        ListCMSMenuItemsResponseWrapper response = mJsonParser
                                .getListCMSMenuItems(result);
                        if (response.getStatus() == 200) {
                            mOrmDB.clearCMSItemsTable();
                            for (CMSMenuItem menuItem : response.getListCMSMenuItems()) {
                                mOrmDB.addCMSMenuItem(menuItem);
                            }
                            // After storing, the list inside the response is emptied. On success
                            // the broadcast therefore carries the status but no items, which are
                            // then available only from the database.
                            response.getListCMSMenuItems().clear();
                        }                        
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 10);
                        bundleListCMSMenuItems.clear();
                        bundleListCMSMenuItems.putString("tag_caller", 
                                tagCaller);
                        bundleListCMSMenuItems.putParcelable("list_cms_menu_items", response);
                        intent.putExtras(bundleListCMSMenuItems);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
    
                // Subscribes to or unsubscribes from an event with a GET whose last path segment
                // names the choice. On success it writes the server's subscribed flag into the
                // stored event.
                case 14:
                    Bundle bundleSubscribe = msg.getData();
                    if (!bundleSubscribe.isEmpty()) {
                        int eventId = bundleSubscribe.getInt("event_id");
                        boolean subscribeStatus = bundleSubscribe
                                .getBoolean("subscribe_status");
                        String tagCaller = bundleSubscribe
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        // subscribe_status true yields events/7/subscribe for event 7, and false
                        // yields events/7/unsubscribe. A missing key reads as false.
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/"
                                        + (subscribeStatus ? "subscribe" 
                                                : "unsubscribe")).build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        SubscribeResponseWrapper response = mJsonParser
                                .getSubscribe(result);
                        if (response.getStatus() == 200) {
                            // The stored event is read back, given the flag the server returned
                            // rather than the one requested, and written again. The event must
                            // already be stored under that id.
                            EventStruct event = mOrmDB.getEventById(eventId);
                            event.setSubscribed(response.isSubscribed());
                            mOrmDB.updateEvent(event);
                        }
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 11);
                        bundleSubscribe.clear();
                        bundleSubscribe.putString("tag_caller", tagCaller);
                        bundleSubscribe.putParcelable("subscribe", response);
                        intent.putExtras(bundleSubscribe);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
                // Fetches one shop item by event and item id. It is broadcast with response code
                // 12 under the key shop_item and is not stored.
                case 15:
                    Bundle bundleShopItem = msg.getData();
                    if (!bundleShopItem.isEmpty()) {
                        int eventId = bundleShopItem.getInt("event_id");
                        int shopItemId = bundleShopItem
                                .getInt("shop_item_id");
                        String tagCaller = bundleShopItem
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/shop_items/"
                                        + shopItemId).build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        ShopItemResponseWrapper response = mJsonParser
                                .getResponseShopItem(result);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 12);
                        bundleShopItem.clear();
                        bundleShopItem.putString("tag_caller", tagCaller);
                        bundleShopItem.putParcelable("shop_item", response);
                        intent.putExtras(bundleShopItem);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
                // Fetches the sponsors of one event, replaces the stored sponsors on success, and
                // broadcasts with response code 13.
                case 16:
                    Bundle bundleListSponsors = msg.getData();
                    if (!bundleListSponsors.isEmpty()) {
                        int eventId = bundleListSponsors.getInt("event_id");
                        String tagCaller = bundleListSponsors
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/sponsors").build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        
                        SponsorsResponseWrapper response = mJsonParser
                                .getResponseSponsors(result);
                        if (response.getStatus() == 200) {
                            mOrmDB.clearSponsors();
                            for (SponsorStruct sponsor : response.getSponsors()) {
                                mOrmDB.addSponsor(sponsor);
                            }
                        }
                        // The list is emptied whatever the status, so the broadcast carries no
                        // sponsor entries. On success they are in the database.
                        response.getSponsors().clear();
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                            .putExtra("response", 13);
                        bundleListSponsors.clear();
                        bundleListSponsors.putString("tag_caller", tagCaller);
                        bundleListSponsors.putParcelable("sponsors", response);
                        intent.putExtras(bundleListSponsors);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
                // Fetches all shop items of an event and broadcasts them with response code 14;
                // they are not stored.
                case 17:
                    Bundle bundleGetListShopItems = msg.getData();
                    if (!bundleGetListShopItems.isEmpty()) {
                        int eventId = bundleGetListShopItems
                                .getInt("event_id");
                        String tagCaller = bundleGetListShopItems
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/shop_items").build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        ListShopItemsResponseWrapper response = mJsonParser
                                .getListShopItems(result);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 14);
                        bundleGetListShopItems.clear();
                        bundleGetListShopItems.putString("tag_caller",
                                tagCaller);
                        // Uses the same key, shop_item, as request 15, though the wrapper type
                        // differs. Receivers must check the response code, 12 or 14, before
                        // reading it.
                        bundleGetListShopItems.putParcelable(
                                "shop_item", response);
                        intent.putExtras(bundleGetListShopItems);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
                // Reports a click on one sponsor with a POST body from getRequestForSponsor. The
                // reply body is only logged, and the broadcast with code 15 carries just
                // tag_caller.
                case 18:
                    Bundle bundlePostSponsorClick = msg.getData();
                    if (!bundlePostSponsorClick.isEmpty()) {
                        int eventId = bundlePostSponsorClick.getInt("event_id");
                        int sponsorId = bundlePostSponsorClick.getInt("sponsor_id");
                        String tagCaller = bundlePostSponsorClick
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/sponsor_clicks").build();
                        String result = mHttp.sendHttpRequest("POST",
                                headers, mRequestBuilder.getRequestForSponsor(sponsorId),
                                false, null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                            .putExtra("response", 15);
                        bundlePostSponsorClick.clear();
                        bundlePostSponsorClick.putString("tag_caller", tagCaller);
                        intent.putExtras(bundlePostSponsorClick);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
                // Verifies a one-time key against authorizations/{auth_id}/verify and parses the
                // reply with the sign-in parser. Receivers therefore get an AuthResponseWrapper
                // under auth_info, with response code 16.
                case 19:
                    Bundle bundleVerifyOtp = msg.getData();
                    if (!bundleVerifyOtp.isEmpty()) {
                        int authId = bundleVerifyOtp.getInt("auth_id");
                        String otpKey = bundleVerifyOtp.getString("otp_key");
                        String tagCaller = bundleVerifyOtp
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("authorizations/" + authId
                                        + "/verify").build();
                        String result = mHttp.sendHttpRequest("POST",
                                headers, mRequestBuilder.getRequestForVerifying(otpKey),
                                false, null, false, null, uri.toString());
                        AuthResponseWrapper response = mJsonParser.getAuthToken(result);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                            .putExtra("response", 16);
                        bundleVerifyOtp.clear();
                        bundleVerifyOtp.putString("tag_caller", tagCaller);
                        bundleVerifyOtp.putParcelable("auth_info", response);
                        intent.putExtras(bundleVerifyOtp);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
                // Registers a push registration id with the user's profile through a PUT. There is
                // no tag_caller and no broadcast; the only lasting effect is the saved push key.
                case 21:
                    Bundle bundleRegisterDeviceInGCM = msg.getData();
                    if (!bundleRegisterDeviceInGCM.isEmpty()) {
                        String regId = bundleRegisterDeviceInGCM.getString("reg_id");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("users/profile/device").build();
                        String result = mHttp.sendHttpRequest("PUT",
                                headers, mRequestBuilder.getRequestRegisterDevice(regId),
                                false, null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        // The id is saved locally only on a 200 status. After a failure, the
                        // previously saved key stays as it was.
                        if (mJsonParser.getResponseRegisterDeviceInGCM(result)
                                .getStatus() == 200) {
                            Tools.savePushKey(ApiService.this, regId);
                        }
                    }
                    break;
    
                // Fetches one action by event and action id, adds it to the database on success,
                // and broadcasts with code 17.
                case 22:
                    Bundle bundleGetAction = msg.getData();
                    if (!bundleGetAction.isEmpty()) {
                        int eventId = bundleGetAction.getInt("event_id");
                        int actionId = bundleGetAction
                                .getInt("action_id");
                        String tagCaller = bundleGetAction
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/actions/" + actionId)
                                .build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        ActionResponseWrapper response = mJsonParser
                                .getSingleAction(result);
                        if (response.getStatus() == 200) {
                            mOrmDB.addAction(response.getAction());
                        }
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 17);
                        bundleGetAction.clear();
                        bundleGetAction.putString("tag_caller", tagCaller);
                        bundleGetAction.putParcelable("action", response);
                        intent.putExtras(bundleGetAction);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
                // Fetches one event, updates its stored row on success, and broadcasts with code
                // 18. It calls updateEvent, whereas the list fetch in request 2 calls addEvent.
                case 23:
                    Bundle bundleGetEvent = msg.getData();
                    if (!bundleGetEvent.isEmpty()) {
                        int eventId = bundleGetEvent.getInt("event_id");
                        String tagCaller = bundleGetEvent
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId)
                                .build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        EventResponseWrapper response = mJsonParser
                                .getSingleEvent(result);
                        if (response.getStatus() == 200) {
                            mOrmDB.updateEvent(response.getEvent());
                        }
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                                .putExtra("response", 18);
                        bundleGetEvent.clear();
                        bundleGetEvent.putString("tag_caller", tagCaller);
                        bundleGetEvent.putParcelable("event", response);
                        intent.putExtras(bundleGetEvent);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;                                    
                // Looks up the promotion tied to a beacon's proximity UUID and its major and minor
                // numbers. It shows a notification instead of broadcasting and stores nothing.
                case 24:
                    Bundle bundleBeaconPromo = msg.getData();
                    if (!bundleBeaconPromo.isEmpty()) {
                        String beaconProximityUuid = bundleBeaconPromo
                                .getString("beacon_proximity_uuid");
                        int beaconMajor = bundleBeaconPromo.getInt("beacon_major");
                        int beaconMinor = bundleBeaconPromo.getInt("beacon_minor");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("ibeacon_promo")
                                .appendQueryParameter("proximity_uuid", beaconProximityUuid)
                                .appendQueryParameter("major_number", String.valueOf(beaconMajor))
                                .appendQueryParameter("minor_number", String.valueOf(beaconMinor))
                                .build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null, false,
                                null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        BeaconResponseWrapper response = mJsonParser
                                .getResponseBeacon(result);
                        // Notify when the promo is enabled, or with a plain screen when the lookup failed
                        Intent intentBeacon = null;
                        // With a 200 status but beacons disabled, intentBeacon stays null and no
                        // notification appears. Only the enabled case passes article_title and
                        // article_body to BeaconActivity.
                        if (response.getStatus() == 200) {
                            BeaconStruct beacon = response.getBeacon();
                            if (beacon.isBeaconsEnabled()) {
                                intentBeacon = new Intent(ApiService.this, 
                                        BeaconActivity.class);
                                intentBeacon.putExtra("article_title", beacon.getTitle());
                                intentBeacon.putExtra("article_body", beacon.getBody());
                            }
                        } else {
                            intentBeacon = new Intent(ApiService.this, BeaconActivity.class);
                        }
                        if (intentBeacon != null) {
                            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching
                            // pending intent before creating a new one. The newest notification
                            // opens with the latest article extras, and tapping an older one whose
                            // pending intent was cancelled does nothing.
                            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                                    ApiService.this, 0, intentBeacon, 
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                            sendNotification(ApiService.this, resultPendingIntent, getString(
                                    R.string.title_welcome_to_pack_events));
                        }
                    }
                    break;                                    
                // Reports which sponsors were shown, as a list of ids, with a POST. The reply is
                // only logged, and the broadcast with code 19 carries just tag_caller.
                case 25:
                    Bundle bundlePostSponsorShow = msg.getData();
                    if (!bundlePostSponsorShow.isEmpty()) {
                        int eventId = bundlePostSponsorShow.getInt("event_id");
                        // getIntegerArrayList returns null when the key is absent. The list goes
                        // to getRequestForSponsors as received.
                        ArrayList<Integer> sponsorsIds = bundlePostSponsorShow.
                                getIntegerArrayList("sponsors_ids");
                        String tagCaller = bundlePostSponsorShow
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/sponsor_shows").build();
                        String result = mHttp.sendHttpRequest("POST",
                                headers, mRequestBuilder.getRequestForSponsors(sponsorsIds),
                                false, null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                            .putExtra("response", 19);
                        bundlePostSponsorShow.clear();
                        bundlePostSponsorShow.putString("tag_caller", tagCaller);
                        intent.putExtras(bundlePostSponsorShow);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
                // Deletes one action on the server and broadcasts the result with code 20. The
                // database is not changed here.
                case 26:
                    Bundle bundleRemoveAction = msg.getData();
                    if (!bundleRemoveAction.isEmpty()) {
                        int eventId = bundleRemoveAction.getInt("event_id");
                        int actionId = bundleRemoveAction.getInt("action_id");
                        String tagCaller = bundleRemoveAction
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/actions/"
                                        + actionId).build();
                        String result = mHttp.sendHttpRequest("DELETE",
                                headers, null,
                                false, null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        RemoveActionResponseWrapper response = mJsonParser.
                                getResponseRemoveAction(result);
                        // The requested action id is written into the wrapper, so the broadcast
                        // names the removed action whatever the reply body holds.
                        response.setActionId(actionId);
                        bundleRemoveAction.clear();
                        bundleRemoveAction.putString("tag_caller", tagCaller);
                        bundleRemoveAction.putParcelable("remove_action", response);
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                            .putExtra("response", 20);
                        intent.putExtras(bundleRemoveAction);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
                // Fetches one CMS item, adds it to the database on success, and broadcasts with
                // code 21.
                case 27:
                    Bundle bundleCMSMenuItem = msg.getData();
                    if (!bundleCMSMenuItem.isEmpty()) {
                        int eventId = bundleCMSMenuItem.getInt("event_id");
                        int cmsItemId = bundleCMSMenuItem.getInt("cms_item_id");
                        String tagCaller = bundleCMSMenuItem
                                .getString("tag_caller");
                        Map<String, String> headers = mRequestBuilder
                                .getApiHeader(mAccessToken);
                        Uri uri = new Uri.Builder()
                                .authority("api.sample-app.example")
                                .scheme("https")
                                .path("events/" + eventId + "/cms_items/"
                                        + cmsItemId).build();
                        String result = mHttp.sendHttpRequest("GET",
                                headers, null,
                                false, null, false, null, uri.toString());
                        Tools.logD(TAG, String.valueOf(result));
                        CMSMenuItemResponseWrapper response = mJsonParser.
                                getCMSMenuItem(result);
                        if (response.getStatus() == 200) {
                            mOrmDB.addCMSMenuItem(response.getCMSMenuItem());
                        }
                        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                            .putExtra("response", 21);
                        bundleCMSMenuItem.clear();
                        bundleCMSMenuItem.putString("tag_caller", tagCaller);
                        bundleCMSMenuItem.putParcelable("cms_menu_item", response);
                        intent.putExtras(bundleCMSMenuItem);
                        LocalBroadcastManager.getInstance(ApiService.this).
                            sendBroadcast(intent);
                    }
                    break;
            }

            // stopSelf(startId) stops the service only if startId is the latest one delivered to
            // onStartCommand. A request queued behind this one keeps the service alive until its
            // own message has been handled.
            stopSelf(msg.arg2);
        };
    };

    /**
     * Posts a message action to its event and reconciles the local row with the server's copy.
     * Request 8 calls it with the caller's action and tag, and request 10 calls it for each
     * unshipped message. The bundle passed in is reused as the reply bundle and is cleared here.
     */
    private void postMessage(Bundle bundlePostMessage, ActionStruct action, String tagCaller) {
        Map<String, String> headers = mRequestBuilder
                .getApiHeader(mAccessToken);
        // The action must carry its event, whose id picks the path, e.g. events/7/actions for
        // event 7.
        Uri uri = new Uri.Builder()
                .authority("api.sample-app.example")
                .scheme("https")
                .path("events/"
                        + action.getEvent().getId()
                        + "/actions")
                .build();
        // The body carries the message text, the action's uid and its challenge id, as built by
        // getRequestPostMessage.
        String result = mHttp.sendHttpRequest("POST",
                headers,
                mRequestBuilder.getRequestPostMessage(action.getMessage(), 
                        action.getUid(), 
                        action.getChallengeId()),
                false, null, false,
                null, uri.toString());
        Tools.logD(TAG, String.valueOf(result));
        ActionResponseWrapper response = mJsonParser
                .getSingleAction(result);
        Intent intent = new Intent("co.quadetor.app.API_BROADCAST_ACTION")
                .putExtra("response", 8);
        bundlePostMessage.clear();
        bundlePostMessage.putString("tag_caller", tagCaller);
        bundlePostMessage.putParcelable("action", response);
        intent.putExtras(bundlePostMessage);
        // On success, the server's action inherits the local primary id, so updateAction rewrites
        // the existing local row instead of storing a second copy. On any other status the local
        // row is left unchanged.
        if (response.getStatus() == 200) {
            response.getAction().setPrimaryId(action.getPrimaryId());
            mOrmDB.updateAction(response.getAction());
        }
        LocalBroadcastManager.getInstance(ApiService.this).
            sendBroadcast(intent);                
    }

    /**
     * Hands a photo action to ImageUploadingService with request code 9 instead of uploading it
     * here. The upload runs in that service, outside this handler's queue.
     */
    private void postPhoto(ActionStruct action, String tagCaller) {
        Intent uploadIntent = new Intent(ApiService.this, 
                ImageUploadingService.class);
        uploadIntent.putExtra("request", 9);
        Bundle bundlePostPhoto = new Bundle();
        bundlePostPhoto.putParcelable("action", action);
        bundlePostPhoto.putString("tag_caller", tagCaller);
        uploadIntent.putExtras(bundlePostPhoto);
        startService(uploadIntent);
    }

    /**
     * Hands a video action to VideoUploadingService with request code 11, again outside this
     * queue.
     */
    private void postVideo(ActionStruct action, String tagCaller) {
        Intent uploadIntent = new Intent(ApiService.this, 
                VideoUploadingService.class);
        uploadIntent.putExtra("request", 11);
        Bundle bundlePostVideo = new Bundle();
        bundlePostVideo.putParcelable("action", action);
        bundlePostVideo.putString("tag_caller", tagCaller);
        uploadIntent.putExtras(bundlePostVideo);
        startService(uploadIntent);
    }

    /**
     * Turns each start intent into one handler message. arg1 gets the request code, defaulting to
     * -1; arg2 gets the start id that stopSelf later uses; the data bundle gets all extras. A null
     * intent or one without extras queues nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Message msg = mServiceHandler.obtainMessage();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                msg.arg1 = intent.getIntExtra("request", -1);
                msg.arg2 = startId;
                msg.setData(extras);
                mServiceHandler.sendMessage(msg);
            }
        }
        // START_NOT_STICKY means that if the process is killed, the service is not recreated just
        // to continue. Requests still waiting in the queue are lost rather than replayed.
        return START_NOT_STICKY;
    }

    /**
     * Binding is not supported; clients reach the service only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Tools.logD(TAG, "Stop service");
        // Quitting the looper ends the worker thread. Messages still waiting in the queue are
        // dropped without being handled.
        mServiceLooper.quit();
        super.onDestroy();
    }

    /**
     * Builds an auto-cancelling notification titled with the app name, whose tap fires pIntent. A
     * null pIntent shows nothing.
     */
    private void sendNotification(Context context, PendingIntent pIntent, String textPush) {
        if (pIntent != null) {
            Notification note = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(textPush)                            
                    .setContentIntent(pIntent)
                    .setAutoCancel(true).build();
            // Every beacon notification is passed to Tools.showNotification with the same fixed
            // id, 2.
            Tools.showNotification(context, 2, note);
        }
    }
}
