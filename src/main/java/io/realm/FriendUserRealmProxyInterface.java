/*
 * Declares the Realm accessors for a stored friend user. It holds the user's contact details and
 * social links, their stated favourites, a distance, and the state of a friend request. Each
 * property has a matching realmGet$/realmSet$ pair of the same type, and implementers must supply
 * every one.
 */
package io.realm;

public interface FriendUserRealmProxyInterface {
    public long realmGet$userId();
    public String realmGet$name();
    public String realmGet$phone();
    public String realmGet$email();
    public String realmGet$image();
    /**
     * distance is a double, and its unit label lives in the separate distanceType string.
     */
    public double realmGet$distance();
    public String realmGet$distanceType();
    public String realmGet$description();
    public String realmGet$fbLink();
    public String realmGet$twitterLink();
    public String realmGet$googlePlusLink();
    public String realmGet$workPhone();
    public String realmGet$workEmail();
    public String realmGet$favDrink();
    public String realmGet$favFood();
    public String realmGet$favPlace();
    public String realmGet$favMusic();
    public String realmGet$favBook();
    /**
     * The request state uses three types: requestId is long, friendStatus is int and isSender is
     * boolean.
     */
    public long realmGet$requestId();
    public int realmGet$friendStatus();
    public boolean realmGet$isSender();
    /**
     * The setters mirror the getters one for one, in the same order.
     */
    public void realmSet$userId(long value);
    public void realmSet$name(String value);
    public void realmSet$phone(String value);
    public void realmSet$email(String value);
    public void realmSet$image(String value);
    public void realmSet$distance(double value);
    public void realmSet$distanceType(String value);
    public void realmSet$description(String value);
    public void realmSet$fbLink(String value);
    public void realmSet$twitterLink(String value);
    public void realmSet$googlePlusLink(String value);
    public void realmSet$workPhone(String value);
    public void realmSet$workEmail(String value);
    public void realmSet$favDrink(String value);
    public void realmSet$favFood(String value);
    public void realmSet$favPlace(String value);
    public void realmSet$favMusic(String value);
    public void realmSet$favBook(String value);
    public void realmSet$requestId(long value);
    public void realmSet$friendStatus(int value);
    public void realmSet$isSender(boolean value);
}
