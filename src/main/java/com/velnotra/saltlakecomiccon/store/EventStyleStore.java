/*
 * Caches per-event style objects in memory and in the private file event_styles.txt, and decides
 * when they need refreshing. Styles are added from raw maps with setEventStyleData and persisted
 * by saveStyleData, which also stamps lastUpdate. On load, the file's modification time stands in
 * for that stamp, and shouldWeUpdate combines the stamp with whether the event has a cached style.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class EventStyleStore {

	/**
	 * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
	 */
	public static final long UPDATE_INTERVAL = 1000 * 60 * 60;
	
	/**
	 * Stays zero until a save happens or a load finds the file, so with no file the timer check
	 * always reports stale.
	 */
	private long lastUpdate; 
	
	private Context context;
	public int location_id;

	private static EventStyleStore instance = null;

	// cached styles keyed by event ID
	private Map<String, EventStyle> eventStyles;

	private EventStyleStore(Context ctx) {
		lastUpdate = 0;
		context = ctx;
		// Loading during construction lets the first getEventStyleById answer from the file.
		loadDataFromDisk(ctx);
		location_id = 0;
	}
	
	public static EventStyleStore getInstance(Context ctx) {
		if (instance == null)
			instance = new EventStyleStore(ctx);

		return instance;
	}

	/**
	 * Should we fetch event style data
	 * 
	 * @return true if no style is cached for the event or the last update occurred > 1 hour ago
	 */
	public boolean shouldWeUpdate(String eventID, Context ctx) {
		
		boolean updateTimer = false;
		boolean hasCachedStyle = false;
		
		// Example: a file saved at 10:00 gives lastUpdate 10:00. At 10:30 the sum is still later
		// than now, so the timer has not expired; at 11:01 it is earlier, so it has.
		if (this.lastUpdate + UPDATE_INTERVAL < System.currentTimeMillis()) {
			updateTimer  = true;
		}
		
		if (this.eventStyles == null) {
			loadDataFromDisk(ctx);
		}
		
		if(this.eventStyles != null && this.eventStyles.get(eventID) != null) {

			hasCachedStyle = true;
		}
		
		// Net result: false only when the event has a cached style and the stamp is under an hour
		// old; every other case returns true.
		if (hasCachedStyle && updateTimer) return true;
		
		if (hasCachedStyle == false) return true;
		
		else if (updateTimer) return true;
		
		else return false;
		
	}

	/**
	 * Write the event styles to disk (event_styles.txt)
	 * 
	 * @param ctx
	 */
	public void saveStyleData(Context ctx) {
		// Stamped before writing, so cached events report fresh for the next hour.
		this.lastUpdate = System.currentTimeMillis();
		FileUtil.writeJsonObjectToDisk(getMyDataFilename(), ctx, eventStyles);
	}

	/**
	 * Reset any locally stored data (event_styles.txt)
	 * 
	 * @param ctx
	 */
	public void resetStyleData(Context ctx) {
		// Only the file is removed; the in-memory map and lastUpdate stay as they are.
		FileUtil.deleteFile(getMyDataFilename(), ctx);
	}
	
	/**
	 * Restore any locally stored data (event_styles.txt) and return the style of the given event
	 * 
	 * @param ctx
	 */
	public EventStyle loadLocalStyleData(Context ctx, String eventId) {

		File f = ctx.getFileStreamPath(getMyDataFilename());
		
		if (f.exists()) {
			lastUpdate = f.lastModified();
		}

		Type mapType = new TypeToken<Map<String, EventStyle>>(){}.getType();
		// Replaces the whole in-memory map with the file's content, discarding any styles set
		// since the last save.
		this.eventStyles = (Map<String, EventStyle>) FileUtil.readJsonObjectFromDisk(this.getMyDataFilename(), ctx, mapType);
		
		if (this.eventStyles != null && this.eventStyles.get(eventId) != null) {
			
			return this.eventStyles.get(eventId);
		} else {
			return null;
		}
	}

	/**
	 * Restore any locally stored data (event_styles.txt)
	 * 
	 * @param ctx
	 */
	private void loadDataFromDisk(Context ctx) {
		this.eventStyles = new HashMap<String, EventStyle>(); 
		File f = ctx.getFileStreamPath(getMyDataFilename());
		if (f.exists()) lastUpdate = f.lastModified();
		Type mapType = new TypeToken<Map<String, EventStyle>>(){}.getType();
		
		this.eventStyles = (Map<String, EventStyle>) FileUtil.readJsonObjectFromDisk(this.getMyDataFilename(), ctx, mapType);
		
	}
	
	public void setEventStyleData(String eventID, Map<String,Object> styleData) {
		
		if (this.eventStyles == null) {
			this.eventStyles = new HashMap<String, EventStyle>();
		}
		
		EventStyle style = new EventStyle(styleData);
		
		// Overwrites any style already stored under this ID; the change stays in memory until
		// saveStyleData.
		this.eventStyles.put(eventID, style);
		
	}
	
	public EventStyle getEventStyleById(String eventID) {
		// With no map loaded, an empty one is started and null returned; otherwise an unknown ID
		// also yields null.
		if (this.eventStyles == null) {
			
			this.eventStyles = new HashMap<String, EventStyle>(); 
			return null;
			
		} else if (this.eventStyles.containsKey(eventID)) {
			
			return this.eventStyles.get(eventID);
			
		} else {
			
			return this.eventStyles.get(eventID);
		}

	}

	public String getMyDataFilename() {
		return "event_styles.txt";
	}
	
}
