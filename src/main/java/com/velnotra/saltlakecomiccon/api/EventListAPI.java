package com.velnotra.saltlakecomiccon.api;

import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;

/**
 * The event server's list of events: each entry has "id", "name", "dates" and "location".
 */
public class EventListAPI {

    public interface GatherInterface {
        @GET("/consumer_app/events")
        Call<List<Map<String, Object>>> getEventList();
    }
}
