/*
 * Loads the selected event's news feed as story items. It gives StoryItemStore a feed address from
 * EventConfiguration, passed through Constants.serverURL, along with a request ID, a parser and a
 * per-event cache file name. The parser maps each entry's title to the name and its image to the
 * large image URL, and keeps its content both as HTML and as tag-free text.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The selected event's news feed: a JSON list of {"title", "content", "image", "date"}.
 */
public class NewsItemStore extends StoryItemStore {

    public static final String REQUEST_ID = "NEWS_FEED";

    private static NewsItemStore instance;

    private Context context;

    private NewsItemStore(Context ctx) {
        this.context = ctx.getApplicationContext();
    }

    public static NewsItemStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new NewsItemStore(ctx);
        }
        return instance;
    }

    @Override
    public String getRequestURL() {
        return Constants.serverURL(EventConfiguration.getInstance(context).getNewsFeedURL());
    }

    @Override
    public String getRequestID() {
        return REQUEST_ID;
    }

    @Override
    public void readStoriesFromNetworkResponse(Object response) {
        List<StoryItem> stories = new ArrayList<StoryItem>();
        // Unlike the Facebook answer, this answer is itself the list of entries, with no wrapping
        // map.
        for (Map<String, Object> news : (List<Map<String, Object>>) response) {
            StoryItem story = new StoryItem();
            // The lazy pattern removes each tag on its own, so "<p>Doors <b>open</b></p>" becomes
            // "Doors open"; a null content gives null text.
            String content = (String) news.get("content");
            story.setName((String) news.get("title"));
            story.setContent(content);
            // the plain text drops the HTML tags
            story.setText(content != null ? content.replaceAll("\\<.*?>", "") : null);
            story.setLargeImageURL((String) news.get("image"));
            stories.add(story);
        }
        setStoryItems(stories);
    }

    // One cache per event, e.g. "NEWS_STORIES_77.txt"
    @Override
    public String cacheFile() {
        // The event ID is read when this is called, so the cache file follows whichever event is
        // selected at that moment.
        return "NEWS_STORIES_" + EventConfiguration.getInstance(context).getSelectedEventID() + ".txt";
    }
}
