/*
 * Stores one ad as a Realm object keyed by a long id, with owner and business details, counters,
 * int flags, dates, its creator and two lists of related Realm objects. Each public getter and
 * setter reads or writes its field directly. The realmGet$/realmSet$ methods required by the proxy
 * interface work on the same fields, so both paths share one state. Only two paths add behaviour:
 * getRatings rounds the stored value to one decimal, and the list getters create an empty list the
 * first time they are called.
 */
package com.zenneren.realm;

import io.realm.OfferRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * Object class for all type of ads
 */
public class Offer extends RealmObject implements OfferRealmProxyInterface {

    /**
     * Primary key, set by the one-argument constructor or by setId; realmSet$id writes the same
     * field.
     */
    @PrimaryKey
    private long id;

    private String category_name;

    /**
     * Held apart from businessId; nothing in this class copies one into the other, so each must be
     * set on its own.
     */
    private long bus_id;

    /**
     * Separate from the primary key id; it is only stored and returned here.
     */
    private long ads_id;

    public long getAds_id() {
        return ads_id;
    }

    public void setAds_id(long ads_id) {
        this.ads_id = ads_id;
    }

    public String getList_type() {
        return list_type;
    }

    public void setList_type(String list_type) {
        this.list_type = list_type;
    }

    private String list_type;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public long getTotalRate() {
        return totalRate;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner_image() {
        return owner_image;
    }

    public void setOwner_image(String owner_image) {
        this.owner_image = owner_image;
    }

    public void setTotalRate(long totalRate) {
        this.totalRate = totalRate;
    }

    private String city_name;

    private String owner;

    private String owner_image;

    /**
     * A whole count, held apart from the double ratings field; neither is computed from the other.
     */
    private long totalRate;

    private long totalView;

    public long getTotalView() {
        return totalView;
    }

    public String getBusiness_name() {
        return business_name ;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    private String business_name;

    /**
     * Like every is* field in this class it is an int, not a boolean, so callers compare it
     * against numeric codes.
     */
    public int getIsView() {
        return isView;
    }

    public void setIsView(int isView) {
        this.isView = isView;
    }

    public void setTotalView(long totalView) {
        this.totalView = totalView;
    }

    private int isView;

    /**
     * Realm needs a public no-argument constructor to create instances; id stays 0 until it is
     * set.
     */
    public Offer(){}

    /**
     * Primary key constructor
     */
    public Offer(long id){
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private long cityId;

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    private long createdUserId;

    public long getCreatedUserId() {
        return createdUserId;
    }

    public void setCreatedUserId(long createdUserId) {
        this.createdUserId = createdUserId;
    }


    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String coverImage;

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }



    private String paymentStatus;

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }


    /**
     * Any of the three Date fields may be null until a setter stores a value.
     */
    private Date startDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }



