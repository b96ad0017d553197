package com.zenneren.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A business and event category. isSelected marks the categories the user picked, from the
 * comma-separated id list stored on LoginUser.
 */
public class Category extends RealmObject {

    @PrimaryKey
    private long id;
    private String name;
    private String image;
    private boolean isSelected;

    public Category() {
    }

    /**
     * Sets only the primary key. name and image stay null and isSelected false until set.
     */
    public Category(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
