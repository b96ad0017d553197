/*
 * Declares the Realm accessors for the stored signed-in user. It holds the user's profile and
 * contact fields, social links and ids, favourites, notification settings and counters. Each
 * property has a realmGet$ method and a realmSet$ method of the same type, and an implementing
 * class must provide all of them.
 */
package io.realm;

public interface LoginUserRealmProxyInterface {
    /**
     * selectedCategory is a single String, not a list.
     */
    public String realmGet$selectedCategory();
    public String realmGet$description();
    public long realmGet$userId();
    public String realmGet$distanceType();
    /**
     * The two notification switches are boolean, while notificationCount below is long.
     */
    public boolean realmGet$notificationSound();
    public boolean realmGet$notifications();
    public String realmGet$googlePlusLink();
    public long realmGet$notificationCount();
    public String realmGet$twitterLink();
    public String realmGet$phone();
    public String realmGet$workPhone();
    public String realmGet$favPlace();
    public String realmGet$favBook();
    /**
     * myBusinessCount and myEventCount are int counters.
     */
    public int realmGet$myBusinessCount();
    public String realmGet$favFood();
    public String realmGet$fbLink();
    /**
     * The social ids fbId and GPlusId are Strings, and the profile links are separate String
     * properties.
     */
    public String realmGet$fbId();
    public String realmGet$name();
    public String realmGet$email();
    public String realmGet$favDrink();
    public String realmGet$image();
    public int realmGet$myEventCount();
    public String realmGet$address();
    public String realmGet$favMusic();
    public String realmGet$workEmail();
    public String realmGet$GPlusId();
    /**
     * The setters repeat the getters in the same order, with matching parameter types.
     */
    public void realmSet$selectedCategory(String value);
    public void realmSet$description(String value);
    public void realmSet$userId(long value);
    public void realmSet$distanceType(String value);
    public void realmSet$notificationSound(boolean value);
    public void realmSet$notifications(boolean value);
    public void realmSet$googlePlusLink(String value);
    public void realmSet$notificationCount(long value);
    public void realmSet$twitterLink(String value);
    public void realmSet$phone(String value);
    public void realmSet$workPhone(String value);
    public void realmSet$favPlace(String value);
    public void realmSet$favBook(String value);
    public void realmSet$myBusinessCount(int value);
    public void realmSet$favFood(String value);
    public void realmSet$fbLink(String value);
    public void realmSet$fbId(String value);
    public void realmSet$name(String value);
    public void realmSet$email(String value);
    public void realmSet$favDrink(String value);
    public void realmSet$image(String value);
    public void realmSet$myEventCount(int value);
    public void realmSet$address(String value);
    public void realmSet$favMusic(String value);
    public void realmSet$workEmail(String value);
    public void realmSet$GPlusId(String value);
}
