/*
 * Keeps the profile and settings of the logged-in user as one Realm object keyed by userId. Each
 * public getter and setter only forwards to its realmGet$ or realmSet$ accessor, and those
 * accessors are the only code that touches the fields, so for a managed object Realm's generated
 * proxy can route every read and write to the database. An object built with either constructor
 * stays unmanaged until it is copied into a Realm.
 */
package com.zenneren.realm;

import io.realm.LoginUserRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in user's stored profile and settings. A guest is stored as a LoginUser whose
 * userId is -1.
 */
public class LoginUser extends RealmObject implements LoginUserRealmProxyInterface {

    /**
     * Being the primary key, each value, -1 included, can belong to only one stored LoginUser, so
     * a Realm holds at most one guest row.
     */
    @PrimaryKey
    private long userId;
    /**
     * String fields start as null and stay null until a setter fills them, so callers must check
     * them before use.
     */
    private String selectedCategory;
    private String description;
    private String distanceType;
    /**
     * Both notification flags start as false on a new object, so notifications read as off until
     * they are set.
     */
    private boolean notificationSound;
    private boolean notifications;
    private String googlePlusLink;
    /**
     * Stored as given; nothing keeps it at or above zero.
     */
    private long notificationCount;
    private String twitterLink;
    private String phone;
    private String workPhone;
    private String favPlace;
    private String favBook;
    /**
     * myBusinessCount and myEventCount are int and start at 0; they change only through their
     * setters.
     */
    private int myBusinessCount;
    private String favFood;
    private String fbLink;
    private String fbId;
    private String name;
    private String email;
    private String favDrink;
    private String image;
    private int myEventCount;
    private String address;
    private String favMusic;
    private String workEmail;
    /**
     * The accessors realmGet$GPlusId and realmSet$GPlusId and the setter setGPlusId carry the same
     * capitalised name as this field, so a rename has to change them together.
     */
    private String GPlusId;

    /**
     * Realm needs a public no-argument constructor to build its objects, so this one has to stay
     * even though it sets nothing.
     */
    public LoginUser() {
    }

    /**
     * Sets only the primary key. Every other field keeps its default until set.
     */
    public LoginUser(long userId) {
        // Writes the key through the accessor rather than the field, the same path setUserId uses.
        realmSet$userId(userId);
    }

