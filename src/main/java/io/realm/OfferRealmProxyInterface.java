/*
 * Declares the Realm accessors for a stored offer. It holds the offer's descriptive strings, its
 * counters, its payment and active-period dates, and links to a FriendUser creator and to lists of
 * comments and liking users. Each property has a realmGet$ method and a realmSet$ method of the
 * same type. An implementing class must supply all of them, so a property change means editing
 * both methods.
 */
package io.realm;

import com.zenneren.realm.Comment;
import com.zenneren.realm.FriendUser;

import java.util.Date;

public interface OfferRealmProxyInterface {
    public long realmGet$ads_id();
    public long realmGet$userId();
    public String realmGet$city_name();
    public String realmGet$category_name();
    /**
     * Offer totals such as totalRate, totalView, totalShare, totalLike and totalFavorite are long,
     * whereas the business model keeps similar counters as int.
     */
    public long realmGet$totalRate();
    public double realmGet$ratings();
    public String realmGet$owner_image();
    public long realmGet$totalView();
    public int realmGet$isView();
    public String realmGet$paymentStatus();
    /**
     * startDate, paymentDate and endDate are Date values. paymentStatus is a String.
     */
    public Date realmGet$startDate();
    public String realmGet$description();
    public Date realmGet$paymentDate();
    public Date realmGet$endDate();
    public int realmGet$isWishlist();
    public int realmGet$isShare();
    public long realmGet$totalShare();
    /**
     * The creator is stored both as a linked FriendUser and as the long createdUserId, and these
     * are set separately.
     */
    public FriendUser realmGet$createdBy();
    public String realmGet$title();
    public long realmGet$totalLike();
    public int realmGet$isRated();
    public String realmGet$coverImage();
    public long realmGet$id();
    public String realmGet$business_name();
    /**
     * businessId and bus_id are separate long properties.
     */
    public long realmGet$businessId();
    public String realmGet$list_type();
    public long realmGet$createdUserId();
    /**
     * Comments and liking users are RealmLists of Comment and FriendUser objects.
     */
    public RealmList<Comment> realmGet$commentList();
    public String realmGet$type();
    public RealmList<FriendUser> realmGet$likedUserList();
    /**
     * isActive is an int here, while the subscription data models type it as boolean.
     */
    public int realmGet$isActive();
    public long realmGet$cityId();
    public long realmGet$bus_id();
    public int realmGet$isLike();
    public String realmGet$owner();
    public long realmGet$totalFavorite();
    public int realmGet$duration();
    /**
     * The setters follow the getters in the same order, with identical types.
     */
    public void realmSet$ads_id(long value);
    public void realmSet$userId(long value);
    public void realmSet$city_name(String value);
    public void realmSet$category_name(String value);
    public void realmSet$totalRate(long value);
    public void realmSet$ratings(double value);
    public void realmSet$owner_image(String value);
    public void realmSet$totalView(long value);
    public void realmSet$isView(int value);
    public void realmSet$paymentStatus(String value);
    public void realmSet$startDate(Date value);
    public void realmSet$description(String value);
    public void realmSet$paymentDate(Date value);
    public void realmSet$endDate(Date value);
    public void realmSet$isWishlist(int value);
    public void realmSet$isShare(int value);
    public void realmSet$totalShare(long value);
    public void realmSet$createdBy(FriendUser value);
    public void realmSet$title(String value);
    public void realmSet$totalLike(long value);
    public void realmSet$isRated(int value);
    public void realmSet$coverImage(String value);
    public void realmSet$id(long value);
    public void realmSet$business_name(String value);
    public void realmSet$businessId(long value);
    public void realmSet$list_type(String value);
    public void realmSet$createdUserId(long value);
    public void realmSet$commentList(RealmList<Comment> value);
    public void realmSet$type(String value);
    public void realmSet$likedUserList(RealmList<FriendUser> value);
    public void realmSet$isActive(int value);
    public void realmSet$cityId(long value);
    public void realmSet$bus_id(long value);
    public void realmSet$isLike(int value);
    public void realmSet$owner(String value);
    public void realmSet$totalFavorite(long value);
    public void realmSet$duration(int value);
}
