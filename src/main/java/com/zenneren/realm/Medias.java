/*
 * Holds one media item as a Realm object with a numeric id, thumbnail, type code and file path,
 * and it can also be serialized with Java serialization. Every public getter and setter goes
 * through the realmGet$ and realmSet$ accessors, and only those accessors touch the fields, so a
 * subclass overriding the accessors redirects every read and write. isVideo decides the media kind
 * from the type code.
 */
package com.zenneren.realm;

import io.realm.MediasRealmProxyInterface;
import io.realm.RealmObject;

import java.io.Serializable;

public class Medias extends RealmObject implements Serializable, MediasRealmProxyInterface {
    private long media_id;
    private String thumb;
    private String type;
    private String filePath;

    public Medias(long media_id, String thumb, String type, String filePath) {
        setMedia_id(media_id);
        setThumb(thumb);
        setType(type);
        setFilePath(filePath);
    }

    /**
     * No-argument constructor that leaves media_id at 0 and the strings null. Realm model classes
     * need a public constructor of this form.
     */
    public Medias() {
    }

    /**
     * Copy constructor that reads each of the four values through m's getters, so it copies
     * whatever m's accessors return. m must not be null.
     */
    public Medias(Medias m) {
        setMedia_id(m.getMedia_id());
        setThumb(m.getThumb());
        setType(m.getType());
        setFilePath(m.getFilePath());
    }

    public long getMedia_id() {
        return realmGet$media_id();
    }

    public void setMedia_id(long media_id) {
        realmSet$media_id(media_id);
    }

    public String getThumb() {
        return realmGet$thumb();
    }

    public void setThumb(String thumb) {
        realmSet$thumb(thumb);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getFilePath() {
        return realmGet$filePath();
    }

    public void setFilePath(String filePath) {
        realmSet$filePath(filePath);
    }

    /**
     * True only when the type is "v" in either case, so "V" and "v" both give true and "video"
     * gives false. A type must be set first, because equalsIgnoreCase is called on it.
     */
    public boolean isVideo() {
        return realmGet$type().equalsIgnoreCase("v");
    }

    /**
     * Accessor layer: these realmGet$ and realmSet$ methods are the only code that reads or writes
     * the four fields directly.
     */
    @Override
    public String realmGet$filePath() {
        return this.filePath;
    }

    @Override
    public long realmGet$media_id() {
        return this.media_id;
    }

    @Override
    public String realmGet$thumb() {
        return this.thumb;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void realmSet$media_id(long media_id) {
        this.media_id = media_id;
    }

    @Override
    public void realmSet$thumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
