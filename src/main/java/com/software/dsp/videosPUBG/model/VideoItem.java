/*
 * Holds the six text fields of one listed video, set once by the constructor and read through
 * getters; the date is kept as the text it arrived as, with no parsing.
 */
package com.software.dsp.videosPUBG.model;

/**
 * One video of a list: what a search answer or a stored row gives.
 */
public class VideoItem {

    private String title;
    private String videoId;
    private String date;
    private String channelName;
    private String imageUrl;
    private String channelId;

    /**
     * All six arguments are Strings, so callers must keep this order: a swapped pair still
     * compiles and only shows up as the wrong text in a row.
     */
    public VideoItem(String title, String videoId, String date, String channelName, String imageUrl, String channelId) {
        this.title = title;
        this.videoId = videoId;
        this.date = date;
        this.channelName = channelName;
        this.imageUrl = imageUrl;
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getDate() {
        return date;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getChannelId() {
        return channelId;
    }
}
