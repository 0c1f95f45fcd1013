package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * One ad unit from the event style: the path of its image and the link it opens.
 */
public class Ad {

    public String id;
    public String image;
    public String link;

    public Ad(Map<String, Object> data) {
        this.id = (String) data.get("id");
        this.image = (String) data.get("image");
        this.link = (String) data.get("link");
    }
}
