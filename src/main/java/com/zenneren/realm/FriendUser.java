package com.zenneren.realm;

import io.realm.FriendUserRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Another user as seen by the signed-in user: profile, distance and friendship state. Keyed by
 * userId, so each user is stored once and re-parsing updates that row.
 */
public class FriendUser extends RealmObject implements FriendUserRealmProxyInterface {

    /**
     * Primary key. Every instance made with the name-and-email constructor has userId 0, so any
     * such instances that are stored would share that one key.
     */
    @PrimaryKey
    private long userId;
    /**
     * Every String field may be null. Each is stored exactly as given.
     */
    private String name;
    private String phone;
    private String email;
    private String image;
    /**
     * distance and distanceType have setters only. No unit conversion happens here; the type
     * string is kept next to the number.
     */
    private double distance;
    private String distanceType;
    private String description;
    /**
     * The fbLink, twitterLink and googlePlusLink values are stored as plain strings and are not
     * checked to be links.
     */
    private String fbLink;
    private String twitterLink;
    private String googlePlusLink;
    /**
     * workPhone and workEmail are kept separate from phone and email. Neither pair falls back to
     * the other.
     */
    private String workPhone;
    private String workEmail;
    /**
     * The favourite fields are free text with no length or format rule.
     */
    private String favDrink;
    private String favFood;
    private String favPlace;
    private String favMusic;
    private String favBook;
    /**
     * A separate long from userId. It defaults to 0 until set.
     */
    private long requestId;
    /**
     * 1 is a friend (FRIEND_ACCEPT), 0 a pending request (FRIEND_PENDING), -1 no relation given.
     */
    private int friendStatus;
    /**
     * For a pending request, whether this user is the one who sent it.
     */
    private boolean isSender;

    /**
     * No-argument constructor that Realm needs in order to create instances itself.
     */
    public FriendUser() {
    }

    /**
     * Sets only the primary key. Every other field keeps its default until set.
     */
    public FriendUser(long userId) {
        // friendStatus starts at 0, not -1, so before setFriendStatus is called this user reads as
        // a pending request. isSender starts as false.
        realmSet$userId(userId);
    }

    /**
     * An unsaved user with just a name and an email; userId stays 0.
     */
    public FriendUser(String name, String email) {
        // Writes go through realmSet$ like the other setters. Here too friendStatus reads 0, the
        // pending-request value, until it is set.
        realmSet$name(name);
        realmSet$email(email);
    }

    public long getUserId() {
        return realmGet$userId();
    }

