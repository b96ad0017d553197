package com.zenneren.model;

import java.util.List;

/**
 * One page of a rating or like list (Gson): the answer's data object, whose "data" array holds
 * the rows.
 */
public class ArticleCommentRecord {

    private List<ArticleCommentData> data;

    public List<ArticleCommentData> getData() {
        return data;
    }
}
