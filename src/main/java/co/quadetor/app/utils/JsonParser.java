/*
 * Turns JSON text from the server, and push-notification payloads, into the app's wrapper and
 * struct objects. Most public methods follow the same path: parse the root, copy the "request"
 * block into the wrapper's url, status and API version through getRequest, and read the "data"
 * block only when that status is 200. The "data" block is read with private helpers that build
 * events, actions, comments, menu items, shop items, sponsors and users. Helpers nest, so an
 * action can hold an event, a user and further actions, and an event can hold an owner. Every
 * public method catches JSONException and returns its wrapper as filled so far, so callers must
 * check the status and fields rather than wait for an exception. The class keeps no state between
 * calls.
 */
package co.quadetor.app.utils;

import android.os.Bundle;

import co.quadetor.app.api.wrappers.ActionResponseWrapper;
import co.quadetor.app.api.wrappers.AuthResponseWrapper;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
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
import co.quadetor.app.api.wrappers.RegisterDeviceResponseWrapper;
import co.quadetor.app.api.wrappers.RemoveActionResponseWrapper;
import co.quadetor.app.api.wrappers.ShopItemResponseWrapper;
import co.quadetor.app.api.wrappers.SponsorsResponseWrapper;
import co.quadetor.app.api.wrappers.SubscribeResponseWrapper;
import co.quadetor.app.api.wrappers.TenantResponseWrapper;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.structs.AuthorizationStruct;
import co.quadetor.app.structs.BeaconStruct;
import co.quadetor.app.structs.CMSMenuItem;
import co.quadetor.app.structs.CommentStruct;
import co.quadetor.app.structs.CommonMenuItem;
import co.quadetor.app.structs.EventStruct;
import co.quadetor.app.structs.ImageStruct;
import co.quadetor.app.structs.OwnerStruct;
import co.quadetor.app.structs.PaginationStruct;
import co.quadetor.app.structs.PushNotification;
import co.quadetor.app.structs.ShopItemStruct;
import co.quadetor.app.structs.SponsorStruct;
import co.quadetor.app.structs.TenantStruct;
import co.quadetor.app.structs.UserStruct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses response from the server in java objects
 */
public class JsonParser {

    /**
     * Holds no fields, so one instance can parse any number of responses one after another.
     */
    public JsonParser() {

    }

