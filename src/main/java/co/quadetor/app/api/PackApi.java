/*
 * Sends API work to background services and hands the results back to registered listeners. Most
 * request methods first call onStart on every listener. Each then packs its arguments and a
 * "tag_caller" string into an Intent bundle with an integer "request" code, and starts ApiService
 * or one of the upload services. Results arrive as local broadcasts on one action; the inner
 * receiver reads a "response" code, takes the matching parcelable and the echoed tag, and calls
 * onFinish on every listener. The listener set only exists after onCreate, so onCreate must come
 * before addListener and before any method that notifies listeners.
 */
package co.quadetor.app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import co.quadetor.app.api.wrappers.ActionResponseWrapper;
import co.quadetor.app.api.wrappers.AuthResponseWrapper;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.api.wrappers.CMSMenuItemResponseWrapper;
import co.quadetor.app.api.wrappers.CommentResponseWrapper;
import co.quadetor.app.api.wrappers.EventResponseWrapper;
import co.quadetor.app.api.wrappers.LikeResponseWrapper;
import co.quadetor.app.api.wrappers.ListActionsResponseWrapper;
import co.quadetor.app.api.wrappers.ListCMSMenuItemsResponseWrapper;
import co.quadetor.app.api.wrappers.ListCommentsResponseWrapper;
import co.quadetor.app.api.wrappers.ListMenuItemsResponseWrapper;
import co.quadetor.app.api.wrappers.ListShopItemsResponseWrapper;
import co.quadetor.app.api.wrappers.ShopItemResponseWrapper;
import co.quadetor.app.api.wrappers.SponsorsResponseWrapper;
import co.quadetor.app.api.wrappers.SubscribeResponseWrapper;
import co.quadetor.app.api.wrappers.TenantResponseWrapper;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PackApi {
    /**
     * Passed as the third argument to Tools.getStringFromIntent each time the receiver reads
     * "tag_caller".
     */
    private static String TAG = "PackApi";
    /**
     * Used both to start the services and to look up the LocalBroadcastManager, so registering and
     * unregistering go through the same manager.
     */
    private Context mContext;
    /**
     * Kept as a field so onDestroy can unregister the exact instance that onCreate registered.
     */
    private ApiResponseReceiver mApiResponseReceiver;
    private IntentFilter mStatusIntentFilter;
    private ORMUtilDB mOrmDB;
    /**
     * Null until onCreate. Because it is a HashSet, adding the same listener twice still notifies
     * it once, and notification order is unspecified.
     */
    private Set<ApiEvent> mApiListeners;

    // Response codes broadcast back by the service differ from the request codes sent to it.
    private class ApiResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "response" yields -1. That value, and any code with no case
            // below (15, 19 and 22 to 27, for example), falls through the switch and reaches no
            // listener.
            int response = intent.getIntExtra(
                    "response",
                    -1
            );
            // Every case runs the same steps: take the extras, read the caller tag, pull one
            // parcelable under a case-specific key, and forward it with the same code. For
            // example, response 5 reads "like" as a LikeResponseWrapper and calls onFinish(5,
            // wrapper, tag). If the key is absent, Bundle.getParcelable returns null, so listeners
            // must handle a null struct. They must also cast it by code, because onFinish only
            // declares BaseResponseWrapper.
            switch (response) {
                case 1:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    // The "auth_info" key is also read by case 16, which types it as
                    // AuthResponseWrapper. Only the response code tells the two apart.
                    BaseResponseWrapper result = data.getParcelable("auth_info");
                    callOnFinish(1, result, tag);
                    break;
                }
                case 2:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    BaseResponseWrapper result = data.getParcelable("list_events");
                    callOnFinish(2, result, tag);
                    break;
                }
                case 3:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    ListActionsResponseWrapper result = data.getParcelable("list_actions");
                    callOnFinish(3, result, tag);
                    break;
                }
                case 4:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    TenantResponseWrapper result = data.getParcelable("tenant");
                    callOnFinish(4, result, tag);
                    break;
                }
                case 5:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    LikeResponseWrapper result = data.getParcelable("like");
                    callOnFinish(5, result, tag);
                    break;
                }
                case 6:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    ListCommentsResponseWrapper result = data.getParcelable("comments");
                    callOnFinish(6, result, tag);
                    break;
                }
                case 7:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    CommentResponseWrapper result = data.getParcelable("comment");
                    callOnFinish(7, result, tag);
                    break;
                }
                case 8:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    ActionResponseWrapper result = data.getParcelable("action");
                    callOnFinish(8, result, tag);
                    break;
                }
                case 9:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    ListMenuItemsResponseWrapper result = data.getParcelable("list_menu_items");
                    callOnFinish(9, result, tag);
                    break;
                }
                case 10:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    ListCMSMenuItemsResponseWrapper result = data.getParcelable("list_cms_menu_items");
                    callOnFinish(10, result, tag);
                    break;
                }
                case 11:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    SubscribeResponseWrapper result = data.getParcelable("subscribe");
                    callOnFinish(11, result, tag);
                    break;
                }
                case 20:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    // Code 20 is also the onStart code used by the message, photo and video post
                    // methods. A listener keyed only on 20 sees both those starts and this result,
                    // and the tag is what separates callers.
                    BaseResponseWrapper result = data.getParcelable("remove_action");
                    callOnFinish(20, result, tag);
                    break;
                }
                case 12:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    ShopItemResponseWrapper result = data.getParcelable("shop_item");
                    callOnFinish(12, result, tag);
                    break;
                }
                case 13:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    SponsorsResponseWrapper result = data.getParcelable("sponsors");
                    callOnFinish(13, result, tag);
                    break;
                }
                case 14:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    ListShopItemsResponseWrapper result = data.getParcelable("shop_item");
                    callOnFinish(14, result, tag);
                    break;
                }
                case 16:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    AuthResponseWrapper result = data.getParcelable("auth_info");
                    callOnFinish(16, result, tag);
                    break;
                }
                case 18:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    EventResponseWrapper result = data.getParcelable("event");
                    callOnFinish(18, result, tag);
                    break;
                }
                case 17:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    // Case 8 reads the same "action" key with the same wrapper type. Only the code
                    // differs.
                    ActionResponseWrapper result = data.getParcelable("action");
                    callOnFinish(17, result, tag);
                    break;
                }
                case 21:
                {
                    Bundle data = intent.getExtras();
                    String tag = Tools.getStringFromIntent(intent, "tag_caller", TAG);
                    CMSMenuItemResponseWrapper result = data.getParcelable("cms_menu_item");
                    callOnFinish(21, result, tag);
                    break;
                }
            }
        }
    }

    /**
     * onStart runs synchronously on the calling thread, before the service is started. onFinish
     * runs from the broadcast receiver, which LocalBroadcastManager calls on the main thread. For
     * several requests the onStart code is not the code sent to the service, so a listener that
     * pairs the two callbacks by code alone can mismatch them. The tag echoes whatever the caller
     * passed and is null for GCM registration.
     */
    public interface ApiEvent {
        void onStart(int requestCode, String tag);
        void onFinish(int requestCode, BaseResponseWrapper struct, String tag);
    }

    /**
     * Only stores the context. No receiver is registered and the listener set stays null until
     * onCreate runs.
     */
    public PackApi(Context context) {
        mContext = context;
        mOrmDB = ORMUtilDB.getInstance();
    }

    /**
     * Call once for each onDestroy. Each call replaces the listener set and the receiver
     * reference, so listeners added earlier are dropped.
     */
    public void onCreate() {
        mApiListeners = new HashSet<ApiEvent>();

        // Registration happens here rather than in the constructor, so results are only received
        // between onCreate and onDestroy.
        mApiResponseReceiver = new ApiResponseReceiver();
        // The filter's action is the API broadcast action
        mStatusIntentFilter = new IntentFilter("co.quadetor.app.API_BROADCAST_ACTION");
        // Registers the response receiver and its intent filter
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mApiResponseReceiver,
                mStatusIntentFilter
        );
    }

    /**
     * After this, results the service broadcasts for requests still in flight reach no one.
     * Listeners must be added again after the next onCreate. This also relies on onCreate having
     * created the listener set.
     */
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mApiResponseReceiver);

        mApiListeners.clear();
    }

    /*
    Auth info request (code 1)
     */
    public void getAuthInfo(final String provider, final String providerID,
                            final String name, final String oauth_token, final String oauth_token_secret,
                            final String deviceID, final String email, final String userImageURL,
                            final String timezone, final String tag) {
        // onStart fires before startService, so listeners are told of the start even if the
        // service later produces no broadcast.
        callOnStart(1, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        // The request code is set on the Intent directly. The later putExtras merges the bundle,
        // which has no "request" key, so the code survives.
        mApiServiceIntent.putExtra("request", 1);
        Bundle data = new Bundle();
        data.putString("provider", provider);
        data.putString("provider_id", providerID);
        data.putString("oauth_token", oauth_token);
        data.putString("oauth_secret", oauth_token_secret);
        data.putString("device_id", deviceID);
        data.putString("name", name);
        data.putString("email", email);
        data.putString("photo", userImageURL);
        data.putString("time_zone", timezone);
        // The service is expected to copy this key back into its broadcast. The receiver reads
        // "tag_caller" from that Intent.
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    List events request (code 2)
     */
    public void getListEvents(int currentPage, Date sinceDate, Date toDate,
                              double lng, double lat, boolean isClearList, String tag) {
        // Both dates must be non-null because getTime is called on them. They travel as epoch
        // milliseconds under "since_date" and "to_date".
        callOnStart(2, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 2);
        Bundle data = new Bundle();
        data.putInt("page_number", currentPage);
        data.putLong("since_date", sinceDate.getTime());
        data.putLong("to_date", toDate.getTime());
        data.putDouble("lng", lng);
        data.putDouble("lat", lat);
        // The flag is only forwarded; nothing in this class acts on it.
        data.putBoolean("is_clear_list", isClearList);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    List actions request (code 3)
     */
    public void getListActions(int eventId, String date, int typeListActions, String tag) {
        // The date goes as the caller's string, unchanged. The list type goes under
        // "type_filter_actions", not under a key named after the parameter.
        callOnStart(3, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 3);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putString("date", date);
        data.putInt("type_filter_actions", typeListActions);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Single action request (code 22)
     */
    public void getAction(int eventId, int actionId, String tag) {
        // The receiver has no case 22, so a result for this request can only reach listeners under
        // some other code, if at all.
        callOnStart(22, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 22);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putInt("action_id", actionId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Single event request (code 23)
    */
    public void getEvent(int eventId, String tag) {
        // Start code 23 also has no receiver case. The receiver's EventResponseWrapper arrives
        // under code 18.
        callOnStart(23, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 23);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Tenant info request (code 4)
     */
    public void getTenantInfo(String tag) {
        // Sends nothing but the tag. The service decides what to fetch.
        callOnStart(4, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 4);
        Bundle data = new Bundle();
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Like request (code 5)
     */
    public void like(int eventId, int actionId, boolean likeStatus, String tag) {
        // Uses the same "event_id"/"action_id" keys as getAction and removePost. The boolean under
        // "like_status" carries the desired state, true or false.
        callOnStart(5, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 5);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putInt("action_id", actionId);
        data.putBoolean("like_status", likeStatus);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    List comments request (code 6)
     */
    public void getListComments(int actionId, String tag) {
        // Only the action id is sent; no event id accompanies it.
        callOnStart(6, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 6);
        Bundle data = new Bundle();
        data.putInt("action_id", actionId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Delete post request (code 26)
     */
    public void removePost(int eventId, int actionId, String tag) {
        // Start code 26 has no matching case in the receiver.
        callOnStart(26, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 26);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putInt("action_id", actionId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Post comment request (code 7)
     */
    public void postComment(int actionId, String commentText, String tag) {
        // The comment text is forwarded unchanged under "text_comment", with no length or empty
        // check here.
        callOnStart(7, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 7);
        Bundle data = new Bundle();
        data.putInt("action_id", actionId);
        data.putString("text_comment", commentText);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Post message action request (code 8), reported to listeners as code 20
     */
    public void postMessageAction(ActionStruct actionStruct, String tag) {
        // Listeners are told code 20 while the service receives 8. The whole ActionStruct is
        // parcelled under "action".
        callOnStart(20, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 8);
        Bundle data = new Bundle();
        data.putParcelable("action", actionStruct);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Post photo action request (code 9), reported to listeners as code 20
     */
    public void postPhotoAction(ActionStruct actionStruct, String tag) {
        callOnStart(20, tag);

        // Targets ImageUploadingService instead of ApiService. The bundle layout (an "action"
        // parcel plus the tag) matches postMessageAction.
        Intent uploadIntent = new Intent(mContext, ImageUploadingService.class);
        uploadIntent.putExtra("request", 9);
        Bundle data = new Bundle();
        data.putParcelable("action", actionStruct);
        data.putString("tag_caller", tag);
        uploadIntent.putExtras(data);
        mContext.startService(uploadIntent);
    }

    /*
    Post video action request (code 11), reported to listeners as code 20
     */
    public void postVideoAction(ActionStruct actionStruct, String tag) {
        callOnStart(20, tag);

        // Same layout as the photo path, but sent to VideoUploadingService with request code 11.
        Intent uploadIntent = new Intent(mContext, VideoUploadingService.class);
        uploadIntent.putExtra("request", 11);
        Bundle data = new Bundle();
        data.putParcelable("action", actionStruct);
        data.putString("tag_caller", tag);
        uploadIntent.putExtras(data);
        mContext.startService(uploadIntent);
    }

    /*
    Resend unshipped actions request (code 10)
     */
    public void postUnshippedActions() {
        // Neither onStart nor a "tag_caller" extra, so listeners get no start event and cannot tie
        // a reply to a caller.
        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 10);
        mContext.startService(mApiServiceIntent);
    }

    /*
    List menu items request (code 12)
     */
    public void getListMenuItems(int eventId, String tag) {
        // The receiver reports menu item lists under 9, not 12.
        callOnStart(12, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 12);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    List CMS menu items request (code 13)
     */
    public void getListCMSMenuItems(int eventId, String tag) {
        // The receiver reports CMS menu item lists under 10, not 13.
        callOnStart(13, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 13);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Single CMS menu item request (code 27)
     */
    public void getCMSMenuItem(int eventId, int cmsItemId, String tag) {
        // Start code 27 has no receiver case; single CMS items are broadcast under 21.
        callOnStart(27, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 27);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putInt("cms_item_id", cmsItemId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Subscribe request (code 14)
     */
    public void subscribe(int eventId, boolean subscribe, String tag) {
        // The boolean under "subscribe_status" selects subscribing (true) or unsubscribing (false)
        // for the event.
        callOnStart(14, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 14);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putBoolean("subscribe_status", subscribe);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Single shop item request (code 15)
     */
    public void getShopItem(int eventId, int shopItemId, String tag) {
        // Start code 15 has no receiver case. Single shop items are read under response 12.
        callOnStart(15, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 15);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putInt("shop_item_id", shopItemId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Sponsors request (code 16)
     */
    public void getSponsors(int eventId, String tag) {
        // Only the event id and tag are sent; the service returns the whole sponsor set for that
        // event.
        callOnStart(16, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 16);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Shop items list request (code 17)
     */
    public void getShopItems(int eventId, String tag) {
        callOnStart(17, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 17);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Sponsor click request (code 18)
     */
    public void clickOnSponsor(int eventId, int sponsorId, String tag) {
        // Sends a single sponsor id, while sendSponsors sends a list under a different key.
        callOnStart(18, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 18);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putInt("sponsor_id", sponsorId);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Send sponsors request (code 25)
     */
    public void sendSponsors(int eventId, ArrayList<Integer> sponsorsIds, String tag) {
        // The list is stored as given with putIntegerArrayList, so its order and any repeated ids
        // reach the service unchanged.
        callOnStart(25, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 25);
        Bundle data = new Bundle();
        data.putInt("event_id", eventId);
        data.putIntegerArrayList("sponsors_ids", sponsorsIds);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Verify request (code 19)
     */
    public void verify(int authId, String otpKeyString, String tag) {
        // The one-time key travels as a string under "otp_key" next to the integer "auth_id".
        // Start code 19 has no receiver case.
        callOnStart(19, tag);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 19);
        Bundle data = new Bundle();
        data.putInt("auth_id", authId);
        data.putString("otp_key", otpKeyString);
        data.putString("tag_caller", tag);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    GCM device registration request (code 21)
    */
    public void registerDeviceInGCM(String reg_id) {
        // onStart gets a null tag and no "tag_caller" extra is sent, so listeners must cope with a
        // null tag here.
        callOnStart(21, null);

        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 21);
        Bundle data = new Bundle();
        data.putString("reg_id", reg_id);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /*
    Beacon request (code 24)
     */
    public void processBeacon(String uuid, int major, int minor) {
        // No listeners are notified and no tag is sent. The beacon's proximity UUID, major and
        // minor go as one string and two ints.
        Intent mApiServiceIntent = new Intent(mContext, ApiService.class);
        mApiServiceIntent.putExtra("request", 24);
        Bundle data = new Bundle();
        data.putString("beacon_proximity_uuid", uuid);
        data.putInt("beacon_major", major);
        data.putInt("beacon_minor", minor);
        mApiServiceIntent.putExtras(data);
        mContext.startService(mApiServiceIntent);
    }

    /**
     * Must follow onCreate, since the set is null before then. Listeners stay until removed or
     * until onDestroy clears the set.
     */
    public void addListener(ApiEvent listener) {
        mApiListeners.add(listener);
    }

    /**
     * Removing a listener that is not in the set does nothing.
     */
    public void removeListener(ApiEvent listener) {
        mApiListeners.remove(listener);
    }

    public void callOnStart(int requestCode, String tag) {
        // Listeners run one after another on the calling thread. A listener that adds or removes
        // listeners inside its callback changes the HashSet mid-iteration, which its fail-fast
        // iterator rejects with ConcurrentModificationException.
        for (ApiEvent item : mApiListeners) {
            // A HashSet can hold one null entry, for example from addListener(null). This check
            // skips it.
            if (item != null) {
                item.onStart(requestCode, tag);
            }
        }
    }

    /**
     * Public, so other code can also deliver a result to all listeners without a broadcast. The
     * same iteration rules as callOnStart apply.
     */
    public void callOnFinish(int requestCode, BaseResponseWrapper struct, String tag) {
        for (ApiEvent item : mApiListeners) {
            if (item != null) {
                item.onFinish(requestCode, struct, tag);
            }
        }
    }
}
