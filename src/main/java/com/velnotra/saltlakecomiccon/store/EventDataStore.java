package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.model.BeaconItem;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.FAQ;
import com.velnotra.saltlakecomiccon.model.FeaturedItem;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Holds one event's downloaded data and the user's selections for it. There is one instance per
 * event ID.
 */
public class EventDataStore {
	/**
	 * 3,600,000 ms, compared against lastUpdate in needUpdate.
	 */
	public static final long UPDATE_INTERVAL = (60 * 60) * 1000; // 1 hour
	public static final long AD_SHOW_INTERVAL = (15 * 60) * 1000; // 15 minutes
    public static final String FULL_SCHEDULE_FILENAME = "full_schedule";
    public static final String MY_DATA_FILENAME = "my_data";
	
	/**
	 * Created lazily. Instances are cached by event ID and never removed.
	 */
	private static Map<String, EventDataStore> instanceMap;

	/**
	 * 0 means never updated, which makes needUpdate return true.
	 */
	private long lastUpdate = 0;
	private String eventID;

	private List<ScheduleDay> mySchedule;
	private List<ScheduleDay> fullSchedule;
	private List<ScheduleDay> filteredSchedule;
    private ArrayList<String> scheduleTags;
    
    private ArrayList<String> scheduleCategories;
    private ArrayList<String> guestCategories;
    
	private List<Guest> myGuests;
	private List<Exhibit> myExhibits;
	
	private List<Exhibit> exhibits;
	private List<FAQ> faqList;
	private List<StoryItem> news;
	private List<Guest> guests;
    private List<Guest> featuredGuests;

    private List<EventMaps> eventMaps;
    private List<Goal> goals;
	private String infoHTML;
	
	private boolean scheduleFromDisk;
	
	public Bitmap mapImage;

    /**
     * -1 means no notification ID is pending.
     */
    private int notificationID = -1;
	
	private List<BeaconItem> beacons;
	
	private List<FeaturedItem> featuredItems;

	private List<EventMaps> event_maps;
	public Boolean offline_notification = false;
	public String offline_notification_text = "";
	public String last_notification = "";

	private long adDismissTime; //time the last ad was dismissed

	public static final String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX";
	
	/**
	 * Constructor
	 * @param eventID
	 */
	private EventDataStore(Context context, String eventID) {
		this.eventID = eventID;
		// Reads from disk immediately, so the first getInstance call for an event performs file
		// I/O.
		loadDataFromDisk(context);
	}
	
	/**
	 * Pull instance of EventDataStore for current event
	 * @param context
	 * @return current instance if it exists or new if not
	 */
	public static EventDataStore getInstance(Context context) {
		// Uses the event currently selected in EventConfiguration.
		return getInstance(context, EventConfiguration.getInstance(context).getSelectedEventID());
	}

	/**
	 * Pull instance of EventDataStore of the specified event. 
	 * @param context
	 * @param eventID
	 * @return current instance if it exists or new if not
	 */
	public static EventDataStore getInstance(Context context, String eventID) {
		if(instanceMap == null) {
			instanceMap = new HashMap<String, EventDataStore>();
		}
		
		EventDataStore instance = instanceMap.get(eventID);

		if(instance == null) {
			instance = new EventDataStore(context, eventID);
			instanceMap.put(eventID, instance);
		}
		return instance;
	}
	
	/**
	 * Will add or remove item from my mySchedule depending on if already in mySchedule
	 * @param item
	 * @param context
	 */
	public void addOrRemoveItemInMySchedule(ScheduleItem item,  Context context) {
		if(isItemInMySchedule(item)) {
			removeItemFromMySchedule(item, context, true);
		} else {
			addItemToMySchedule(item, context, true);
		}
	}

	/**
	 * Add item to mySchedule
	 * @param item
	 * @param context
	 * @param shouldSaveMyData
	 */
	private void addItemToMySchedule(ScheduleItem item, Context context, boolean shouldSaveMyData) {
        // Built from the full schedule's days so the new item lands in its matching day.
        if(mySchedule == null) {
            mySchedule = createScheduleDayListFromFullSchedule();
        }
		DataStoreUtils.addItemToSchedule(mySchedule, item);
		item.scheduleNotifications(context);
		if(shouldSaveMyData) {
			saveMyData(context);
		}
	}

	/**
	 * Remove item from MySchedule
	 * @param item
	 * @param context
	 * @param shouldSaveMyData
	 */
	public void removeItemFromMySchedule(ScheduleItem item, Context context, boolean shouldSaveMyData) {
		// Notifications are cancelled before the empty check, so they are removed even when
		// mySchedule holds nothing.
		item.removeNotifications(context);
		if(mySchedule == null || mySchedule.size() == 0) {
			return;
		}
		// The item is removed from every day. Days left empty stay in the list.
		for(ScheduleDay day : mySchedule) {
			day.removeItem(item);
		}
		
		if(shouldSaveMyData) {
			saveMyData(context);
		}
	}

