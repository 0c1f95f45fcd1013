package com.velnotra.saltlakecomiccon.utils;

import com.kr4.simplenetworking.JSONNetworkLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a view or an action in a section of the app to the server. The answer is not awaited;
 * no listener uses the "Tracking" tag.
 */
public class Tracking {

    private static final String TAG = "Tracking";
    private static final String TRACK_URL = "https://purchase.tickets.example/consumer_app/track";

    public void trackActionWithSection(String eventID, String userID, String section, String action, String item) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("event_id", Sync.textOf(eventID));
        form.put("user_id", Sync.textOf(userID));
        form.put("section", Sync.textOf(section));
        form.put("action", Sync.textOf(action));
        form.put("item", Sync.textOf(item));
        JSONNetworkLoader.getInstance().executePost(TAG, "TRACK_" + section, Constants.serverURL(TRACK_URL), form);
    }
}
