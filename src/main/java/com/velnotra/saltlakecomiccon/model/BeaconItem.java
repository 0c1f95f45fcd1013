/*
 * Holds one beacon definition read from a string-keyed map, copying each field by its key, parsing
 * the key as a UUID and the timeout as a long.
 */
package com.velnotra.saltlakecomiccon.model;

import android.graphics.Region;

import java.util.Map;
import java.util.UUID;

public class BeaconItem {

    static int foo;

    private String id;
    private UUID key;
    private String major;
    private String minor;
    private String name;
    private String description;
    private boolean active;
    private String action;
    private String actionMeta;
    private String alertTitle;
    private String beaconRange;
    private String type;
    private String usageCount;
    private long timeout;
    private String trackingURL;
    private boolean repeatable;

    private Region beaconRegion;
    private boolean seenBeacon = false;
    private long lastFound= 0;


    public BeaconItem(Map<String,Object> data) {
        this.id = (String)data.get("id");
        // UUID.fromString throws IllegalArgumentException for a malformed key, and a missing key
        // throws NullPointerException, so construction fails rather than storing no key.
        this.key = UUID.fromString((String)data.get("key"));
        this.major = (String)data.get("major");
        this.minor = (String)data.get("minor");
        this.name = (String)data.get("name");
        this.description = (String)data.get("description");
        this.action = (String)data.get("action");
        this.type = (String)data.get("type");
        this.actionMeta = (String)data.get("action_meta");
        this.alertTitle = (String)data.get("alert_title");
        this.trackingURL = (String)data.get("tracking_url");
        this.beaconRange = (String)data.get("beacon_range");
        // Both flags are unboxed from Boolean, so a missing or non-boolean value makes the
        // constructor throw.
        this.repeatable = (Boolean)data.get("repeatable");
        this.active = (Boolean)data.get("active");
        this.usageCount = (String)data.get("usage_count");
        String timeoutString = (String)data.get("timeout");

        // A missing timeout means 0, and a present one must be a decimal string: "300" gives 300,
        // while "5m" throws NumberFormatException.
        if(timeoutString != null)
            this.timeout = Long.valueOf(timeoutString);
        else
            this.timeout = 0;
        // The parsed numbers aren't kept; these calls only make a non-numeric major or minor throw
        // NumberFormatException.
        if (this.major != null) {
            Integer.valueOf(major);
        }
        if (this.minor != null) {
            Integer.valueOf(minor);
        }

    }

}
