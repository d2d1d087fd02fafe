package com.v1.v1golf2.library;

/**
 * One video on the camera as the content screen lists it. The screen keeps the thumbnail URL as the
 * album, the download URL as the resource and, as the duration, the resolution (avContent) or
 * the duration (media server).
 */
public class SonyItem {

    private final String id;
    private final String title;
    private final String parentId;
    private final String album;
    private final String source;
    private String res;
    private String duration;

    public SonyItem(String id, String title, String parentId, String album, String source) {
        this.id = id;
        this.title = title;
        this.parentId = parentId;
        this.album = album;
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
