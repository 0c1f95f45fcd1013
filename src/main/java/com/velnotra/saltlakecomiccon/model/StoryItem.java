/*
 * Plain holder for one story. Setters fill five fields, and the name, content and large image URL
 * are read back exactly as stored, or as null until set.
 */
package com.velnotra.saltlakecomiccon.model;

/**
 * One news or social story: a title, its plain text, its HTML content and optional images.
 */
public class StoryItem {

    private String name;
    private String text;
    /**
     * This is kept as the raw string; no HTML parsing happens here.
     */
    private String content;
    private String largeImageURL;
    private String thumbnailURL;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLargeImageURL() {
        return largeImageURL;
    }

    public void setLargeImageURL(String largeImageURL) {
        this.largeImageURL = largeImageURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }
}
