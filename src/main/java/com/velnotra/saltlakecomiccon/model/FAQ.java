package com.velnotra.saltlakecomiccon.model;

/**
 * A question and its answer.
 */
public class FAQ {

    private String q;
    private String a;

    public void setQ(String q) {
        this.q = q;
    }

    public void setA(String a) {
        this.a = a;
    }
}
