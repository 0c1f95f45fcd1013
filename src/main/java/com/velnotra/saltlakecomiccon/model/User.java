package com.velnotra.saltlakecomiccon.model;

import java.util.ArrayList;

/**
 * The signed-in user, with their point total and the IDs of the goals they completed.
 */
public class User {

    public int points;
    public ArrayList<String> completed = new ArrayList<String>();

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String token;

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
