/*
 * Represents one guest, read from an API map together with that guest's category maps: names, bio,
 * prices, booth, image parts, linked schedule ids, category names and the celebrity and spotlight
 * flags. The constructor flattens nested lists into plain string lists, and the image getters
 * rebuild a URL or path from the stored path and file name. getImageUrl reads the global
 * Constants.BASE_IMAGE_URL that EventStyle sets, so its result depends on an EventStyle having
 * been built first.
 */
package com.velnotra.saltlakecomiccon.model;

import com.velnotra.saltlakecomiccon.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Guest implements Serializable{
    private String id;
    private String name;
    private String bio;
    private String imagePath, imageName;
    private String firstName, lastName, photo_op_amount, autograph_amount, booth_number;
    private List<String> scheduleIDList;
    private List<String> categories;
    private boolean celebrity;
    private boolean spotlight;

    public Guest(Map<String,Object> data, List<Map<String, Object>> categories) {
        this.id = (String)data.get("id");
        this.name = (String)data.get("name");
        this.firstName = (String)data.get("first_name");
        this.lastName = (String)data.get("last_name");
        this.bio = (String)data.get("bio");
        this.photo_op_amount = (String)data.get("photo_op_amount");
        this.autograph_amount = (String)data.get("autograph_amount");
        this.booth_number = (String)data.get("booth_number");
		this.imagePath = (String)data.get("guest_file_path");
		this.imageName = (String)data.get("guest_file_name");
		// Schedule is optional; each entry's id is kept in order, and an entry without an id adds
		// null.
		List guestSchedules = (List)data.get("Schedule");
        this.scheduleIDList = new ArrayList<String>();
		if (guestSchedules != null && guestSchedules.size() > 0) {
            for (Object schedule : guestSchedules) {
                Map<String,String> map = (Map)schedule;
                String scheduleID = map.get("id");
                this.scheduleIDList.add(scheduleID);
            }
		}
        this.categories = new ArrayList<String>();
		// Category names come from the separate categories argument, not from data; a null or
		// empty list leaves the guest with no categories.
		if (categories != null && categories.size() > 0) {
            for (Map<String,Object> category : categories) {
                String categoryName = (String)category.get("name");
                this.categories.add(categoryName);
            }
        }
        // Only a real Boolean is accepted, so a missing key or a value such as the string "true"
        // leaves the flag false.
        Object celebrity = data.get("celebrity");
        if (celebrity instanceof Boolean) {
            this.celebrity = (Boolean)celebrity;
        }
        Object spotlight = data.get("spotlight");
        if (spotlight instanceof Boolean)
            this.spotlight = (Boolean)spotlight;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
    public String getImageUrl() {
        // For example, path "/guests/12" and name "a.jpg" give the base URL followed by
        // "/media/med/guests/12/a.jpg"; missing parts appear as "null".
        return Constants.BASE_IMAGE_URL + "/media/med" + imagePath + "/" + imageName;
    }

    public List<String> getScheduleIDList() {
        return scheduleIDList;
    }

    public void setScheduleIDList(List<String> scheduleIDList) {
        this.scheduleIDList = scheduleIDList;
    }

    public boolean isCelebrity() {
        return celebrity;
    }

    public boolean isSpotlight() {
        return spotlight;
    }

    public void setCelebrity(boolean celebrity) {
        this.celebrity = celebrity;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getFullImagePath(){
        // Returns null when either part is null or blank, so callers can test for a usable image;
        // otherwise it joins the two parts with a slash.
        if (imageName == null || imagePath == null || imageName.trim().equals("") || imagePath.trim().equals(""))
            return null;
        else
            return this.imagePath + "/" + this.imageName;
    }

    public String getFirstName() {
        // Missing first or last names read as empty strings, so joining them never produces
        // "null".
        return (firstName != null) ? firstName: "";
    }

    public String getLastName() {
        return (this.lastName != null) ? lastName: "";
    }

    public String getPhoto_op_amount() {
        return photo_op_amount;
    }

    public String getAutograph_amount() {
        return autograph_amount;
    }

    public String getBooth_number() {
        return booth_number;
    }

}
