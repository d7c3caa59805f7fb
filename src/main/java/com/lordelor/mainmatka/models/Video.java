/*
 * Holds one video's id, texts, date string, thumbnail and media link, plus a featured number.
 * There are no setters, so the fields are filled by Gson from JSON and only read afterwards.
 */
package com.lordelor.mainmatka.models;

public class Video {

    private String id;
    private String title;
    private String description;
    private String addedon;
    private String thumbnail;
    private String videolink;
    private int featured;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAddedon() {
        return addedon;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideolink() {
        return videolink;
    }

    public int getFeatured() {
        return featured;
    }
}
