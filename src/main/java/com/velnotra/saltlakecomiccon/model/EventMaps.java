package com.velnotra.saltlakecomiccon.model;

import com.velnotra.saltlakecomiccon.utils.Utils;

import java.util.Map;

/**
 * One event map: its image file (a path under the image root) and its size in pixels.
 */
public class EventMaps {

    public String id;
    public String name;
    public String file_name;
    public double width;
    public double height;

    public EventMaps(Map<String, Object> data) {
        this.id = (String) data.get("id");
        this.name = (String) data.get("name");
        this.file_name = (String) data.get("file_name");
        this.width = Utils.doubleFromStringOrDouble(data.get("width"));
        this.height = Utils.doubleFromStringOrDouble(data.get("height"));
    }
}