    public void setUserId(long userId) {
        realmSet$userId(userId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void setPhone(String phone) {
        realmSet$phone(phone);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    public void setDistance(double distance) {
        realmSet$distance(distance);
    }

    public void setDistanceType(String distanceType) {
        realmSet$distanceType(distanceType);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getFbLink() {
        return realmGet$fbLink();
    }

    public void setFbLink(String fbLink) {
        realmSet$fbLink(fbLink);
    }

    public String getTwitterLink() {
        return realmGet$twitterLink();
    }

    public void setTwitterLink(String twitterLink) {
        realmSet$twitterLink(twitterLink);
    }

    public String getGooglePlusLink() {
        return realmGet$googlePlusLink();
    }

    public void setGooglePlusLink(String googlePlusLink) {
        realmSet$googlePlusLink(googlePlusLink);
    }

    public String getWorkPhone() {
        return realmGet$workPhone();
    }

    public void setWorkPhone(String workPhone) {
        realmSet$workPhone(workPhone);
    }

    public String getWorkEmail() {
        return realmGet$workEmail();
    }

    public void setWorkEmail(String workEmail) {
        realmSet$workEmail(workEmail);
    }

    public String getFavDrink() {
        return realmGet$favDrink();
    }

    public void setFavDrink(String favDrink) {
        realmSet$favDrink(favDrink);
    }

    public String getFavFood() {
        return realmGet$favFood();
    }

    public void setFavFood(String favFood) {
        realmSet$favFood(favFood);
    }

    public String getFavPlace() {
        return realmGet$favPlace();
    }

    public void setFavPlace(String favPlace) {
        realmSet$favPlace(favPlace);
    }

    public String getFavMusic() {
        return realmGet$favMusic();
    }

    public void setFavMusic(String favMusic) {
        realmSet$favMusic(favMusic);
    }

    public String getFavBook() {
        return realmGet$favBook();
    }

    public void setFavBook(String favBook) {
        realmSet$favBook(favBook);
    }

    public long getRequestId() {
        return realmGet$requestId();
    }

    public void setRequestId(long requestId) {
        realmSet$requestId(requestId);
    }

    /**
     * Returns the raw int. No mapping to a name is done here.
     */
    public int getFriendStatus() {
        return realmGet$friendStatus();
    }

    /**
     * Stores any int. Values other than 1, 0 and -1 are not rejected.
     */
    public void setFriendStatus(int friendStatus) {
        realmSet$friendStatus(friendStatus);
    }

    /**
     * Named isSender/setSender publicly, while the proxy methods keep the field name isSender.
     */
    public boolean isSender() {
        return realmGet$isSender();
    }

    public void setSender(boolean sender) {
        realmSet$isSender(sender);
    }

    /**
     * Proxy accessors. Each reads or writes its field on an unmanaged object, and Realm overrides
     * them for a managed one. For that reason the public methods above must keep calling these
     * methods.
     */
    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public double realmGet$distance() {
        return this.distance;
    }

    @Override
    public String realmGet$distanceType() {
        return this.distanceType;
    }

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public String realmGet$favBook() {
        return this.favBook;
    }

    @Override
    public String realmGet$favDrink() {
        return this.favDrink;
    }

    @Override
    public String realmGet$favFood() {
        return this.favFood;
    }

    @Override
    public String realmGet$favMusic() {
        return this.favMusic;
    }

    @Override
    public String realmGet$favPlace() {
        return this.favPlace;
    }

    @Override
    public String realmGet$fbLink() {
        return this.fbLink;
    }

    @Override
    public int realmGet$friendStatus() {
        return this.friendStatus;
    }

    @Override
    public String realmGet$googlePlusLink() {
        return this.googlePlusLink;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public boolean realmGet$isSender() {
        return this.isSender;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$phone() {
        return this.phone;
    }

    @Override
    public long realmGet$requestId() {
        return this.requestId;
    }

    @Override
    public String realmGet$twitterLink() {
        return this.twitterLink;
    }

    @Override
    public long realmGet$userId() {
        return this.userId;
    }

    @Override
    public String realmGet$workEmail() {
        return this.workEmail;
    }

    @Override
    public String realmGet$workPhone() {
        return this.workPhone;
    }

    /**
     * Plain assignment with no validation. Null Strings are stored as given.
     */
    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$distance(double distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$distanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$favBook(String favBook) {
        this.favBook = favBook;
    }

    @Override
    public void realmSet$favDrink(String favDrink) {
        this.favDrink = favDrink;
    }

    @Override
    public void realmSet$favFood(String favFood) {
        this.favFood = favFood;
    }

    @Override
    public void realmSet$favMusic(String favMusic) {
        this.favMusic = favMusic;
    }

    @Override
    public void realmSet$favPlace(String favPlace) {
        this.favPlace = favPlace;
    }

    @Override
    public void realmSet$fbLink(String fbLink) {
        this.fbLink = fbLink;
    }

    /**
     * Plain assignment. The allowed values are not checked.
     */
    @Override
    public void realmSet$friendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    @Override
    public void realmSet$googlePlusLink(String googlePlusLink) {
        this.googlePlusLink = googlePlusLink;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$isSender(boolean isSender) {
        this.isSender = isSender;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$requestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public void realmSet$twitterLink(String twitterLink) {
        this.twitterLink = twitterLink;
    }

    @Override
    public void realmSet$userId(long userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$workEmail(String workEmail) {
        this.workEmail = workEmail;
    }

    /**
     * Plain assignment, like every other realmSet$ method here.
     */
    @Override
    public void realmSet$workPhone(String workPhone) {
        this.workPhone = workPhone;
    }
}
