/*
 * Stores one notification as a Realm object keyed by a numeric id, with title, message, image and
 * type text, a redirect id and the isUnRead flag. Each public getter and setter delegates to the
 * matching realmGet$ or realmSet$ accessor, and only those accessors read or write the fields. The
 * caller supplies each id through the id constructor or setId, since the class generates none.
 */
package com.zenneren.realm;

import io.realm.NotificationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Notification extends RealmObject implements NotificationRealmProxyInterface {
    /**
     * Primary key, so the caller must choose a distinct id for each stored notification.
     */
    @PrimaryKey
    private long id;
    /**
     * These four string fields start as null until a setter fills them, and no getter here
     * replaces null with a default.
     */
    private String title, message, image, type;
    private long redirectId;
    /**
     * Starts as false under both constructors, so isUnRead() returns false until setUnRead(true)
     * is called.
     */
    private boolean isUnRead;

    /**
     * No-argument constructor of the form Realm requires, which leaves id at 0 and every other
     * field at its default.
     */
    public Notification() {
    }

    /**
     * Sets only the primary key, and every other field stays at its default.
     */
    public Notification(long id) {
        realmSet$id(id);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getMessage() {
        return realmGet$message();
    }

    public void setMessage(String message) {
        realmSet$message(message);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public long getRedirectId() {
        return realmGet$redirectId();
    }

    public void setRedirectId(long redirectId) {
        realmSet$redirectId(redirectId);
    }

    public boolean isUnRead() {
        return realmGet$isUnRead();
    }

    /**
     * The setter name lacks the "is" prefix, but it writes the isUnRead field through
     * realmSet$isUnRead.
     */
    public void setUnRead(boolean unRead) {
        realmSet$isUnRead(unRead);
    }

    /**
     * Accessor layer: these realmGet$ and realmSet$ methods are the only code that touches the
     * fields directly.
     */
    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public boolean realmGet$isUnRead() {
        return this.isUnRead;
    }

    @Override
    public String realmGet$message() {
        return this.message;
    }

    @Override
    public long realmGet$redirectId() {
        return this.redirectId;
    }

    @Override
    public String realmGet$title() {
        return this.title;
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
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$isUnRead(boolean isUnRead) {
        this.isUnRead = isUnRead;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$redirectId(long redirectId) {
        this.redirectId = redirectId;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
