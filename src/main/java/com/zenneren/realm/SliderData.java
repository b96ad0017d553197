package com.zenneren.realm;

import io.realm.RealmObject;
import io.realm.SliderDataRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

/**
 * One home slider page: the image to show and the type and id of the item it opens.
 */
public class SliderData extends RealmObject implements SliderDataRealmProxyInterface {

    @PrimaryKey
    private long id;
    private String type;
    private String imageUrl;

    public SliderData() {
    }

    /**
     * Sets only the primary key. type and imageUrl stay null until they are set.
     */
    public SliderData(long id) {
        realmSet$id(id);
    }

    public long getId() {
        return realmGet$id();
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public void setImageUrl(String imageUrl) {
        realmSet$imageUrl(imageUrl);
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$imageUrl() {
        return this.imageUrl;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
