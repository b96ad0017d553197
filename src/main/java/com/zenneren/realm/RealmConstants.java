/*
 * Holds the field names used as strings in Realm queries and the int codes for ad types. Queries
 * name a field by string, so each value must match the queried class's field name exactly.
 */
package com.zenneren.realm;

/**
 * This class contains common constants used for Realm tables Query
 */
public class RealmConstants {

    /**
     * A misspelled value here does not fail at compile time; it only fails when the query runs.
     */
    public static final String ID = "id";
    public static final String CREATED_USER_ID = "createdUserId";
    public static final String USER_ID = "userId";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String FRIEND_STATUS = "friendStatus";
    public static final String ROW_ID = "rowId";
    public static final String TRANSACTION_ID = "transactionId";
    public static final String ADS_ID = "adsId";
    public static final String IS_WISHLIST = "isWishlist";
    public static final String ADS_TYPE = "adsType";
    public static final String BUSINESS_ID = "businessId";
    public static final String ARTICLE_ID = "article_id";
    public static final String IS_SENDER = "isSender";

    /**
     * Ad-type codes compared with Price.adsType; the values are 0, 1, 2 and 4.
     */
    public static final int ADS_TYPE_OFFER = 0;
    public static final int ADS_TYPE_BANNER = 1;
    public static final int ADS_TYPE_FOOTER = 2;
    public static final int ADS_TYPE_SPOTLIGHT = 4;
}
