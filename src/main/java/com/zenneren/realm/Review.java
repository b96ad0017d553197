/*
 * Stores one review as a Realm object keyed by a long id, with a name, image, comment, date and
 * float rating. Unlike the other model classes, its public accessors delegate to the
 * realmGet$/realmSet$ methods. The copy constructor copies all six values into a new object. New
 * ids come from getNextRowId, which takes the highest stored id plus one, so initRowId must run
 * before the object is saved.
 */
package com.zenneren.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.ReviewRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Review extends RealmObject implements ReviewRealmProxyInterface {

    @PrimaryKey
    private long id;


    public Review(){}

    /**
     * Copies all six fields through the source's getters into this new instance, which is not
     * attached to any Realm.
     */
    public Review(Review review){
        realmSet$id(review.getId());

        realmSet$name(review.getName());
        realmSet$image(review.getImage());
        realmSet$comment(review.getComment());
        realmSet$datetime(review.getDatetime());
        realmSet$rating(review.getRating());

    }



    public void initRowId(Realm realm){
        // Assigns max(id)+1 from the given Realm; call it before inserting, or every new review
        // keeps id 0.
        this.realmSet$id(getNextRowId(realm));
    }

    /**
     * Example: with no Review rows, max returns null and the result is 1; with ids 3 and 7 stored,
     * the result is 8. Any exception thrown by the query leaves the result at 1.
     */
    public static long getNextRowId(Realm realm){
        long rowId=1;

        try{
            // max returns null for an empty table, so the result is checked before longValue is
            // called.
            if(realm.where(Review.class).max("id")!=null){
                Number maxNumber = realm.where(Review.class).max("id");


                long maxRowId= maxNumber.longValue();

                rowId=maxRowId+1;
            }
        }catch (Exception e){
            // keep the default row id
        }

        return rowId;
    }

    /**
     * Each public accessor goes through the matching realmGet$ or realmSet$ method instead of the
     * field.
     */
    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        this.realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        this.realmSet$image(image);
    }

    public String getComment() {
        return realmGet$comment();
    }

    public void setComment(String comment) {
        this.realmSet$comment(comment);
    }

    public Date getDatetime() {
        return realmGet$datetime();
    }

    public void setDatetime(Date datetime) {
        this.realmSet$datetime(datetime);
    }

    public float getRating() {
        return realmGet$rating();
    }

    public void setRating(float rating) {
        this.realmSet$rating(rating);
    }

    private String  name,image;
    private String comment;
    private Date datetime;
    /**
     * A float here, while Offer stores its rating as a double.
     */
    private float rating;

    /**
     * These proxy methods hold the only direct reads and writes of the fields.
     */
    @Override
    public String realmGet$comment() {
        return comment;
    }

    @Override
    public Date realmGet$datetime() {
        return datetime;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public float realmGet$rating() {
        return rating;
    }

    @Override
    public void realmSet$comment(String comment) {
        this.comment = comment;
    }

    @Override
    public void realmSet$datetime(Date datetime) {
        this.datetime = datetime;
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
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$rating(float rating) {
        this.rating = rating;
    }
}
