/*
 * A Realm-stored record of one event listing: its details, counters, the current user's flags and
 * ratings, plus lists of media, comments, liked users, attendees and attendance users. Most
 * members are plain getters and setters. Each list getter creates an empty RealmList on first use
 * so callers can append without a null check, while the has* methods test the field directly and
 * never create one. The copy constructor builds a new object from another: it copies the scalar
 * fields, clones media and comments, and re-adds friend users as the same objects. New ids come
 * from getNextId, which takes the highest stored Event id plus one.
 */
package com.zenneren.realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class Event extends RealmObject {

    /**
     * Primary key, so it must be unique among stored events; set it through initId, setId or the
     * id constructor before the object is stored.
     */
    @PrimaryKey
    private long id;

    private long ads_id;

    private String list_type;

    private long bus_id;


    private long cityId;
    private String type;
    private String title;
    /**
     * Two accessor pairs read and write this field: getCatID/setCatID and
     * getCategoryId/setCategoryId.
     */
    private long catID;

    private String description;

    private String phone;

    private String city_name;


    private String category_name;

    private String email;

    private String location;

    private Category category;
    private String coverImage;
    private long totalLike;
    private long totalShare;
    private double distance;
    private double ratings;
    /**
     * These boolean flags are separate fields from the long is_Like, is_rated, is_wishList and
     * is_view values declared below, and setting one never updates its counterpart; the copy
     * constructor copies both sets.
     */
    private boolean isLike;
    private boolean isShare;
    private boolean isRated;
    private boolean isWishlist;
    private int attendStatus;
    private String ticketUrl;
    private String venue;
    private Date startTime;
    private Date endTime;
    /**
     * Kept apart from totalLike above; each has its own getter and setter, and nothing here keeps
     * the two in step.
     */
    private long total_likes;

    private long total_views;

    private long is_last;

    private long is_rated;

    private long is_Like;

    private long is_view;

    private long is_wishList;

    private long total_ratting;
    private double avg_ratting;

    public long getCatID() {
        return catID;
    }

    public void setCatID(long catID) {
        this.catID = catID;
    }

    public long getIs_last() {
        return is_last;
    }

    public void setIs_last(long is_last) {
        this.is_last = is_last;
    }

    public long getIs_Like() {
        return is_Like;
    }

    public void setIs_Like(long is_Like) {
        this.is_Like = is_Like;
    }

    public long getIs_rated() {
        return is_rated;
    }

    public void setIs_rated(long is_rated) {
        this.is_rated = is_rated;
    }

    public long getIs_view() {
        return is_view;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setIs_view(long is_view) {
        this.is_view = is_view;
    }

    public long getTotal_ratting() {
        return total_ratting;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    public void setTotal_ratting(long total_ratting) {
        this.total_ratting = total_ratting;
    }

    public double getAvg_ratting() {
        // Zero is returned at once without formatting, so an unrated event reads as 0.
        double avg=0;
        if (avg_ratting!=0){
            try {
                // The pattern "#.0" keeps exactly one fraction digit and rounds half-even, so 3.46
                // formats as "3.5" and returns 3.5, and 4.0 formats as "4.0". For values below one
                // the leading zero is dropped, so 0.46 gives ".5", which parseDouble still reads
                // as 0.5.
                DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));

                //format the text with US symbols, so that it parses back in every locale
                String text=df.format(avg_ratting);
                avg = Double.parseDouble(text);
            } catch (Exception ae) {
                // On any formatting or parsing failure the stack trace is printed and the method
                // falls through to return 0.
                ae.printStackTrace();
            }
        }
        return avg;
    }

    public long getIs_wishList() {
        return is_wishList;
    }

    public void setIs_wishList(long is_wishList) {
        this.is_wishList = is_wishList;
    }

    public void setAvg_ratting(double avg_ratting) {
        this.avg_ratting = avg_ratting;
    }

    public long getTotal_views(){
        return total_views;
    }

    public void setTotal_views(long total_views){
        this.total_views = total_views;
    }

    public long getTotal_likes(){
        return total_likes;
    }

    public void setTotal_likes(long total_likes){
        this.total_likes = total_likes;
    }

    /**
     * Realm needs a public no-argument constructor to build instances of RealmObject subclasses
     * when it reads them back.
     */
    public Event() {

    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    /**
     * Only the id is set; every other field keeps its Java default.
     */
    public Event(long id) {
        this.id = id;

    }
    /**
     * The source is read only through its getters. Each list getter, on either object, creates an
     * empty list if none exists yet.
     */
    public Event(Event event) {

        id = event.getId();
        ads_id = event.getAds_id();
        list_type = event.getList_type();
        bus_id = event.getBus_id();
        cityId = event.getCityId();
        type = event.getType();
        title = event.getTitle();
        description = event.getDescription();
        phone = event.getPhone();
        email = event.getEmail();
        location = event.getLocation();
        category = event.getCategory();
        coverImage = event.getCoverImage();
        totalLike = event.getTotalLike();
        totalShare = event.getTotalShare();
        distance = event.getDistance();
        latitude = event.getLatitude();
        longitude = event.getLongitude();
        ticketUrl = event.getTicketUrl();
        venue = event.getVenue();
        attendStatus = event.getAttendStatus();
        ratings = event.getRatings();
        isLike = event.isLike();
        isShare = event.isShare();
        isWishlist = event.isWishlist();
        isRated = event.isRated();
        is_last = event.getIs_last();
        is_rated = event.getIs_rated();
        is_Like = event.getIs_Like();
        is_view = event.getIs_view();
        is_wishList = event.getIs_wishList();
        total_ratting = event.getTotal_ratting();
        // The value is read through getAvg_ratting, so the copy holds the rounded value rather
        // than the raw one: a source with 3.46 gives a copy holding 3.5.
        avg_ratting = event.getAvg_ratting();
        total_views = event.getTotal_views();
        total_likes = event.getTotal_likes();
        startTime = event.getStartTime();
        endTime = event.getEndTime();
        city_name = event.getCity_name();
        category_name = event.getCategory_name();
        owner = event.getOwner();
        ownerImage = event.getOwnerImage();
        // The list returned by the source's getter is assigned as it is, unlike the four lists
        // below, which are rebuilt element by element.
        attendanceUsers = event.getAttendanceUsers();
        // Read through getCategoryId, which returns the same catID field that getCatID returns.
        catID = event.getCategoryId();
        // Each media item and each comment is cloned through its own copy constructor into this
        // object's lazily created list.
        for (Media media : event.getMediaList()) {
            getMediaList().add(new Media(media));
        }

        for (Comment review : event.getCommentList()) {
            getCommentList().add(new Comment(review));
        }

        // Liked users and attendees are added as the same FriendUser objects, not as copies.
        for (FriendUser user : event.getLikedUserList()) {
            getLikedUserList().add(user);
        }

        for (FriendUser user : event.getAttendeeList()) {
            getAttendeeList().add(user);
        }
    }

    /**
     * The getter below creates an empty list on demand, while hasAttendance checks the field
     * without creating one.
     */
    private RealmList<AttendanceUser> attendanceUsers;
    public RealmList<AttendanceUser> getAttendanceUsers() {
        if (attendanceUsers == null) {
            attendanceUsers = new RealmList<>();
        }
        return attendanceUsers;
    }

    public void setAttendanceUsers(RealmList<AttendanceUser> attendanceUsers) {
        this.attendanceUsers = attendanceUsers;
    }

    /**
     * Call this with the Realm that holds the stored events before inserting a new event, so the
     * primary key does not clash with an existing row.
     */
    public void initId(Realm realm) {
        id = getNextId(realm);
    }

    /**
     * Returns the highest stored Event id plus one: stored ids 1, 2 and 7 give 8.
     */
    public static long getNextId(Realm realm) {
        long id = 1;
        try {
            // Realm's max returns null when no Event exists, so longValue throws, the exception is
            // swallowed, and the default of 1 is returned. Any other failure also yields 1.
            id = realm.where(Event.class).max("id").longValue() + 1;
        } catch (Exception e) {
        }
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getAds_id() {
        return ads_id;
    }

    public void setAds_id(long ads_id) {
        this.ads_id = ads_id;
    }

    public String getList_type() {
        return list_type;
    }

    public void setList_type(String list_type) {
        this.list_type = list_type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getRatings() {
        return ratings;
    }

    public void setRatings(double ratings) {
        this.ratings = ratings;
    }

    public long getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(long totalLike) {
        this.totalLike = totalLike;
    }

    public long getTotalShare() {
        return totalShare;
    }

    public void setTotalShare(long totalShare) {
        this.totalShare = totalShare;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public boolean isWishlist() {
        return isWishlist;
    }

    public void setWishlist(boolean wishlist) {
        isWishlist = wishlist;
    }

    public int getAttendStatus() {
        return attendStatus;
    }

    public void setAttendStatus(int attendStatus) {
        this.attendStatus = attendStatus;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isRated() {
        return isRated;
    }

    public void setRated(boolean rated) {
        isRated = rated;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = ticketUrl;
    }

    private RealmList<Media> mediaList;

    public RealmList<Media> getMediaList() {
        if (mediaList == null) {
            mediaList = new RealmList<>();
        }
        return mediaList;
    }

    public void setMediaList(RealmList<Media> mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * Reads the field directly, so an event whose list was never touched reports false without
     * allocating a list.
     */
    public boolean hasMedias() {
        return mediaList != null && mediaList.size() > 0;
    }

    private RealmList<FriendUser> attendeeList;

    public RealmList<FriendUser> getAttendeeList() {
        if (attendeeList == null) {
            attendeeList = new RealmList<>();
        }
        return attendeeList;
    }

    public void setAttendeeList(RealmList<FriendUser> attendeeList) {
        this.attendeeList = attendeeList;
    }

    /**
     * Goes through the lazy getter, so calling it before any media exist removes nothing and does
     * not fail on null.
     */
    public void removeMedia(Media media) {
        getMediaList().remove(media);
    }

    /**
     * The three has* checks follow one rule: a null list or a list with zero entries both count as
     * absent.
     */
    public boolean hasAttendee() {
        return attendeeList != null && attendeeList.size() > 0;
    }

    public boolean hasAttendance() {
        return attendanceUsers != null && attendanceUsers.size() > 0;
    }


    private RealmList<FriendUser> likedUserList;

    public RealmList<FriendUser> getLikedUserList() {
        if (likedUserList == null) {
            likedUserList = new RealmList<>();
        }
        return likedUserList;
    }

    public void setLikedUserList(RealmList<FriendUser> likedUserList) {
        this.likedUserList = likedUserList;
    }

    public boolean hasLikedUserList() {
        return likedUserList != null && likedUserList.size() > 0;
    }


    private RealmList<Comment> commentList;

    public RealmList<Comment> getCommentList() {
        if (commentList == null) {
            commentList = new RealmList<>();
        }
        return commentList;
    }

    public void setCommentList(RealmList<Comment> commentList) {
        this.commentList = commentList;
    }

    public boolean hasCommentList() {
        return commentList != null && commentList.size() > 0;
    }

    /**
     * Reads the field without the lazy getter, so it needs a list that exists and is not empty;
     * callers should check hasCommentList first.
     */
    public Comment getLastComment() {
        return commentList.last();
    }

    /**
     * Uses the lazy getter, so removing from an event with no comments leaves an empty list behind
     * instead of failing.
     */
    public void removeComment(Comment comment) {
        getCommentList().remove(comment);

    }

    /**
     * The coordinates are declared here but are read and written by the accessors and the copy
     * constructor above.
     */
    private double latitude;
    private double longitude;

    /**
     * Writes the same catID field as setCatID, so either setter replaces the value the other set.
     */
    public void setCategoryId(long id) {
        catID = id;
    }

    public long getCategoryId() {
        return catID;
    }



    /**
     * The bus_id field is read and written only here and in the copy constructor.
     */
    public void setBus_id(long id) {
        bus_id = id;
    }

    public long getBus_id() {
        return bus_id;
    }

    /**
     * Owner fields are declared last, though getOwner, setOwner and the image accessors above use
     * them and the copy constructor copies both.
     */
    private String owner;
    private String ownerImage;
}
