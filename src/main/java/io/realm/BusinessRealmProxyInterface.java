/*
 * Declares the Realm accessors for a stored business, the largest model here. Besides its scalar
 * properties, it links to other stored objects: lists of Media, FriendUser likers and Comment
 * entries, a single FriendUser creator, and one object each for offer, ads and spotlight
 * subscription data. Every property has a realmGet$ method and a realmSet$ method of the same
 * type. An implementing class must provide all of them, so adding or retyping a property means
 * editing both methods.
 */
package io.realm;

import com.zenneren.realm.AdsSubscriptionData;
import com.zenneren.realm.Comment;
import com.zenneren.realm.FriendUser;
import com.zenneren.realm.Media;
import com.zenneren.realm.OfferSubscriptionData;
import com.zenneren.realm.SpotlightSubscriptionData;

import java.util.Date;

public interface BusinessRealmProxyInterface {
    public String realmGet$owner();
    public String realmGet$address();
    public int realmGet$totalView();
    /**
     * ratings and avg_ratting are separate double properties, each with its own pair of accessors.
     */
    public double realmGet$ratings();
    public String realmGet$category_name();
    /**
     * The business has several long identifiers: bus_id, ads_id, createdUserId, id, cityId and
     * catID. Each is read and written on its own.
     */
    public long realmGet$bus_id();
    public String realmGet$city_name();
    public long realmGet$ads_id();
    public double realmGet$avg_ratting();
    public long realmGet$createdUserId();
    public String realmGet$type();
    public int realmGet$total_share();
    public int realmGet$isShare();
    public int realmGet$total_like();
    public double realmGet$distance();
    public long realmGet$id();
    public long realmGet$cityId();
    public String realmGet$coverImage();
    public String realmGet$googlePlusLink();
    public String realmGet$description();
    public int realmGet$total_rate();
    public String realmGet$ownerImage();
    public int realmGet$isWishList();
    /**
     * The element type here is Media, whereas articles use Medias.
     */
    public RealmList<Media> realmGet$mediaList();
    public int realmGet$isLiked();
    public int realmGet$isRated();
    public String realmGet$title();
    public String realmGet$workingHours();
    /**
     * The liked-by users are FriendUser objects held in a RealmList, the same type used for
     * createdBy.
     */
    public RealmList<FriendUser> realmGet$likedUserList();
    public double realmGet$latitude();
    /**
     * datetime is a Date, while since is a String, so the two are not interchangeable.
     */
    public Date realmGet$datetime();
    public double realmGet$longitude();
    public String realmGet$since();
    public RealmList<Comment> realmGet$commentList();
    public String realmGet$email();
    /**
     * The creator is held both as a linked FriendUser object and as the separate long
     * createdUserId, and both are set through their own setters.
     */
    public FriendUser realmGet$createdBy();
    public String realmGet$list_type();
    public int realmGet$isView();
    public long realmGet$catID();
    public String realmGet$phone();
    public String realmGet$location();
    public String realmGet$fbLink();
    public String realmGet$website();
    public String realmGet$category();
    public String realmGet$twitterLink();
    /**
     * Each subscription link is a single object, one each for offer, ads and spotlight data.
     */
    public OfferSubscriptionData realmGet$offerSubscriptionData();
    public AdsSubscriptionData realmGet$adsSubscriptionData();
    public SpotlightSubscriptionData realmGet$spotlightSubscriptionData();
    /**
     * These three counts are int and are stored apart from the linked subscription objects.
     */
    public int realmGet$offer_count();
    public int realmGet$ads_count();
    public int realmGet$spotlight_count();
    /**
     * The setters list the properties in the same order as the getters, with identical types.
     */
    public void realmSet$owner(String value);
    public void realmSet$address(String value);
    public void realmSet$totalView(int value);
    public void realmSet$ratings(double value);
    public void realmSet$category_name(String value);
    public void realmSet$bus_id(long value);
    public void realmSet$city_name(String value);
    public void realmSet$ads_id(long value);
    public void realmSet$avg_ratting(double value);
    public void realmSet$createdUserId(long value);
    public void realmSet$type(String value);
    public void realmSet$total_share(int value);
    public void realmSet$isShare(int value);
    public void realmSet$total_like(int value);
    public void realmSet$distance(double value);
    public void realmSet$id(long value);
    public void realmSet$cityId(long value);
    public void realmSet$coverImage(String value);
    public void realmSet$googlePlusLink(String value);
    public void realmSet$description(String value);
    public void realmSet$total_rate(int value);
    public void realmSet$ownerImage(String value);
    public void realmSet$isWishList(int value);
    public void realmSet$mediaList(RealmList<Media> value);
    public void realmSet$isLiked(int value);
    public void realmSet$isRated(int value);
    public void realmSet$title(String value);
    public void realmSet$workingHours(String value);
    public void realmSet$likedUserList(RealmList<FriendUser> value);
    public void realmSet$latitude(double value);
    public void realmSet$datetime(Date value);
    public void realmSet$longitude(double value);
    public void realmSet$since(String value);
    public void realmSet$commentList(RealmList<Comment> value);
    public void realmSet$email(String value);
    public void realmSet$createdBy(FriendUser value);
    public void realmSet$list_type(String value);
    public void realmSet$isView(int value);
    public void realmSet$catID(long value);
    public void realmSet$phone(String value);
    public void realmSet$location(String value);
    public void realmSet$fbLink(String value);
    public void realmSet$website(String value);
    public void realmSet$category(String value);
    public void realmSet$twitterLink(String value);
    public void realmSet$offerSubscriptionData(OfferSubscriptionData value);
    public void realmSet$adsSubscriptionData(AdsSubscriptionData value);
    public void realmSet$spotlightSubscriptionData(SpotlightSubscriptionData value);
    public void realmSet$offer_count(int value);
    public void realmSet$ads_count(int value);
    public void realmSet$spotlight_count(int value);
}
