package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * One dashboard button from the event style: its label, the section it opens (type), an optional
 * link and the path of its icon image.
 */
public class DashboardButton {

    public String id;
    public String title;
    public String type;
    public String link;
    public String icon;

    public DashboardButton(Map<String, Object> data) {
        this.id = (String) data.get("id");
        this.title = (String) data.get("title");
        this.type = (String) data.get("type");
        this.link = (String) data.get("link");
        this.icon = (String) data.get("icon");
    }
}
