package com.velnotra.saltlakecomiccon.utils;

import com.kr4.simplenetworking.JSONNetworkLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports changes to the user's own lists (such as a panel added to or removed from my schedule)
 * to the server. The answer is not awaited; no listener uses the "Sync" tag.
 */
public class Sync {

    private static final String TAG = "Sync";
    private static final String SYNC_URL = "https://purchase.tickets.example/consumer_app/sync";

    public void addItem(String eventID, String userID, String itemID, String type, String meta) {
        send(eventID, userID, itemID, type, meta, "add");
    }

    public void removeItem(String eventID, String userID, String itemID, String type, String meta) {
        send(eventID, userID, itemID, type, meta, "remove");
    }

    private void send(String eventID, String userID, String itemID, String type, String meta, String action) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("event_id", textOf(eventID));
        form.put("user_id", textOf(userID));
        form.put("item_id", textOf(itemID));
        form.put("type", textOf(type));
        form.put("meta", textOf(meta));
        form.put("action", action);
        JSONNetworkLoader.getInstance().executePost(TAG, "SYNC_" + action, Constants.serverURL(SYNC_URL), form);
    }

    // A missing value is sent empty
    static String textOf(String value) {
        return value == null ? "" : value;
    }
}
