package com.zenneren.model;

/**
 * One row of a rating or like list (Gson): the user's name and image, and for a rating the
 * comment and the star count out of 5, which the server sends as a string such as "4".
 */
public class ArticleCommentData {

    private String name;
    private String image;
    private String comment;
    private String star;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getComment() {
        return comment;
    }

    public String getStar() {
        return star;
    }
}