    private Date endDate;

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }


    private Date paymentDate;

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }



    private long businessId;

    public long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(long businessId) {
        this.businessId = businessId;
    }


    private long totalLike;

    public long getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(long totalLike) {
        this.totalLike = totalLike;
    }

    private long totalShare;

    public long getTotalShare() {
        return totalShare;
    }

    public void setTotalShare(long totalShare) {
        this.totalShare = totalShare;
    }

    /**
     * Raw stored rating; only getRatings rounds it, while realmGet$ratings returns it unchanged.
     */
    private double ratings;

    /**
     * Ratings rounded to one decimal place, 0 if not rated or not parsable
     */
    public double getRatings() {
        // Starts at 0.0 so that an unrated offer, or a value that fails to format or parse, yields
        // 0.0.
        double roundedRatings = 0.0;
        // An exact 0 skips formatting; any other value goes through a format and parse round trip,
        // e.g. 3.46 formats as "3.5" and is parsed back to 3.5.
        if(ratings != 0) {
            try{
                // "#.0" keeps one decimal and rounds half-even, so 4.25 becomes "4.2", and 0.04
                // becomes ".0", which parses to 0.0. Locale.US forces a '.' separator; a locale
                // that writes "4,2" would make parseDouble throw.
                DecimalFormat df2 = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                roundedRatings = Double.parseDouble(df2.format(ratings));
            }catch (Exception ae){
                // On failure the trace is printed and the method still returns 0.0 instead of
                // throwing.
                ae.printStackTrace();
            }
        }
        return roundedRatings;
    }

    public void setRatings(double ratings) {
        this.ratings = ratings;
    }


    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    private long totalFavorite;

    public long getTotalFavorite() {
        return totalFavorite;
    }

    public void setTotalFavorite(long totalFavorite) {
        this.totalFavorite = totalFavorite;
    }


    /**
     * An int with no unit checks; the value is stored exactly as given.
     */
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The accessors are named isLike() and setLike() but take and return an int, not a boolean.
     */
    private int isLike;

    public int isLike() {
        return isLike;
    }

    public void setLike(int like) {
        isLike = like;
    }

    private int isShare;

    public int isShare() {
        return isShare;
    }

    public void setShare(int share) {
        isShare = share;
    }



    private int isWishlist;

    public int isWishlist() {
        return isWishlist;
    }

    public void setWishlist(int wishlist) {
        isWishlist = wishlist;
    }

    private int isRated;

    public int isRated() {
        return isRated;
    }

    public void setRated(int rated) {
        isRated = rated;
    }

    private int isActive;

    public int isActive() {
        return isActive;
    }

    public void setActive(int active) {
        isActive = active;
    }

    /**
     * A linked FriendUser object, kept apart from the numeric createdUserId; setting one does not
     * change the other.
     */
    private FriendUser createdBy;

    public FriendUser getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(FriendUser createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Stays null until the getter or a setter assigns it; hasLikedUserList checks it without
     * creating a list.
     */
    private RealmList<FriendUser> likedUserList;

    public RealmList<FriendUser> getLikedUserList() {
        // Lazily creates an empty, unmanaged RealmList, so this getter never returns null and
        // later calls return the same list.
        if(likedUserList==null)
            likedUserList = new RealmList<FriendUser>();
        return likedUserList;
    }

    public void setLikedUserList(RealmList<FriendUser> likedUserList) {
        this.likedUserList = likedUserList;
    }

    /**
     * False both when the list was never created and when it is empty; unlike the getter, it never
     * allocates a list.
     */
    public boolean hasLikedUserList() {
        return (likedUserList != null && likedUserList.size() > 0);
    }

    private RealmList<Comment> commentList;

    public RealmList<Comment> getCommentList() {
        // Same lazy creation as the liked-user list, so callers can add to the result without a
        // null check.
        if(commentList==null)
            commentList = new RealmList<Comment>();
        return commentList;
    }

    public void setCommentList(RealmList<Comment> commentList) {
        this.commentList = commentList;
    }

    public boolean hasCommentList() {
        return (commentList != null && commentList.size() > 0);
    }

    public void removeComment(Comment comment) {
        // Goes through the getter, so a null list first becomes an empty one; a comment that is
        // not in the list leaves it unchanged.
        getCommentList().remove(comment);
    }

    public void setBus_id(long bus_id) {
        this.bus_id = bus_id;
    }

    public long getBus_id() {
        return bus_id;
    }

    /**
     * The realmGet$ accessors return the raw fields: no lazy list creation and no rounding, unlike
     * their public counterparts.
     */
    @Override
    public long realmGet$ads_id() {
        return ads_id;
    }

    @Override
    public long realmGet$bus_id() {
        return bus_id;
    }

    @Override
    public long realmGet$businessId() {
        return businessId;
    }

    @Override
    public String realmGet$business_name() {
        return business_name;
    }

    @Override
    public String realmGet$category_name() {
        return category_name;
    }

    @Override
    public long realmGet$cityId() {
        return cityId;
    }

    @Override
    public String realmGet$city_name() {
        return city_name;
    }

    @Override
    public RealmList<Comment> realmGet$commentList() {
        // Returns null when no comment list has been set or created, whereas getCommentList would
        // allocate one.
        return commentList;
    }

    @Override
    public String realmGet$coverImage() {
        return coverImage;
    }

    @Override
    public FriendUser realmGet$createdBy() {
        return createdBy;
    }

    @Override
    public long realmGet$createdUserId() {
        return createdUserId;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$isActive() {
        return isActive;
    }

    @Override
    public int realmGet$isLike() {
        return isLike;
    }

    @Override
    public int realmGet$isRated() {
        return isRated;
    }

    @Override
    public int realmGet$isShare() {
        return isShare;
    }

    @Override
    public int realmGet$isView() {
        return isView;
    }

    @Override
    public int realmGet$isWishlist() {
        return isWishlist;
    }

    @Override
    public RealmList<FriendUser> realmGet$likedUserList() {
        // Can be null for the same reason as realmGet$commentList.
        return likedUserList;
    }

    @Override
    public String realmGet$list_type() {
        return list_type;
    }

    @Override
    public String realmGet$owner() {
        return owner;
    }

    @Override
    public String realmGet$owner_image() {
        return owner_image;
    }

    @Override
    public Date realmGet$paymentDate() {
        return paymentDate;
    }

    @Override
    public String realmGet$paymentStatus() {
        return paymentStatus;
    }

    @Override
    public double realmGet$ratings() {
        // Unrounded; for example, 4.25 is returned here as 4.25, while getRatings gives 4.2.
        return ratings;
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public long realmGet$totalFavorite() {
        return totalFavorite;
    }

    @Override
    public long realmGet$totalLike() {
        return totalLike;
    }

    @Override
    public long realmGet$totalRate() {
        return totalRate;
    }

    @Override
    public long realmGet$totalShare() {
        return totalShare;
    }

    @Override
    public long realmGet$totalView() {
        return totalView;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public long realmGet$userId() {
        return userId;
    }

    /**
     * The realmSet$ methods write the same fields as the public setters, so a value set either way
     * is seen by both getters.
     */
    @Override
    public void realmSet$ads_id(long ads_id) {
        this.ads_id = ads_id;
    }

    @Override
    public void realmSet$bus_id(long bus_id) {
        this.bus_id = bus_id;
    }

    @Override
    public void realmSet$businessId(long businessId) {
        this.businessId = businessId;
    }

    @Override
    public void realmSet$business_name(String business_name) {
        this.business_name = business_name;
    }

    @Override
    public void realmSet$category_name(String category_name) {
        this.category_name = category_name;
    }

    @Override
    public void realmSet$cityId(long cityId) {
        this.cityId = cityId;
    }

    @Override
    public void realmSet$city_name(String city_name) {
        this.city_name = city_name;
    }

    @Override
    public void realmSet$commentList(RealmList<Comment> commentList) {
        this.commentList = commentList;
    }

    @Override
    public void realmSet$coverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    @Override
    public void realmSet$createdBy(FriendUser createdBy) {
        this.createdBy = createdBy;
    }

    @Override
    public void realmSet$createdUserId(long createdUserId) {
        this.createdUserId = createdUserId;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$endDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public void realmSet$id(long id) {
        // Overwrites the primary key field directly, with no checks.
        this.id = id;
    }

    @Override
    public void realmSet$isActive(int isActive) {
        this.isActive = isActive;
    }

    @Override
    public void realmSet$isLike(int isLike) {
        this.isLike = isLike;
    }

    @Override
    public void realmSet$isRated(int isRated) {
        this.isRated = isRated;
    }

    @Override
    public void realmSet$isShare(int isShare) {
        this.isShare = isShare;
    }

    @Override
    public void realmSet$isView(int isView) {
        this.isView = isView;
    }

    @Override
    public void realmSet$isWishlist(int isWishlist) {
        this.isWishlist = isWishlist;
    }

    @Override
    public void realmSet$likedUserList(RealmList<FriendUser> likedUserList) {
        this.likedUserList = likedUserList;
    }

    @Override
    public void realmSet$list_type(String list_type) {
        this.list_type = list_type;
    }

    @Override
    public void realmSet$owner(String owner) {
        this.owner = owner;
    }

    @Override
    public void realmSet$owner_image(String owner_image) {
        this.owner_image = owner_image;
    }

    @Override
    public void realmSet$paymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    @Override
    public void realmSet$paymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    @Override
    public void realmSet$ratings(double ratings) {
        // Stores the value as given; rounding happens only when getRatings reads it.
        this.ratings = ratings;
    }

    @Override
    public void realmSet$startDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$totalFavorite(long totalFavorite) {
        this.totalFavorite = totalFavorite;
    }

    @Override
    public void realmSet$totalLike(long totalLike) {
        this.totalLike = totalLike;
    }

    @Override
    public void realmSet$totalRate(long totalRate) {
        this.totalRate = totalRate;
    }

    @Override
    public void realmSet$totalShare(long totalShare) {
        this.totalShare = totalShare;
    }

    @Override
    public void realmSet$totalView(long totalView) {
        this.totalView = totalView;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$userId(long userId) {
        this.userId = userId;
    }
}
