/*
 * Defines the request keys, endpoint paths and numeric codes the client shares with the server,
 * and turns server JSON into Realm model objects. Most single-entity parsers first look for an
 * existing Realm row by its id and reuse it, or else build a detached object with that id. They
 * then overwrite its fields from the JSON and fill nested users, comments, media and subscription
 * records through shared helpers such as fillFriendUser. The array parsers loop over the items,
 * call the single-entity parser for each, pass the result to copyToRealmOrUpdate and collect the
 * objects they parsed. Setters on a managed row and every copyToRealmOrUpdate call write to the
 * Realm, so callers must hold an open write transaction on the Realm they pass in.
 */
package com.zenneren.api;

import com.zenneren.realm.AdsSubscriptionData;
import com.zenneren.realm.Article;
import com.zenneren.realm.AttendanceUser;
import com.zenneren.realm.Business;
import com.zenneren.realm.Category;
import com.zenneren.realm.City;
import com.zenneren.realm.Comment;
import com.zenneren.realm.Event;
import com.zenneren.realm.FriendUser;
import com.zenneren.realm.Graph;
import com.zenneren.realm.GraphValue;
import com.zenneren.realm.LoginUser;
import com.zenneren.realm.Media;
import com.zenneren.realm.Medias;
import com.zenneren.realm.News;
import com.zenneren.realm.Notification;
import com.zenneren.realm.Offer;
import com.zenneren.realm.OfferSubscriptionData;
import com.zenneren.realm.Price;
import com.zenneren.realm.SliderData;
import com.zenneren.realm.Spotlight;
import com.zenneren.realm.SpotlightSubscriptionData;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only holder: every member is a static constant or a static method, so nothing keeps
 * per-instance state. The parsers share state only through the Realm passed to them.
 */
public class ApiConstants {
    /**
     * Ends with a slash, and none of the relative endpoint paths below starts with one, so a path
     * can be appended directly.
     */
    public static final String BASE_URL = "https://api.example/app/index.php/ws/v1/";
    public static final String LOGIN_METHOD = "user/login";
    public static final String REGISTER_METHOD = "user/register";
    public static final String FORGOT_PASSWORD_METHOD = "user/forgot_password";
    public static final String LOGIN_WITH_SOCIAL_METHOD = "user/social_login";
    public static final String SIGN_OUT_METHOD = "user/sign_out";
    public static final String UPDATE_PROFILE_DATA_METHOD = "user/update_profile_data";
    public static final String GET_USER_PROFILE_DATA_METHOD = "user/get_user_profile_data";

    /**
     * Keys and paths for the friend feature. FRIENDS and FRIENDS_REQUEST are plain keys, while the
     * *_METHOD values are endpoint paths under the friends resource.
     */
    public static final String FRIENDS_IDS = "friends_ids";
    public static final String SEND_FRIENDSREQUESTS_METHOD = "friends/send_friendsRequests";
    public static final String USER_LIST_METHOD = "friends/get_UserLists";
    public static final String FRIENDS_REQUESTLISTS_METHOD = "friends/friends_requestLists";
    public static final String FRIENDREQUEST_ACTION_METHOD = "friends/friendRequest_action";
    public static final String GET_SINGLE_FRIEND_DETAIL_METHOD = "friends/get_single_friend_detail";
    public static final String FRIENDS = "friends";
    public static final String FRIENDS_REQUEST = "friends_request";

    /**
     * HOME and HOME_METHOD are two different paths under different resources (user and business),
     * so they are not interchangeable.
     */
    public static final String HOME = "user/home";
    public static final String HOME_METHOD = "business/home";

    /**
     * The spellings differ between endpoints ("favourite" for article and spotlight, "favorite"
     * for offer). The server matches paths exactly, so keep each string as it stands.
     */
    public static final String FAV_ARTICLE = "article/favourite";
    public static final String FAV_SPOTLIGHT = "spotlight/favourite";
    public static final String FAV_OFFER = "offer/favorite";
    public static final String GPLUS_LINK = "gplus_link";
    public static final String TITLE = "title";
    public static final String EVENT = "event";
    public static final String EVENT_ID = "event_id";
    public static final String IS_SHARE = "is_share";
    public static final String BUSINESS = "business";

    /**
     * Field names shared by several requests and responses. EMAIL, WORK_EMAIL, PHONE, ADDRESS and
     * CATEGORIES are also the keys fillUserFromJson reads back from a user object.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NEW_PASSWORD = "new_password";
    public static final String OLD_PASSWORD = "old_password";
    public static final String CODE = "code";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String STATUS = "status";
    public static final String SOCIAL_ID = "social_id";
    public static final String SOCIAL_TYPE = "social_type";
    /**
     * Response keys as plain strings. None of the parsers in this class reads them; they work on
     * the objects and arrays that callers hand in.
     */
    public static final String RESPONSE = "response";
    public static final String MESSAGE = "message";
    public static final String RESPONSE_TYPE = "response_type";
    public static final String DATA = "data";

    public static final String BUSINESS_DETAIL_METHOD = "business/detail";
    /**
     * BUSINESS_ID and USER_ID serve both as request parameter names and as JSON keys read by
     * parseBusiness, parseOffer, parseArticle and others.
     */
    public static final String BUSINESS_ID = "business_id";
    public static final String USER_ID = "user_id";

    public static final String ARTICLE_ADD_VIEW = "article/add_view";
    public static final String ARTICLE_ID = "article_id";
    public static final String NEWS_ID = "news_id";
    public static final String OFFER_ADD_VIEW = "offer/add_view";
    public static final String OFFER_ID = "offer_id";
    public static final String SPOTLIGHT_ID = "spotlight_id";
    /**
     * The server expects "touser_id" with no underscore between "to" and "user".
     */
    public static final String TO_USER_ID = "touser_id";
    /**
     * PHONE and MOBILE are separate keys: fillUserFromJson and fillFriendUser read "phone", while
     * parseBusiness and parseEvent read the entity phone from "mobile".
     */
    public static final String PHONE = "phone";
    public static final String MOBILE = "mobile";

    public static final String OFFER_IDS = "offer_ids";

    public static final String VIDEO = "video";
    public static final String VIDEOS = "videos";
    public static final String IMAGES = "images";
    /**
     * Keys that name lists of deleted image and video ids in edit requests, separate from the
     * IMAGES and VIDEOS upload keys above.
     */
    public static final String IS_IMAGES_DELETED_IDS = "is_images_deleted_ids";
    public static final String IS_VIDEO_DELETED_IDS = "is_video_deleted_ids";

    /**
     * Friend relation states. parseFriendUsers writes 1 for accepted lists and 0 for
     * pending-request lists, which match FRIEND_ACCEPT and FRIEND_PENDING.
     */
    public static final int FRIEND_PENDING = 0 ;
    public static final int FRIEND_ACCEPT = 1 ;
    public static final int FRIEND_REJECT = 2 ;
    /**
     * Media type codes. They are the values the "type" field of a media entry carries into Media
     * and Medias, so compare a parsed media type against these.
     */
    public static final String TYPE_VIDEO = "v" ;
    public static final String TYPE_IMAGE = "i" ;
    public static final int LIMIT_COUNT = 15;
    public static final int LIMIT_SMALL_COUNT = 6;
    /**
     * Flag strings used in user settings. fillUserFromJson compares "is_notification" with ON and
     * "notification_sound" with YES, both ignoring case.
     */
    public static final String NO = "NO";
    public static final String YES = "YES";
    public static final String ON = "ON";
    public static final String OFF = "OFF";
    /**
     * RECORDS and CREATE_TIME are keys only; none of the parsers below reads them.
     */
    public static final String RECORDS = "records";
    public static final String CREATE_TIME = "create_time";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String WORK_EMAIL = "work_email";
    public static final String WORK_PHONE = "work_phone";
    public static final String ADDRESS = "address";
    public static final String CATEGORIES = "categories";
    public static final String ICON = "icon";
    public static final String IMAGE_FOOTER = "image_footer";
    public static final String INTENT = "intent";
    /**
     * LIVE and CUSTOM are values sent under ENVIRONMENT, CLIENT and related keys; no parser here
     * reads them.
     */
    public static final String LIVE = "live";
    public static final String CUSTOM = "custom";
    public static final String ENVIRONMENT = "environment";
    public static final String VENUE = "venue";
    public static final String ADD_EVENT_ATTENDEE_METHOD = "event/add_attendee";

    public static final String CATEGORY_ID = "category_id";
    public static final String DESCRIPTION = "description";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String EVETNT_TYPE = "event_type";
    /**
     * Two distinct keys: DISTANCE_TYPE is camel-cased, and DISTANCE_TYPE_SMALL is the one
     * fillFriendUser reads. fillUserFromJson uses the same lowercase text as a literal.
     */
    public static final String DISTANCE_TYPE = "DistanceType";
    public static final String DISTANCE_TYPE_SMALL = "distance_type";
    public static final String LOCATION = "location";
    /**
     * Camel-cased location keys for requests. The parsers instead read "latitude"/"longitude" for
     * businesses and articles and "lat"/"lng" for events.
     */
    public static final String DE_LATITUDE = "deLatitude";
    public static final String DE_LONGITUDE = "deLongitude";
    public static final String I_RADIUS = "iRadius";
    public static final String WEBSITE = "website";
    public static final String STATE = "state";
    /**
     * The city id key is "cityID" with a capitalised ID. parseBusiness, parseNews, parseOffer and
     * parseEvent all read this exact spelling.
     */
    public static final String CITY_ID = "cityID";
    public static final String SEARCH_KEY = "searchKey";
    public static final String START = "start";
    public static final String END = "end";
    /**
     * LIMIT and OFFSET_REQ are capitalised ("Limit", "Offset"), while OFFSET further down is
     * lowercase "offset". Each endpoint expects its own spelling, so don't merge them.
     */
    public static final String LIMIT = "Limit";
    public static final String OFFSET_REQ = "Offset";
    public static final String TYPE = "type";
    /**
     * START_TIME and END_TIME are the keys the parsers read for offer, event and subscription
     * start and end times.
     */
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String DEVICE_ID = "deviceid";
    public static final String EVENT_FAVORITE_METHOD = "event/favourite";
    public static final String EVENT_LIKE_METHOD = "event/like";
    public static final String IMAGE = "image";
    public static final String THUMB = "thumb";
    public static final String FB_LINK = "fb_link";
    public static final String TWITTER_LINK = "twitter_link";


