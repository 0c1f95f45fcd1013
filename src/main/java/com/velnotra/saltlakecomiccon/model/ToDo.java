package com.velnotra.saltlakecomiccon.model;

/**
 * An entry of the user's to-do list, known by its ID.
 */
public class ToDo {

    private int id;

    public int getId() {
        return id;
    }
}
