package com.zenneren.realm;

import com.zenneren.utils.StringUtils;
import io.realm.MediaRealmProxyInterface;
import io.realm.RealmObject;

/**
 * A media item of a business or event. type is "i" for an image and "v" for a video; a video
 * shows its thumb, an image its filePath.
 */
public class Media extends RealmObject implements MediaRealmProxyInterface {

    private String filePath;
    private String thumb;
    private long id;
    private String type;

    public Media() {
    }

    /**
     * Copies all four fields through the getters, so copying a managed object gives an unmanaged
     * one with the same values.
     */
    public Media(Media media) {
        realmSet$id(media.getId());
        realmSet$type(media.getType());
        realmSet$thumb(media.getThumb());
        realmSet$filePath(media.getFilePath());
    }

    public String getFilePath() {
        return realmGet$filePath();
    }

    public void setFilePath(String filePath) {
        realmSet$filePath(filePath);
    }

    public String getThumb() {
        return realmGet$thumb();
    }

    public void setThumb(String thumb) {
        realmSet$thumb(thumb);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    /**
     * The check ignores case, so both "v" and "V" count as video. An unset type is not a video.
     */
    public boolean isVideo() {
        return "v".equalsIgnoreCase(realmGet$type());
    }

    /**
     * True when the file is already on the server (its path is a server URL), false for a file
     * picked on this device that still has to be uploaded.
     */
    public boolean isServerMedia() {
        return StringUtils.isServerUrl(realmGet$filePath());
    }

    @Override
    public String realmGet$filePath() {
        return this.filePath;
    }

    @Override
    public long realmGet$id() {
        return this.id;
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
    public void realmSet$id(long id) {
        this.id = id;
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