    public static final String ARTICLE = "article";
    public static final String DELETED = "deleted";
    public static final String COMMENT_ID = "comment_id";
    public static final String FAV_BOOK = "fav_book";
    public static final String FAV_MUSIC = "fav_music";
    public static final String FAV_FOOD = "fav_food";
    public static final String FAV_DRINK = "fav_drink";
    public static final String FAV_PLACE = "fav_place";


    /**
     * Per-viewer flag keys read from the first LoggedinUserDetail entry in parseBusiness,
     * parseOffer and parseEvent.
     */
    public static final String IS_LIKE = "is_like";
    public static final String IS_ICOUNT = "is_iCount";
    public static final String IS_VCOUNT = "is_vCount";
    /**
     * Payment and subscription keys read by parseAdsSubscriptionData and the other subscription
     * parsers. AD_ID and ADS_ID hold the same text "ads_id".
     */
    public static final String ADS_TYPE = "ads_type";
    public static final String DURATION = "duration";
    public static final String IS_PAYMENT = "is_payment";
    public static final String COVER_IMAGE = "cover_image";
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String PAYMENT_DATE = "payment_date";
    public static final String AMOUNT = "amount";
    public static final String PAYMENT_STATUS = "payment_status";
    public static final String AD_ID = "ads_id";


    public static final int NOT_FOUND = 404;
    public static final int UNAUTHORIZED = 404;
    /**
     * The server's integer booleans. The parsers test flags such as is_active, is_completed and
     * is_status against 1, which matches TRUE.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final String ADS = "ads";
    public static final String ADS_ID = "ads_id";
    public static final String UPDATE_NOTIFICATION_COUNT_METHOD = "setting/update_notification_count";
    public static final String CLIENT = "client";
    public static final String IS_REQUEST_ACTION = "is_request_action";
    public static final String STAR = "star";
    public static final String IS_LAST = "is_last";


    public static final String CHANGE_PASSWORD_METHOD = "user/change_password";


    /**
     * Distance unit strings. A distance_type value parsed into LoginUser or FriendUser can be
     * compared against these.
     */
    public static final String D_TYPE_KM = "KM";
    public static final String D_TYPE_MILE = "MILE";
    /**
     * IS_FRIEND, INVITATION_STATUS and RELATION_ID are request keys; fillFriendUser reads friend
     * state from "is_friend_status" instead.
     */
    public static final String IS_FRIEND = "is_friend";
    public static final String INVITATION_STATUS = "invitation_status";
    public static final String RELATION_ID = "relation_id";

    //eveneCreate Method
    public static final String REQUEST_ID = "request_id";
    /**
     * Event create, edit, list and delete paths. Listing and deleting the user's own events sit
     * under the user resource, not the event resource.
     */
    public static final String CREATE_EVENT_METHOD = "event/create";
    public static final String EDIT_EVENT_METHOD = "event/edit";
    public static final String MY_EVENT_METHOD = "user/my_events";
    public static final String DELETE_EVENT_METHOD = "user/delete_event";
    public static final String DELETE_EVENT_MEDIA_METHOD = "event/remove_media";

    //Business Create Method
    public static final String CREATE_BUSINESS_METHOD = "business/create";
    /**
     * Business management paths. As with events, "my" listings and deletes live under user/, while
     * create and edit live under business/.
     */
    public static final String DELETE_BUSINESS_METHOD = "user/delete_business";
    public static final String DELETE_BUSINESS_MEDIA_METHOD = "business/remove_media";
    public static final String MY_BUSINESS_METHOD = "user/my_business";
    public static final String EDIT_BUSINESS_METHOD = "business/edit";
    public static final String CREATE_BUSINESS_ADVERTISEMENT_METHOD = "business/create_business_advertisement";

    public static final String CREATE_BUSINESS_OFFERS_METHOD = "business/create_business_offers";
    public static final String DELETE_OFFER_METHOD = "user/delete_offer";

    public static final String CREATE_SPOTLIGHT_OFFERS_METHOD = "business/create_business_spotlight";



    public static final String MY_SPOTLIGHT_METHOD = "user/my_spotlight";

    public static final String DELETE_SPOTLIGHT_METHOD = "user/delete_spotlight";

    //All Business List Method
    public static final String ALL_BUSINESS_LIKES_LIST = "business/likeList";
    /**
     * Public business endpoints for listing, likes, favourites, payment, comments and sharing.
     */
    public static final String ALL_BUSINESS_METHOD = "business/lists";
    public static final String BUSINESS_LIKE_METHOD = "business/like";
    public static final String BUSINESS_FAVORITE_METHOD = "business/favourite";
    public static final String BUSINESS_PAYMENT_METHOD = "business/business_payment";
    public static final String POST_BUSINESS_COMMENTS_METHOD = "business/post_comments";
    public static final String GET_COMMENTS_METHOD = "business/get_comments";
    public static final String BUSINESS_SHARE_METHOD = "business/business_share";
    public static final String MY_WISHLISTS_METHOD = "user/my_wishlists";


    //Event
    public static final String EVENT_DETAIL_METHOD = "event/detail";

    /**
     * GET_NEW_CATEGORIES_METHOD targets news categories, while GET_CATEGORIES_METHOD targets the
     * general category list. Both results parse into Category objects.
     */
    public static final String GET_NEW_CATEGORIES_METHOD = "news/categories";



    public static final String GET_CATEGORIES_METHOD = "category/get_categories";
    public static final String GET_CITY_METHOD = "setting/get_city";
    public static final String MY_OFFERS_METHOD = "user/my_offers";
    public static final String OFFER_DETAIL_METHOD = "offer/detail";

    //All Evene
    public static final String ALL_EVENTS_METHOD = "event/lists ";
    /**
     * The "rattingList" spelling is the server's path text and must be kept as is.
     */
    public static final String ALL_BUSINESS_COMMENT = "business/rattingList";
    public static final String ALL_EVENTS_COMMENT = "event/rattingList";
    public static final String ALL_ARTICLE_COMMENT = "article/rattingList";

    public static final String ALL_OFFER_COMMENT = "offer/rattingList";
    public static final String POST_OFFER_COMMENTS_METHOD = "business/post_offer_comments";
    public static final String POST_EVENT_COMMENTS_METHOD = "event/post_comments";

    /**
     * Rating submission paths, one per content type, all ending in "add_ratting".
     */
    public static final String SUBMIT_ARTICLE_RATING = "article/add_ratting";
    public static final String SUBMIT_BUSINESS_RATING = "business/add_ratting";
    public static final String SUBMIT_EVENT_RATING = "event/add_ratting";
    public static final String SUBMIT_OFFER_RATING = "offer/add_ratting";

    //ListMethodForNews method
    public static final String ALL_NEW_METHOD = "news/lists";

    /**
     * Comment deletion lives under user/ and uses the server's spelling of the path.
     */
    public static final String DELETE_COMEENT_DATA_METHOD = "user/delete_comment";

    public static final String GET_EVENT_ATTENDEE_METHOD = "event/attendeeList";
    public static final String ALL_ARTICLE_METHOD = "article/lists";

    public static final String ALL_SPOTLIGHT_METHOD = "spotlight/lists";
    public static final String ALL_SPOTLIGHT_DETAILS_METHOD = "spotlight/detail";

    public static final String ALL_OFFERS_METHOD = "offer/lists";
    public static final String BUSINESS_ADD_VIEW = "business/add_view";
    public static final String EVENT_ADD_VIEW = "event/add_view";

    public static final String ALL_ARTICLE_DETAILS_METHOD = "article/detail";
    public static final String ALL_NEWS_DETAILS_METHOD = "news/detail";
    public static final String ARTICLE_LIKE_METHOD = "article/like";
    /**
     * Settings and notification endpoints. NOTIFICATION_SOUND and IS_NOTIFICATION are the same
     * keys fillUserFromJson reads back.
     */
    public static final String ADD_BUSINESS_REVENUE_COUNT_METHOD = "setting/add_business_revenue_count";
    public static final String NOTIFICATION_SOUND = "notification_sound";
    public static final String IS_NOTIFICATION = "is_notification";
    public static final String GET_NOTIFICATION_DATA_METHOD = "setting/get_notification_data";
    public static final String CLEAR_ALL_NOTIFICATION_METHOD = "setting/update_all_notification_count";
    public static final String IS_WORKING = "is_working";
    public static final String WORKING_HOURS = "working_hours";

    /**
     * Friend-share endpoints for business, offer and event. Notifications about them arrive with
     * the NOTY_SHARE_*_WITH_FRIENDS type strings defined below.
     */
    public static final String SHARE_BUSINESS_WITH_FRIENDS_METHOD = "business/share_business_with_friends";
    public static final String SHARE_OFFER_WITH_FRIENDS_METHOD = "business/share_offer_with_friends";

    public static final String SHARE_EVENT_WITH_FRIENDS_METHOD = "event/share_event_with_friends";

    public static final String POST_TITLE = "post_title";


    /**
     * Minimum width and side ratio for banner ads. Multiplying gives the other side at the minimum
     * width: 700 × 0.5714 ≈ 400 px.
     */
    public static final int MIN_BANNER_AD_PHOTO_WIDTH = 700;
    public static final float RATIO_BANNER_AD = 0.5714f;

    /**
     * Same rule for footer ads: 600 × 0.20 = 120 px at the minimum width.
     */
    public static final int MIN_FOOTER_AD_PHOTO_WIDTH = 600;
    public static final float RATIO_FOOTER_AD = 0.20f;

    //Offer
    public static final String OFFER_FAVORITE_METHOD = "business/offer_favorite";
    public static final String OFFER_LIKE_METHOD = "offer/like";
    public static final String OFFER_SHARE_METHOD = "business/offer_share";
    public static final String EVENT_SHARE_METHOD = "event/event_share";

