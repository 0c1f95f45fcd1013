package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Base for cached story lists; subclasses supply the request and the cache file name.
 */
public abstract class StoryItemStore {

    public static final String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX";
	private static final long UPDATE_INTERVAL = 1000 * 60 * 60; // 1 hr
	private long lastUpdateTime = 0;
	
    private List<StoryItem> storyItems = null;

    public static StoryItemStore getInstance(String category,
    										Context ctx) {

    	StoryItemStore instance = null;
        // Only "FB" and "NEWS" are known; any other category, null included, returns null.
        if("FB".equals(category)) {
        	instance = FacebookStore.getInstance(ctx);
        } else if("NEWS".equals(category)) {
        	instance = NewsItemStore.getInstance(ctx);
        }
        
        return instance;
    }
    
    abstract public String getRequestURL();
    abstract public String getRequestID();
    abstract public void readStoriesFromNetworkResponse(Object response);
    abstract public String cacheFile();

    public List<StoryItem> getStoryItems() {
		return storyItems;
	}

	public void setStoryItems(List<StoryItem> storyItems) {
		this.storyItems = storyItems;
	   	// Setting the stories restarts the one-hour window.
	   	setLastUpdateTime(System.currentTimeMillis());
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
     * Should we fetch new stories?
     *
     * @return true if no stories are loaded or the last update is over an hour old
     */
    public boolean needUpdate() {

    	if(storyItems==null)
    		return true;
    	if(lastUpdateTime + UPDATE_INTERVAL < System.currentTimeMillis())
    		return true;
    	
    	return false;
    }
    
    /**
     * Write the stories to the cache file, or delete it if there are none
     * @param ctx
     */
    public void saveStoryItemsToDisk(Context ctx) {

    	if(storyItems!=null && storyItems.size()>0) {
	        Type listType = new TypeToken<List<StoryItem>>() {
	        }.getType();
	        String json = new Gson().toJson(storyItems, listType);
	        // The cache holds the JSON, then the splitter, then the save time in milliseconds.
	        json+= JSON_TIMESTAMP_SPLITTER+System.currentTimeMillis();
	        FileUtil.writeStringToDisk(cacheFile(), ctx, json);
    	}
    	else {
    		// A null or empty list deletes the cache instead of writing one.
    		FileUtil.deleteFile(cacheFile(), ctx);
    	}
    }
    
    /**
     * Restore the stories from the cache file
     * @param ctx
     */
	public void loadStoryItemsFromDisk(Context ctx) {

		String json = FileUtil.readStringFileFromDisk(cacheFile(), ctx);

		//the cache holds the json followed by the save time, joined by JSON_TIMESTAMP_SPLITTER
		if (json != null) {
			
			// split takes a regex, so the splitter must hold no regex metacharacters and must not
			// appear in the stored JSON. A file without it leaves no jsonTime[1].
			String[] jsonTime = json.split(JSON_TIMESTAMP_SPLITTER);
			
			json = jsonTime[0];
			// This restores the saved time rather than the current one, so needUpdate keeps
			// counting the hour across restarts.
			lastUpdateTime = Long.parseLong(jsonTime[1]);
			
	        Type listType = new TypeToken<List<StoryItem>>() {
	        }.getType();
	        
			this.storyItems = new Gson().fromJson(json, listType);
		}
	}

}
