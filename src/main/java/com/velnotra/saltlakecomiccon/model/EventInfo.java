package com.velnotra.saltlakecomiccon.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One entry of the event server's list of events. Serializable so a list of them can travel in
 * an Intent.
 */
public class EventInfo implements Serializable {

    public String id;
    public String name;
    public String dates;

    public EventInfo(Map<String, Object> data) {
        this.id = (String) data.get("id");
        this.name = (String) data.get("name");
        this.dates = (String) data.get("dates");
    }
}