    public static final String SPOTLIGHT = "spotlight";

    //status change
    public static final int STATUS_ACCEPT = 1;
    public static final int STATUS_MAY_BE = 3;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_REJECT = 2;
    public static final String SPOT_ID = "spot_id";
    public static final String COMMENT = "comment";
    public static final String OFFSET = "offset";
    public static final String RATE = "rate";

    public static final String BODY = "body";
    public static final String IS_FAVOURITE = "is_favourite";
    public static final String GET_PRICING_METHOD = "setting/get_pricing";

    /**
     * App-level status codes in the 600 range, kept apart from the standard HTTP codes listed
     * under the server-codes block.
     */
    public static final int DATA_DUPLICATION = 601;
    /**
     * A matching set for the four GRAPH_* endpoints. parseGraphData stores whatever int type its
     * caller passes on the Graph, next to the business id.
     */
    public static final int TYPE_CLICK = 1;
    public static final int TYPE_IMPRESSION = 2;
    public static final int TYPE_QR_READER = 3;
    public static final int TYPE_VEHICLE = 4;
    public static final String GRAPH_IMPRESSION_METHOD = "graph/ImpressionGraph";
    public static final String GRAPH_CLICK_METHOD = "graph/ClickGraph";
    public static final String GRAPH_QRCODE_METHOD = "graph/QRGraph";
    public static final String GRAPH_VEHICLE_METHOD = "graph/VehicleGraph";
    public static final String FRIEND_USER_ID = "friend_user_id";
    public static final String MEDIA_ID = "media_id";


    //Server Codes
    public static final int OK = 200;
    public static final int BAD_REQUEST = 400;
    public static final int INVALID_CREDENTIALS = 401;
    public static final int FORBIDDEN = 403;
    public static final int INTERNAL_SERVER_ERROR = 500;

    public static final int COULD_NOT_SAVE = 602;

    public static final String TIME = "time";
    public static final String DAY = "day";
    public static final String SINCE = "since";
    /**
     * Notification type strings. parseNotification stores a notification's "type" field as is, so
     * compare it against these to decide which screen a notification opens.
     */
    public static final String NOTY_FAVORITE_BUSINESS = "fv_bns";
    public static final String NOTY_FAVORITE_OFFER = "fv_offer";
    public static final String NOTY_ADMIN_MSG = "admin_msg";
    public static final String NOTY_ADS_SUB = "ads_sub";
    public static final String NOTY_ADS_EXP = "ads_exp";
    public static final String NOTY_OFFER_SUB = "offer_sub";
    public static final String NOTY_OFFER_EXP = "offer_exp";
    public static final String NOTY_ACT_REQ = "act_req";
    public static final String NOTY_SENT_REQ = "sent_req";

    public static final String NOTY_LIKE_OFFER = "lk_offer";
    public static final String NOTY_LIKE_BUSINESS  = "lk_bns";
    public static final String NOTY_COMMENT_BUSINESS  = "cmt_bns";
    public static final String NOTY_COMMENT_OFFER  = "cmt_offer";
    public static final String NOTY_SHARE_BUSINESS  = "share_bns";
    public static final String NOTY_SHARE_OFFER  = "share_offer";
    public static final String NOTY_SHARE_BUSINESS_WITH_FRIENDS = "bns_share";
    public static final String NOTY_SHARE_EVENT_WITH_FRIENDS = "evt_share";
    public static final String NOTY_SHARE_OFFER_WITH_FRIENDS = "offer_share";



    public static final String OFFER = "offer";


    /**
     * Key for the id of the item a notification points at; parseNotification reads it into
     * redirectId.
     */
    public static final String REDIRECT_ID="redirect_id";


    // maps the sign-in request code to the server's social type ("f" Facebook, "g" Google)
    public static String getSocialType(int signInType) {
        // Any request code other than the two listed falls to "-", so every input gets a string
        // and nothing throws.
        switch (signInType) {
            case 64206:
                return "f";
            case 100:
                return "g";
            default:
                return "-";
        }

    }


    /**
     * Refreshes a user object from a JSON string, or creates one when none is given. A non-null
     * user reaches fillUserFromJson, so its null branch never runs and "user_id" is not read here:
     * a newly created LoginUser gets no id from this JSON. It throws if the string is not valid
     * JSON or lacks "name".
     */
    public static LoginUser parseUser(LoginUser user, String jsonDats) throws Exception {
        if (user == null) {
            user = new LoginUser();
        }
        JSONObject jo = new JSONObject(jsonDats);

        fillUserFromJson(user,jo);


        return user;

    }

    /**
     * Builds a new LoginUser from a JSON string. Passing null makes fillUserFromJson construct it
     * with the id from "user_id", so both "user_id" and "name" are required, and getLong/getString
     * throw when either is missing.
     */
    public static LoginUser parseUser(String jsonDats) throws Exception {
        JSONObject jo = new JSONObject(jsonDats);

       LoginUser user=fillUserFromJson(null,jo);


        return user;
    }

    /**
     * Copies user fields from a JSON object. There are three kinds of fields. "name", plus
     * "user_id" when user is null, are required and throw when absent. Keys guarded by has() keep
     * the old value when they are missing. Fields read with opt* at the end are always
     * overwritten, so a missing key resets them to 0 or "". Returns the same object it filled.
     */
    private static LoginUser fillUserFromJson(LoginUser user,JSONObject jo) throws Exception {
        if(user == null)
        {
            user = new LoginUser(jo.getLong("user_id"));
        }
        user.setName(jo.getString("name"));
        if (jo.has("email")) {
            user.setEmail(jo.getString("email"));
        }
        if (jo.has("fb_id")) {
            user.setFbId(jo.getString("fb_id"));
        }
        if (jo.has("gplus_id")) {
            user.setGPlusId(jo.getString("gplus_id"));
        }
        if (jo.has("image")) {
            user.setImage(jo.getString("image"));
        }
        if (jo.has(PHONE)) {
            user.setPhone(jo.getString(PHONE));
        }
        if (jo.has(WORK_EMAIL)) {
            user.setWorkEmail(jo.getString(WORK_EMAIL));
        }
        if (jo.has(WORK_PHONE)) {
            user.setWorkPhone(jo.getString(WORK_PHONE));
        }
        if (jo.has(ADDRESS)) {
            user.setAddress(jo.getString(ADDRESS));
        }
        if (jo.has(CATEGORIES)) {
            user.setSelectedCategory(jo.getString(CATEGORIES));
        }
        // Counts and settings change only when their key is present, so a partial profile response
        // leaves the previous counts in place.
        if (jo.has("my_business_count"))
            user.setMyBusinessCount(jo.optInt("my_business_count"));
        if (jo.has("my_event_count"))
            user.setMyEventCount(jo.optInt("my_event_count"));
        // Ignores case: "On" or "on" enables notifications. Any other value, such as "OFF",
        // disables them; notification_sound works the same way with YES.
        if (jo.has("is_notification"))
            user.setNotifications(jo.optString("is_notification").equalsIgnoreCase(ON));
        if (jo.has("notification_sound"))
            user.setNotificationSound(jo.optString("notification_sound").equalsIgnoreCase(YES));
        if (jo.has("distance_type"))
            user.setDistanceType(jo.optString("distance_type"));


        // Unlike the guarded keys above, these are always written: org.json optLong yields 0 and
        // optString yields "" for a missing key, so a response without them clears them.
        user.setNotificationCount(jo.optLong("notification_count"));

        user.setFbLink(jo.optString("fb_link"));
        user.setTwitterLink(jo.optString("twitter_link"));
        user.setGooglePlusLink(jo.optString("gplus_link"));
        user.setDescription(jo.optString("description"));
        user.setFavBook(jo.optString("fav_book"));
        user.setFavMusic(jo.optString("fav_music"));
        user.setFavFood(jo.optString("fav_food"));
        user.setFavDrink(jo.optString("fav_drink"));
        user.setFavPlace(jo.optString("fav_place"));




        return user;
    }

    /**
     * Parses categories into the Realm and marks the ones whose id appears in selectedCategory, a
     * comma-separated id list. For example, "3,7" splits into ["3","7"], so category 7 matches "7"
     * and is selected. The match is exact text, so "3, 7" gives " 7", which would not match. "id",
     * "name" and "image" are required per item.
     */
    public static void parseCategories(Realm realm, JSONArray jsonArray, String selectedCategory) throws Exception {
        List<String> selectedCategoryList = null;
        if (!StringUtils.isEmpty(selectedCategory)) {
            selectedCategoryList = new ArrayList<String>(Arrays.asList(selectedCategory.split(",")));
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            Category category = new Category();
            category.setId(jo.getLong("id"));
            category.setName(jo.getString("name"));
            category.setImage(jo.getString("image"));
            // With no selection string the flag is never set, so the fresh Category keeps its
            // default selected value, and that default is what gets stored.
            if (selectedCategoryList != null) {
                category.setSelected(selectedCategoryList.contains("" + category.getId()));
            }

            // Each item is a new object, not a looked-up row, so the stored record for that key is
            // replaced with this object's values.
            realm.copyToRealmOrUpdate(category);
        }



    }
    /**
     * Stores each category like the overload above but without touching selection, and returns the
     * detached objects it built. copyToRealmOrUpdate's managed copies are discarded, so the
     * returned objects are not live Realm rows.
     */
    public static List<Category> parseCategories(Realm realm,JSONArray jsonArray) throws Exception {
        List<Category> selectedCategoryList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            Category category = new Category();
            category.setId(jo.getLong("id"));
            category.setName(jo.getString("name"));
            category.setImage(jo.getString("image"));

            selectedCategoryList.add(category);
            realm.copyToRealmOrUpdate(category);
        }