    /**
     * This function parses response from server after authorization in java object
     *
     * @param responseStr string with response
     * @return AuthResponseWrapper object
     */
    public AuthResponseWrapper getAuthToken(String responseStr) {
        // The wrapper is built before any parsing, so a null string, invalid JSON or a non-200
        // status still return a non-null object. The caller tells these cases apart only by the
        // status and by which fields remain unset.
        AuthResponseWrapper authStruct = new AuthResponseWrapper();
        if (responseStr != null) {
            try {
                // Invalid JSON throws here and goes straight to the catch below, so nothing is set
                // on the wrapper, not even the status.
                JSONObject jRoot = new JSONObject(responseStr);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, authStruct);
                    // The data block is read only for status 200. Any other code leaves the token,
                    // user and authorization as the wrapper created them, and the caller sees only
                    // the server's status.
                    if (authStruct.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            // The token sits directly in data, beside the user and auth objects
                            // rather than inside either of them.
                            authStruct.setToken(Tools.getStringByKeyJson(jData, "token"));
                            JSONObject jUser = Tools.getObjectByKeyJson(jData, "user");
                            if (jUser != null) {
                                // The user comes from the wrapper's getter and is filled in place,
                                // so the wrapper must already hold a user object. This differs
                                // from getUser, which builds a new struct and also reads a photo
                                // that this path skips.
                                UserStruct user = authStruct.getUser();
                                user.setId(Tools.getIntByKeyJson(jUser, "id"));
                                user.setName(Tools.getStringByKeyJson(jUser, "name"));
                                user.setEmail(Tools.getStringByKeyJson(jUser, "email"));
                                // Errors nested in the user object go into the wrapper's errors
                                // bundle. The authorization errors parsed below go into the same
                                // bundle, and a field name present in both keeps the later list,
                                // because a Bundle put replaces the earlier value for that key.
                                parseErrors(jUser, authStruct.getErrors());
                            }
                            JSONObject jAuthorization = Tools.getObjectByKeyJson(jData, "auth");
                            if (jAuthorization != null) {
                                // Filled in place like the user above, so the wrapper must already
                                // hold an authorization object.
                                AuthorizationStruct authorization = authStruct.getAuthorization();
                                authorization.setId(Tools.getIntByKeyJson(jAuthorization, "id"));
                                authorization.setProvider(Tools.getStringByKeyJson(jAuthorization, "provider"));
                                authorization.setDeviceId(Tools.getStringByKeyJson(jAuthorization, "device_id"));
                                authorization.setTenantId(Tools.getIntByKeyJson(jAuthorization, "tenant_id"));
                                authorization.setOAuthToken(Tools.getStringByKeyJson(jAuthorization, "oauth_token"));
                                authorization.setOAuthSecret(Tools.getStringByKeyJson(jAuthorization, "oauth_secret"));
                                // The expiry is read with the same "yyyy-MM-dd HH:mm:ss Z" pattern
                                // used for events, actions and comments.
                                authorization.setOtpKeyExpires(Tools.getDateByKeyJson(jAuthorization, "otp_key_expires", "yyyy-MM-dd HH:mm:ss Z"));
                                authorization.setOtpConfirmed(Tools.getBooleanByKeyJson(jAuthorization, "otp_confirmed"));
                                authorization.setProviderId(Tools.getStringByKeyJson(jAuthorization, "provider_id"));
                                // The second call into the shared errors bundle; see the note on
                                // the user errors above.
                                parseErrors(jAuthorization, authStruct.getErrors());
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        // Never null, whatever the input.
        return authStruct;
    }

    /**
     * The method parses response with the list of events
     *
     * @param strResponse       string with response
     * @return - object ListEventsResponseWrapper with parsed data
     */
    public ListEventsResponseWrapper getListEvents(String strResponse) {
        ListEventsResponseWrapper listEventsResponse = new ListEventsResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                // With no request block the wrapper is returned with nothing copied into it, not
                // even a status.
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, listEventsResponse);
                    if (listEventsResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            JSONArray jEvents = Tools.getArrayByKeyJson(jData, "events");
                            if (jEvents != null) {
                                // Events are appended straight into the wrapper's own list, so
                                // events parsed before a failure stay in the result even when the
                                // loop is cut short.
                                List<EventStruct> listEvents = listEventsResponse.getListEvent();
                                for (int i = 0; i < jEvents.length(); i++) {
                                    // Each array element is an envelope whose "event" key holds
                                    // the real object, and an element without that key is skipped.
                                    // An element that is not a JSON object makes getJSONObject
                                    // throw, which ends the whole parse and leaves the current
                                    // event and pagination unset.
                                    JSONObject jEvent = Tools.getObjectByKeyJson(jEvents.getJSONObject(i), "event");
                                    if (jEvent != null) {
                                        listEvents.add(getEvent(jEvent));
                                    }
                                }
                            }
                            // The current event comes in its own "event" envelope, which
                            // getCurrentEvent unwraps.
                            JSONObject jCurrentEvent = Tools.getObjectByKeyJson(jData, "current_event");
                            if (jCurrentEvent != null) {
                                getCurrentEvent(jCurrentEvent, listEventsResponse);
                            }
                            // Pagination is read after both event lists, so it is filled only when
                            // every earlier step succeeded.
                            JSONObject jPagination = Tools.getObjectByKeyJson(jData, "pagination");
                            if (jPagination != null) {
                                PaginationStruct pagination = listEventsResponse.getPagination();
                                pagination.setTotalPage(Tools.getIntByKeyJson(jPagination, "total_pages"));
                                pagination.setCurrentPage(Tools.getIntByKeyJson(jPagination, "current_page"));
                                // next_page is kept as a string, unlike the two integer page
                                // numbers above it.
                                pagination.setNextPage(Tools.getStringByKeyJson(jPagination, "next_page"));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        // Returned even when parsing stopped early, possibly holding only part of the event list.
        return listEventsResponse;
    }

    /**
     * The method parses response with the list of actions
     *
     * @param strResponse       string with response
     * @return - ListActionsResponseWrapper object with parsed data
     */
    public ListActionsResponseWrapper getListActions(String strResponse) {
        ListActionsResponseWrapper listActionsResponse = new ListActionsResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, listActionsResponse);
                    if (listActionsResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            JSONArray jActions = Tools.getArrayByKeyJson(jData, "actions");
                            if (jActions != null) {
                                // Uses the same envelope form as the event list, with each element
                                // carrying its object under "action". getAction recurses into any
                                // nested actions the object holds.
                                List<ActionStruct> listActions = listActionsResponse.getActionList();
                                for (int i = 0; i < jActions.length(); i++) {
                                    // An element that is not an object throws and stops the loop.
                                    // Actions already added stay in the wrapper's list.
                                    JSONObject jAction = Tools.getObjectByKeyJson(jActions.getJSONObject(i), "action");
                                    if (jAction != null) {
                                        listActions.add(getAction(jAction));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        // Never null, and the action list may be partial when an element failed to parse.
        return listActionsResponse;
    }

    /**
     * This method parses response from server with a single action
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public ActionResponseWrapper getSingleAction(String strResponse) {
        ActionResponseWrapper actionResponse = new ActionResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, actionResponse);
                    if (actionResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            // Here data holds the action directly under "action", with no array or
                            // envelope around it.
                            JSONObject jAction = Tools.getObjectByKeyJson(jData, "action");
                            if (jAction != null) {
                                actionResponse.setAction(getAction(jAction));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return actionResponse;
    }

    /**
     * This method parses response from server with tenant info
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public TenantResponseWrapper getTenantInfo(String strResponse) {
        TenantResponseWrapper tenantResponse = new TenantResponseWrapper();
        if (strResponse != null) {
            try {
                // Declared outside the branches and assigned only when a tenant object is present.
                // Otherwise setTenant is never called and the wrapper keeps whatever tenant value
                // it started with.
                TenantStruct tenantStruct;
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, tenantResponse);
                    if (tenantResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            JSONObject jTenant = Tools.getObjectByKeyJson(jData, "tenant");
                            if (jTenant != null) {
                                // A fresh struct is built on each call and handed to the wrapper
                                // only after every field is read. A JSONException midway therefore
                                // leaves the wrapper with no tenant at all.
                                tenantStruct = new TenantStruct();
                                tenantStruct.setTitle(Tools.getStringByKeyJson(jTenant, "title"));
                                tenantStruct.setDomain(Tools.getStringByKeyJson(jTenant, "domain"));
                                tenantStruct.setExternalId(Tools.getStringByKeyJson(jTenant, "external_id"));
                                tenantStruct.setLogo(Tools.getStringByKeyJson(jTenant, "logo"));
                                // Three boolean switches are read here, followed by an integer
                                // initial_event; each uses the type-specific helper matching the
                                // setter's type.
                                tenantStruct.setCreateEvent(Tools.getBooleanByKeyJson(jTenant, "create_event"));
                                tenantStruct.setAutoLoadEvent(Tools.getBooleanByKeyJson(jTenant, "auto_load_event"));
                                tenantStruct.setLoadLogo(Tools.getBooleanByKeyJson(jTenant, "load_logo"));
                                tenantStruct.setInitialEvent(Tools.getIntByKeyJson(jTenant, "initial_event"));
                                // Login-provider settings follow as a block: for each provider, an
                                // app id, a secret and a callback url, read as strings in that
                                // order.
                                tenantStruct.setFacebookAppId(Tools.getStringByKeyJson(jTenant, "facebook_app_id"));
                                tenantStruct.setFacebookAppSecret(Tools.getStringByKeyJson(jTenant, "facebook_app_secret"));
                                tenantStruct.setFacebookCallbackUrl(Tools.getStringByKeyJson(jTenant, "facebook_callback_url"));
                                tenantStruct.setTwitterAppId(Tools.getStringByKeyJson(jTenant, "twitter_app_id"));
                                tenantStruct.setTwitterAppSecret(Tools.getStringByKeyJson(jTenant, "twitter_app_secret"));
                                tenantStruct.setTwitterCallbackUrl(Tools.getStringByKeyJson(jTenant, "twitter_callback_url"));
                                tenantStruct.setInstagramAppId(Tools.getStringByKeyJson(jTenant, "instagram_app_id"));
                                tenantStruct.setInstagramAppSecret(Tools.getStringByKeyJson(jTenant, "instagram_app_secret"));
                                tenantStruct.setInstagramCallbackUrl(Tools.getStringByKeyJson(jTenant, "instagram_callback_url"));
                                tenantStruct.setLinkedinAppId(Tools.getStringByKeyJson(jTenant, "linkedin_app_id"));
                                tenantStruct.setLinkedinAppSecret(Tools.getStringByKeyJson(jTenant, "linkedin_app_secret"));
                                tenantStruct.setLinkedinCallbackUrl(Tools.getStringByKeyJson(jTenant, "linkedin_callback_url"));
                                tenantStruct.setGoogleOauth2AppId(Tools.getStringByKeyJson(jTenant, "google_oauth2_app_id"));
                                tenantStruct.setGoogleOauth2AppSecret(Tools.getStringByKeyJson(jTenant, "google_oauth2_app_secret"));
                                tenantStruct.setGoogleOauth2CallbackUrl(Tools.getStringByKeyJson(jTenant, "google_oauth2_callback_url"));
                                // Advertising settings are a boolean switch, an integer period and
                                // a key for the Android client. The server key's spelling
                                // "interstisials" must match exactly.
                                tenantStruct.setEnableAds(Tools.getBooleanByKeyJson(jTenant, "enable_ads"));
                                tenantStruct.setFlurryPeriodForInterstisials(Tools.getIntByKeyJson(jTenant, "flurry_period_for_interstisials"));
                                tenantStruct.setFlurryApiKeyAndroid(Tools.getStringByKeyJson(jTenant, "flurry_api_key_android"));
                                tenantResponse.setTenant(tenantStruct);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return tenantResponse;
    }

    /**
     * This method parses response from the server with like data of an action
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public LikeResponseWrapper getLike(String strResponse) {
        LikeResponseWrapper likeResponse = new LikeResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, likeResponse);
                    if (likeResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            // The like result arrives under "action", but only the id, the like
                            // count and the like-status flag are copied. The rest of the action
                            // object is ignored, so this wrapper never holds a full ActionStruct.
                            JSONObject jAction = Tools.getObjectByKeyJson(jData, "action");
                            if (jAction != null) {
                                likeResponse.setId(Tools.getIntByKeyJson(jAction, "id"));
                                likeResponse.setLikesCount(Tools.getIntByKeyJson(jAction, "likes_count"));
                                likeResponse.setLikeStatus(Tools.getBooleanByKeyJson(jAction, "like_status"));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return likeResponse;
    }

    /**
     * This method parses response from the server with the list of comments
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public ListCommentsResponseWrapper getListComments(String strResponse) {
        ListCommentsResponseWrapper listCommentResponse = new ListCommentsResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, listCommentResponse);
                    if (listCommentResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            JSONArray jComments = Tools.getArrayByKeyJson(jData, "comments");
                            if (jComments != null) {
                                // Comments are added to the wrapper's own list, one for each
                                // element whose "comment" key holds an object. The envelope and
                                // failure rules are the same as for the event list.
                                List<CommentStruct> listComments = listCommentResponse.getListComments();
                                for (int i = 0; i < jComments.length(); i++) {
                                    JSONObject jComment = Tools.getObjectByKeyJson(jComments.getJSONObject(i), "comment");
                                    if (jComment != null) {
                                        listComments.add(getComment(jComment));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return listCommentResponse;
    }

    /**
     * This method parses response from the server after posting a comment
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public CommentResponseWrapper getResponsePostComment(String strResponse) {
        CommentResponseWrapper commentResponse = new CommentResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, commentResponse);
                    if (commentResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            // The posted comment comes back directly under "comment". It is parsed
                            // with the same helper as the comment list, so both paths fill the
                            // same CommentStruct fields.
                            JSONObject jComment = Tools.getObjectByKeyJson(jData, "comment");
                            if (jComment != null) {
                                commentResponse.setComment(getComment(jComment));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }

        }
        return commentResponse;
    }

    /**
     * This method parses response from the server with beacon data
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public BeaconResponseWrapper getResponseBeacon(String strResponse) {
        BeaconResponseWrapper beaconResponse = new BeaconResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, beaconResponse);
                    if (beaconResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            // The beacon is read from the "ibeacon" key. Without that key no
                            // BeaconStruct is set on the wrapper.
                            JSONObject jBeacon = Tools.getObjectByKeyJson(jData, "ibeacon");
                            if (jBeacon != null) {
                                BeaconStruct beacon = new BeaconStruct();
                                beacon.setName(Tools.getStringByKeyJson(jBeacon, "name"));
                                beacon.setBeaconsEnabled(Tools.getBooleanByKeyJson(jBeacon, "ibeacons_enabled"));
                                // The article's title, body and type are copied flat onto the
                                // beacon. A beacon without a cms_article keeps only its name and
                                // its enabled flag.
                                JSONObject jCmsArticle = Tools.getObjectByKeyJson(jBeacon, "cms_article");
                                if (jCmsArticle != null) {
                                    beacon.setTitle(Tools.getStringByKeyJson(jCmsArticle, "title"));
                                    beacon.setBody(Tools.getStringByKeyJson(jCmsArticle, "body"));
                                    beacon.setType(Tools.getStringByKeyJson(jCmsArticle, "type"));
                                }
                                // Set only after every field is read, so a JSONException above
                                // leaves the wrapper with no beacon.
                                beaconResponse.setBeacon(beacon);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return beaconResponse;
    }

    /**
     * This method parses response from the server with the list of menu items
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public ListMenuItemsResponseWrapper getListMenuItems(String strResponse) {
        ListMenuItemsResponseWrapper menuItemsResponse = new ListMenuItemsResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, menuItemsResponse);
                    if (menuItemsResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            JSONArray jMenuItems = Tools.getArrayByKeyJson(jData, "menu_items");
                            if (jMenuItems != null) {
                                List<CommonMenuItem> listCommonMenuItems = menuItemsResponse.getListMenuItems();
                                for (int i = 0; i < jMenuItems.length(); i++) {
                                    // Unlike events and actions, menu items are plain objects in
                                    // the array with no envelope key.
                                    JSONObject jMenuItem = jMenuItems.getJSONObject(i);
                                    if (jMenuItem != null) {
                                        // Items go straight into the wrapper's list, so items
                                        // parsed before a failure remain.
                                        listCommonMenuItems.add(getMenuItem(jMenuItem));
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return menuItemsResponse;
    }

    /**
     * This method parses response from the server with the list of CMS menu items
     *
     * @param strResponse string with response
     * @return - object with parsed data
     */
    public ListCMSMenuItemsResponseWrapper getListCMSMenuItems(String strResponse) {
        ListCMSMenuItemsResponseWrapper menuItemsResponse = new ListCMSMenuItemsResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, menuItemsResponse);
                    if (menuItemsResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            JSONArray jCMSMenuItems = Tools.getArrayByKeyJson(jData, "cms_items");
                            if (jCMSMenuItems != null) {
                                // Zero is passed as the parent id, so every top-level item gets
                                // parent id 0 and items inside folders get their folder's id. The
                                // flattened list replaces the wrapper's list as a whole.
                                menuItemsResponse.setListCMSMenuItems(getCMSMenuItems(jCMSMenuItems, 0));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return menuItemsResponse;
    }

    /**
     * This method parses response from the server with a single CMS menu item
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public CMSMenuItemResponseWrapper getCMSMenuItem(String strResponse) {
        CMSMenuItemResponseWrapper menuItemResponse = new CMSMenuItemResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, menuItemResponse);
                    if (menuItemResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            // The single item sits under "cms_item" and its subitems are not
                            // followed, since only the private list helper reads "subitems".
                            JSONObject jCMSMenuItem = Tools.getObjectByKeyJson(jData, "cms_item");
                            if (jCMSMenuItem != null) {
                                // This calls the private overload that takes a JSONObject, not
                                // this method. The parent id is never set here, so it stays at the
                                // struct's default.
                                menuItemResponse.setCMSMenuItem(getCMSMenuItem(jCMSMenuItem));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return menuItemResponse;
    }

    /**
     * This method parses response from the server after subscribe or unsubscribe
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public SubscribeResponseWrapper getSubscribe(String strResponse) {
        SubscribeResponseWrapper subscribeResponse = new SubscribeResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, subscribeResponse);
                    if (subscribeResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            // Only the subscribed flag is read, straight from data with no nested
                            // object.
                            subscribeResponse.setSubscribed(Tools.getBooleanByKeyJson(jData, "subscribed"));
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return subscribeResponse;
    }

    /**
     * This method parses response from the server with a single shop item
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public ShopItemResponseWrapper getResponseShopItem(String strResponse) {
        ShopItemResponseWrapper shopItemResponse = new ShopItemResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, shopItemResponse);
                    if (shopItemResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            // The item sits directly under "shop_item", with no envelope, and is
                            // parsed by the same helper as the shop list.
                            JSONObject jShopItem = Tools.getObjectByKeyJson(jData, "shop_item");
                            if (jShopItem != null) {
                                shopItemResponse.setShopItem(getShopItem(jShopItem));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return shopItemResponse;
    }

    /**
     * This method parses response from server with the list of shop items
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public ListShopItemsResponseWrapper getListShopItems(String strResponse) {
        ListShopItemsResponseWrapper shopItemsResponse = new ListShopItemsResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, shopItemsResponse);
                    if (shopItemsResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            JSONArray jShopItems = Tools.getArrayByKeyJson(jData, "shop_items");
                            if (jShopItems != null) {
                                // Items are appended to the wrapper's own list, so items parsed
                                // before a failure remain.
                                List<ShopItemStruct> listShopItems = shopItemsResponse.getListShopItems();
                                for (int i = 0; i < jShopItems.length(); i++) {
                                    // Shop items are plain objects with no envelope and no
                                    // per-element null check. An element that is not an object
                                    // throws and ends the loop.
                                    listShopItems.add(getShopItem(jShopItems.getJSONObject(i)));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return shopItemsResponse;
    }

    /**
     * This method parses response from the server with the list of sponsors
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public SponsorsResponseWrapper getResponseSponsors(String strResponse) {
        SponsorsResponseWrapper sponsorsResponse = new SponsorsResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, sponsorsResponse);
                    if (sponsorsResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            JSONArray jSponsors = Tools.getArrayByKeyJson(jData, "sponsors");
                            if (jSponsors != null) {
                                // A new list is collected locally and handed to the wrapper only
                                // after the loop. A failure on any sponsor therefore leaves the
                                // wrapper with no sponsors, unlike the event and comment lists,
                                // which keep partial results.
                                List<SponsorStruct> listSponsors = new ArrayList<>();
                                for (int i = 0; i < jSponsors.length(); i++) {
                                    JSONObject jSponsor = jSponsors.getJSONObject(i);
                                    listSponsors.add(getSponsor(jSponsor));
                                }
                                sponsorsResponse.setSponsors(listSponsors);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return sponsorsResponse;
    }

    /**
     * Only the request block is read. The url, status and API version are the whole result, and no
     * data block is examined even for status 200.
     */
    public RegisterDeviceResponseWrapper getResponseRegisterDeviceInGCM(String strResponse) {
        RegisterDeviceResponseWrapper registerDeviceResponseWrapper = new RegisterDeviceResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, registerDeviceResponseWrapper);
                }
            } catch (JSONException err) {
                //ignored exception
            }
        }
        return registerDeviceResponseWrapper;
    }

    /**
     * This method parses response from server after removing an action
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public RemoveActionResponseWrapper getResponseRemoveAction(String strResponse) {
        RemoveActionResponseWrapper removeActionResponseWrapper = new RemoveActionResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    // Success can be judged only from the status copied here; any data block in
                    // the response is ignored.
                    getRequest(jRequest, removeActionResponseWrapper);
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return removeActionResponseWrapper;
    }

    /**
     * This method parses response from server with a single event
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public EventResponseWrapper getSingleEvent(String strResponse) {
        EventResponseWrapper eventResponse = new EventResponseWrapper();
        if (strResponse != null) {
            try {
                JSONObject jRoot = new JSONObject(strResponse);
                JSONObject jRequest = Tools.getObjectByKeyJson(jRoot, "request");
                if (jRequest != null) {
                    getRequest(jRequest, eventResponse);
                    if (eventResponse.getStatus() == 200) {
                        JSONObject jData = Tools.getObjectByKeyJson(jRoot, "data");
                        if (jData != null) {
                            // The event sits directly under "event" in data and goes through the
                            // same getEvent helper as the list entries.
                            JSONObject jEvent = Tools.getObjectByKeyJson(jData, "event");
                            if (jEvent != null) {
                                eventResponse.setEvent(getEvent(jEvent));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                //ignored exception
            }
        }
        return eventResponse;
    }

    /**
     * This method parses the payload of a push notification
     *
     * @param strResponse       string with response
     * @return - object with parsed data
     */
    public PushNotification getPushNotification(String strResponse) {
        // Unlike server responses, this payload has no request block or status, so nothing marks
        // success. Fields missing from the payload keep the struct's defaults.
        PushNotification pushNotification = new PushNotification();
        try {
            JSONObject jRoot = new JSONObject(strResponse);
            // The alert text is read from the root, while the ids, push type and event title sit
            // under "other".
            pushNotification.setAlert(Tools.getStringByKeyJson(jRoot, "alert"));
            JSONObject jOther = Tools.getObjectByKeyJson(jRoot, "other");
            if (jOther != null) {
                // Three integer ids, for the related action, event and comment, are read side by
                // side. Whether each key is present depends on the payload.
                pushNotification.setActionId(Tools.getIntByKeyJson(jOther, "action_id"));
                pushNotification.setEventId(Tools.getIntByKeyJson(jOther, "event_id"));
                pushNotification.setCommentId(Tools.getIntByKeyJson(jOther, "comment_id"));
                pushNotification.setPushType(Tools.getStringByKeyJson(jOther, "push_type"));
                pushNotification.setEventTitle(Tools.getStringByKeyJson(jOther, "event_title"));
            }
        } catch (JSONException err) {
            //ignored exception
        }
        return pushNotification;
    }

    /**
     * These methods are used as auxiliary
     */
    /**
     * The method parses BaseResponseWrapper
     *
     * @param jRequest the json object to parse
     * @param request the object to set values
     */
    private void getRequest(JSONObject jRequest, BaseResponseWrapper request)
            throws JSONException {
        // Every server-response parser calls this method first. The status it stores decides
        // whether the caller goes on to read data.
        request.setUrl(Tools.getStringByKeyJson(jRequest, "url"));
        request.setStatus(Tools.getIntByKeyJson(jRequest, "status"));
        request.setApiVersion(Tools.getStringByKeyJson(jRequest, "api_version"));
    }

    /**
     * The method parses item to EventStruct
     *
     * @param item the json object to parse
     * @return EventStruct
     */
    private EventStruct getEvent(JSONObject item)
            throws JSONException {
        // Builds a new struct on each call from flat fields, two nested images and an owner. It is
        // used by the event list, the single event, the current event and every action that embeds
        // an event.
        EventStruct event = new EventStruct();
        event.setId(Tools.getIntByKeyJson(item, "id"));
        event.setTitle(Tools.getStringByKeyJson(item, "title"));
        // Start and end times use the pattern "yyyy-MM-dd HH:mm:ss Z": a date, a 24-hour time and
        // a numeric zone offset such as +0200, separated by single spaces.
        event.setStartAt(Tools.getDateByKeyJson(item, "start_at", "yyyy-MM-dd HH:mm:ss Z"));
        event.setEndAt(Tools.getDateByKeyJson(item, "end_at", "yyyy-MM-dd HH:mm:ss Z"));
        event.setAccessType(Tools.getStringByKeyJson(item, "access_type"));
        event.setInvitationMessage(Tools.getStringByKeyJson(item, "invitation_message"));
        event.setDescription(Tools.getStringByKeyJson(item, "description"));
        event.setIntroCmsId(Tools.getIntByKeyJson(item, "intro_cms_id"));
        JSONObject jLogo = Tools.getObjectByKeyJson(item, "logo");
        if (jLogo != null) {
            // Only the size_w640 rendition of the logo is read and other sizes are ignored. A logo
            // without that key leaves the url, width and height unset.
            JSONObject jInnerLogo = Tools.getObjectByKeyJson(jLogo, "size_w640");
            if (jInnerLogo != null) {
                event.setEventLogoUrl(Tools.getStringByKeyJson(jInnerLogo, "url"));
                event.setEventLogoWidth(Tools.getIntByKeyJson(jInnerLogo, "width"));
                event.setEventLogoHeight(Tools.getIntByKeyJson(jInnerLogo, "height"));
            }
        }
        JSONObject jBackgroundImage = Tools.getObjectByKeyJson(item, "background_image");
        if (jBackgroundImage != null) {
            // The background image follows the same rule, reading only size_w640.
            JSONObject jInnerImage = Tools.getObjectByKeyJson(jBackgroundImage, "size_w640");
            if (jInnerImage != null) {
                event.setEventBackgroundLogoUrl(Tools.getStringByKeyJson(jInnerImage, "url"));
                event.setEventBackgroundLogoWidth(Tools.getIntByKeyJson(jInnerImage, "width"));
                event.setEventBackgroundLogoHeight(Tools.getIntByKeyJson(jInnerImage, "height"));
            }
        }
        event.setMembersQuantity(Tools.getIntByKeyJson(item, "members_quantity"));
        event.setInvitationsQuantity(Tools.getIntByKeyJson(item, "invitations_quantity"));
        event.setActionsCount(Tools.getIntByKeyJson(item, "actions_count"));
        event.setChallengesCount(Tools.getIntByKeyJson(item, "challenges_count"));
        event.setChallengesPrizeCount(Tools.getIntByKeyJson(item, "challenges_prize_count"));
        // The server key is spelled "unreaded_actions_count", and it must match that spelling for
        // the count to be found.
        event.setUnreadActionsCount(Tools.getIntByKeyJson(item, "unreaded_actions_count"));
        event.setSubscribed(Tools.getBooleanByKeyJson(item, "subscribed"));
        event.setTimeRange(Tools.getStringByKeyJson(item, "time_range"));
        // The owner is built by getOwner only when the object exists; otherwise setOwner is never
        // called.
        JSONObject jOwner = Tools.getObjectByKeyJson(item, "owner");
        if (jOwner != null) {
            event.setOwner(getOwner(jOwner));
        }
        event.setAssociatedFbEvent(Tools.getBooleanByKeyJson(item, "associated_fb_event"));
        // Coordinates are read as doubles through their own helper, alongside a free-text address.
        event.setLatitude(Tools.getDoubleByKeyJson(item, "latitude"));
        event.setLongitude(Tools.getDoubleByKeyJson(item, "longitude"));
        event.setLocationAddress(Tools.getStringByKeyJson(item, "location_address"));
        return event;
    }

    /**
     * The method parses item to ActionStruct
     *
     * @param item the json object to parse
     * @return ActionStruct
     */
    private ActionStruct getAction(JSONObject item)
            throws JSONException {
        // Builds one action and, through recursion, any child actions. It also embeds a user and a
        // full event via their helpers, so one action can carry an entire EventStruct with its
        // owner.
        ActionStruct action = new ActionStruct();
        action.setId(Tools.getIntByKeyJson(item, "id"));
        action.setCreatedAt(Tools.getDateByKeyJson(item, "created_at", "yyyy-MM-dd HH:mm:ss Z"));
        action.setUpdatedAt(Tools.getDateByKeyJson(item, "updated_at", "yyyy-MM-dd HH:mm:ss Z"));
        // A missing type is replaced with "UnknownAction", so the struct is never given a null
        // type.
        String type = Tools.getStringByKeyJson(item, "type");
        if (type == null) {
            type = "UnknownAction";
        }
        action.setType(type);
        // This flag can be overwritten further down. When a context object is present, its
        // is_challenge value replaces the one read here.
        action.setChallengeAction(Tools.getBooleanByKeyJson(item, "is_challenge_action"));
        action.setParentId(Tools.getIntByKeyJson(item, "parent_id"));
        action.setLikesCount(Tools.getIntByKeyJson(item, "likes_count"));
        action.setLikeStatus(Tools.getBooleanByKeyJson(item, "like_status"));
        action.setDeletionFlag(Tools.getBooleanByKeyJson(item, "deletion_flag"));
        action.setSharedUrl(Tools.getStringByKeyJson(item, "shared_url"));
        action.setSharedUrlFbIdEntity(Tools.getStringByKeyJson(item, "shared_url_fb_id_entity"));
        action.setSharedUrlTypeFbEntity(Tools.getStringByKeyJson(item, "shared_url_type_fb_entity"));
        action.setSharedUrlFbIdOwnerEntity(Tools.getStringByKeyJson(item, "shared_url_fb_id_owner_entity"));
        action.setSharedUrlDescription(Tools.getStringByKeyJson(item, "shared_url_description"));
        action.setPrizeTitle(Tools.getStringByKeyJson(item, "prize_title"));
        action.setPrizeInstructions(Tools.getStringByKeyJson(item, "prize_instructions"));
        // The server key is plural, "prizes_left", while the setter name is singular.
        action.setPrizeLeft(Tools.getIntByKeyJson(item, "prizes_left"));
        action.setPrizeDescription(Tools.getStringByKeyJson(item, "prize_description"));
        action.setPrizeWonActionId(Tools.getIntByKeyJson(item, "prize_won_action_id"));
        action.setCommentsCount(Tools.getIntByKeyJson(item, "comments_count"));
        action.setLatitude(Tools.getDoubleByKeyJson(item, "latitude"));
        action.setLongitude(Tools.getDoubleByKeyJson(item, "longitude"));
        action.setLocationAddress(Tools.getStringByKeyJson(item, "location_address"));
        action.setMessage(Tools.getStringByKeyJson(item, "message"));
        action.setPrice(Tools.getDoubleByKeyJson(item, "price"));
        action.setShopItemId(Tools.getIntByKeyJson(item, "shop_item_id"));
        // The photo can carry three renditions, original, small and big, each with a url, width
        // and height. A missing rendition leaves its three fields unset.
        JSONObject jPhoto = Tools.getObjectByKeyJson(item, "photo");
        if (jPhoto != null) {
            JSONObject jOriginal = Tools.getObjectByKeyJson(jPhoto, "original");
            if (jOriginal != null) {
                action.setOriginalPhotoUrl(Tools.getStringByKeyJson(jOriginal, "url"));
                action.setOriginalPhotoWidth(Tools.getIntByKeyJson(jOriginal, "width"));
                action.setOriginalPhotoHeight(Tools.getIntByKeyJson(jOriginal, "height"));
            }
            JSONObject jSmall = Tools.getObjectByKeyJson(jPhoto, "small");
            if (jSmall != null) {
                action.setSmallPhotoUrl(Tools.getStringByKeyJson(jSmall, "url"));
                action.setSmallPhotoWidth(Tools.getIntByKeyJson(jSmall, "width"));
                action.setSmallPhotoHeight(Tools.getIntByKeyJson(jSmall, "height"));
            }
            JSONObject jBig = Tools.getObjectByKeyJson(jPhoto, "big");
            if (jBig != null) {
                action.setBigPhotoUrl(Tools.getStringByKeyJson(jBig, "url"));
                action.setBigPhotoWidth(Tools.getIntByKeyJson(jBig, "width"));
                action.setBigPhotoHeight(Tools.getIntByKeyJson(jBig, "height"));
            }
        }
        JSONObject jUser = Tools.getObjectByKeyJson(item, "user");
        if (jUser != null) {
            // getUser builds a new UserStruct holding the id, email, name and photo.
            action.setUser(getUser(jUser));
        }
        JSONObject jEvent = Tools.getObjectByKeyJson(item, "event");
        if (jEvent != null) {
            // An embedded event is parsed in full with getEvent, including its images and owner.
            action.setEvent(getEvent(jEvent));
        }
        // Video fields are copied flat onto the action. Duration is a double, while width and
        // height are integers.
        JSONObject jVideo = Tools.getObjectByKeyJson(item, "video");
        if (jVideo != null) {
            action.setVideoTitle(Tools.getStringByKeyJson(jVideo, "title"));
            action.setVideoDescription(Tools.getStringByKeyJson(jVideo, "description"));
            action.setVideoState(Tools.getStringByKeyJson(jVideo, "state"));
            action.setVideoSproutvideoId(Tools.getStringByKeyJson(jVideo, "sproutvideo_id"));
            action.setVideoSecurityToken(Tools.getStringByKeyJson(jVideo, "security_token"));
            action.setVideoPosterFrameUrl(Tools.getStringByKeyJson(jVideo, "poster_frame_url"));
            action.setVideoWidth(Tools.getIntByKeyJson(jVideo, "width"));
            action.setVideoHeight(Tools.getIntByKeyJson(jVideo, "height"));
            action.setVideoDuration(Tools.getDoubleByKeyJson(jVideo, "duration"));
            action.setVideoEmbedCode(Tools.getStringByKeyJson(jVideo, "embed_code"));
            action.setSdVideoUrl(Tools.getStringByKeyJson(jVideo, "sd_video_url"));
            action.setHdVideoUrl(Tools.getStringByKeyJson(jVideo, "hd_video_url"));
        }
        JSONObject jContext = Tools.getObjectByKeyJson(item, "context");
        if (jContext != null) {
            // Replaces the challenge flag set from is_challenge_action above, so the context value
            // wins whenever the context object exists. The official flag is read only from here.
            action.setChallengeAction(Tools.getBooleanByKeyJson(jContext, "is_challenge"));
            action.setOfficialContext(Tools.getBooleanByKeyJson(jContext, "is_official"));
        }
        // Child actions use the same "action" envelope as the top-level list and are parsed by
        // recursive calls, so nesting depth follows the JSON. The child list is set only when the
        // array exists.
        JSONArray jActions = Tools.getArrayByKeyJson(item, "actions");
        if (jActions != null) {
            List<ActionStruct> listActions = new ArrayList<>();
            for (int i = 0; i < jActions.length(); i++) {
                // An element that is not an object throws. Because the list is set only after the
                // loop, that failure drops the whole child list and propagates to the caller.
                JSONObject jAction = Tools.getObjectByKeyJson(jActions.getJSONObject(i), "action");
                if (jAction != null) {
                    listActions.add(getAction(jAction));
                }
            }
            action.setListActions(listActions);
        }

        // Social-source fields are read from the action's root rather than from a nested object,
        // and each is stored as a string.
        action.setInstagramUserId(Tools.getStringByKeyJson(item, "instagram_user_id"));
        action.setInstagramUserName(Tools.getStringByKeyJson(item, "instagram_user_name"));
        action.setInstagramPhotoLink(Tools.getStringByKeyJson(item, "instagram_photo_link"));
        action.setInstagramUserAvatar(Tools.getStringByKeyJson(item, "instagram_user_avatar"));
        action.setTwitterUserId(Tools.getStringByKeyJson(item, "twitter_user_id"));
        action.setTwitterUserName(Tools.getStringByKeyJson(item, "twitter_user_name"));
        action.setTwitterUserAvatar(Tools.getStringByKeyJson(item, "twitter_user_avatar"));
        action.setTweetId(Tools.getStringByKeyJson(item, "tweet_id"));

        return action;
    }

    /**
     * The method parses JSONObject to EventStruct and sets it as the current event
     *
     * @param jCurrentEvent the object to parse
     * @param listEventsResponseWrapper the object to set data
     */
    private void getCurrentEvent(JSONObject jCurrentEvent, ListEventsResponseWrapper listEventsResponseWrapper)
            throws JSONException {
        // The current_event object wraps the event under its own "event" key. Without that key the
        // current event is never set.
        JSONObject jEvent = Tools.getObjectByKeyJson(jCurrentEvent, "event");
        if (jEvent != null) {
            listEventsResponseWrapper.setCurrentEvent(getEvent(jEvent));
        }
    }

    /**
     * The method parses JSONObject to OwnerStruct
     *
     * @param jOwner the object to parse
     * @return OwnerStruct
     */
    private OwnerStruct getOwner(JSONObject jOwner)
            throws JSONException {
        // The owner holds more than UserStruct: a last check-in kept as a raw string, a point
        // balance, a cross-posting flag and a profile link.
        OwnerStruct owner = new OwnerStruct();
        owner.setId(Tools.getIntByKeyJson(jOwner, "id"));
        owner.setEmail(Tools.getStringByKeyJson(jOwner, "email"));
        owner.setName(Tools.getStringByKeyJson(jOwner, "name"));
        owner.setPhoto(Tools.getStringByKeyJson(jOwner, "photo"));
        owner.setLastCheckin(Tools.getStringByKeyJson(jOwner, "last_checkin"));
        owner.setPointBalance(Tools.getIntByKeyJson(jOwner, "point_balance"));
        owner.setCrosspostToFb(Tools.getBooleanByKeyJson(jOwner, "crosspost_to_fb"));
        // The profile link comes from a nested "links" object, and any other links in it are
        // ignored.
        JSONObject jLink = Tools.getObjectByKeyJson(jOwner, "links");
        if (jLink != null) {
            owner.setLinkProfile(Tools.getStringByKeyJson(jLink, "profile"));
        }
        return owner;
    }

    /**
     * The method parses JSONObject to UserStruct
     *
     * @param item the object to parse
     * @return UserStruct
     */
    private UserStruct getUser(JSONObject item)
            throws JSONException {
        // Builds a new struct with four fields. The auth parser fills its user differently, in
        // place and without a photo.
        UserStruct user = new UserStruct();
        user.setId(Tools.getIntByKeyJson(item, "id"));
        user.setEmail(Tools.getStringByKeyJson(item, "email"));
        user.setName(Tools.getStringByKeyJson(item, "name"));
        user.setPhoto(Tools.getStringByKeyJson(item, "photo"));
        return user;
    }

    /**
     * The method parses JSONObject to CommentStruct
     *
     * @param item the object to parse
     * @return CommentStruct
     */
    private CommentStruct getComment(JSONObject item)
            throws JSONException {
        // Used by both the comment list and the posted-comment parser. Dates use the same pattern
        // as events and actions.
        CommentStruct comment = new CommentStruct();
        comment.setId(Tools.getIntByKeyJson(item, "id"));
        comment.setActionId(Tools.getIntByKeyJson(item, "action_id"));
        comment.setCreatedAt(Tools.getDateByKeyJson(item, "created_at", "yyyy-MM-dd HH:mm:ss Z"));
        comment.setUpdatedAt(Tools.getDateByKeyJson(item, "updated_at", "yyyy-MM-dd HH:mm:ss Z"));
        comment.setComment(Tools.getStringByKeyJson(item, "comment"));
        // The commenting user is parsed by getUser only when the object exists.
        JSONObject jUser = Tools.getObjectByKeyJson(item, "user");
        if (jUser != null) {
            comment.setUser(getUser(jUser));
        }
        // The two permission flags come from keys prefixed "is_can_" and are stored exactly as the
        // server sends them.
        comment.setCanUpdate(Tools.getBooleanByKeyJson(item, "is_can_update"));
        comment.setCanDelete(Tools.getBooleanByKeyJson(item, "is_can_delete"));
        return comment;
    }

    /**
     * The method parse JSONObject to CommonMenuItem
     *
     * @param item the object to parse
     * @return CommonMenuItem
     */
    private CommonMenuItem getMenuItem(JSONObject item)
            throws JSONException {
        // Each item carries a source id and two type strings beside its title. Its image is a
        // single url string, unlike CMS items, where image_url is an object of renditions.
        CommonMenuItem commonMenuItem = new CommonMenuItem();
        commonMenuItem.setId(Tools.getIntByKeyJson(item, "id"));
        commonMenuItem.setTitle(Tools.getStringByKeyJson(item, "title"));
        commonMenuItem.setSourceId(Tools.getIntByKeyJson(item, "source_id"));
        commonMenuItem.setCustomType(Tools.getStringByKeyJson(item, "custom_type"));
        commonMenuItem.setAdditionalType(Tools.getStringByKeyJson(item, "additional_type"));
        commonMenuItem.setImageUrl(Tools.getStringByKeyJson(item, "image_url"));
        return commonMenuItem;
    }

    /**
     * The method parse JSONArray to a flat list of CMSMenuItem, folders' subitems included
     *
     * @param jItems the array to parse
     * @param parentId id of the parent folder
     * @return list of CMSMenuItem
     */
    private List<CMSMenuItem> getCMSMenuItems(JSONArray jItems, int parentId)
            throws JSONException {
        // Walks the folder tree depth-first and returns a flat list in which each folder's
        // subitems come before the folder itself. For example, [A id 5 folder with subitems B id 7
        // and C id 8, then D id 9] called with parent 0 gives B(parent 5), C(parent 5), A(parent
        // 0), D(parent 0).
        List<CMSMenuItem> listCMSMenuItems = new ArrayList<>();
        for (int i = 0; i < jItems.length(); i++) {
            JSONObject jCMSMenuItem = jItems.getJSONObject(i);
            if (jCMSMenuItem != null) {
                CMSMenuItem cmsMenuItem = getCMSMenuItem(jCMSMenuItem);
                // Only items whose type equals "folder" exactly are descended into. Because the
                // literal comes first, a null type simply counts as not a folder.
                if ("folder".equals(cmsMenuItem.getType())) {
                    JSONArray jCMSMenuItems = Tools.getArrayByKeyJson(jCMSMenuItem, "subitems");
                    if (jCMSMenuItems != null) {
                        // The recursive call passes the folder's own id as the parent id.
                        // Recursion depth grows with folder nesting, and the children's flat list
                        // is appended before the folder is added.
                        listCMSMenuItems.addAll(getCMSMenuItems(jCMSMenuItems, cmsMenuItem.getId()));
                    }
                }
                // Set after the recursion. The parent id is always the one passed in and is never
                // read from the JSON.
                cmsMenuItem.setParentId(parentId);
                listCMSMenuItems.add(cmsMenuItem);
            }
        }
        return listCMSMenuItems;
    }

    /**
     * The method parses JSONObject to CMSMenuItem
     *
     * @param item the object to parse
     * @return CMSMenuItem
     */
    private CMSMenuItem getCMSMenuItem(JSONObject item)
            throws JSONException {
        CMSMenuItem cmsMenuItem = new CMSMenuItem();
        cmsMenuItem.setId(Tools.getIntByKeyJson(item, "id"));
        cmsMenuItem.setTitle(Tools.getStringByKeyJson(item, "title"));
        cmsMenuItem.setUserId(Tools.getIntByKeyJson(item, "user_id"));
        cmsMenuItem.setAnnotation(Tools.getStringByKeyJson(item, "annotation"));
        cmsMenuItem.setUrl(Tools.getStringByKeyJson(item, "url"));
        cmsMenuItem.setDescription(Tools.getStringByKeyJson(item, "description"));
        cmsMenuItem.setFile(Tools.getStringByKeyJson(item, "file"));
        cmsMenuItem.setBody(Tools.getStringByKeyJson(item, "body"));
        // Here image_url is an object with three renditions, keyed original, size_210_210 and
        // size_492_492, which map to the original, middle and large images.
        JSONObject jImage = Tools.getObjectByKeyJson(item, "image_url");
        if (jImage != null) {
            cmsMenuItem.setOriginalImage(Tools.getStringByKeyJson(jImage, "original"));
            cmsMenuItem.setMiddleImage(Tools.getStringByKeyJson(jImage, "size_210_210"));
            cmsMenuItem.setLargeImage(Tools.getStringByKeyJson(jImage, "size_492_492"));
        }
        cmsMenuItem.setHdVideoUrl(Tools.getStringByKeyJson(item, "hd_video_url"));
        cmsMenuItem.setSdVideoUrl(Tools.getStringByKeyJson(item, "sd_video_url"));
        cmsMenuItem.setVideoState(Tools.getStringByKeyJson(item, "video_state"));
        // The plain width and height keys at the item's root are stored as the video dimensions.
        cmsMenuItem.setVideoWidth(Tools.getIntByKeyJson(item, "width"));
        cmsMenuItem.setVideoHeight(Tools.getIntByKeyJson(item, "height"));
        // This type is the one getCMSMenuItems compares with "folder".
        cmsMenuItem.setType(Tools.getStringByKeyJson(item, "type"));
        return cmsMenuItem;
    }

    /**
     * This method parses object item to object ShopItemStruct
     *
     * @param item the json object to parse
     * @return ShopItemStruct
     */
    private ShopItemStruct getShopItem(JSONObject item)
            throws JSONException {
        ShopItemStruct shopItem = new ShopItemStruct();
        shopItem.setId(Tools.getIntByKeyJson(item, "id"));
        shopItem.setTitle(Tools.getStringByKeyJson(item, "title"));
        shopItem.setDescription(Tools.getStringByKeyJson(item, "description"));
        shopItem.setContentType(Tools.getStringByKeyJson(item, "content_type"));
        shopItem.setPrice(Tools.getDoubleByKeyJson(item, "price"));
        shopItem.setEndUserPrice(Tools.getDoubleByKeyJson(item, "end_user_price"));
        shopItem.setQuantity(Tools.getIntByKeyJson(item, "quantity"));
        // Images are added to the struct's own list, so the struct must supply a non-null list.
        // Each image maps original, small_100_100 and big_640_360 to original, small and big.
        JSONArray jImages = Tools.getArrayByKeyJson(item, "images");
        if (jImages != null) {
            List<ImageStruct> listImages = shopItem.getImages();
            for (int i = 0; i < jImages.length(); i++) {
                // There is no envelope and no null check. An element that is not an object throws,
                // and the caller's catch ends parsing with the images read so far kept.
                JSONObject jImage = jImages.getJSONObject(i);
                ImageStruct image = new ImageStruct();
                image.setOriginal(Tools.getStringByKeyJson(jImage, "original"));
                image.setSmall(Tools.getStringByKeyJson(jImage, "small_100_100"));
                image.setBig(Tools.getStringByKeyJson(jImage, "big_640_360"));
                listImages.add(image);
            }
        }
        return shopItem;
    }

    /**
     * The method parses item to SponsorStruct
     *
     * @param item the json object with a sponsor
     * @return SponsorStruct
     */
    private SponsorStruct getSponsor(JSONObject item) throws JSONException {
        SponsorStruct sponsorStruct = new SponsorStruct();
        sponsorStruct.setId(Tools.getIntByKeyJson(item, "id"));
        sponsorStruct.setTitle(Tools.getStringByKeyJson(item, "title"));
        sponsorStruct.setUrl(Tools.getStringByKeyJson(item, "url"));
        // The logo has three renditions, original, thumb and size_640_x_200, and the last is
        // stored as the medium logo.
        JSONObject jLogo = Tools.getObjectByKeyJson(item, "logo");
        if (jLogo != null) {
            sponsorStruct.setLogoOriginal(Tools.getStringByKeyJson(jLogo, "original"));
            sponsorStruct.setLogoThumb(Tools.getStringByKeyJson(jLogo, "thumb"));
            sponsorStruct.setLogoMedium(Tools.getStringByKeyJson(jLogo, "size_640_x_200"));
        }
        return sponsorStruct;
    }


    /**
     * The method gets errors from the json object and records them to the bundle.
     *
     * @param item json object with errors
     * @param data data to save response with errors
     * @throws JSONException throws JSONException
     */
    private void parseErrors(JSONObject item, Bundle data) throws JSONException {
        // Reads only an "errors" value that is itself an object. It is used for the user and
        // authorization objects of the auth response.
        JSONObject jErrors = Tools.getObjectByKeyJson(item, "errors");
        if (jErrors != null) {
            // names() returns every key of the errors object, each one a field name. It gives null
            // for an empty object, which the next check handles.
            JSONArray jNamesParams = jErrors.names();
            if (jNamesParams != null) {
                for (int i = 0; i < jNamesParams.length(); i++) {
                    String name = jNamesParams.get(i).toString();
                    JSONArray jArrayErrors = Tools.getArrayByKeyJson(jErrors, name);
                    // A new list is created for each field, so messages never mix between fields.
                    ArrayList<String> listErrors = new ArrayList<>();
                    if (jArrayErrors != null) {
                        for (int j = 0; j < jArrayErrors.length(); j++) {
                            // Each entry is stored via toString, so numbers or nested objects in
                            // the array become their JSON text rather than failing.
                            listErrors.add(jArrayErrors.get(j).toString());
                        }
                    }

                    // Stored even when empty, so a field whose array lookup gives null still
                    // appears in the bundle with no messages. For example, {"errors":{"email":["is
                    // taken","is invalid"],"name":[]}} puts "email" → [is taken, is invalid] and
                    // "name" → [] into the bundle.
                    data.putStringArrayList(name, listErrors);
                }
            }
        }
    }


}
