/*
 * Holds one followed channel's id, display name and image address, set once through the
 * constructor and never changed afterwards; nothing is checked, so any of the three may be null.
 */
package com.software.dsp.videosPUBG.model;

/**
 * One followed channel, as stored in the favorite channel database.
 */
public class Channel {

    private String id;
    private String name;
    private String imageUrl;

    public Channel(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
