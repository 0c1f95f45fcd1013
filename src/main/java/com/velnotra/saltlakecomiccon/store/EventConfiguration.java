/*
 * Builds, once per process, the list of events the app can show from Android resources, and
 * answers per-event queries for whichever event is currently selected. The constructor reads a
 * comma-separated list of event IDs and, for each ID, looks up resources whose names are a field
 * name joined to that ID by an underscore. Missing or blank strings become null, and missing
 * booleans fall back to a default. Most getters delegate to the selected event, and the push flag
 * is kept in private shared preferences.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class EventConfiguration {

	/**
	 * Filled in resource order by loadEventInfo and searched linearly by ID, so if an ID is listed
	 * twice the first entry wins.
	 */
	private List<EventInformation> eventList;

    public static final String PREF_FILE_NAME = "CON_PREFERENCES";
    public static final String PREF_PUSH_ENABLED = "PREF_PUSH_ENABLED";

    /**
     * The per-event getters call methods on the event this ID names, so it must match a loaded
     * event for them to return anything.
     */
    private String selectedEventID;
    
    private boolean enableEventMenu;
    
    private boolean pushEnabled;
    
    private static EventConfiguration _instance;
    
    private Context context;

    /**
     * Lazily creates the single instance. The context is captured only on the first call and later
     * arguments are ignored; setContext is the way to replace it.
     */
    public static EventConfiguration getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new EventConfiguration(ctx);
        }

        return _instance;
    }

    private EventConfiguration(Context ctx) {

        // Stored before anything else because every resource lookup below goes through this field.
        context = ctx;
        
        // read the event menu flag from the config resources
        enableEventMenu = this.getConfigBoolean(R.bool.enableEventMenu, true);

        // The configured default ID is assigned directly inside loadEventInfo, not through
        // setSelectedEventID, so it is kept even if no listed event has that ID.
        loadEventInfo();
        
        // Reading the stored flag goes through setPushEnabled, so every construction also writes
        // the value back, which creates the preference as true on first launch.
        readStoredPreferences(ctx);
    }

    /**
     * Requires event_list to be a non-blank string, because a missing or blank resource comes back
     * as null and is split directly.
     */
    private void loadEventInfo() {
    	
    	//returns comma separated list of events
    	String events = getConfigString(R.string.event_list);
    	
    	//ID of the event selected by default
    	selectedEventID = getConfigString(R.string.selectedEvent);
    	
    	//split them
    	String[] ids;
    	
    	// Nothing is trimmed: "a, b" yields "a" and " b", and the second would be looked up as
    	// eventName_ b, so IDs must be listed without spaces.
    	ids = events.split(",");
    	
    	//allocate list to hold event data
    	this.eventList = new ArrayList<EventInformation>(ids.length);
    	
    	//iterate through ids and build event data
    	for (String id : ids) {
    		// Each event is built eagerly; a missing resource only leaves that one field null or
    		// at its default.
    		this.eventList.add(loadEvent(id));
    	}
	}
    
    /**
     * Builds an event from resources named field_ID. For ID 12, the name comes from the string
     * resource eventName_12 and the map flag comes from the bool resource eventHasMap_12.
     */
    private EventInformation loadEvent(String eventID) {

        String eventName = getEventConfigString(eventID, "eventName");
        String eventDateString = getEventConfigString(eventID, "eventDateString");

        EventInformation event = new EventInformation(eventName, eventDateString, eventID);
        
        event.setFacebookFeedAuthor(getEventConfigString(eventID, "eventFacebookFeedAuthor"));
        event.setFacebookFeedURL(getEventConfigString(eventID, "eventFacebookFeedURL"));
        event.setDataURL(getEventConfigString(eventID, "eventDataURL"));
        event.setPurchaseTicketsURL(getEventConfigString(eventID, "eventPurchaseTicketsURL"));
        event.setImageRootURL(getEventConfigString(eventID, "eventImageRootURL"));
        event.setNewsFeedURL(getEventConfigString(eventID, "eventNewsFeedURL"));
        event.setFlickrURL(getEventConfigString(eventID, "eventFlickrURL"));
        event.setTwitterURL(getEventConfigString(eventID, "eventTwitterURL"));
        event.setYoutubeURL(getEventConfigString(eventID, "eventYoutubeURL"));
        event.setInstagramURL(getEventConfigString(eventID, "eventInstagramURL"));
        // Missing bool resources default to true, so an event allows ticket loading and has a map
        // unless its config says otherwise.
        event.setAllowTicketLoading(getEventConfigBoolean(eventID, "eventAllowTicketLoading", true));
        event.setHasMap(getEventConfigBoolean(eventID, "eventHasMap", true));   
        // Unlike the other fields, these two are the same for every event and come from Constants,
        // not from per-event resources.
        event.setSmallURL(Constants.BASE_IMAGE_URL + "/media/small");
        event.setThumbURL(Constants.BASE_IMAGE_URL + "/media/thumb");

        return event;
    }

    /**
     * getIdentifier returns 0 when no resource has the composed name, and getConfigString turns
     * that into null.
     */
    private String getEventConfigString(String eventID, String fieldName) {

        String idString = fieldName + "_" + eventID;
        int id = context.getResources().getIdentifier(idString, "string", context.getPackageName());

        String value = getConfigString(id);
        // Values starting with http are passed through Constants.serverURL; any other value,
        // including null, is returned as it is.
        return (value != null && value.startsWith("http")) ? Constants.serverURL(value) : value;
    }

    /**
     * Returns null both for id 0 (no such resource) and for empty or whitespace-only text, so
     * callers see either null or non-blank text.
     */
    private String getConfigString(int id) {

        String ret = null;
        
        if (id > 0) {
            ret = context.getResources().getString(id);
        }

        if (ret == null || ret.trim().equals("")) { ret = null; }

        return ret;
    }
    
    /**
     * Uses the same name scheme as getEventConfigString, but for bool resources, and returns the
     * given default when no resource matches.
     */
    private boolean getEventConfigBoolean(String eventID, String fieldName, boolean defaultValue) {
    	
    	String nameString = fieldName + "_" + eventID;
    	int identifier = context.getResources().getIdentifier(nameString, "bool", context.getPackageName());
    	return getConfigBoolean(identifier, defaultValue);
    	
    }
    
    private boolean getConfigBoolean(int configId, boolean defaultValue) {
    	
    	if (configId > 0) return context.getResources().getBoolean(configId);
    	else return defaultValue;
    }

    @SuppressWarnings("unused")
	private void loadSLCComicconInfo() {
    	
    	this.eventList.add(this.getFanXInformation());
    	this.eventList.add(this.getSLComicconInformation());
    	
    	this.selectedEventID = "77";
    }
    
    @SuppressWarnings("unused")
	private void loadSuperconInfo() {
    	
    	this.eventList.add(this.getMagicCityEventInformation());
    	this.eventList.add(this.getSuperconEventInformation());
    	this.eventList.add(this.getAnimateMiamiEventInformation());
    	
    	this.selectedEventID = "41";
		
    }
    
    private EventInformation getFanXInformation() {
    	
    	EventInformation fanx = new EventInformation("FANX 2015", "January 29-31st, 2015", "77");
    	
    	fanx.setFacebookFeedAuthor("FanX 2015");
    	fanx.setFacebookFeedURL("https://graph.facebook.com/examplecon/posts?access_token=APP_ID|APP_SECRET&fields=object_id,message,link,created_time,name,link");
    	fanx.setDataURL("http://data.tickets.example/schedule_new_77.html");
    	fanx.setPurchaseTicketsURL("https://register.tickets.example/e/fanx_2015");
    	fanx.setImageRootURL("http://register.tickets.example/attachments/media/med");
    	fanx.setNewsFeedURL(null);
    	fanx.setFlickrURL(null);
    	fanx.setTwitterURL("https://twitter.com/examplecon");
    	fanx.setYoutubeURL("http://www.youtube.com/examplecon");
    	fanx.setInstagramURL("http://instagram.com/examplecon");
    	fanx.setSmallURL("http://register.tickets.example/attachments/media/small");
        fanx.setThumbURL("http://register.tickets.example/attachments/media/thumb");
        
        return fanx;
    }
    
    private EventInformation getSLComicconInformation() {
    	
    	EventInformation slcc = new EventInformation("SLCC 2015", "TBD", "9000");
    	
    	slcc.setFacebookFeedAuthor("SLCC 2015");
    	slcc.setFacebookFeedURL("https://graph.facebook.com/examplecon/posts?access_token=APP_ID|APP_SECRET&fields=object_id,message,link,created_time,name,link");
    	slcc.setDataURL(null);
    	slcc.setPurchaseTicketsURL(null);
    	slcc.setImageRootURL("https://register.tickets.example/attachments/media/med");
    	slcc.setNewsFeedURL(null);
    	slcc.setFlickrURL(null);
    	slcc.setTwitterURL("https://twitter.com/examplecon");
    	slcc.setYoutubeURL("http://www.youtube.com/examplecon");
    	slcc.setInstagramURL("http://instagram.com/examplecon");
    	slcc.setSmallURL("https://register.tickets.example/attachments/media/small");
        slcc.setThumbURL("https://register.tickets.example/attachments/media/thumb");
        
        return slcc;
    }
    
    private EventInformation getAnimateMiamiEventInformation() {
    	
    	EventInformation animateMiami = new EventInformation("Animate Miami", "November 14-16th, 2015", "42");
    	
    	animateMiami.setFacebookFeedAuthor("Animate Miami");
    	animateMiami.setFacebookFeedURL("https://graph.facebook.com/exampleanime/posts?access_token=APP_ID|APP_SECRET&fields=object_id,message,link,created_time,name,link");
    	animateMiami.setDataURL("http://data.tickets.example/schedule_new_42.html");
    	animateMiami.setPurchaseTicketsURL("https://register.tickets.example/e/animate_miami");
    	animateMiami.setImageRootURL("https://register.tickets.example/attachments/media/med");
    	animateMiami.setNewsFeedURL(null);
    	animateMiami.setFlickrURL("https://www.flickr.com/photos/examplesupercon/sets/");
    	animateMiami.setTwitterURL("https://twitter.com/exampleanime");
    	animateMiami.setYoutubeURL("http://www.youtube.com/examplesupercon");
    	animateMiami.setInstagramURL("http://instagram.com/examplesupercon");
    	animateMiami.setSmallURL("https://register.tickets.example/attachments/media/small");
        animateMiami.setThumbURL("https://register.tickets.example/attachments/media/thumb");
        
        return animateMiami;
    }
    
    private EventInformation getSuperconEventInformation() {
    	
    	EventInformation supercon = new EventInformation("Florida Supercon", "June 25th-28th, 2015", "97");
    	
    	supercon.setFacebookFeedAuthor("Animate Miami");
    	supercon.setFacebookFeedURL("https://graph.facebook.com/examplesupercon/posts?access_token=APP_ID|APP_SECRET&fields=object_id,message,link,created_time,name,link");
    	supercon.setDataURL("http://data.tickets.example/schedule_new_97.html");
    	supercon.setPurchaseTicketsURL("https://register.tickets.example/e/florida_supercon_2015");
    	supercon.setImageRootURL("https://register.tickets.example/attachments/media/med");
    	supercon.setNewsFeedURL(null);
    	supercon.setFlickrURL("https://www.flickr.com/photos/examplesupercon/sets/");
    	supercon.setTwitterURL("https://twitter.com/examplesc");
    	supercon.setYoutubeURL("http://www.youtube.com/examplesupercon");
    	supercon.setInstagramURL("http://instagram.com/examplesupercon");
    	supercon.setSmallURL("https://register.tickets.example/attachments/media/small");
    	supercon.setThumbURL("https://register.tickets.example/attachments/media/thumb");
        
        return supercon;
    }
    
    private EventInformation getMagicCityEventInformation() {
    	
    	EventInformation magicCity = new EventInformation("Magic City Comic Con", "January 16th-18th, 2015", "41");
    	
    	magicCity.setFacebookFeedAuthor("Animate Miami");
    	magicCity.setFacebookFeedURL("https://graph.facebook.com/examplecitycon/posts?access_token=APP_ID|APP_SECRET&fields=object_id,message,link,created_time,name,link");
    	magicCity.setDataURL("http://data.tickets.example/schedule_new_41.html");
    	magicCity.setPurchaseTicketsURL("https://register.tickets.example/e/magic_city_comic_con");
    	magicCity.setImageRootURL("https://register.tickets.example/attachments/media/med");
    	magicCity.setNewsFeedURL(null);
    	magicCity.setFlickrURL("https://www.flickr.com/photos/examplesupercon/sets/");
    	magicCity.setTwitterURL("https://twitter.com/exampleanime");
    	magicCity.setYoutubeURL("http://www.youtube.com/examplesupercon");
    	magicCity.setInstagramURL("http://instagram.com/examplesupercon");
    	magicCity.setSmallURL("https://register.tickets.example/attachments/media/small");
    	magicCity.setThumbURL("https://register.tickets.example/attachments/media/thumb");
        
        return magicCity;
    }
    
    /**
     * An absent key yields true, so push stays on until it is turned off.
     */
    private void readStoredPreferences(Context ctx) {
		
		// first read the stored prefs
		
		SharedPreferences sharedPreferences =
				ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		
		this.setPushEnabled(ctx, sharedPreferences.getBoolean(PREF_PUSH_ENABLED, true));
		
	}
	
	/**
	 * commit writes synchronously, so the flag is on disk before setPushEnabled returns.
	 */
	private void writePreferences(Context ctx) {
		
		SharedPreferences sharedPreferences =
				ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Put preferences
		editor.putBoolean(PREF_PUSH_ENABLED, this.pushEnabled);

		// Commit the edits
		editor.commit(); 
	}
	
	public Context getContext() {
		return this.context;
	}
	
	/**
	 * Replaces only the context used for later resource lookups; events that are already loaded
	 * are not reread.
	 */
	public void setContext(Context ctx) {
		this.context = ctx;
	}

	
	public String getSelectedEventID() {
		return selectedEventID;
	}

	/**
	 * Only an ID present in the loaded list is accepted. With an absent or empty list every call
	 * does nothing, and a null argument matches no event.
	 */
	public void setSelectedEventID(String selectedEventID) {
		
		if (this.eventList == null || this.eventList.size() == 0) return; 
		
		//search for event id
		for (EventInformation ev : this.eventList ) {
			if (ev.getEventID().equals(selectedEventID)) {
					this.selectedEventID = selectedEventID;
			}
		}
		//unknown ids are ignored
		
	}

	public List<EventInformation> getEventList() {
		return eventList;
	}

	public void setEventList(List<EventInformation> eventList) {
		this.eventList = eventList;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}


	/**
	 * Updates the in-memory flag and persists it at once; the given context is used only to open
	 * the preferences.
	 */
	public void setPushEnabled(Context ctx, boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
		writePreferences(ctx);
	}
    
    
    public EventInformation getSelectedEvent() {
		return getEventByEventID(this.selectedEventID);
	}

	/**
	 * Linear scan that returns the first event with an equal ID. It returns null for a null ID, an
	 * empty list or no match.
	 */
	public EventInformation getEventByEventID(String eventID) {

		if (eventID == null || this.eventList == null ||  this.eventList.size() <= 0) return null;
		
		EventInformation info = null;
		
		for (EventInformation evInfo : this.eventList) {
			if (eventID.equals(evInfo.getEventID())) {
				info = evInfo;
				break;
			}
		}
		
		return info;
	}
    
	public int getPlaceholderIcon(Context ctx) {
		return getPlaceholderIcon(ctx, this.selectedEventID);
	}

	/**
	 * Looks for the drawable event_icon_ID and falls back to ic_launcher; the result is 0 only if
	 * neither exists.
	 */
	public int getPlaceholderIcon(Context ctx, String eventID) {
        
        // default place holder image, if we don't have one specifically for this event
        String fieldName = "event_icon_" + eventID;
        int id = ctx.getResources().getIdentifier(fieldName, "drawable", ctx.getPackageName());

        if (id == 0) {
            id = ctx.getResources().getIdentifier("ic_launcher", "drawable", ctx.getPackageName());
        }

        return id;
    }

    /**
     * These getters each require the selected ID to resolve to a loaded event. They return that
     * event's field, which may be null when its resource was missing or blank.
     */
    public String getSelectedEventDataURL() { return this.getSelectedEvent().getDataURL(); }

    public String getFacebookFeedURL() { return this.getSelectedEvent().getFacebookFeedURL(); }

    public String getFacebookFeedAuthor() { return this.getSelectedEvent().getFacebookFeedAuthor(); }

    public String getPurchaseTicketsURL() { return this.getSelectedEvent().getPurchaseTicketsURL(); }

    public String getImageRootURL() { return this.getSelectedEvent().getImageRootURL(); }
    
    public String getSmallURL() { return this.getSelectedEvent().getSmallURL(); }
    
    public String getThumbURL() { return this.getSelectedEvent().getThumbURL(); }

    public String getNewsFeedURL() { return this.getSelectedEvent().getNewsFeedURL(); }

    public String getFlickrLink() {
        return this.getSelectedEvent().getFlickrURL();
    }
    public String getYoutubeLink() {
        return this.getSelectedEvent().getYoutubeURL();
    }

    public String getTwitterLink() {
        return this.getSelectedEvent().getTwitterURL();
    }

    public String getInstagramLink() {
        return this.getSelectedEvent().getInstagramURL();
    }

    public String getAdURL() {
    	return this.getSelectedEvent().getAdURL();
    }
    
    /**
     * Reads the color resource primary_color_ID for the selected event. That resource must exist,
     * because getColor rejects an ID of 0 with Resources.NotFoundException.
     */
    public int getPrimaryColor(Context ctx) {
    	
    	String eventID = getSelectedEvent().getEventID();
    	String idString = "primary_color_" + eventID;
        int id = ctx.getResources().getIdentifier(idString, "color", ctx.getPackageName());
        
        return ctx.getResources().getColor(id);
    	
    }
    
    /**
     * Same lookup as getPrimaryColor, with the secondary_color_ prefix.
     */
    public int getSecondaryColor(Context ctx) {
    	
    	String eventID = getSelectedEvent().getEventID();
    	String idString = "secondary_color_" + eventID;
        int id = ctx.getResources().getIdentifier(idString, "color", ctx.getPackageName());
        
        return ctx.getResources().getColor(id);
    }
    
    /**
     * Same lookup as getPrimaryColor, with the third_color_ prefix.
     */
    public int getThirdColor(Context ctx) {
    	
    	String eventID = getSelectedEvent().getEventID();
    	String idString = "third_color_" + eventID;
        int id = ctx.getResources().getIdentifier(idString, "color", ctx.getPackageName());
        
        return ctx.getResources().getColor(id);
    }
    
    /**
     * Same lookup as getPrimaryColor, with the background_color_ prefix.
     */
    public int getBackgroundColor(Context ctx) {
    	
    	String eventID = getSelectedEvent().getEventID();
    	String idString = "background_color_" + eventID;
        int id = ctx.getResources().getIdentifier(idString, "color", ctx.getPackageName());
        
        return ctx.getResources().getColor(id);
    }
    
    /**
     * Returns 0 when the selected event has no floor_map_ID drawable, so callers must check before
     * using the value.
     */
    public int getMapImageResourceID(Context ctx) {
    	
    	String eventID = getSelectedEvent().getEventID();
    	String idString = "floor_map_" + eventID;
    	int id = ctx.getResources().getIdentifier(idString, "drawable", ctx.getPackageName());
    	return id;
    	
    }
    
    /**
     * Same as getMapImageResourceID, with the floor_map_small_ prefix; 0 means the event has no
     * small map.
     */
    public int getSmallMapImageResourceID(Context ctx) {
    	String eventID = getSelectedEvent().getEventID();
    	String idString = "floor_map_small_" + eventID;
    	int id = ctx.getResources().getIdentifier(idString, "drawable", ctx.getPackageName());
    	return id;
    }
    
    /**
     * Read once from the enableEventMenu bool resource, defaulting to true; the setter changes it
     * only in memory.
     */
    public boolean isEnableEventMenu() {
		return enableEventMenu;
	}

	public void setEnableEventMenu(boolean enableEventMenu) {
		this.enableEventMenu = enableEventMenu;
	}

	/**
	 * Both endpoints are the same for every event and go through Constants.serverURL, like
	 * resource values that start with http.
	 */
	public String getOrderVerificationURL() {
    	return Constants.serverURL("https://purchase.tickets.example/mobile/get_order");
    }
	
	public String getQRVerificationURL() {
		return Constants.serverURL("https://purchase.tickets.example/mobile/get_qr");
	}
}
