/*
 * Constant string keys and integer type codes are kept in one class so that the code storing a
 * value and the code reading it agree on the same key.
 */
package com.zenneren.utils;

public class BundleKey {

    /**
     * Key texts do not follow one pattern, since some end in "_key" and some do not, so values
     * must be read back through these constants rather than by retyping the text.
     */
    public static final String ID = "id_key";
    public static final String AD_ID = "ad_id_key";
    public static final String CATEGORY_ID = "category_id";
    public static final String SPOTLIGHT_ID = "spotlight_id_key";
    public static final String UPDATE_KEY = "update_key";
    public static final String TITLE = "title_key";
    public static final String REDIRECT_ID = "redirect_id";
    public static final String URL = "url_key";
    public static final String POSITION = "pos_key";
    public static final String SET_POS = "sent_pos_key";
    public static final String ROW_ID = "row_id_key";
    public static final String OFFER_ID = "offer_id_key";
    public static final String OBJECT = "object";
    public static final String DATA_TYPE_KEY = "data_type_key";
    public static final String PRIMARY_KEY = "primary_key";
    public static final String IS_MY_BUSINESS = "is_my_business";
    public static final String IS_MY_EVENT = "is_my_event";
    public static final String IS_MY_ARTICLE = "is_my_article";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ADDRESS = "address";
    public static final String FROM_NOTY = "from_noty";
    public static final String TYPE = "type";

    public static final String UPDATE_ACTION = "com.sampleproject.UPDATE_ACTION";

    /**
     * DATA_ codes run consecutively from 101 to 105 and OBJECT_ codes from 2201 to 2204, so the
     * two sets never share a value; new codes should stay clear of both ranges.
     */
    public static final int DATA_BUSINESS = 101;
    public static final int DATA_EVENTS = 102;
    public static final int DATA_SPECIAL_OFFERS = 103;
    public static final int DATA_ARTICLE = 104;
    public static final int DATA_SPOTLIGHT = 105;

    public static final int OBJECT_BUSINESS = 2201;
    public static final int OBJECT_EVENT = 2202;
    public static final int OBJECT_OFFER = 2203;
    public static final int OBJECT_PROFILE = 2204;

}
