/*
 * Holds one business listing as a Realm-stored object: ids, contact and social text, counters,
 * per-user flags kept as ints, a map position, three optional subscription records and lists of
 * comments, media and liked users. Most accessors read or write a field directly. The list getters
 * create an empty RealmList on first use, so callers can add to them without null checks. The copy
 * constructor builds a new object from another one, copying media and comments entry by entry
 * while sharing the users and subscription objects. The average rating is stored raw and rounded
 * to one decimal only when it is read.
 */
package com.zenneren.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class Business extends RealmObject {

    /**
     * Realm's primary key, so it must be unique among stored Business rows; the one-argument
     * constructor sets only this field.
     */
    @PrimaryKey
    private long id;

    private long bus_id;
    private long cityId;
    private long createdUserId;
    private long ads_id;

    private String city_name;
    private String type;
    private String title;
    private String address;
    private String description;
    private String phone;
    private String email;
    private String location;
    private String workingHours;
    private String category;
    private String coverImage;
    private String ownerImage;
    private String fbLink;
    private String twitterLink;
    private String googlePlusLink;
    private String website;
    private String since;

    private String owner;
    private Date datetime;

    private double distance;
    private long catID;
    private String category_name;
    private int total_like;
    private int total_share;

    private int totalView;
    private int ads_count;
    private int spotlight_count;
    private int offer_count;
    private double avg_ratting;
    private String list_type;

    private int total_rate;
    private double ratings;

    private double latitude;
    private double longitude;

    /**
     * Per-user state kept as ints rather than booleans; nothing in this class limits them to 0 or
     * 1.
     */
    private int isWishList;
    private int isView;
    private int isLiked;
    private int isShare;
    private int isRated;

    /**
     * Each of these may be null; the matching isXSubscribe method counts null as not subscribed
     * instead of throwing.
     */
    private AdsSubscriptionData adsSubscriptionData;
    private OfferSubscriptionData offerSubscriptionData;
    private SpotlightSubscriptionData spotlightSubscriptionData;

    /**
     * These stay null until their getter first runs; the hasX checks read the fields directly, so
     * a null list counts as empty and is not created by them.
     */
    private RealmList<Comment> commentList;
    private RealmList<Media> mediaList;
    private RealmList<FriendUser> likedUserList;
    private FriendUser createdBy;

    /**
     * Realm needs a public no-argument constructor to build model objects itself; all fields keep
     * Java defaults (0, null).
     */
    public Business(){

    }

    public Business(long id) {
        this.id = id;
    }

    /* CLONE CONSTRUCTOR */
    public Business(Business business) {
        // The source is read only through its getters, so values that a getter derives are copied
        // in derived form.
        this.id = business.getId();
        this.ads_id = business.getAds_id();
        this.bus_id = business.getBus_id();
        this.list_type = business.getList_type();
        this.cityId = business.getCityId();
        this.createdUserId = business.getCreatedUserId();
        this.type = business.getType();
        this.title = business.getTitle();
        this.description = business.getDescription();
        this.since = business.getSince();
        this.phone = business.getPhone();
        this.email = business.getEmail();
        this.location = business.getLocation();
        this.workingHours = business.getWorkingHours();
        this.category = business.getCategory();
        this.coverImage = business.getCoverImage();
        this.address = business.getAddress();
        this.datetime = business.getDatetime();
        this.total_like = business.getTotal_like();
        this.total_share = business.getTotal_share();
        this.distance = business.getDistance();
        this.latitude = business.getLatitude();
        this.longitude = business.getLongitude();
        this.ratings = business.getRatings();
        // getAvg_ratting rounds, so the copy stores the rounded value: a source with a raw 3.46
        // gives the copy 3.5.
        this.avg_ratting = business.getAvg_ratting();
        this.isLiked = business.getIsLike();
        this.isView = business.getIsView();
        this.isShare = business.getIsShare();
        this.isRated = business.getIsRated();
        this.total_like = business.getTotal_like();
        this.total_rate = business.getTotal_rate();
        this.totalView = business.getTotalView();
        this.isWishList = business.getIsWishList();
        this.isRated = business.getIsRated();
        this.category_name = business.getCategory_name();
        this.city_name = business.getCity_name();
        this.fbLink = business.getFbLink();
        this.twitterLink = business.getTwitterLink();
        this.googlePlusLink = business.getGooglePlusLink();
        this.website = business.getWebsite();
        // The subscription objects, createdBy and the datetime Date are shared references, so
        // changing one through the copy also changes it for the source.
        this.adsSubscriptionData = business.getAdsSubscriptionData();
        this.offerSubscriptionData = business.getOfferSubscriptionData();
        this.spotlightSubscriptionData = business.getSpotlightSubscriptionData();
        this.owner = business.getOwner();
        this.ownerImage = business.getOwnerImage();
        this.spotlight_count = business.getSpotlight_count();
        this.offer_count = business.getOffer_count();
        this.ads_count = business.getAds_count();
        this.catID = business.getCategoryId();
        this.createdBy = business.getCreatedBy();

        // Each Media and Comment goes through its own copy constructor, so the copy gets new
        // entries. A null list on the source reads as an empty one, and the loop runs zero times.
        for (Media media : business.getMediaList())
            this.getMediaList().add(new Media(media));
        for (Comment review : business.getCommentList())
            this.getCommentList().add(new Comment(review));
        // Liked users are added by reference and not copied, unlike media and comments.
        for (FriendUser friendUser : business.getLikedUserList())
            this.getLikedUserList().add(friendUser);
    }

    /* GETTERS AND SETTERS */
    public long getBus_id() {
        return bus_id;
    }
    public void setBus_id(long bus_id) {
        this.bus_id = bus_id;
    }

    public long getAds_id() {
        return ads_id;
    }
    public void setAds_id(long ads_id) {
        this.ads_id = ads_id;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    public long getCityId() {
        return cityId;
    }
    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public long getCreatedUserId() {
        return createdUserId;
    }
    public void setCreatedUserId(long createdUserId) {
        this.createdUserId = createdUserId;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }



    public String getList_type() {
        return list_type;
    }
    public void setList_type(String list_type) {
        this.list_type = list_type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public String getSince() {
        return since;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getFbLink() {
        return fbLink;
    }

    public void setFbLink(String fbLink) {
        this.fbLink = fbLink;
    }

    public String getTwitterLink() {
        return twitterLink;
    }

    public void setTwitterLink(String twitterLink) {
        this.twitterLink = twitterLink;
    }

    public String getGooglePlusLink() {
        return googlePlusLink;
    }

    public void setGooglePlusLink(String googlePlusLink) {
        this.googlePlusLink = googlePlusLink;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getTotal_like() {
        return total_like;
    }

    public void setTotal_like(int total_like) {
        this.total_like = total_like;
    }

    public int getTotal_rate() {
        return total_rate;
    }

    public void setTotal_rate(int total_rate) {
        this.total_rate = total_rate;
    }

    /**
     * Stores the raw value. The getter returns it rounded, so a read may not give back exactly
     * what was set.
     */
    public void setAvg_ratting(double avg_ratting) {
        this.avg_ratting = avg_ratting;
    }

    /**
     * Reads catID; its setter is setCatID, so the getter and setter names don't match.
     */
    public long getCategoryId() {
        return catID;
    }

    public void setCatID(long catID) {
        this.catID = catID;
    }

    public FriendUser getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(FriendUser createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * getIsLike, setIsLike and setIsLiked all use the same isLiked field.
     */
    public int getIsLike() {
        return isLiked;
    }

    public void setIsLike(int isLike) {
        this.isLiked = isLike;
    }

    public int getIsShare() {
        return isShare;
    }
    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    /**
     * Same field as getIsWishList and setIsWishList further down; either pair can be used.
     */
    public int getIsWishlist() {
        return isWishList;
    }
    public void setIsWishlist(int isWishlist) {
        this.isWishList = isWishlist;
    }

    public int getIsRated() {
        return isRated;
    }

    public int getIsView() {
        return isView;
    }

    public AdsSubscriptionData getAdsSubscriptionData() {
        return adsSubscriptionData;
    }

    public void setAdsSubscriptionData(AdsSubscriptionData adsSubscriptionData) {
        this.adsSubscriptionData = adsSubscriptionData;
    }

    /**
     * False when no subscription record is set, as well as when the record reports that it is not
     * active.
     */
    public boolean isAdsSubscribe() {
        return null != adsSubscriptionData && adsSubscriptionData.isActive();
    }

    public OfferSubscriptionData getOfferSubscriptionData() {
        return offerSubscriptionData;
    }

    public SpotlightSubscriptionData getSpotlightSubscriptionData() {
        return spotlightSubscriptionData;
    }

    public void setOfferSubscriptionData(OfferSubscriptionData offerSubscriptionData) {
        this.offerSubscriptionData = offerSubscriptionData;
    }

    public boolean isOfferSubscribe() {
        return null != offerSubscriptionData && offerSubscriptionData.isActive();
    }

    public boolean isSpotlightSubscribe() {
        return null != spotlightSubscriptionData && spotlightSubscriptionData.isActive();
    }

    public void setSpotlightSubscriptionData(SpotlightSubscriptionData spotlightSubscriptionData) {
        this.spotlightSubscriptionData = spotlightSubscriptionData;
    }

    public double getRatings() {
        return ratings;
    }

    public void setRatings(double ratings) {
        this.ratings = ratings;
    }

    /**
     * The first call on a null field stores a new empty list, so later calls return that same
     * instance and any additions stay on this object.
     */
    public RealmList<Media> getMediaList() {
        if (null == mediaList) {
            mediaList = new RealmList<>();
        }
        return mediaList;
    }

    /**
     * Passing null is allowed; the next getMediaList call replaces it with an empty list.
     */
    public void setMediaList(RealmList<Media> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * Unlike getMediaList, this never creates the list.
     */
    public boolean hasMedias() {
        return null != mediaList && mediaList.size() > 0;
    }

    public void removeMedia(Media media) {
        // Going through the getter means a null list raises no exception; as with
        // List.remove(Object), only the first equal element is removed, and a missing one leaves
        // the list unchanged.
        this.getMediaList().remove(media);
    }

    /**
     * Same lazy creation as getMediaList: a null field becomes one stored empty list.
     */
    public RealmList<FriendUser> getLikedUserList() {
        if (null == likedUserList) {
            likedUserList = new RealmList<>();
        }
        return likedUserList;
    }

    public void setLikedUserList(RealmList<FriendUser> likedUserList) {
        this.likedUserList = likedUserList;
    }

    public boolean hasLikedUserList() {
        return null != likedUserList && likedUserList.size() > 0;
    }

    /**
     * Same lazy creation as getMediaList, so callers can add comments straight away.
     */
    public RealmList<Comment> getCommentList() {
        if (null == commentList) {
            commentList = new RealmList<>();
        }
        return commentList;
    }

    public void setCommentList(RealmList<Comment> commentList) {
        this.commentList = commentList;
    }

    public boolean hasCommentList() {
        return null != commentList && commentList.size() > 0;
    }

    public void removeComment(Comment comment) {
        // Uses the lazy getter, so removing from a list that was never set just does nothing.
        this.getCommentList().remove(comment);
    }

    /* Average rating rounded to one decimal; 0 when unset or unparsable */
    public double getAvg_ratting() {
        // Stays 0.0 when the stored value is zero or when formatting or parsing fails.
        double d = 0.0;
        // A zero average skips formatting and returns 0.0 at once.
        if(this.avg_ratting != 0){
            try {
                // US symbols give a '.' separator, so the text parses back in every locale.
                DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                // The number is formatted to text with one fraction digit and parsed back. For
                // example 3.46 becomes "3.5" and then 3.5, and 4 becomes "4.0" and then 4.0.
                // DecimalFormat rounds half-even by default, so 2.25 gives 2.2. A value below one,
                // such as 0.04, formats as ".0", which parses to 0.0.
                d = Double.parseDouble(df.format(this.avg_ratting));
            }catch (Exception ae){
                ae.printStackTrace();
            }
        }
        return d;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getIsWishList() {
        return isWishList;
    }

    /**
     * isView has no other setter, and setIsRated below is the only way to change isRated.
     */
    public void setIsView(int isView) {
        this.isView = isView;
    }

    public void setIsRated(int isRated) {
        this.isRated = isRated;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    /**
     * Writes the same field as setIsWishlist above.
     */
    public void setIsWishList(int isWishList) {
        this.isWishList = isWishList;
    }

    public int getTotalView() {
        return totalView;
    }

    /**
     * Plain stored counter; nothing here increments it or links it to isView.
     */
    public void setTotalView(int totalView) {
        this.totalView = totalView;
    }

    /**
     * Owner name and image are plain strings, kept apart from the createdBy user object.
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public int getAds_count() {
        return ads_count;
    }

    /**
     * The ads, spotlight and offer counts are stored as given and are not derived from the
     * subscription objects.
     */
    public void setAds_count(int ads_count) {
        this.ads_count = ads_count;
    }

    public int getSpotlight_count() {
        return spotlight_count;
    }

    public void setSpotlight_count(int spotlight_count) {
        this.spotlight_count = spotlight_count;
    }

    public int getOffer_count() {
        return offer_count;
    }

    public void setOffer_count(int offer_count) {
        this.offer_count = offer_count;
    }

    /**
     * City name is stored next to cityId, but nothing here keeps the two in step.
     */
    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public int getTotal_share() {
        return total_share;
    }

    /**
     * Stored as given; the copy constructor carries it over with the other counters.
     */
    public void setTotal_share(int total_share) {
        this.total_share = total_share;
    }
}
