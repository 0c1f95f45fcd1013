package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

/**
 * A room or hall of the venue where schedule items take place.
 */
public class VenueLocation {

    private String id;
    private String name;

    public VenueLocation(Map<String, Object> data) {
        this.id = (String) data.get("id");
        this.name = (String) data.get("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
