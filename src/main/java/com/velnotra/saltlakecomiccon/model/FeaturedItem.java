/*
 * Classifies one featured entry from the API map as a schedule item, a guest or an announcement,
 * and records the id and image path needed to show it. The kind depends on which key is present,
 * checked in that order. A null type marks an entry with nothing to display.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class FeaturedItem{
    public static final String SCHEDULE = "SCHEDULE";
    public static final String ANNOUNCEMENT = "ANNOUNCEMENT";
    public static final String GUEST = "GUEST";
    
    private String type;
    private String content;
    private String title;    
    private String imagePath;
    private String idForType;

    public FeaturedItem(Map<String, Object> feature){
        try {
            // A ScheduleTag key selects this branch, which reads the id and image parts from the
            // nested Schedule map rather than from the entry itself.
            if (feature.containsKey("ScheduleTag")) {
                Map scheduleObject = (Map)feature.get("Schedule");
                this.idForType = (String)scheduleObject.get("id");
                this.imagePath = scheduleObject.get("featured_file_path")  + "/" + scheduleObject.get("featured_file_name") ;
                this.type = SCHEDULE;
            }
            else if (feature.containsKey("CelebrityCategory")) {
                Map guestObject = (Map)feature.get("Guest");
                idForType = (String)guestObject.get("id");
                this.imagePath = guestObject.get("featured_file_path") + "/" + guestObject.get("featured_file_name");
                this.type = GUEST;
            }
            else {
                this.content = (String)feature.get("content");
                this.imagePath = feature.get("app_news_file_path") + "/" + feature.get("app_news_file_name") ;
                // should be null type if there is nothing to display for feature
                if (this.content == null || this.imagePath.startsWith("null"))
                    this.type = null;
                else
                    this.type=ANNOUNCEMENT;
            }

        }
        catch(Exception e) {
            // Any failure, such as a missing nested map or a wrong value type, leaves type null;
            // fields set before the failure keep their values.
            this.type = null;
        }
    }
    
    public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIdForType() {
		return idForType;
	}

	public void setIdForType(String idForType) {
		this.idForType = idForType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
