/*
 * Declares the Realm accessors for a stored graph series. It holds a long business id, a label, an
 * int type and a RealmList of GraphValue points.
 */
package io.realm;

import com.zenneren.realm.GraphValue;

public interface GraphRealmProxyInterface {
    public long realmGet$businessId();
    public String realmGet$label();
    public int realmGet$type();
    public RealmList<GraphValue> realmGet$graphValueList();
    /**
     * The id is a String here, unlike the long ids of the other models.
     */
    public String realmGet$id();
    public void realmSet$businessId(long value);
    public void realmSet$label(String value);
    public void realmSet$type(int value);
    public void realmSet$graphValueList(RealmList<GraphValue> value);
    public void realmSet$id(String value);
}