        return selectedCategoryList;
    }

    /**
     * Pure parse with no Realm: returns detached Category objects, and getLong/getString throw if
     * an item lacks "id", "name" or "image".
     */
    public static List<Category> parseCategories(JSONArray jsonArray) throws Exception {
        List<Category> categories = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);

            Category category = new Category();
            category.setId(jo.getLong("id"));
            category.setName(jo.getString("name"));
            category.setImage(jo.getString("image"));

            categories.add(category);
        }



        return categories;
    }

    /**
     * Fills a Business from JSON, reusing the stored row with the same id when there is one. A
     * found row is managed, so every setter below writes to the Realm immediately. A new
     * Business(id) stays detached until the caller copies it. A missing "id" gives 0 through
     * optLong, so that lookup and object use id 0.
     */
    public static Business parseBusiness(Realm realm, JSONObject jo) {
        long id = jo.optLong(ID);

        Business business = realm.where(Business.class).equalTo(ID, id).findFirst();

        if (business == null) {
            business = new Business(id);
        }
        // Most fields use opt* without a has() check, so a missing key overwrites the stored value
        // with "" or 0 instead of keeping it.
        business.setType(jo.optString("type"));
        // Title comes from "title" when present, otherwise from "name": {"name":"Cafe"} gives
        // title "Cafe", and when both keys exist "title" wins.
        if (jo.has(TITLE)) {
            business.setTitle(jo.optString(TITLE));
        } else {
            business.setTitle(jo.optString(NAME));
        }
        business.setCityId(jo.optLong(CITY_ID));
        business.setBus_id(jo.optLong(BUSINESS_ID));
        business.setDescription(jo.optString(DESCRIPTION));
        business.setSince(jo.optString("since"));
        business.setPhone(jo.optString("mobile"));
        business.setEmail(jo.optString(EMAIL));
        business.setDatetime(DateUtils.getDateFromServerDateTime(jo.optString("datetime")));
        business.setCoverImage(jo.optString(COVER_IMAGE));
        business.setLocation(jo.optString("location"));
        // Coordinates and distance default to 0 when missing, since the second argument is
        // optDouble's fallback.
        business.setLatitude(jo.optDouble("latitude", 0));
        business.setLongitude(jo.optDouble("longitude", 0));
        business.setDistance(jo.optDouble("distance", 0));
        business.setTotal_like(jo.optInt("total_likes"));
        business.setTotalView(jo.optInt("total_views"));
        business.setTotal_rate(jo.optInt("total_ratting"));
        business.setList_type(jo.optString("list_type"));
        business.setAds_id(jo.optLong("ads_id"));
        business.setTotal_share(jo.optInt("total_shares"));
        business.setAvg_ratting(jo.optDouble("avg_ratting", 0));
        business.setWorkingHours(jo.optString(WORKING_HOURS));
        business.setWebsite(jo.optString(WEBSITE));
        business.setFbLink(jo.optString(FB_LINK));
        business.setTwitterLink(jo.optString(TWITTER_LINK));
        business.setGooglePlusLink(jo.optString("gplus_link"));
        // Top-level viewer flags; the liked flag is read from "is_Like" with a capital L. The
        // block under is_user_exits may replace is_rated with the per-viewer value.
        business.setIsView(jo.optInt("is_view"));
        business.setIsRated(jo.optInt("is_rated"));
        business.setIsLiked(jo.optInt("is_Like"));
        business.setIsWishList(jo.optInt(IS_FAVOURITE));
        business.setOwner(jo.optString("owner"));
        business.setOwnerImage(jo.optString("owner_image"));
        business.setSpotlight_count(jo.optInt("spotlight_count"));
        business.setOffer_count(jo.optInt("offer_count"));
        business.setAds_count(jo.optInt("ads_count"));
        business.setCategory_name(jo.optString("category_name"));
        business.setCity_name(jo.optString("city_name"));
        business.setCatID(jo.optLong(CATEGORY_ID));
        // Address is the one top-level field here guarded by has(), so it survives responses that
        // omit it.
        if (jo.has(ADDRESS))
            business.setAddress(jo.optString(ADDRESS));

        // A first value for the creator id. The CreatedUserData block below replaces it when that
        // block yields a positive user id.
        business.setCreatedUserId(jo.optLong(USER_ID));

        // The "is_user_exits" key is spelled as the server sends it. Only the first
        // LoggedinUserDetail entry counts. setIsLike and setIsWishlist are separate setters from
        // setIsLiked and setIsWishList above, while setIsRated is the same setter, so the
        // per-viewer is_rated replaces the top-level one.
        if (jo.optBoolean("is_user_exits")) {
            JSONArray ja = jo.optJSONArray("LoggedinUserDetail");
            if (ja != null && ja.length() > 0) {
                JSONObject joSub = ja.optJSONObject(0);
                if (joSub != null) {
                    business.setIsLike(joSub.optInt(IS_LIKE));
                    business.setIsShare(joSub.optInt(IS_SHARE));
                    business.setIsWishlist(joSub.optInt(IS_FAVOURITE));
                    business.setIsRated(joSub.optInt("is_rated"));
                    business.setRatings(joSub.optDouble(RATE, 0));
                }
            }
        }

        // The creator is upserted first and the managed copy returned by copyToRealmOrUpdate is
        // linked, so the business points at the stored FriendUser row rather than a detached
        // object.
        JSONArray jaCreatedBy = jo.optJSONArray("CreatedUserData");
        if (jaCreatedBy != null && jaCreatedBy.length() > 0) {
            JSONObject joSub = jaCreatedBy.optJSONObject(0);
            FriendUser friendUser = fillFriendUser(realm, null, joSub);
            FriendUser friendUser1 = realm.copyToRealmOrUpdate(friendUser);
            business.setCreatedBy(friendUser1);
            // A creator id of 0 (both "user_id" and "id" missing) keeps the value set from the
            // top-level user_id.
            if(friendUser1!=null && friendUser1.getUserId()>0) {
                business.setCreatedUserId(friendUser1.getUserId());
            }


        }

        // The old list is cleared only when a non-empty array arrives. An absent or empty
        // LikedusersLists leaves the previous liked users in place.
        JSONArray jaLikedusersLists = jo.optJSONArray("LikedusersLists");
        if (jaLikedusersLists != null && jaLikedusersLists.length() > 0) {
            if (business.hasLikedUserList()) {
                business.getLikedUserList().clear();
            }
            for (int i = 0; i < jaLikedusersLists.length(); i++) {
                JSONObject joSub = jaLikedusersLists.optJSONObject(i);
                FriendUser friendUser = fillFriendUser(realm, null, joSub);
                // The FriendUser may be detached; adding it to a managed list makes Realm copy it
                // in.
                business.getLikedUserList().add(friendUser);
            }
        }

        // Comments are always new objects, never looked up, so each non-empty response rebuilds
        // the comment list from scratch.
        JSONArray jaCommentedUsersLists = jo.optJSONArray("CommentedusersLists");
        if (jaCommentedUsersLists != null && jaCommentedUsersLists.length() > 0) {
            if (business.hasCommentList()) {
                business.getCommentList().clear();
            }
            for (int i = 0; i < jaCommentedUsersLists.length(); i++) {
                JSONObject joSub = jaCommentedUsersLists.optJSONObject(i);
                Comment comment = new Comment();
                comment.setCommentId(joSub.optLong(COMMENT_ID));
                comment.setUserId(joSub.optLong(USER_ID));
                comment.setName(joSub.optString(NAME));
                comment.setImage(joSub.optString("userImage"));
                comment.setComment(joSub.optString(COMMENT));
                comment.setRatings(joSub.optDouble(RATE, 0));
                business.getCommentList().add(comment);
            }
        }

        // Media works differently from the liked and comment lists: an absent or empty array
        // clears the stored media. The media list therefore always ends up matching the latest
        // response.
        JSONArray jaMedias = jo.optJSONArray("medias");
        if (jaMedias != null && jaMedias.length() > 0) {

            if (business.hasMedias()) {
                business.getMediaList().clear();
            }

            for (int j = 0; j < jaMedias.length(); j++) {
                JSONObject joMedia = jaMedias.optJSONObject(j);
                final Media media = new Media();
                media.setId(joMedia.optLong("media_id"));
                media.setThumb(joMedia.optString("thumb"));
                media.setFilePath(joMedia.optString("image_path"));
                media.setType(joMedia.optString("type"));
                business.getMediaList().add(media);
            }
        } else {
            business.getMediaList().clear();
        }

        // The ads subscription comes from the first array entry. It is upserted, and its managed
        // copy is linked. An absent or empty array unlinks it (null). A non-object first entry
        // leaves the current link unchanged.
        JSONArray jaAdsSubData = jo.optJSONArray("Ads_subscription_data");
        if (jaAdsSubData != null && jaAdsSubData.length() > 0) {
            JSONObject joSub = jaAdsSubData.optJSONObject(0);
            if(joSub!=null)
            {
                AdsSubscriptionData adsSubscriptionData = parseAdsSubscriptionData(realm,joSub);
                AdsSubscriptionData adsSubscriptionData1 = realm.copyToRealmOrUpdate(adsSubscriptionData);
                business.setAdsSubscriptionData(adsSubscriptionData1);
            }


        }else{
            business.setAdsSubscriptionData(null);
        }

        // Same rule for the offer subscription. Its record is keyed by transaction id rather than
        // ads id.
        JSONArray jaOfferSubData = jo.optJSONArray("Offer_subscription_data");
        if (jaOfferSubData != null && jaOfferSubData.length() > 0) {
            JSONObject joSub = jaOfferSubData.optJSONObject(0);
            if(joSub!=null)
            {
                OfferSubscriptionData offerSubscriptionData = parseOfferSubscriptionData(realm,joSub);
                OfferSubscriptionData offerSubscriptionData1 = realm.copyToRealmOrUpdate(offerSubscriptionData);
                business.setOfferSubscriptionData(offerSubscriptionData1);
            }


        }else{
            business.setOfferSubscriptionData(null);
        }

        // Same rule again for the spotlight subscription.
        JSONArray jaSpotlightSubData = jo.optJSONArray("Spotlight_subscription_data");
        if (jaSpotlightSubData != null && jaSpotlightSubData.length() > 0) {
            JSONObject joSub = jaSpotlightSubData.optJSONObject(0);
            if(joSub!=null)
            {
                SpotlightSubscriptionData spotlightSubscriptionData = parseSpotlightSubscriptionData(realm,joSub);
                SpotlightSubscriptionData spotlightSubscriptionData1 = realm.copyToRealmOrUpdate(spotlightSubscriptionData);
                business.setSpotlightSubscriptionData(spotlightSubscriptionData1);
            }

        }else{
            business.setSpotlightSubscriptionData(null);
        }


        return business;
    }


    /**
     * Slider entries are looked up by id like the other entities. The image comes from
     * "image_path" when present, otherwise from "cover_image"; the type comes from "slide_type".
     */
    public static SliderData parseSlider(Realm realm, JSONObject jo) {
        long id = jo.optLong(ID);

        SliderData sliderData = realm.where(SliderData.class).equalTo(ID, id).findFirst();

        if (sliderData == null) {
            sliderData = new SliderData(id);
        }

        if (jo.has("image_path")) {
            sliderData.setImageUrl(jo.optString("image_path"));
        } else {
            sliderData.setImageUrl(jo.optString(COVER_IMAGE));
        }
        sliderData.setType(jo.optString("slide_type"));

        return sliderData;
    }

    /**
     * Articles are looked up through the Realm field "article_id", the same text as the JSON key,
     * not through "id" as businesses are. A found row is managed and updated in place. Otherwise a
     * detached Article is built with that id.
     */
    public static Article parseArticle(Realm realm, JSONObject jo) {
        long article_id = jo.optLong(ARTICLE_ID);
        long user_id = jo.optLong(USER_ID);

        Article article = realm.where(Article.class).equalTo(ARTICLE_ID, article_id).findFirst();

        if (article == null) {
            article = new Article(article_id);
        }
        article.setUser_id(user_id);

        // Title falls back to "name" when "title" is absent, the same rule as in parseBusiness.
        if (jo.has(TITLE)) {
            article.setTitle(jo.optString(TITLE));
        } else {
            article.setTitle(jo.optString(NAME));
        }
        article.setBus_id(jo.optLong(BUSINESS_ID));
        article.setList_type(jo.optString("list_type"));
        article.setAds_id(jo.optLong("ads_id"));
        article.setDescription(jo.optString(DESCRIPTION));
        article.setCity(jo.optString("city"));
        article.setCover_image(jo.optString(COVER_IMAGE));
        // Without a fallback argument, org.json optDouble returns NaN for a missing key, so an
        // article with no coordinates stores NaN rather than the 0 that parseBusiness uses.
        article.setLatitude(jo.optDouble("latitude"));
        article.setLongitude(jo.optDouble("longitude"));
        article.setTimestamp(DateUtils.getDateFromServerDateTime(jo.optString("timestamp")));
        article.setCategory_name(jo.optString("category_name"));
        article.setDistance(jo.optDouble("distance"));
        article.setUrl(jo.optString("url"));
        article.setIs_rated(jo.optInt("is_rated"));
        article.setIs_Like(jo.optInt("is_Like"));
        article.setIs_view(jo.optInt("is_view"));
        article.setTotal_ratting(jo.optInt("total_ratting"));
        article.setTotal_likes(jo.optInt("total_likes"));
        // Read as an int, so an average such as 4.7 is stored as 4.
        article.setAvg_ratting(jo.optInt("avg_ratting"));
        article.setTotal_views(jo.optInt("total_views"));
        article.setOwner_image(jo.optString("owner_image"));
        article.setOwner(jo.optString("owner"));
        article.setCity_name(jo.optString("city_name"));
        article.setIsWishlist(jo.optInt(IS_FAVOURITE));


        // Here the media list is replaced only by a non-empty array. An absent or empty "medias"
        // keeps the old entries, unlike businesses and events, which clear them.
        JSONArray jaMedia = jo.optJSONArray("medias");
        if (jaMedia != null && jaMedia.length() > 0) {
            if (article.hasMedias()) {
                article.getMediasRealmList().clear();
            }
            for (int j = 0; j < jaMedia.length(); j++) {
                JSONObject joMedia = jaMedia.optJSONObject(j);
                final Medias medias = new Medias();
                medias.setFilePath(joMedia.optString("image_path"));
                medias.setThumb(joMedia.optString("thumb"));
                medias.setType(joMedia.optString("type"));
                medias.setMedia_id(joMedia.optLong("media_id"));
                article.getMediasRealmList().add(medias);

            }
        }
        // Paging values from the server are stored on each article: the total record count and
        // whether this is the last page.
        article.setTotalRecords(jo.optInt("TotalRecords"));
        article.setIs_last(jo.optInt(IS_LAST));

        return article;

    }

    /**
     * Builds ads subscription data keyed by the Realm field "adsId", filled from the JSON
     * "ads_id". The image comes from "url", and dates go through DateUtils.getDateFromServer, not
     * the date-time variant. ads_type falls back to -1 so a missing type stays distinct from 0.
     * is_active and is_completed become true only when equal to 1.
     */
    private static AdsSubscriptionData parseAdsSubscriptionData(Realm realm,JSONObject jo) {
        long adsId = jo.optLong("ads_id");

        AdsSubscriptionData data = null;

        if (data == null) {
            data = realm.where(AdsSubscriptionData.class).equalTo("adsId", adsId).findFirst();

            if (data == null) {
                data = new AdsSubscriptionData(adsId);
            }
        }
        data.setCityId(jo.optLong("cityID"));
        data.setImage(jo.optString("url"));
        data.setImageFooter(jo.optString("image_footer"));
        data.setTimeInterval(jo.optInt("time"));
        data.setTitle(jo.optString(TITLE));
        data.setDescription(jo.optString(DESCRIPTION));
        data.setStartTime(DateUtils.getDateFromServer(jo.optString(START_TIME)));
        data.setEndTime(DateUtils.getDateFromServer(jo.optString(END_TIME)));
        data.setBusinessId(jo.optLong(BUSINESS_ID));
        data.setTotalClicks(jo.optLong("totalclicks"));
        data.setUserId(jo.optLong(USER_ID));
        data.setAdsType(jo.optInt(ADS_TYPE,-1));
        data.setDuration(jo.optInt(DURATION));
        data.setPaymentDate(DateUtils.getDateFromServer(jo.optString(PAYMENT_DATE)));
        data.setTransactionId(jo.optString(TRANSACTION_ID));
        data.setAmount(jo.optLong(AMOUNT));
        data.setPaymentStatus(jo.optString(PAYMENT_STATUS));

        data.setRemainingDays(jo.optInt("remaining_days"));
        data.setActive(jo.optInt("is_active")==1);
        data.setComplete(jo.optInt("is_completed")==1);

        return data;
    }

    /**
     * Offer subscription data is keyed by the "transaction_id" string. A missing key gives
     * optString's empty string, so all such entries map to one stored record. is_active becomes
     * true only for 1.
     */
    private static OfferSubscriptionData parseOfferSubscriptionData(Realm realm,JSONObject jo) {
        String transactionId = jo.optString(TRANSACTION_ID);
        OfferSubscriptionData data = null;

        if (data == null) {
            data = realm.where(OfferSubscriptionData.class)
                    .equalTo("transactionId", transactionId).findFirst();

            if (data == null) {
                data = new OfferSubscriptionData(transactionId);
            }
        }
        data.setDuration(jo.optInt(DURATION));
        data.setPaymentDate(DateUtils.getDateFromServer(jo.optString(PAYMENT_DATE)));
        data.setAmount(jo.optLong(AMOUNT));
        data.setPaymentStatus(jo.optString(PAYMENT_STATUS));
        data.setRemainingDays(jo.optInt("remaining_days"));
        data.setActive(jo.optInt("is_active")==1);
        data.setTotalOffers(jo.optLong("total_offers"));

        return data;
    }

    /**
     * Same pattern as the offer subscription parser, with the spotlight count read from
     * "total_spotlight".
     */
    private static SpotlightSubscriptionData parseSpotlightSubscriptionData(Realm realm,JSONObject jo) {
        String transactionId = jo.optString(TRANSACTION_ID);
        SpotlightSubscriptionData data = null;

        if (data == null) {
            data = realm.where(SpotlightSubscriptionData.class)
                    .equalTo("transactionId", transactionId).findFirst();

            if (data == null) {
                data = new SpotlightSubscriptionData(transactionId);
            }
        }
        data.setDuration(jo.optInt(DURATION));
        data.setPaymentDate(DateUtils.getDateFromServer(jo.optString(PAYMENT_DATE)));
        data.setAmount(jo.optLong(AMOUNT));
        data.setPaymentStatus(jo.optString(PAYMENT_STATUS));
        data.setRemainingDays(jo.optInt("remaining_days"));
        data.setActive(jo.optInt("is_active")==1);
        data.setTotalSpotlight(jo.optLong("total_spotlight"));

        return data;
    }

    /**
     * News ids prefer "offer_id" and fall back to "id" when that is 0 or negative:
     * {"offer_id":0,"id":12} gives 12. The resolved id is then looked up through the Realm field
     * "id".
     */
    public static News parseNews(Realm realm, JSONObject jo) {
        long id = jo.optLong(OFFER_ID);
        if(id<=0)
        {
            id= jo.optLong(ID);
        }

        News news = realm.where(News.class).equalTo(ID, id).findFirst();

        if (news == null) {
            news = new News(id);
        }

        if (jo.has(TITLE)) {
            news.setTitle(jo.optString(TITLE));
        } else {
            news.setTitle(jo.optString(NAME));
        }
        news.setBus_id(jo.optLong(BUSINESS_ID));
        news.setList_type(jo.optString("list_type"));
        news.setAds_id(jo.optLong("ads_id"));
        news.setRatings(jo.optDouble("avg_ratting", 0));
        news.setCityId(jo.optLong(CITY_ID));
        news.setDescription(jo.optString(DESCRIPTION));
        news.setCatID(jo.optLong(CATEGORY_ID));
        // The cover comes from "image" when present, otherwise from "cover_image"; the owner is
        // read from "created_by".
        if(jo.has(IMAGE)) {
            news.setCoverImage(jo.optString(IMAGE));
        }else{
            news.setCoverImage(jo.optString(COVER_IMAGE));
        }

        news.setCity_name(jo.optString("city_name"));
        news.setCategory_name(jo.optString("category_name"));
        news.setOwner(jo.optString("created_by"));


        return news;
    }

    /**
     * Offer ids follow the same rule as news: "offer_id" first, then "id" when the first is 0 or
     * below. A found offer row is managed and updated in place; otherwise a detached Offer is
     * built.
     */
    public static Offer parseOffer(Realm realm, JSONObject jo) {
        long id = jo.optLong(OFFER_ID);
        if(id<=0)
        {
            id= jo.optLong(ID);
        }

        Offer offer = realm.where(Offer.class).equalTo(ID, id).findFirst();

        if (offer == null) {
            offer = new Offer(id);
        }
        offer.setType(jo.optString("type"));
        if (jo.has(TITLE)) {
            offer.setTitle(jo.optString(TITLE));
        } else {
            offer.setTitle(jo.optString(NAME));
        }
        offer.setBus_id(jo.optLong(BUSINESS_ID));
        offer.setCityId(jo.optLong(CITY_ID));
        offer.setList_type(jo.optString("list_type"));
        offer.setAds_id(jo.optLong("ads_id"));
        offer.setDescription(jo.optString(DESCRIPTION));
        offer.setBusinessId(jo.optLong(BUSINESS_ID));
        offer.setUserId(jo.optLong(USER_ID));
        // Start and end dates come from the "start_time" and "end_time" keys through
        // DateUtils.getDateFromServer.
        offer.setStartDate(DateUtils.getDateFromServer(jo.optString(START_TIME)));
        offer.setEndDate(DateUtils.getDateFromServer(jo.optString(END_TIME)));
        if(jo.has("image_path")) {
            offer.setCoverImage(jo.optString("image_path"));
        }else {
            offer.setCoverImage(jo.optString(COVER_IMAGE));
        }
        offer.setDuration(jo.optInt(DURATION));
        offer.setPaymentDate(DateUtils.getDateFromServer(jo.optString(PAYMENT_DATE)));
        offer.setPaymentStatus(jo.optString(PAYMENT_STATUS));
        // Both the like total and the favourite total are read from "total_likes"; the share total
        // comes from "totalshare".
        offer.setTotalLike(jo.optLong("total_likes"));
        offer.setTotalShare(jo.optLong("totalshare"));
        offer.setTotalFavorite(jo.optLong("total_likes"));
        // Stored as an int. parseHomeData returns only offers whose value here is 1.
        offer.setActive(jo.optInt("is_active"));
        offer.setTotalView(jo.optLong("total_views"));
        offer.setIsView(jo.optInt("is_view"));
        offer.setTotalRate(jo.optLong("total_ratting"));
        offer.setRated(jo.optInt("is_rated"));
        offer.setBusiness_name(jo.optString("business_name"));
        offer.setCity_name(jo.optString("city_name"));
        offer.setCategory_name(jo.optString("category_name"));
        offer.setOwner(jo.optString("owner"));
        offer.setOwner_image(jo.optString("owner_image"));
        offer.setRatings(jo.optDouble("avg_ratting", 0));
        offer.setWishlist(jo.optInt(IS_FAVOURITE));


        // Per-viewer values replace the wishlist and rated fields set from top-level keys above;
        // the ratings stay the average.
        if (jo.optBoolean("is_user_exits")) {
            JSONArray ja = jo.optJSONArray("LoggedinUserDetail");
            if (ja != null && ja.length() > 0) {
                JSONObject joSub = ja.optJSONObject(0);
                if (joSub != null) {
                    offer.setLike(joSub.optInt(IS_LIKE));
                    offer.setShare(joSub.optInt(IS_SHARE));
                    offer.setWishlist(joSub.optInt(IS_FAVOURITE));
                    offer.setRated(joSub.optInt("is_rated"));
                }
            }
        }

        // Same creator handling as parseBusiness: upsert, link the managed copy, and take its user
        // id only when it is positive.
        JSONArray jaCreatedBy = jo.optJSONArray("CreatedUserData");
        if (jaCreatedBy != null && jaCreatedBy.length() > 0) {
            JSONObject joSub = jaCreatedBy.optJSONObject(0);
            FriendUser friendUser = fillFriendUser(realm, null, joSub);
            FriendUser friendUser1 = realm.copyToRealmOrUpdate(friendUser);
            offer.setCreatedBy(friendUser1);
            if(friendUser1!=null && friendUser1.getUserId()>0) {
                offer.setCreatedUserId(friendUser1.getUserId());
            }


        }

        // Liked users and comments keep their old entries when the new array is absent or empty,
        // as for businesses.
        JSONArray jaLikedusersLists = jo.optJSONArray("LikedusersLists");
        if (jaLikedusersLists != null && jaLikedusersLists.length() > 0) {
            if (offer.hasLikedUserList()) {
                offer.getLikedUserList().clear();
            }
            for (int i = 0; i < jaLikedusersLists.length(); i++) {
                JSONObject joSub = jaLikedusersLists.optJSONObject(i);
                FriendUser friendUser = fillFriendUser(realm, null, joSub);
                offer.getLikedUserList().add(friendUser);
            }
        }

        JSONArray jaCommentedUsersLists = jo.optJSONArray("CommentedusersLists");
        if (jaCommentedUsersLists != null && jaCommentedUsersLists.length() > 0) {
            if (offer.hasCommentList()) {
                offer.getCommentList().clear();
            }
            for (int i = 0; i < jaCommentedUsersLists.length(); i++) {
                JSONObject joSub = jaCommentedUsersLists.optJSONObject(i);
                Comment comment = new Comment();
                comment.setCommentId(joSub.optLong(COMMENT_ID));
                comment.setUserId(joSub.optLong(USER_ID));
                comment.setCommentId(joSub.optLong(COMMENT_ID));
                comment.setName(joSub.optString(NAME));
                comment.setImage(joSub.optString("userImage"));
                comment.setComment(joSub.optString(COMMENT));
                comment.setRatings(joSub.optDouble(RATE, 0));
                offer.getCommentList().add(comment);
            }
        }


        return offer;

    }

    /**
     * Spotlights are looked up by "id". The title always comes from "name", with no "title"
     * fallback. Two setters are filled from "business_id": setBusiness_id and setBus_id.
     */
    public static Spotlight parseSpotlight(Realm realm, JSONObject jo) {
        long id = jo.optLong(ID);
        if(id<=0)
        {
            id= jo.optLong(ID);
        }

        Spotlight spotlight = realm.where(Spotlight.class).equalTo(ID, id).findFirst();

        if (spotlight == null) {
            spotlight = new Spotlight(id);
        }
        spotlight.setTitle(jo.optString(NAME));
        spotlight.setIsWishlist(jo.optInt(IS_FAVOURITE));
        spotlight.setDescription(jo.optString(DESCRIPTION));
        // This first cover value is replaced a few lines below, where "image_path" is preferred
        // and "cover_image" is the fallback.
        spotlight.setCoverImage(jo.optString("image_path"));
        spotlight.setUserId(jo.optLong(USER_ID));
        spotlight.setPaymentDate(DateUtils.getDateFromServer(jo.optString(PAYMENT_DATE)));
        spotlight.setPaymentStauts(jo.optString(PAYMENT_STATUS));
        spotlight.setActive(jo.optInt("is_active"));
        spotlight.setDuration(jo.optInt(DURATION));
        spotlight.setBusiness_name(jo.optString("business_name"));
        spotlight.setCity_name(jo.optString("city_name"));
        spotlight.setCategory_name(jo.optString("category_name"));
        spotlight.setOwner(jo.optString("owner"));

        if(jo.has("image_path")) {
            spotlight.setCoverImage(jo.optString("image_path"));
        }else {
            spotlight.setCoverImage(jo.optString(COVER_IMAGE));
        }
        spotlight.setBusiness_id(jo.optInt(BUSINESS_ID));

        spotlight.setList_type(jo.optString("list_type"));
        spotlight.setAds_id(jo.optLong("ads_id"));

        spotlight.setBus_id(jo.optLong(BUSINESS_ID));
        spotlight.setRatings(jo.optDouble("avg_ratting", 0));
        return spotlight;
    }

    /**
     * Fills an Event keyed by "id", reusing a stored row when one exists. Coordinates come from
     * "lat"/"lng", the ticket link from "website", the phone from "mobile", and the start and end
     * times through DateUtils.getDateFromServerDateTime. Nested lists (liked users, attendees,
     * comments, media) are rebuilt below, each with its own rule for empty input.
     */
    public static Event parseEvent(Realm realm, JSONObject jo) {
        long id = jo.optLong(ID);

        Event event = realm.where(Event.class).equalTo(ID, id).findFirst();

        if (event == null) {
            event = new Event(id);
        }
        if (jo.has(TITLE)) {
            event.setTitle(jo.optString(TITLE));
        } else {
            event.setTitle(jo.optString(NAME));
        }
        event.setBus_id(jo.optLong(BUSINESS_ID));
        event.setDescription(jo.optString(DESCRIPTION));
        event.setVenue(jo.optString(VENUE));
        event.setType(jo.optString("type"));
        event.setDistance(jo.optDouble("distance", 0));
        event.setLatitude(jo.optDouble("lat", 0));
        event.setLongitude(jo.optDouble("lng", 0));
        event.setCoverImage(jo.optString(COVER_IMAGE));
        event.setLocation(jo.optString("location"));
        event.setTotalLike(jo.optLong("totallike"));
        event.setTotalShare(jo.optLong("totalshare"));
        event.setTicketUrl(jo.optString("website"));
        event.setEmail(jo.optString("email"));
        event.setList_type(jo.optString("list_type"));
        event.setAds_id(jo.optLong("ads_id"));
        event.setPhone(jo.optString("mobile"));
        event.setCityId(jo.optInt(CITY_ID));
        event.setIs_view(jo.optInt("is_view"));
        event.setIs_rated(jo.optInt("is_rated"));
        event.setIs_Like(jo.optInt("is_Like"));
        event.setIs_wishList(jo.optInt(IS_FAVOURITE));
        // A first attendance status from "is_attend". When per-viewer detail is present,
        // "userEventAttendanceStatus" replaces it.
        event.setAttendStatus(jo.optInt("is_attend"));
        event.setCategoryId(jo.optInt(CATEGORY_ID));
        event.setTotal_likes(jo.optInt("total_likes"));
        event.setTotal_ratting(jo.optInt("total_ratting"));
        event.setTotal_views(jo.optInt("total_views"));
        event.setAvg_ratting(jo.optDouble("avg_ratting", 0));
        event.setCategory_name(jo.optString("category_name"));
        event.setCity_name(jo.optString("city_name"));
        event.setOwner(jo.optString("owner"));
        event.setOwnerImage(jo.optString("owner_image"));
        event.setStartTime(DateUtils.getDateFromServerDateTime(jo.optString(START_TIME)));
        event.setEndTime(DateUtils.getDateFromServerDateTime(jo.optString(END_TIME)));

        // Per-viewer flags are stored here as booleans, true only when the value equals 1. The
        // per-viewer rating is kept separately from the average set above.
        if (jo.optBoolean("is_user_exits")) {
            JSONArray ja = jo.optJSONArray("LoggedinUserDetail");
            if (ja != null && ja.length() > 0) {
                JSONObject joSub = ja.optJSONObject(0);
                if (joSub != null) {
                    event.setLike(joSub.optInt(IS_LIKE) == 1);
                    event.setShare(joSub.optInt(IS_SHARE) == 1);
                    event.setWishlist(joSub.optInt(IS_FAVOURITE) == 1);
                    event.setRated(joSub.optInt("is_rated") == 1);
                    event.setAttendStatus(joSub.optInt("userEventAttendanceStatus"));
                    event.setRatings(joSub.optDouble(RATE, 0));
                }
            }
        }

        // The category id is read from the event's top-level "category_id", not from the
        // CategoryData entry. Only the name and image come from the first entry's "CategoryName"
        // and "CategoryImage". A stored category is updated in place, and a new one is linked
        // detached and copied in along with the event.
        JSONArray jaCategory = jo.optJSONArray("CategoryData");
        if (jaCategory != null && jaCategory.length() > 0) {
            JSONObject joSub = jaCategory.optJSONObject(0);
            long categoryId = jo.optLong(CATEGORY_ID);
            Category category = realm.where(Category.class).equalTo(ID, categoryId).findFirst();

            if (category == null) {
                category = new Category(categoryId);
            }
            category.setName(joSub.optString("CategoryName"));
            category.setImage(joSub.optString("CategoryImage"));

            event.setCategory(category);
        }


        // Same rule as businesses: the liked users are replaced only by a non-empty array.
        JSONArray jaLikedusersLists = jo.optJSONArray("LikedusersLists");
        if (jaLikedusersLists != null && jaLikedusersLists.length() > 0) {
            if (event.hasLikedUserList()) {
                event.getLikedUserList().clear();
            }
            for (int i = 0; i < jaLikedusersLists.length(); i++) {
                JSONObject joSub = jaLikedusersLists.optJSONObject(i);
                FriendUser friendUser = fillFriendUser(realm, null, joSub);
                event.getLikedUserList().add(friendUser);
            }
        }

        // The attendee array fills the AttendanceUser list here, and is read a second time below
        // to fill the FriendUser attendee list. An absent or empty array clears this list.
        JSONArray attendee = jo.optJSONArray("attendee");
        if (attendee != null && attendee.length() > 0) {
            if (event.hasAttendance()) {
                event.getAttendanceUsers().clear();
            }
            for (int i = 0; i < attendee.length(); i++) {
                JSONObject joSub = attendee.optJSONObject(i);
                AttendanceUser friendUser = fillAttendance(realm, null, joSub);
                event.getAttendanceUsers().add(friendUser);
            }
        }else{
            event.getAttendanceUsers().clear();
        }


        JSONArray jaCommentedUsersLists = jo.optJSONArray("CommentedusersLists");
        if (jaCommentedUsersLists != null && jaCommentedUsersLists.length() > 0) {
            if (event.hasCommentList()) {
                event.getCommentList().clear();
            }
            for (int i = 0; i < jaCommentedUsersLists.length(); i++) {
                JSONObject joSub = jaCommentedUsersLists.optJSONObject(i);
                Comment comment = new Comment();
                comment.setCommentId(joSub.optLong(COMMENT_ID));
                comment.setUserId(joSub.optLong(USER_ID));
                comment.setName(joSub.optString(NAME));
                comment.setImage(joSub.optString("userImage"));
                comment.setComment(joSub.optString(COMMENT));
                comment.setRatings(joSub.optDouble(RATE, 0));
                event.getCommentList().add(comment);
            }
        }

        // Media is cleared when "medias" is absent or empty, the same as for businesses.
        JSONArray jaMedias = jo.optJSONArray("medias");
        if (jaMedias != null && jaMedias.length() > 0) {

            if (event.hasMedias()) {
                event.getMediaList().clear();
            }

            for (int j = 0; j < jaMedias.length(); j++) {
                JSONObject joSub = jaMedias.optJSONObject(j);
                final Media media = new Media();
                media.setId(joSub.optLong("media_id"));
                media.setThumb(joSub.optString("thumb"));
                media.setFilePath(joSub.optString("image_path"));
                media.setType(joSub.optString("type"));
                event.getMediaList().add(media);
            }
        } else {
            event.getMediaList().clear();
        }
        // parseAttendee only appends, so the list is cleared first. Without the clear, every
        // refresh would add the attendees again.
        JSONArray jaAttendee = jo.optJSONArray("attendee");
        event.getAttendeeList().clear();
        parseAttendee(realm,event, jaAttendee);

        return event;

    }

    /**
     * Turns each attendee entry into a FriendUser through fillFriendUser and appends it to the
     * event's attendee list without clearing it first. It returns the same objects in a plain
     * list. A null or empty array adds nothing and returns an empty list.
     */
    public static List<FriendUser> parseAttendee(Realm realm,Event event, JSONArray jaAttendee) {
        List<FriendUser> list = new ArrayList<>();
        if (jaAttendee != null && jaAttendee.length() > 0) {
            for (int j = 0; j < jaAttendee.length(); j++) {
                JSONObject joSub = jaAttendee.optJSONObject(j);
                FriendUser friendUser = fillFriendUser(realm,null,joSub);
                event.getAttendeeList().add(friendUser);
                list.add(friendUser);
            }
        }
        return list;
    }

    /**
     * Same as parseAttendee but builds AttendanceUser objects through fillAttendance and appends
     * them to the attendance list. Callers that want a full replace must clear the list first.
     */
    public static List<AttendanceUser> parseAttendenceUser(Realm realm,Event event, JSONArray jaAttendee) {
        List<AttendanceUser> list = new ArrayList<>();
        if (jaAttendee != null && jaAttendee.length() > 0) {
            for (int j = 0; j < jaAttendee.length(); j++) {
                JSONObject joSub = jaAttendee.optJSONObject(j);
                AttendanceUser friendUser = fillAttendance(realm,null,joSub);
                event.getAttendanceUsers().add(friendUser);
                list.add(friendUser);
            }
        }
        return list;
    }

    /**
     * Pure parse with no Realm: each entry becomes a new detached Comment. A missing rating gives
     * 0, and a null array gives an empty list.
     */
    public static List<Comment> parseCommentData(JSONArray jsonArray) {
        List<Comment> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject joSub = jsonArray.optJSONObject(i);
                Comment comment = new Comment();
                comment.setCommentId(joSub.optLong(COMMENT_ID));
                comment.setUserId(joSub.optLong(USER_ID));
                comment.setName(joSub.optString(NAME));
                comment.setImage(joSub.optString("userImage"));
                comment.setComment(joSub.optString(COMMENT));
                comment.setRatings(joSub.optDouble(RATE, 0));
                list.add(comment) ;
            }
        }
        return list;
    }



    /**
     * Sorts mixed home-feed items by their "type" value, ignoring case ("Event", "EVENT" and
     * "event" all match). Entries without a type, or with any other type, are skipped. Each
     * matched item is upserted. The list holds the parser's object, not the managed copy returned
     * by copyToRealmOrUpdate.
     */
    public static List<RealmObject> parseHomeData(Realm realm, JSONArray jsonArray) {
        List<RealmObject> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                if (jo.has(TYPE)) {
                    String type = jo.optString(TYPE);
                    if (type.equalsIgnoreCase(EVENT)) {
                        Event event = parseEvent(realm, jo);
                        realm.copyToRealmOrUpdate(event);
                        list.add(event);
                    } else if (type.equalsIgnoreCase(BUSINESS)) {
                        Business business = parseBusiness(realm, jo);
                        realm.copyToRealmOrUpdate(business);
                        list.add(business);
                    }  else if (type.equalsIgnoreCase(OFFER)) {
                        Offer offer = parseOffer(realm, jo);
                        realm.copyToRealmOrUpdate(offer);
                        // An inactive offer is still stored but left out of the result:
                        // {"type":"offer","is_active":0} is saved to the Realm yet yields an empty
                        // list.
                        if(offer.isActive()==1) {
                            list.add(offer);
                        }
                    }
                }

            }
        }
        return list;
    }

    /**
     * Each slider entry is parsed, upserted and returned in input order; a null or empty array
     * gives an empty list.
     */
    public static List<RealmObject> parseSliderData(Realm realm, JSONArray jsonArray) {
        List<RealmObject> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                SliderData sliderData = parseSlider(realm, jo);
                realm.copyToRealmOrUpdate(sliderData);
                list.add(sliderData);
            }
        }
        return list;
    }

    /**
     * Unlike the home feed, this overload returns every offer, whatever its is_active value.
     */
    public static List<RealmObject> parseOffer(Realm realm, JSONArray jsonArray) {
        List<RealmObject> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Offer offer = parseOffer(realm, jo);
                realm.copyToRealmOrUpdate(offer);
                list.add(offer);
            }
        }
        return list;
    }

    /**
     * Parses, upserts and returns every spotlight entry in order.
     */
    public static List<RealmObject> parseSportlight(Realm realm, JSONArray jsonArray) {
        List<RealmObject> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Spotlight spotlight = parseSpotlight(realm, jo);
                realm.copyToRealmOrUpdate(spotlight);
                list.add(spotlight);
            }
        }
        return list;
    }



    /**
     * Parses, upserts and returns every news entry; each id resolves through parseNews's
     * offer_id-then-id rule.
     */
    public static List<RealmObject> parseNews(Realm realm, JSONArray jsonArray) {
        List<RealmObject> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                News news = parseNews(realm, jo);
                realm.copyToRealmOrUpdate(news);
                list.add(news);
            }
        }
        return list;
    }

    /**
     * Parses, upserts and returns every event; each one's attendee and media lists are rebuilt
     * inside parseEvent.
     */
    public static List<RealmObject> parseEvents(Realm realm, JSONArray jsonArray) {
        List<RealmObject> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Event event = parseEvent(realm, jo);
                realm.copyToRealmOrUpdate(event);
                list.add(event);
            }
        }
        return list;
    }

    /**
     * Returns the results as RealmObject for mixed-list screens; parseMyBusiness below does the
     * same work with a typed list.
     */
    public static List<RealmObject> parseBusiness(Realm realm, JSONArray jsonArray) {
        List<RealmObject> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Business business = parseBusiness(realm, jo);
                realm.copyToRealmOrUpdate(business);
                list.add(business);
            }
        }
        return list;
    }

    /**
     * Same steps as the RealmObject overload of parseBusiness, returning List<Business> instead.
     */
    public static List<Business> parseMyBusiness(Realm realm, JSONArray jsonArray) {
        List<Business> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Business business = parseBusiness(realm, jo);
                realm.copyToRealmOrUpdate(business);
                list.add(business);
            }
        }
        return list;
    }

    /**
     * Same steps as parseEvents, returning List<Event>.
     */
    public static List<Event> parseMyEvent(Realm realm, JSONArray jsonArray) {
        List<Event> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Event event = parseEvent(realm, jo);
                realm.copyToRealmOrUpdate(event);
                list.add(event);
            }
        }
        return list;
    }

    /**
     * Parses, upserts and returns every article in order.
     */
    public static List<RealmObject> parseArticleData(Realm realm, JSONArray jsonArray) {
        List<RealmObject> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Article article = parseArticle(realm, jo);
                realm.copyToRealmOrUpdate(article);
                list.add(article);
            }
        }
        return list;
    }

    /**
     * Same steps as the array overload of parseOffer, returning List<Offer>; no is_active filter.
     */
    public static List<Offer> parseMyOffer(Realm realm, JSONArray jsonArray) {
        List<Offer> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Offer offer = parseOffer(realm, jo);
                realm.copyToRealmOrUpdate(offer);
                list.add(offer);
            }
        }
        return list;
    }

    /**
     * Resolves the key from "id" first and falls back to "user_id" when that is 0 or below, the
     * reverse order of fillFriendUser: {"id":0,"user_id":9} gives 9. When an object is passed in,
     * no lookup happens and that object is filled. Whatever key was used, user_id itself is always
     * set from "user_id".
     */
    public static AttendanceUser fillAttendance(Realm realm, AttendanceUser friendUser, JSONObject jo) {
        long userId = jo.optLong(ID);
        if (userId <= 0) {
            userId = jo.optLong(USER_ID);
        }

        if (friendUser == null) {
            friendUser = realm.where(AttendanceUser.class).equalTo(ID, userId).findFirst();

            if (friendUser == null) {
                friendUser = new AttendanceUser(userId);
            }
        }
        friendUser.setUser_id(jo.optLong(USER_ID));
        friendUser.setImage(jo.optString("image"));
        friendUser.setEvent_id(jo.optLong(EVENT_ID));
        return friendUser;
    }

    /**
     * Resolves the user id from "user_id" first, then "id" when that is 0 or below, and looks up
     * an existing row through the Realm field "userId". The image comes from "userImage" when
     * present, otherwise "image". A missing friend status is stored as -1. A found row is managed,
     * so the setters write straight to the Realm.
     */
    public static FriendUser fillFriendUser(Realm realm, FriendUser friendUser, JSONObject jo) {
        long userId = jo.optLong(USER_ID);
        if (userId <= 0) {
            userId = jo.optLong(ID);
        }

        if (friendUser == null) {
            friendUser = realm.where(FriendUser.class).equalTo("userId", userId).findFirst();

            if (friendUser == null) {
                friendUser = new FriendUser(userId);
            }
        }

        friendUser.setRequestId(jo.optLong("request_id"));
        friendUser.setName(jo.optString(NAME));
        friendUser.setEmail(jo.optString(EMAIL));
        friendUser.setWorkEmail(jo.optString(WORK_EMAIL));
        friendUser.setPhone(jo.optString(PHONE));
        friendUser.setWorkPhone(jo.optString(WORK_PHONE));
        friendUser.setDistanceType(jo.optString(DISTANCE_TYPE_SMALL));
        friendUser.setDistance(jo.optDouble("distance", 0));
        if(jo.has("userImage")) {
            friendUser.setImage(jo.optString("userImage"));
        }else
        {
            friendUser.setImage(jo.optString("image"));
        }

        friendUser.setFriendStatus(jo.optInt("is_friend_status",-1));
        // The stored value is true for anything other than "sender", ignoring case. "sender" gives
        // false, and "receiver" or a missing key (the "" fallback) gives true.
        friendUser.setSender(!jo.optString("is_sender","").equalsIgnoreCase("sender"));


        friendUser.setFbLink(jo.optString("fb_link"));
        friendUser.setTwitterLink(jo.optString("twitter_link"));
        friendUser.setGooglePlusLink(jo.optString("gplus_link"));
        friendUser.setDescription(jo.optString("description"));
        friendUser.setFavBook(jo.optString("fav_book"));
        friendUser.setFavMusic(jo.optString("fav_music"));
        friendUser.setFavFood(jo.optString("fav_food"));
        friendUser.setFavDrink(jo.optString("fav_drink"));
        friendUser.setFavPlace(jo.optString("fav_place"));

        return friendUser;
    }

    /**
     * Parses friend entries and can force their state: check 1 sets friend status 1, and check 2
     * sets status 0 with the sender flag true. Any other check keeps the parsed values. Each user
     * is upserted when realm is non-null and then added to the returned list.
     */
    public static List<FriendUser> parseFriendUsers(Realm realm, JSONArray jsonArray,int check) {
        List<FriendUser> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                FriendUser friendUser = fillFriendUser(realm,null,jo);
                if(check==1)
                {
                    friendUser.setFriendStatus(1);
                }else if(check==2)
                {
                    friendUser.setFriendStatus(0);
                    friendUser.setSender(true);
                }
                if(realm!=null) {
                    realm.copyToRealmOrUpdate(friendUser);
                }
                list.add(friendUser);
            }
        }
        return list;
    }

    /**
     * Builds a new Price per entry with no lookup, so an upsert replaces the stored row
     * completely. A null realm gives a parse-only result, since nothing else here touches the
     * Realm.
     */
    public static List<Price> parsePriceList(Realm realm, JSONArray jsonArray) {
        List<Price> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Price price = new Price(jo.optLong(ID));
                price.setType(jo.optString(TYPE));
                price.setDurationInDays(jo.optInt("duration_in_days"));
                price.setAdsType(jo.optInt("ads_type"));
                price.setPrice(jo.optInt("price"));
                price.setTime(jo.optInt("time"));
                if(realm!=null) {
                    realm.copyToRealmOrUpdate(price);
                }
                list.add(price);
            }
        }
        return list;
    }

    /**
     * Parses, upserts and returns every notification in input order.
     */
    public static List<Notification> parseNotificationList(Realm realm, JSONArray jsonArray) {
        List<Notification> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                Notification notification = parseNotification( realm, jo);
                realm.copyToRealmOrUpdate(notification);
                list.add(notification);
            }
        }
        return list;
    }

    /**
     * Notifications are looked up by "id" and refreshed in place. The unread flag is true only
     * when "is_status" equals 1.
     */
    private static Notification parseNotification(Realm realm, JSONObject jo) {
        long id = jo.optLong(ID);
        Notification notification = realm.where(Notification.class).equalTo(ID, id).findFirst();

        if (notification == null) {
            notification = new Notification(id);
        }
        notification.setTitle(jo.optString(TITLE));
        notification.setMessage(jo.optString(MESSAGE));
        notification.setImage(jo.optString(IMAGE));
        notification.setType(jo.optString(TYPE));
        notification.setRedirectId(jo.optLong(REDIRECT_ID));
        notification.setUnRead(jo.optInt("is_status")==1);
        return notification;
    }

    /**
     * Builds one Graph for a business and graph type. A null or empty array returns null and
     * writes nothing. Each entry adds a value whose count comes from "clicks" for every graph
     * type.
     */
    public static Graph parseGraphData(Realm realm, JSONArray jsonArray, long businessId, int type) {
        Graph graph = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            graph = new Graph();
            graph.setBusinessId(businessId);
            graph.setType(type);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                // Only the first non-empty "lable" value (the server's spelling) sets the label,
                // so later entries cannot change it.
                if(StringUtils.isEmpty(graph.getLabel()))
                {
                    graph.setLabel(jo.optString("lable"));
                }
                GraphValue graphValue = new GraphValue();
                Date date = DateUtils.getDateFromServer(jo.optString(DAY));
                // Date.getDate returns the day of the month in the default time zone, so a day
                // that parses to the 5th is stored as "5".
                graphValue.setDay(""+date.getDate());
                graphValue.setCount(jo.optLong("clicks"));
                graph.addGraphValue(graphValue);
            }

            // Unlike the other parsers, this one returns the managed copy from
            // copyToRealmOrUpdate, so the caller gets a live Realm object.
            graph = realm.copyToRealmOrUpdate(graph);
        }
        return graph;
    }

    /**
     * Pure parse with no Realm lookup or write; getLong and getString throw when "id" or "name" is
     * missing.
     */
    public static City parseCity(JSONObject jo) throws Exception{
        City city = new City();
        city.setId(jo.getLong("id"));
        city.setName(jo.getString(NAME));
        return city;
    }
}