	/**
	 * determine if item is already in MySchedule
	 * @param item
	 * @return
	 */
	public boolean isItemInMySchedule(ScheduleItem item) {
		if(mySchedule == null || mySchedule.size() == 0) {
			return false;
		}
		
		for(ScheduleDay day : mySchedule) {
			List<ScheduleItem> items = day.getItems();
			for(ScheduleItem existingItem : items) {
				// Matches on ID, not identity, so items rebuilt by a reload still count as
				// present.
				if(existingItem.getID().equals(item.getID())) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Add or remove guest from MyGuests depending on if already in MyGuests
	 * @param guest
	 * @param context
	 */
	public void addOrRemoveItemInMyGuests(Guest guest, Context context) {
		if(isItemInMyGuests(guest)) {
			removeItemFromMyGuests(guest, context, true);
		} else {
			addItemToMyGuests(guest, context, true);
		}
	}

	/**
	 * Add guest to MyGuests
	 * @param guest
	 * @param context
	 * @param shouldSaveMyData
	 */
	private void addItemToMyGuests(Guest guest, Context context, boolean shouldSaveMyData) {
		if(myGuests == null) {
			myGuests = new ArrayList<Guest>();
		}
		
		// No duplicate check is made here. The public toggle checks membership first.
		myGuests.add(guest);
		
		if(shouldSaveMyData) {
			saveMyData(context);
		}
	}

	/**
	 * remove guest from MyGuests
	 * @param guest
	 * @param context
	 * @param shouldSaveMyData
	 */
	public void removeItemFromMyGuests(Guest guest, Context context, boolean shouldSaveMyData) {
		if(myGuests == null || myGuests.size() == 0) {
			return;
		}
		
		// The stored instance with the same ID is removed, because the argument may be a different
		// object.
		Guest deleteMe = null;
		for(Guest existingItem : myGuests) {
			if(existingItem.getId().equals(guest.getId())) {
				deleteMe = existingItem;
				break;
			}
		}
		
		if(deleteMe != null) {
			myGuests.remove(deleteMe);
			if(shouldSaveMyData) {
				saveMyData(context);
			}
		}
	}

	/**
	 * Determine if guest is already in MyGuests
	 * @param guest
	 * @return
	 */
	public boolean isItemInMyGuests(Guest guest) {
		if(myGuests == null || myGuests.size() == 0) {
			return false;
		}
		
		for(Guest item : myGuests) {
			if(item.getId().equals(guest.getId())) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Add or remove exhibit from MyExhibits depending on if it is already in MyExhibits
	 * @param exhibit
	 * @param context
	 */
	public void addOrRemoveItemInMyExhibits(Exhibit exhibit, Context context) {
		if(isItemInMyExhibits(exhibit)) {
			removeItemFromMyExhibits(exhibit, context, true);
		} else {
			addItemToMyExhibits(exhibit, context, true);
		}
	}

	/**
	 * Add exhibit to MyExhibits
	 * @param exhibit
	 * @param context
	 * @param shouldSaveMyData
	 */
	private void addItemToMyExhibits(Exhibit exhibit, Context context, boolean shouldSaveMyData) {
		if(myExhibits == null) {
			myExhibits = new ArrayList<Exhibit>();
		}
		
		// No duplicate check is made here. The public toggle checks membership first.
		myExhibits.add(exhibit);
		
		if(shouldSaveMyData) {
			saveMyData(context);
		}
	}

	/**
	 * Remove Exhibit from MyExhibits
	 * @param exhibit
	 * @param context
	 * @param shouldSaveMyData
	 */
	public void removeItemFromMyExhibits(Exhibit exhibit, Context context, boolean shouldSaveMyData) {
		if(myExhibits == null || myExhibits.size() == 0) {
			return;
		}
		
		// The stored instance with the same ID is removed, because the argument may be a different
		// object.
		Exhibit deleteMe = null;
		for(Exhibit existingItem : myExhibits) {
			if(existingItem.getId().equals(exhibit.getId())) {
				deleteMe = existingItem;
				break;
			}
		}
		
		if(deleteMe != null) {
			myExhibits.remove(deleteMe);
			if(shouldSaveMyData) {
				saveMyData(context);
			}
		}
	}

	/**
	 * Determine if exhibit is already in MyExhibits
	 * @param exhibit
	 * @return
	 */
	public boolean isItemInMyExhibits(Exhibit exhibit) {
		if(myExhibits == null || myExhibits.size() == 0) {
			return false;
		}
		
		for(Exhibit item : myExhibits) {
			if(item.getId().equals(exhibit.getId())) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Save the user's selected schedule items, guests and exhibits to disk
	 * @param context
	 */
	private void saveMyData(Context context) {
		// File layout: mySchedule is "id:minutes" pairs, and myGuests and myExhibits are plain ID
		// lists, all comma-separated. For example, two items "12" and "40" with 10 and 5 minutes
		// give "12:10,40:5".
		String scheduleList = getMyScheduleIDList();
		String guestsList = myGuestsIDList();
		String exhibitsList = myExhibitsIDList();
		Map<String, Object> myData = new HashMap<String, Object>();
		myData.put("mySchedule", scheduleList);
		myData.put("myGuests", guestsList);
		myData.put("myExhibits", exhibitsList);
		FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, myData);
	}

	/**
	 * Generate string containing a comma seperated list of IDs for all the user's current selected Guests 
	 * @return string containing list
	 */
	private String myGuestsIDList() {
		String result = null;
		
		if(myGuests == null || myGuests.size() == 0) {
			return "";
		}
		
		for(Guest item : myGuests) {
			if(result == null) {
				result = item.getId();
			} else {
				result += "," + item.getId();
			}
		}
		
		if(result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * Generate string containing a comma seperated list of IDs for all the user's current selected Exhibits 
	 * @return string containing list
	 */
	private String myExhibitsIDList() {
		String result = null;
		
		if(myExhibits == null || myExhibits.size() == 0) {
			return "";
		}
		
		for(Exhibit item : myExhibits) {
			if(result == null) {
				result = item.getId();
			} else {
				result += "," + item.getId();
			}
		}
		
		if(result == null) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Generate string containing a comma seperated list of IDs for all the user's current selected Schedule items
	 * @return string containing list
	 */
	private String getMyScheduleIDList() {
		String result = null;
		
		if(mySchedule == null || mySchedule.size() == 0) {
			return "";
		}
		
		for(ScheduleDay day : mySchedule) {
			for(ScheduleItem item : day.getItems()) {
				int minutesToNotify = item.getMinutesToNotify();
				if(result == null) {
					result = item.getID() + ":" + minutesToNotify;
				} else {
					result += "," + item.getID() + ":" + minutesToNotify;
				}
			}
		}
		if(result == null) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Process saved JSON data to create all items that the user has selected as part of their MY DATA
	 * @param context
	 */
	public void loadMyData(Context context) {
		mySchedule = createScheduleDayListFromFullSchedule();


		Log.i("DATANEED","My Schedule created from full schedule. Days: "+mySchedule.size());
		try {
			Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
			// If the read yields null, the get calls below throw, and the catch path runs.
			Map<String, Object> myData = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, mapType);
			String scheduleList = (String) myData.get("mySchedule");
			String guestList = (String) myData.get("myGuests");
			String exhibitList = (String) myData.get("myExhibits");
			
			setupMyScheduleFromIDList(context, scheduleList);
			setupMyGuestsFromIDList(context, guestList);
			setupMyExhibitsFromIDList(exhibitList);
		} catch(Exception e) {
			myGuests = new ArrayList<Guest>();
			myExhibits = new ArrayList<Exhibit>();
			saveMyData(context);
		}
	}

	/**
	 * Create exhibit items from saved list of user's exhibits
	 * @param exhibitList
	 */
	private void setupMyExhibitsFromIDList(String exhibitList) {
		myExhibits = new ArrayList<Exhibit>();
		if(exhibitList != null) {
			String[] itemArray = exhibitList.split(",");
			
			for(String itemIDString : itemArray) {
				// IDs that no longer exist in exhibits are dropped silently.
				Exhibit item = findExhibitByID(itemIDString);
				if(item != null) {
					myExhibits.add(item);
				}
			}
		}
		
	}
	

	/**
	 * Create Guest items from saved list of user's guests
	 * @param context
	 * @param guestList
	 */
	private void setupMyGuestsFromIDList(Context context, String guestList) {
		myGuests = new ArrayList<Guest>();
		if(guestList != null) {
			String[] itemArray = guestList.split(",");
			
			for(String itemIDString : itemArray) {
				// IDs that no longer exist in guests are dropped silently.
				Guest item = findGuestByID(itemIDString);
				if(item != null) {
					myGuests.add(item);
				}
			}
		}
		
	}

	/**
	 * Create ordered list of ScheduleItems corresponding to users selected schedule items
	 * @param context
	 * @param scheduleList
	 */
	private void setupMyScheduleFromIDList(Context context, String scheduleList) {
        
		if(scheduleList != null) {
			String[] itemArray = scheduleList.split(",");
			
			for(String itemIDInfo : itemArray) {
				// Each entry has the form "id:minutes", so IDs must not contain ':' or ','.
				String[] infoSplit = itemIDInfo.split(":");
				String itemIDString = infoSplit[0];
				// Entries saved without a ":minutes" part fall back to 10 minutes. A non-numeric
				// value makes parseInt throw, which ends the load in the caller's catch block.
				String minutesToNotifyString = "10";
				if(infoSplit.length == 2) {
					minutesToNotifyString = infoSplit[1];
				}
				ScheduleItem item = findScheduleItemByID(itemIDString);
                
				if(item != null) {
					item.setMinutesToNotify(Integer.parseInt(minutesToNotifyString));
					// Saving is turned off so the file is not rewritten once per item while it is
					// being read. Notifications are still scheduled again for each restored item.
					addItemToMySchedule(item, context, false);
				}
			}
		}
		
	}
	
	/**
	 * Persist full schedule data to disk
	 * @param context
	 * @param data
	 */
	public void writeJsonDataToDisk(Context context, Object data) {
		lastUpdate = System.currentTimeMillis();
		FileUtil.writeJsonObjectToDisk(getFullScheduleFileName(), context, data);
	}
	
	/**
	 * Load the saved event data from disk, if present, and rebuild the user's data from it
	 * @param context
	 */
	public void loadDataFromDisk(Context context) {
		//Retreive last update from file timestamp
		File file = context.getFileStreamPath(getFullScheduleFileName());
		if(file.exists()) {
			// On a cold start the file's modified time stands in for the last update, so the
			// one-hour refresh window survives app restarts.
			lastUpdate = file.lastModified();
			Type mapType = new TypeToken<Map<String, Object>>(){}.getType();
			Map<String, Object> eventData = (Map<String, Object>) FileUtil.readJsonObjectFromDisk(getFullScheduleFileName(), context, mapType);
			if(eventData != null) {
				try {
					// Passing false stops data just read from disk from being written back to
					// disk.
					readDataResponse(context, eventData, false);
					loadMyData(context);
				} catch (Exception e) {
					// The exception is only logged. Any lists read before the failure stay as they
					// are.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pull the ScheduleItem with corresponding ID from the full schedule
	 * @param scheduleID
	 * @return the item, or null if not found
	 */
	public ScheduleItem findScheduleItemByID(String scheduleID) {
		// Expects fullSchedule to be set. Returns null when no item has the ID.
		for(ScheduleDay day : fullSchedule) {
			for(ScheduleItem item : day.getItems()) {
				if(item.getID().equals(scheduleID)) {
					return item;
				}
			}
		}
        
        
		return null;
	}

	/**
	 * Find the index of the day in the full schedule that contains the item
	 * @param scheduleID
	 * @return day index, or 0 if not found
	 */
	public int getDayIndexForItem(String scheduleID) {

		//Check for null fullSchedule
		if(fullSchedule==null||fullSchedule.size()<=0) return 0;

		for(int i=0; i<fullSchedule.size(); i++) {
			ScheduleDay day = fullSchedule.get(i);
			// Null or empty days are skipped.
			if(day==null||day.getItems().size()<=0) continue;
			for (ScheduleItem item : day.getItems()) {
				if (item.getID().equals(scheduleID)) {
					return i;
				}
			}
		}


		// Not-found returns 0, the same value as an item found in the first day.
		return 0;
	}
    
	
	
	/**
	 * Process server response to create guests, exhibits, news, maps and goals
	 * @param context
	 * @param data
	 * @param shouldSaveData
	 */
	public void readDataResponse(Context context, Object data, boolean shouldSaveData) {
        
		double maxMemory = (Runtime.getRuntime().maxMemory()/1048576); // in MB
        double goodMemory = 32;
        int goodMemoryIndex = 1;
        
        if(maxMemory > goodMemory){
            goodMemoryIndex = 1;
        }
        else if (maxMemory == goodMemory) {
            goodMemoryIndex = 0;
        } else {
            goodMemoryIndex = -1;
        }
        
        
		Map<String, Object> eventData = (Map<String, Object>) data;
        
        // The map entry is cleared so no map image is loaded
        eventData.put("Map", null);
        
		String mapURL = (String) eventData.get("Map");
		List<Map<String, Object>> guestList = (List<Map<String, Object>>) eventData.get("Guest");
		List<Map<String, Object>> exhibitList = (List<Map<String, Object>>) eventData.get("Exhibit");
		List<Map<String, Object>> scheduleList = (List<Map<String, Object>>) eventData.get("Schedule");
		List<Map<String, Object>> faqList = (List<Map<String, Object>>) eventData.get("FAQ");
		List<Map<String, Object>> newsList = (List<Map<String, Object>>) eventData.get("Spotlight");
		List<Map<String, Object>> scheduleCatList = (List<Map<String, Object>>) eventData.get("ScheduleTags");
		List<Map<String, Object>> scheduleCatOrganizerList = (List<Map<String, Object>>) eventData.get("ScheduleCategory");
		List<Map<String, Object>> guestCatOrganizerList = (List<Map<String, Object>>) eventData.get("GuestCategory");
		List<Map<String, Object>> featuredItems = (List<Map<String, Object>>) eventData.get("Spotlight");
		List<Map<String, Object>> beaconsList = (List<Map<String, Object>>) eventData.get("Beacons");
		List<Map<String, Object>> eventMapList = (List<Map<String, Object>>) eventData.get("EventMaps");
        List<Map<String, Object>> appReward = (List<Map<String, Object>>) eventData.get("AppReward");

		readGuestListFromList(guestList);
		readExhibitsFromList(exhibitList);
		readNewsFromList(newsList);
		readEventMapsFromList(eventMapList);
        readGoalsFromList(appReward);
		readScheduleFromList(scheduleList);
        
		// Saving here also sets lastUpdate to now, which resets the needUpdate clock.
		if(shouldSaveData) {
			writeJsonDataToDisk(context, data);
		}
        
		// Guests, exhibits and the schedule must already be rebuilt at this point, because the
		// user's saved IDs are resolved against those lists.
		loadMyData(context);
        
	}

	/**
	 * Create and store Guest items from the list in the server response
	 * @param guestList
	 */
	private void readGuestListFromList(List<Map<String, Object>> guestList) {


		// Both lists are replaced before the null check, so a response without guests clears the
		// previous guests.
		guests = new ArrayList<Guest>();
		featuredGuests = new ArrayList<Guest>();

		if (guestList == null) return;

		for(Map<String, Object> response : guestList) {
			Map<String, Object> guestMap = (Map<String, Object>) response.get("Guest");
			List<Map<String, Object>> guestCatList = (List<Map<String, Object>>) response.get("GuestCategory");
			Guest guest = new Guest(guestMap, guestCatList);
			// Featured guests are the same instances held in guests, not copies.
			if (guest.isSpotlight()) {
				featuredGuests.add(guest); // add this guest to featured guests if spotlight is true
			}
			guests.add(guest);

		}
	}
	/**
	 * Create and store Goals items from the list in the server response
	 * @param goalList
	 */
	private void readGoalsFromList(List<Map<String, Object>> goalList) {
        Log.i("READEVENTMAP","READ GOAL MAP FROM LIST");
		goals = new ArrayList<Goal>();

		if (goalList == null) return;

		for(Map<String, Object> response : goalList) {
			Map<String, Object> goalMap = (Map<String, Object>) response.get("AppReward");

			Goal goal = new Goal(goalMap);
			goals.add(goal);

		}
	}
	/**
	 * Create and store EventMaps items from the list in the server response
	 * @param eventMapList
	 */
	private void readEventMapsFromList(List<Map<String, Object>> eventMapList) {
        Log.i("READEVENTMAP","READ EVENT MAP FROM LIST");
		event_maps = new ArrayList<EventMaps>();

		if (eventMapList == null) return;

		for(Map<String, Object> response : eventMapList) {
			Map<String, Object> eventMapMap = (Map<String, Object>) response.get("EventMap");
            Log.i("READEVENTMAP","- MAP");
			EventMaps eventMap = new EventMaps(eventMapMap);
			event_maps.add(eventMap);
		}
	}
	

	/**
	 * Create and store Exhibit items from the list in the server response
	 * @param exhibitList
	 */
	private void readExhibitsFromList(List<Map<String, Object>> exhibitList) {
		exhibits = new ArrayList<Exhibit>();

		if (exhibitList == null) return;
		
		for(Map<String, Object> response : exhibitList) {
			Map<String, Object> exhibitMap = (Map<String, Object>) response.get("Exhibit");
			Exhibit exhibit = new Exhibit(exhibitMap);
			exhibits.add(exhibit);
		}
		
		// Uses Exhibit's natural ordering.
		Collections.sort(exhibits);
	}
	
	/**
	 * Create and store all ScheduleItems from the list in the server response
	 * @param scheduleList
	 */
	private void readScheduleFromList(List<Map<String, Object>> scheduleList) {
		Map<Long, ScheduleDay> sortedMap = new HashMap<Long, ScheduleDay>();

		// A null list returns before fullSchedule is replaced, so the previous schedule is kept.
		// The other readers clear their list first.
		if (scheduleList == null) return;
		
		fullSchedule = new ArrayList<ScheduleDay>();
		
		for(Map<String, Object> response : scheduleList) {
			ScheduleDay day = null;
			// dayNum is the position of the key in this entry's iteration order. It restarts at 0
			// for each entry in the list.
			int dayNum = 0;
			for(String key : response.keySet()) {
				
				List<Map<String, Object>> scheduleItems = (List<Map<String, Object>>) response.get(key);
				
				for(Map<String, Object> mapItem : scheduleItems) {
					ScheduleItem item = new ScheduleItem(mapItem, dayNum,eventID);
					
					Calendar scheduleDayCalendar = item.getStartDateForScheduleDay();
					scheduleDayCalendar.getTime();
					long timeInMillis = scheduleDayCalendar.getTimeInMillis();
					// Items are grouped by the millisecond value of their schedule-day start, so
					// items with equal day starts share one ScheduleDay.
					day = sortedMap.get(timeInMillis);
					if(day == null) {
						day = new ScheduleDay(item.getStartDateForScheduleDay());
						sortedMap.put(timeInMillis, day);
					}
					
					day.addItem(item);
				}
				
				dayNum++;
			}
			
		}
		
		List<Long> keys = new ArrayList<Long>();
		for(Long key : sortedMap.keySet()) {
			keys.add(key);
		}
		
		// Keys are sorted ascending so days go in chronological order before ScheduleDay's own
		// ordering is applied.
		Collections.sort(keys);
		
		for(Long key : keys) {
			fullSchedule.add(sortedMap.get(key));
		}
		
		Collections.sort(fullSchedule);
		
		
	}
	
	/**
	 * Create and store new FAQ items from server response
	 * @param faqResponse
	 */
	private void readFaqFromList(List<Map<String, Object>> faqResponse) {
		faqList = new ArrayList<FAQ>();

		if (faqResponse == null) return;

		for(Map<String, Object> response : faqResponse) {
			FAQ faq = new FAQ();
			faq.setQ((String)response.get("question"));
			faq.setA((String)response.get("answer"));
			faqList.add(faq);
		}
	}
	
	/**
	 * Create and store news items from server response
	 * @param newsResponse
	 */
	private void readNewsFromList(List<Map<String, Object>> newsResponse) {
		news = new ArrayList<StoryItem>();

		if (newsResponse == null) return;

        for(Map<String, Object> response : newsResponse) {
            StoryItem story = new StoryItem();
            Map<String, Object> itemDetail;
            
            
            // Only spotlight entries that carry a Guest become stories. first_name, last_name,
            // bio, featured_file_path and featured_file_name must all be present, or toString
            // throws.
            if(response.get("Guest") != null){
                itemDetail = (Map<String, Object>)response.get("Guest");
                Log.i("Item Details:", response.get("Guest").toString());

                story.setName("Featured Guest: " + itemDetail.get("first_name").toString() + " " + itemDetail.get("last_name").toString());
                story.setText(itemDetail.get("bio").toString());
                // Path and name are joined with '/'. For example, "img/guests" and "a.jpg" give
                // "img/guests/a.jpg".
                story.setThumbnailURL(itemDetail.get("featured_file_path").toString() + "/" + itemDetail.get("featured_file_name").toString());


                news.add(story);
            }
		}

	}
	
	/**
	 * Parse response to retrieve schedule tags
	 * @param response
	 */
	private void readScheduleTagsFromList(List<Map<String, Object>> response) {
		scheduleTags = new ArrayList<String>();

		if (response == null) return;
		
		for(Map<String, Object> mapItem : response) {
			Map<String, Object> tagInfo = (Map<String, Object>) mapItem.get("ScheduleTag");
			String tag = (String) tagInfo.get("tag");
			scheduleTags.add(tag);
		}
	}
    
    private void readScheduleCategoriesFromList(List<Map<String, Object>> response) {
        scheduleCategories = new ArrayList<String>();
        
        // "All Schedules" is always entry 0, even with no response, so real categories start at
        // index 1.
        scheduleCategories.add("All Schedules");
        if (response == null) return;
        
        for(Map<String, Object> mapItem : response) {
            Map<String, Object> catInfo = (Map<String, Object>) mapItem.get("ScheduleCategory");
            String categoryName = (String) catInfo.get("name");
            scheduleCategories.add(categoryName);
        }
    }
    
    private void readGuestCategoriesFromList(List<Map<String, Object>> response) {
        guestCategories = new ArrayList<String>();
        
        // "All Guests" is always entry 0, so real categories start at index 1.
        guestCategories.add("All Guests");
        
        if (response == null) return;
        
        for(Map<String, Object> mapItem : response) {
            Map<String, Object> catInfo = (Map<String, Object>) mapItem.get("GuestCategory");
            String categoryName = (String) catInfo.get("name");
            guestCategories.add(categoryName);
        }
    }
	
	/**
	 * Create and store featured items that have a type from the server response
	 * @param response
	 */
	private void readFeaturedItemsFromList(List<Map<String, Object>> response) {
		if(response != null && response.size() > 0) {
			featuredItems = new ArrayList<FeaturedItem>(response.size());
			
			for(Map<String, Object> item : response) {
				FeaturedItem featuredItem = new FeaturedItem(item);
				// Items without a type are dropped, so the list can be shorter than the response.
				if(featuredItem.getType() != null) {
					featuredItems.add(featuredItem);
				}
			}
		} else {
			featuredItems = new ArrayList<FeaturedItem>();
		}
	}
	
	/**
	 * Create and store beacon items from the server response
	 * @param response
	 */
	private void readBeaconsFromList(List<Map<String, Object>> response) {
		// A null or empty response leaves the previous beacons in place.
		if(response != null && response.size() > 0) {
			beacons = new ArrayList<BeaconItem>();
			for(Map<String, Object> beaconEntry : response) {
				Map<String, Object> beaconMap = (Map<String, Object>)beaconEntry.get("Beacon");
				BeaconItem item = new BeaconItem(beaconMap);
				beacons.add(item);
			}
		}
	}

	/**
	 * Pull Guest with corresponding ID
	 * @param guestID
	 * @return the Guest
	 */
	public Guest findGuestByID(String guestID) {
		for(Guest guest : guests) {
			if(guest.getId().equals(guestID)) {
				return guest;
			}
		}
		
		return null;
	}

	/**
	 * Pull Exhibit with corresponding ID
	 * @param exhibitID
	 * @return
	 */
	public Exhibit findExhibitByID(String exhibitID) {
		for(Exhibit exhibit : exhibits) {
			if(exhibit.getId().equals(exhibitID)) {
				return exhibit;
			}
		}
		
		return null;
	}
	
	/**
	 * Pull the Guest's schedule into a ScheduleDay array
	 * @param guest
	 * @return schedule array
	 */
	public List<ScheduleDay> getGuestSchedule(Guest guest) {
		ArrayList<ScheduleDay> result = new ArrayList<ScheduleDay>();
		if(guest.getScheduleIDList() == null || guest.getScheduleIDList().size() <= 0) {
			return result;
		}
		
		for(String itemString : guest.getScheduleIDList()) {
			// IDs are trimmed, so entries like " 12" still match.
			ScheduleItem item = findScheduleItemByID(itemString.trim());
			if(item != null) {
				DataStoreUtils.addItemToSchedule(result, item);
			}
		}
		
		return result;
	}

	public List<ScheduleItem> getGuestScheduleItems(Guest guest) {
		List<ScheduleItem> result = new ArrayList<ScheduleItem>();
		
		List<ScheduleDay> schedule = getGuestSchedule(guest);
		
		if(schedule != null && schedule.size() > 0) {
			for(ScheduleDay day : schedule) {
				result.addAll(day.getItems());
			}
		}
		
		return result;
	}
	
	public List<Guest> getGuestList(ScheduleItem item) {
		List<Guest> result = new ArrayList<Guest>();

		if(item.getGuestList() == null || item.getGuestList().size() <= 0) {
			return result;
		}
		
		for(String itemString : item.getGuestList()) {
			// IDs are trimmed before lookup, and unknown IDs are skipped.
			Guest guest = findGuestByID(itemString.trim());
			if(guest != null) {
				result.add(guest);
			}
		}
		
		return result;
	}

	public boolean hasData() {
		boolean result = false;
		
		// Any one of schedule, exhibits or guests being non-empty counts as having data.
		boolean hasSchedule = fullSchedule != null && fullSchedule.size() > 0;
		boolean hasExhibits = exhibits != null && exhibits.size() > 0;
		boolean hasGuests = guests != null && guests.size() > 0;
		
		result = hasSchedule || hasExhibits || hasGuests;
		
		return result;
	}
    
    public boolean needUpdate() {
        boolean needUpdate = false;
        
        long timeNow = System.currentTimeMillis();
        
        // While lastUpdate is 0 this is always true. A load at 12:00 stays current until 13:00.
        if(lastUpdate + UPDATE_INTERVAL < timeNow) {
            needUpdate = true;
        } else if(!hasData()) {
            needUpdate = true;
        }
        
        return needUpdate;
    }
	
	public List<ScheduleDay> getFullSchedule(String searchString) {
		
		ArrayList<ScheduleDay> results = new ArrayList<ScheduleDay>();
		
		if(fullSchedule == null)
			return results;
		
		// The search text is matched literally, not as a regular expression
		Pattern query = Pattern.compile(String.format(".*%s.*", Pattern.quote(searchString)), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		
		for(ScheduleDay day : fullSchedule) {
			for(ScheduleItem item : day.getItems()) {
				String titleString = item.getTitle();
				String descString = item.getDescription();
				
				// With matches() and ".*" on both sides, this acts as a case-insensitive contains.
				// For example, "bat" matches "Batman Panel".
				boolean matchFound = query.matcher(titleString).matches();
				if(!matchFound && descString != null) {
					matchFound = query.matcher(descString).matches();
				}
				
				if(matchFound) {
					DataStoreUtils.addItemToSchedule(results, item);
				}
			}
		}
		
		return results;
	}

	public ArrayList<ScheduleDay> createScheduleDayListFromFullSchedule() {
		// Gives an empty day structure matching fullSchedule, which callers fill.
		ArrayList<ScheduleDay> result = DataStoreUtils.createScheduleDayListFromSchedule(fullSchedule);
		
		return result;
	}

	public List<ScheduleItem> getMyUpcomingScheduleItems() {
		return getMyUpcomingScheduleItems(0);
	}
	
	public List<ScheduleItem> getMyUpcomingScheduleItems(int limit) {
		List<ScheduleItem> result = new ArrayList<ScheduleItem>();
		
		if(mySchedule == null || mySchedule.size() <= 0) {
			return result;
		}
		
		int itemsCount = 0;
		for(ScheduleDay day : mySchedule) {
			// A limit of 0 means no limit. Ended items are skipped and do not count toward the
			// limit.
			if(itemsCount == limit && limit != 0) { 
				return result;
			}
			
			if(day.getItems() != null && day.getItems().size() > 0) {
				for(ScheduleItem item : day.getItems()) {
					// Stops mid-day once the limit is reached. The day loop then returns on its
					// next pass.
					if(itemsCount == limit && limit != 0) {
						break;
					}
					if(!item.isEnded()) {
						itemsCount++;
						result.add(item);
					}
				}
			}
		}
		
		return result;
	}

	/************************************ simple getters and setters **************************/

	public List<ScheduleDay> getFullSchedule() {
		return fullSchedule;
	}

	public void setFullSchedule(List<ScheduleDay> fullSchedule) {
		this.fullSchedule = fullSchedule;
	}
	

	
	
	public List<ScheduleDay> getMySchedule() {
		return mySchedule;
	}

	public void setMySchedule(List<ScheduleDay> mySchedule) {
		this.mySchedule = mySchedule;
	}
	
	public List<Guest> getMyGuests() {
		return myGuests;
	}
	

	public List<Exhibit> getMyExhibits() {
		return myExhibits;
	}
	public List<Guest> getGuests() {
		return guests;
	}
	public void setGuests(List<Guest> guests) {
		this.guests = guests;
	}
	public List<Exhibit> getExhibits() {
		return exhibits;
	}
	public void setExhibits(List<Exhibit> exhibits) {
		this.exhibits = exhibits;
	}
	public List<FAQ> getFaqList() {
		return faqList;
	}
	public void setFaqList(List<FAQ> faqList) {
		this.faqList = faqList;
	}
	public List<StoryItem> getNews() {
		return news;
	}
	public void setNews(List<StoryItem> news) {
		this.news = news;
	}
	
	public ArrayList<String> getScheduleTags() {
		return scheduleTags;
	}

	public void setScheduleTags(ArrayList<String> scheduleTags) {
		this.scheduleTags = scheduleTags;
	}
	
	
	
	public String getInfoHTML() {
		return infoHTML;
	}

	public void setInfoHTML(String infoHTML) {
		this.infoHTML = infoHTML;
	}

	public boolean isScheduleFromDisk() {
		return scheduleFromDisk;
	}

	public void setScheduleFromDisk(boolean scheduleFromDisk) {
		this.scheduleFromDisk = scheduleFromDisk;
	}
	
	public Bitmap getMapImage() {
		return mapImage;
	}

	public void setMapImage(Bitmap mapImage) {
		this.mapImage = mapImage;
	}

    public ArrayList<String> getScheduleCategories() {
        return scheduleCategories;
    }

    public void setScheduleCategories(ArrayList<String> scheduleCategories) {
        this.scheduleCategories = scheduleCategories;
    }
    
    public ArrayList<String> getGuestCategories() {
        return guestCategories;
    }

    public void setGuestCategories(ArrayList<String> guestCategories) {
        this.guestCategories = guestCategories;
    }

	public List<BeaconItem> getBeacons() {
		return beacons;
	}

	public void setBeacons(List<BeaconItem> beacons) {
		this.beacons = beacons;
	}

	public List<FeaturedItem> getFeaturedItems() {
		return featuredItems;
	}

	public int getNotificationID(){
        // A one-shot read: the ID is returned once, then reset to the -1 sentinel.
        int result = notificationID; //return current notificationID;
        notificationID=-1; //set to dummy value to ensure only get once.
		return result;
	}
	public void setNotificationID(int notificationID){
		this.notificationID = notificationID;
	}

	public boolean needToShowAd() {
		return false;
	}

	public void setAdDismissTime() {
		adDismissTime = System.currentTimeMillis();
	}

	public void setEventStyleData(String eventID, Map<String, Object> eventConfigInfo) {

	}

	/**
	 * For example, event "42" gives "full_schedule_42.txt".
	 */
	private String getFullScheduleFileName() {
		return FULL_SCHEDULE_FILENAME + "_" + eventID + ".txt";
	}

	/**
	 * Like the full schedule file, this name includes the event ID: event "42" gives "my_data_42.txt".
	 */
	private String getMyDataFilename() {
		return MY_DATA_FILENAME + "_" + eventID + ".txt";
	}

	public BeaconItem findBeacon(UUID uuid, String majorString, String minorString) {
		return null;
	}
}
