package com.velnotra.saltlakecomiccon.api;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The points server. Each call carries the user, the event and a key made from the user ID.
 */
public class GoalsAPI {

    public interface AddPoints {
        @GET("/consumer_app/add_points/{userid}/{eventid}/{key}/{points}/{goal}")
        Call<String> addPoints(@Path("userid") String userid, @Path("eventid") String eventid, @Path("key") String key,
                               @Path("points") String points, @Path("goal") String goal);
    }

    /**
     * Answers the balance as a string and "complete", a list of {"id"} of the completed goals.
     */
    public interface GetPoints {
        @GET("/consumer_app/get_points/{userid}/{eventid}/{key}")
        Call<Map<String, Object>> getPoints(@Path("userid") String userid, @Path("eventid") String eventid, @Path("key") String key);
    }
}
