/*
 * Loads the selected event's Facebook feed as story items. It gives StoryItemStore a feed address
 * from EventConfiguration, passed through Constants.serverURL, along with a request ID, a parser
 * and a per-event cache file name. The parser reads only each post's message and uses the event's
 * feed author as every story's name.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The selected event's Facebook posts: {"data": [{"message", "link", "created_time", "name",
 * "object_id"}]}. Each post is named by the event's feed author.
 */
public class FacebookStore extends StoryItemStore {

    public static final String REQUEST_ID = "FB_FEED";

    private static FacebookStore instance;

    private Context context;

    private FacebookStore(Context ctx) {
        // Only the application context is kept, so the singleton does not hold on to an activity;
        // the ctx passed to later getInstance calls is ignored.
        this.context = ctx.getApplicationContext();
    }

    public static FacebookStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new FacebookStore(ctx);
        }
        return instance;
    }

    @Override
    public String getRequestURL() {
        return Constants.serverURL(EventConfiguration.getInstance(context).getFacebookFeedURL());
    }

    @Override
    public String getRequestID() {
        return REQUEST_ID;
    }

    @Override
    public void readStoriesFromNetworkResponse(Object response) {
        List<StoryItem> stories = new ArrayList<StoryItem>();
        String author = EventConfiguration.getInstance(context).getFacebookFeedAuthor();
        // The answer must be a map whose "data" is a list of post maps; a post without a message
        // gives a story whose text and content are null.
        List<Map<String, Object>> posts = (List<Map<String, Object>>) ((Map<String, Object>) response).get("data");
        for (Map<String, Object> post : posts) {
            StoryItem story = new StoryItem();
            String message = (String) post.get("message");
            story.setName(author);
            story.setText(message);
            story.setContent(message);
            stories.add(story);
        }
        setStoryItems(stories);
    }

    // One cache per event, e.g. "FB_STORIES_77.txt"
    @Override
    public String cacheFile() {
        // The event ID is read on each call, so once another event is selected this same singleton
        // reads and writes a different file.
        return "FB_STORIES_" + EventConfiguration.getInstance(context).getSelectedEventID() + ".txt";
    }
}
