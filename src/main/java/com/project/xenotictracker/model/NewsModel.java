/*
 * Gson fills the single list from the reply's "news" key, leaving it null when the key is absent.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of /api/getNews.
 */
public class NewsModel {

    @SerializedName("news")
    private List<News> news;

    public List<News> getNews() {
        return news;
    }
}
