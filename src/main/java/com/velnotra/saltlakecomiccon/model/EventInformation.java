/*
 * Holds the settings of one event as plain fields. The constructor fixes the name, the date text
 * and the ID. The data, feed, ticket, image and social addresses and the two flags are filled in
 * afterwards through setters. Until a setter runs, each address reads null and each flag reads
 * false. The class does no checking or parsing of any value.
 */
package com.velnotra.saltlakecomiccon.model;

/**
 * One configured event: its name, dates, ID and the addresses of its data, feeds and images.
 */
public class EventInformation {

    private String eventName;
    private String eventDateString;
    private String eventID;
    private String facebookFeedAuthor;
    private String facebookFeedURL;
    private String dataURL;
    private String purchaseTicketsURL;
    private String imageRootURL;
    private String newsFeedURL;
    private String flickrURL;
    private String twitterURL;
    private String youtubeURL;
    private String instagramURL;
    /**
     * smallURL and thumbURL are stored separately from imageRootURL; this class does not derive
     * one from another.
     */
    private String smallURL;
    private String thumbURL;
    private String adURL;
    /**
     * This defaults to false, so ticket loading stays off unless setAllowTicketLoading turns it
     * on.
     */
    private boolean allowTicketLoading;
    /**
     * This defaults to false until setHasMap runs.
     */
    private boolean hasMap;

    /**
     * Only the three identifying values are taken here; every other field keeps its Java default
     * until it is set.
     */
    public EventInformation(String eventName, String eventDateString, String eventID) {
        this.eventName = eventName;
        this.eventDateString = eventDateString;
        this.eventID = eventID;
    }

    /**
     * The ID has no setter, so it keeps the constructor's value for the object's whole life.
     */
    public String getEventID() {
        return eventID;
    }

    public String getFacebookFeedAuthor() {
        return facebookFeedAuthor;
    }

    public void setFacebookFeedAuthor(String facebookFeedAuthor) {
        this.facebookFeedAuthor = facebookFeedAuthor;
    }

    public String getFacebookFeedURL() {
        return facebookFeedURL;
    }

    public void setFacebookFeedURL(String facebookFeedURL) {
        this.facebookFeedURL = facebookFeedURL;
    }

    public String getDataURL() {
        return dataURL;
    }

    public void setDataURL(String dataURL) {
        this.dataURL = dataURL;
    }

    public String getPurchaseTicketsURL() {
        return purchaseTicketsURL;
    }

    public void setPurchaseTicketsURL(String purchaseTicketsURL) {
        this.purchaseTicketsURL = purchaseTicketsURL;
    }

    public String getImageRootURL() {
        return imageRootURL;
    }

    /**
     * The root is stored exactly as given; no trailing separator is added or removed.
     */
    public void setImageRootURL(String imageRootURL) {
        this.imageRootURL = imageRootURL;
    }

    public String getNewsFeedURL() {
        return newsFeedURL;
    }

    public void setNewsFeedURL(String newsFeedURL) {
        this.newsFeedURL = newsFeedURL;
    }

    public String getFlickrURL() {
        return flickrURL;
    }

    public void setFlickrURL(String flickrURL) {
        this.flickrURL = flickrURL;
    }

    public String getTwitterURL() {
        return twitterURL;
    }

    public void setTwitterURL(String twitterURL) {
        this.twitterURL = twitterURL;
    }

    public String getYoutubeURL() {
        return youtubeURL;
    }

    public void setYoutubeURL(String youtubeURL) {
        this.youtubeURL = youtubeURL;
    }

    public String getInstagramURL() {
        return instagramURL;
    }

    public void setInstagramURL(String instagramURL) {
        this.instagramURL = instagramURL;
    }

    public String getSmallURL() {
        return smallURL;
    }

    public void setSmallURL(String smallURL) {
        this.smallURL = smallURL;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }

    // No configuration sets it, so it stays null
    public String getAdURL() {
        return adURL;
    }

    public boolean isAllowTicketLoading() {
        return allowTicketLoading;
    }

    public void setAllowTicketLoading(boolean allowTicketLoading) {
        this.allowTicketLoading = allowTicketLoading;
    }

    public boolean isHasMap() {
        return hasMap;
    }

    public void setHasMap(boolean hasMap) {
        this.hasMap = hasMap;
    }
}
