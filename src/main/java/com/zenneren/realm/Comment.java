/*
 * Holds one comment as a RealmObject with no primary key: its text, a numeric rating, and the
 * author's id, name and image. The copy constructor reads the source through its public getters
 * and writes through realmSet$. It therefore works from a managed source and yields an unmanaged
 * copy. Because the values are strings and primitives, later edits to the source do not reach the
 * copy.
 */
package com.zenneren.realm;

import io.realm.CommentRealmProxyInterface;
import io.realm.RealmObject;

/**
 * A user's comment with the rating given along with it.
 */
public class Comment extends RealmObject implements CommentRealmProxyInterface {

    private long userId;
    private String name;
    private long commentId;
    private String comment;
    /**
     * A double with no range check. Any value, including 0, is kept as given.
     */
    private double ratings;
    private String image;

    /**
     * No-argument constructor that Realm needs in order to create instances itself.
     */
    public Comment() {
    }

    /**
     * Copies every field into a new unmanaged instance.
     */
    public Comment(Comment comment) {
        // The copy reads through getters, not fields, because a managed source keeps its values in
        // the proxy rather than in these Java fields. A null argument throws NullPointerException
        // on this first call.
        realmSet$commentId(comment.getCommentId());
        realmSet$userId(comment.getUserId());
        realmSet$name(comment.getName());
        realmSet$image(comment.getImage());
        realmSet$comment(comment.getComment());
        realmSet$ratings(comment.getRatings());
    }

    public long getUserId() {
        return realmGet$userId();
    }

    public void setUserId(long userId) {
        realmSet$userId(userId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public long getCommentId() {
        return realmGet$commentId();
    }

    public void setCommentId(long commentId) {
        realmSet$commentId(commentId);
    }

    public String getComment() {
        return realmGet$comment();
    }

    public void setComment(String comment) {
        realmSet$comment(comment);
    }

    public double getRatings() {
        return realmGet$ratings();
    }

    public void setRatings(double ratings) {
        realmSet$ratings(ratings);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    /**
     * Proxy accessors. Each reads or writes its field on an unmanaged object, and Realm overrides
     * them for a managed one. The getters and setters above and the copy constructor all go
     * through them.
     */
    @Override
    public String realmGet$comment() {
        return this.comment;
    }

    @Override
    public long realmGet$commentId() {
        return this.commentId;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public double realmGet$ratings() {
        return this.ratings;
    }

    @Override
    public long realmGet$userId() {
        return this.userId;
    }

    @Override
    public void realmSet$comment(String comment) {
        this.comment = comment;
    }

    @Override
    public void realmSet$commentId(long commentId) {
        this.commentId = commentId;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$ratings(double ratings) {
        this.ratings = ratings;
    }

    @Override
    public void realmSet$userId(long userId) {
        this.userId = userId;
    }
}
