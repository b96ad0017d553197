/*
 * Minimal Realm model with a nullable Integer primary key and a title, each exposed through a
 * getter and setter.
 */
package com.zenneren.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TempData extends RealmObject {
    @PrimaryKey
    private Integer id;
    private String title;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