    public void setSelectedCategory(String selectedCategory) {
        realmSet$selectedCategory(selectedCategory);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public long getUserId() {
        return realmGet$userId();
    }

    /**
     * Changing the id also changes isGuest: setting -1 turns this object into the guest, and any
     * other value makes it a regular user.
     */
    public void setUserId(long userId) {
        realmSet$userId(userId);
    }

    public String getDistanceType() {
        return realmGet$distanceType();
    }

    public void setDistanceType(String distanceType) {
        realmSet$distanceType(distanceType);
    }

    /**
     * Returns false when the flag was never set, since a boolean field defaults to false.
     */
    public boolean isNotificationSound() {
        return realmGet$notificationSound();
    }

    public void setNotificationSound(boolean notificationSound) {
        realmSet$notificationSound(notificationSound);
    }

    public boolean isNotifications() {
        return realmGet$notifications();
    }

    public void setNotifications(boolean notifications) {
        realmSet$notifications(notifications);
    }

    public String getGooglePlusLink() {
        return realmGet$googlePlusLink();
    }

    public void setGooglePlusLink(String googlePlusLink) {
        realmSet$googlePlusLink(googlePlusLink);
    }

    /**
     * Returns the stored value as it is; nothing here recomputes it from other data.
     */
    public long getNotificationCount() {
        return realmGet$notificationCount();
    }

    public void setNotificationCount(long notificationCount) {
        realmSet$notificationCount(notificationCount);
    }

    public String getTwitterLink() {
        return realmGet$twitterLink();
    }

    public void setTwitterLink(String twitterLink) {
        realmSet$twitterLink(twitterLink);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void setPhone(String phone) {
        realmSet$phone(phone);
    }

    public String getWorkPhone() {
        return realmGet$workPhone();
    }

    public void setWorkPhone(String workPhone) {
        realmSet$workPhone(workPhone);
    }

    public String getFavPlace() {
        return realmGet$favPlace();
    }

    public void setFavPlace(String favPlace) {
        realmSet$favPlace(favPlace);
    }

    public String getFavBook() {
        return realmGet$favBook();
    }

    public void setFavBook(String favBook) {
        realmSet$favBook(favBook);
    }

    /**
     * Returns 0 on a new object until setMyBusinessCount is called.
     */
    public int getMyBusinessCount() {
        return realmGet$myBusinessCount();
    }

    public void setMyBusinessCount(int myBusinessCount) {
        realmSet$myBusinessCount(myBusinessCount);
    }

    public String getFavFood() {
        return realmGet$favFood();
    }

    public void setFavFood(String favFood) {
        realmSet$favFood(favFood);
    }

    public String getFbLink() {
        return realmGet$fbLink();
    }

    public void setFbLink(String fbLink) {
        realmSet$fbLink(fbLink);
    }

    public void setFbId(String fbId) {
        realmSet$fbId(fbId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getFavDrink() {
        return realmGet$favDrink();
    }

    public void setFavDrink(String favDrink) {
        realmSet$favDrink(favDrink);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    public int getMyEventCount() {
        return realmGet$myEventCount();
    }

    public void setMyEventCount(int myEventCount) {
        realmSet$myEventCount(myEventCount);
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public String getFavMusic() {
        return realmGet$favMusic();
    }

    public void setFavMusic(String favMusic) {
        realmSet$favMusic(favMusic);
    }

    public String getWorkEmail() {
        return realmGet$workEmail();
    }

    public void setWorkEmail(String workEmail) {
        realmSet$workEmail(workEmail);
    }

    public void setGPlusId(String GPlusId) {
        realmSet$GPlusId(GPlusId);
    }

    /**
     * True for the guest login, which LoginActivity.doGuestLogin stores with userId -1.
     */
    public boolean isGuest() {
        // Compares with -1 exactly, so 0 and other negative ids are not guests; for example new
        // LoginUser(-1).isGuest() is true and new LoginUser(0).isGuest() is false.
        return realmGet$userId() == -1;
    }

    /**
     * The realmGet$ and realmSet$ methods below implement the generated proxy interface. On an
     * unmanaged object they read and write the fields directly, while for a managed object Realm's
     * proxy subclass overrides them to use the database, so the public methods above never touch
     * the fields themselves.
     */
    @Override
    public String realmGet$address() {
        return this.address;
    }

    @Override
    public String realmGet$description() {
        return this.description;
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
    public String realmGet$fbId() {
        return this.fbId;
    }

    /**
     * The id and link fields are plain strings; nothing here checks that they hold a valid id or
     * URL.
     */
    @Override
    public String realmGet$fbLink() {
        return this.fbLink;
    }

    @Override
    public String realmGet$googlePlusLink() {
        return this.googlePlusLink;
    }

    @Override
    public String realmGet$GPlusId() {
        return this.GPlusId;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public int realmGet$myBusinessCount() {
        return this.myBusinessCount;
    }

    @Override
    public int realmGet$myEventCount() {
        return this.myEventCount;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public long realmGet$notificationCount() {
        return this.notificationCount;
    }

    @Override
    public boolean realmGet$notifications() {
        return this.notifications;
    }

    @Override
    public boolean realmGet$notificationSound() {
        return this.notificationSound;
    }

    @Override
    public String realmGet$phone() {
        return this.phone;
    }

    @Override
    public String realmGet$selectedCategory() {
        return this.selectedCategory;
    }

    @Override
    public String realmGet$twitterLink() {
        return this.twitterLink;
    }

    /**
     * Read by both getUserId and isGuest, so on a managed object both see the stored key.
     */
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
     * Each realmSet$ stores its argument as is, null included, with no check; on a managed object
     * Realm allows these writes only inside a write transaction.
     */
    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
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
    public void realmSet$fbId(String fbId) {
        this.fbId = fbId;
    }

    @Override
    public void realmSet$fbLink(String fbLink) {
        this.fbLink = fbLink;
    }

    @Override
    public void realmSet$googlePlusLink(String googlePlusLink) {
        this.googlePlusLink = googlePlusLink;
    }

    @Override
    public void realmSet$GPlusId(String GPlusId) {
        this.GPlusId = GPlusId;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    /**
     * Writes the int as given; there is no increment helper, so a caller that adds to the count
     * must read getMyBusinessCount, add, and set the result.
     */
    @Override
    public void realmSet$myBusinessCount(int myBusinessCount) {
        this.myBusinessCount = myBusinessCount;
    }

    @Override
    public void realmSet$myEventCount(int myEventCount) {
        this.myEventCount = myEventCount;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$notificationCount(long notificationCount) {
        this.notificationCount = notificationCount;
    }

    @Override
    public void realmSet$notifications(boolean notifications) {
        this.notifications = notifications;
    }

    @Override
    public void realmSet$notificationSound(boolean notificationSound) {
        this.notificationSound = notificationSound;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$selectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    @Override
    public void realmSet$twitterLink(String twitterLink) {
        this.twitterLink = twitterLink;
    }

    /**
     * Shared by the id constructor and setUserId, and the only place the key field is written.
     */
    @Override
    public void realmSet$userId(long userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$workEmail(String workEmail) {
        this.workEmail = workEmail;
    }

    @Override
    public void realmSet$workPhone(String workPhone) {
        this.workPhone = workPhone;
    }
}
