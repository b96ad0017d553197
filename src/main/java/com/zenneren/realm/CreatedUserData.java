/*
 * Holds a creator's name, image and user_id as a RealmObject. It offers only the
 * realmGet$/realmSet$ methods, so all access to the fields goes through them.
 */
package com.zenneren.realm;

import io.realm.CreatedUserDataRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Name, image and id of the user who created an item.
 */
public class CreatedUserData extends RealmObject implements CreatedUserDataRealmProxyInterface {

    /**
     * There is no primary key, so rows are not deduplicated by user_id.
     */
    private String name;
    private String userImage;
    private long user_id;

    public CreatedUserData() {
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public long realmGet$user_id() {
        return this.user_id;
    }

    @Override
    public String realmGet$userImage() {
        return this.userImage;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$user_id(long user_id) {
        this.user_id = user_id;
    }

    @Override
    public void realmSet$userImage(String userImage) {
        this.userImage = userImage;
    }
}
