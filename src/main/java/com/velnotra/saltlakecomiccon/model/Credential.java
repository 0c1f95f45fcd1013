package com.velnotra.saltlakecomiccon.model;

/**
 * A credential the user has looked up: its product name, its key (the scanned code) and its
 * short key.
 */
public class Credential {

    private String name;
    private String key;
    private String shortname;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }
}
