/*
 * Caches one event's convention data and the user's own picks for that event, keeping a single
 * shared instance that is rebuilt whenever a different event ID is requested. The constructor
 * calls loadDataFromDisk, which reads the cached full-schedule JSON and passes it to
 * readDataResponse to rebuild every catalog list (schedule days, guests, exhibits, FAQ, news,
 * tags, categories, beacons, venue locations, goals, event maps). Only then does loadMyData run,
 * because it resolves the saved schedule, guest and exhibit ID lists against those catalog lists.
 * Fresh data from elsewhere comes in through readDataResponse with writeToDisk true, which also
 * stamps lastUpdate for needUpdate. The static currentEventID is shared state: every per-event
 * file name and the singleton check are derived from it.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.model.BeaconItem;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.EventMaps;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.FAQ;
import com.velnotra.saltlakecomiccon.model.FeaturedItem;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.model.ToDo;
import com.velnotra.saltlakecomiccon.model.VenueLocation;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.FileUtil;
import com.velnotra.saltlakecomiccon.utils.Sync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DataStore contains schedule items, guests, exhibits etc from remote proxy and
 * intilized from local proxy. Singleton pattern backed by datastore for fast
 * access even if offline.
 */
public class DataStore {

    /**
     * Milliseconds: 15 × 60 × 1000 = 900,000, a quarter of an hour.
     */
    public static final long AD_SHOW_INTERVAL = 15 * 60 * 1000; // 15 minutes

    /**
     * Replaced with a new list by readEventMapsFromList on every readDataResponse call, so
     * references held elsewhere go stale after a reload.
     */
    public List<EventMaps> event_maps;
	
	/**
	 * Starts as "anon" and is replaced by the application's user_id when a schedule item is added;
	 * it is the user value passed to Sync on add and remove.
	 */
	private String userID = "anon";
	/**
	 * Static, so it outlives instances; getInstance compares against it, and the per-event file
	 * names and image names are built from it.
	 */
	private static String currentEventID;
	
	private List<ScheduleDay> fullSchedule;
    private List<ScheduleDay> filteredSchedule;
	/**
	 * Holds the user's chosen items grouped into days; it starts from a day list derived from
	 * fullSchedule, so fullSchedule should be loaded before it is built.
	 */
	private List<ScheduleDay> mySchedule;
	
	private List<Guest> guests;
	private List<Guest> myGuests;
    /**
     * Subset of guests whose isSpotlight() is true; the same Guest objects also appear in guests.
     */
    private List<Guest> featuredGuests;
	private List<Exhibit> exhibits;
	private List<Exhibit> myExhibits;
	private List<ToDo> myToDo;
	private List<FAQ> faqList;
	private List<StoryItem> news;
    private List<BeaconItem> beacons;
    private List<VenueLocation> venueLocations;
    private List<Credential> credentials;
    private List<FeaturedItem> featuredItems;

    /**
     * Built from the "AppReward" entries of the data map.
     */
    public ArrayList<Goal> goals;
	private ArrayList<String> scheduleTags;
    private ArrayList<String> scheduleCategories;
    private ArrayList<String> guestCategories;
    private ArrayList<String> exhibitTags;
	private ArrayList<String> exhibitCategories;
	
	/**
	 * Set from the "Info" entry of the data map on each readDataResponse.
	 */
	private String infoHTML; 
	private static DataStore instance;
	
	/**
	 * Epoch milliseconds of the last data write or of the cached file's modification time; at 0
	 * needUpdate reports expired, since 0 + 3,600,000 is below any current clock value.
	 */
	private long lastUpdate = 0L;
	private boolean scheduleFromDisk;

    public Bitmap logoImage;

    /**
     * -1 means no notification is pending; getNotificationID hands out a stored ID once and then
     * resets it to -1.
     */
    private int notificationID = -1;
	
	public static final String MY_DATA_FILENAME = "my_data";
	public static final String JSON_TIMESTAMP_SPLITTER = "XXXXxxxxTRAINREX_IS_EMULSxxxxXXXX";
	public static final String FULL_SCHEDULE_FILENAME = "full_schedule";

    public Bitmap mapImage;

    /**
     * Created lazily and only appended to within this class, so messages from several loads can
     * accumulate until a caller clears them.
     */
    public ArrayList<String> scheduleItemAlerts; //Only used to show alerts if there are change, cancellations or re-scheduling that has happened and that has also messed up their schedule

    /**
     * Milliseconds: 60 × 60 × 1000 = 3,600,000. needUpdate treats data older than this as expired.
     */
    public static final long UPDATE_INTERVAL = 60 * 60 * 1000; // one hour

    /**
     * Epoch milliseconds recorded by setAdDismissTime.
     */
    private long adDismissTime;

	/**
	 * The event ID is stored statically and on the application before loading because the file
	 * names read during loadDataFromDisk are built from currentEventID.
	 */
	private DataStore(Context context, String eventID) {
        this.notificationID = -1; //Set the notification ID to -1 when the store is created

		DataStore.currentEventID = eventID;
        MainApplication.getInstance().current_event_id = eventID;
		loadDataFromDisk(context);
	}

    public static String getCurrentEventID() {
        return currentEventID;
    }

    /**
     * Reuses the static event ID, so this returns the current instance when one exists; if none
     * exists yet it is constructed with whatever currentEventID holds, which may be null.
     */
    public static DataStore getInstance(Context context) {
		return getInstance(context, currentEventID);
	}
	
	/**
	 * A new instance is built when none exists or the requested ID differs; TextUtils.equals
	 * tolerates nulls. Example: with an instance for "A", a call with "B" builds a fresh store
	 * that loads B's files, and the old instance's state is dropped.
	 */
	public static DataStore getInstance(Context context, String eventID) {
		if (instance == null || !TextUtils.equals(eventID, currentEventID)) {
			instance = new DataStore(context, eventID);
		}
		return instance;
	}
	
	public static synchronized void cleanup() {
	}

    /**
     * Reads the event ID kept in PreviousEventID.txt in app storage.
     */
    public static String getPreviousEventID(Context context){
        return FileUtil.readStringFileFromDisk("PreviousEventID.txt", context);
    }

    /**
     * Overwrites PreviousEventID.txt with the given event ID.
     */
    public static void setPreviousEventID(String eventID, Context context){
        FileUtil.writeStringToDisk("PreviousEventID.txt", context, eventID);
    }

    /**
     * Removes PreviousEventID.txt so getPreviousEventID has nothing to read.
     */
    public static void clearPreviousEventID(Context context){
        FileUtil.deleteFile("PreviousEventID.txt",context);
    }

	/**
	 * Toggle: membership is tested by item ID, and either branch saves immediately.
	 */
	public void addOrRemoveItemInMySchedule(ScheduleItem item, Context applicationContext) {
	
		if (isItemInMySchedule(item)) {
			removeItemFromMySchedule(item, applicationContext,true);
		} else {
			addItemToMySchedule(item, applicationContext,true);
		}
	
	}

	/**
	 * Reports the add to Sync as a "panel" entry, inserts the item into the day list through
	 * DataStoreUtils, then schedules its notifications. There is no duplicate check here; callers
	 * rely on isItemInMySchedule first.
	 */
	private void addItemToMySchedule(ScheduleItem item, Context applicationContext,
			boolean doSave) {

        MainApplication mainapp = (MainApplication) applicationContext.getApplicationContext();

        if (mainapp.user_id != null)
			this.userID = mainapp.user_id;

		Sync sync = new Sync();
		sync.addItem(currentEventID, userID, item.getID(), "panel", "");

		// Lazily builds the day list from fullSchedule so the item has a day to go into.
		if (mySchedule==null) {
			mySchedule = createScheduleDayListFromFullSchedule();
		}
		
		DataStoreUtils.addItemToSchedule(this.mySchedule, item);
		item.scheduleNotifications(applicationContext);

		if (doSave) {
			saveMyData(applicationContext);
		}
	}

	/**
	 * Notifications are removed and the removal is sent to Sync before the emptiness check, so
	 * both happen even when nothing is stored locally.
	 */
	public void removeItemFromMySchedule(ScheduleItem item, Context applicationContext,
			boolean doSave) {
		
		item.removeNotifications(applicationContext);
		
		Sync sync = new Sync();
		sync.removeItem(currentEventID, userID, item.getID(), "panel", "");
	
		if (this.mySchedule == null || this.mySchedule.size() == 0) {
			return;
		}
	
		// The item's day is not looked up, so removal is attempted on every day.
		for (ScheduleDay day : this.mySchedule) {
			day.removeItem(item);
		}
	
		if (doSave) {
			saveMyData(applicationContext);
		}
	}

	/**
	 * Matches by ID rather than by reference, so an item object from a later reload still counts
	 * as scheduled.
	 */
	public boolean isItemInMySchedule(ScheduleItem item) {
	
		if (this.mySchedule == null || this.mySchedule.size() == 0) {
			return false;
		}
	
		for (ScheduleDay day : this.mySchedule) {
			for (ScheduleItem testItem : day.getItems()) {
				if (testItem.getID().equals(item.getID())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Toggle by guest ID; both branches save the my-data file.
	 */
	public void addOrRemoveItemInMyGuests(Guest item, Context applicationContext) {
		
		if (isItemInMyGuests(item)) {
			removeItemFromMyGuests(item, applicationContext,true);
		} else {
			addItemToMyGuests(item, applicationContext,true);
		}
	
	}

	/**
	 * Appends without a duplicate check; addOrRemoveItemInMyGuests only reaches here when the ID
	 * is absent.
	 */
	private void addItemToMyGuests(Guest item, Context applicationContext,
			boolean doSave) {

        if (myGuests==null) {
			myGuests = new ArrayList<Guest>();
		}
		
		myGuests.add(item);
	
		if (doSave) {
			saveMyData(applicationContext);
		}
	}

	/**
	 * Looks up the stored guest with the same ID and removes that object, since the argument may
	 * be a different instance. Nothing is saved when no match is found.
	 */
	public void removeItemFromMyGuests(Guest item, Context applicationContext,
			boolean doSave) {
			
		Guest foundItem = null;
		if (this.myGuests == null || this.myGuests.size() == 0) {
			return;
		}
	
		for (Guest testItem : this.myGuests) {
			if (testItem.getId().equals(item.getId())) {
				foundItem = testItem;
				break;
			}
		}
		
		if (foundItem != null) {
			myGuests.remove(foundItem);
			
			if (doSave) {
				saveMyData(applicationContext);
			}
		}
	
	}

	/**
	 * True only when a stored guest has the same ID as the argument; an empty or null list gives
	 * false.
	 */
	public boolean isItemInMyGuests(Guest item) {
	
		if (this.myGuests == null || this.myGuests.size() == 0) {
			return false;
		}
	
		for (Guest testItem : this.myGuests) {
			if (testItem.getId().equals(item.getId())) {
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * Toggle by exhibit ID; both branches save the my-data file.
	 */
	public void addOrRemoveItemInMyExhibits(Exhibit item, Context applicationContext) {
		
		if (isItemInMyExhibits(item)) {
			removeItemFromMyExhibits(item, applicationContext,true);
		} else {
			addItemToMyExhibits(item, applicationContext,true);
		}
	
	}

	/**
	 * Appends without a duplicate check; the toggle guards against adding twice.
	 */
	private void addItemToMyExhibits(Exhibit item, Context applicationContext,
			boolean doSave) {
		
		if (myExhibits==null) {
			myExhibits = new ArrayList<Exhibit>();
		}
		
		myExhibits.add(item);
	
		if (doSave) {
			saveMyData(applicationContext);
		}
	}

	/**
	 * Removes the stored exhibit whose ID matches, which may be a different object from the
	 * argument; saves only when something was removed.
	 */
	public void removeItemFromMyExhibits(Exhibit item, Context applicationContext,
			boolean doSave) {
		
		Exhibit foundItem = null;
		if (this.myExhibits == null || this.myExhibits.size() == 0) {
			return;
		}
		
		for (Exhibit testItem : this.myExhibits) {
			if (testItem.getId().equals(item.getId())) {
				foundItem = testItem;
				break;
			}
		}
		
		if (foundItem != null) {
			myExhibits.remove(foundItem);
			
			if (doSave) {
				saveMyData(applicationContext);
			}
		}
	}

	/**
	 * True only when a stored exhibit has the same ID; null or empty list gives false.
	 */
	public boolean isItemInMyExhibits(Exhibit item) {
	
		if (this.myExhibits == null || this.myExhibits.size() == 0) {
			return false;
		}
	
		for (Exhibit testItem : this.myExhibits) {
			if (testItem.getId().equals(item.getId())) {
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * Toggle for to-do items, which are persisted to their own file by saveToDo rather than by
	 * saveMyData.
	 */
	public void addOrRemoveItemInToDo(ToDo item, Context applicationContext) {
		
		if (isItemInMyToDo(item)) {
			removeItemFromToDo(item, applicationContext,true);
		} else {
			addItemToMyToDo(item, applicationContext,true);
		}
	
	}
	/**
	 * Appends and, when asked, writes the whole to-do list to the per-event to-do file.
	 */
	private void addItemToMyToDo(ToDo item, Context applicationContext,
			boolean doSave) {
		
		if (myToDo==null) {
			myToDo = new ArrayList<ToDo>();
		}
		
		myToDo.add(item);
	
		if (doSave)
			saveToDo(applicationContext);
	}
	/**
	 * Removes the first to-do whose ID matches and saves only when one was found.
	 */
	public void removeItemFromToDo(ToDo item, Context applicationContext,
			boolean doSave) {
		
		ToDo foundItem = null;
		if (this.myToDo == null || this.myToDo.size() == 0)
			return;
		
		for (ToDo testItem : this.myToDo) {
			if (testItem.getId() == item.getId()) {
				foundItem = testItem;
				break;
			}
		}
		
		if (foundItem != null) {
			myToDo.remove(foundItem);
			
			if (doSave) {
				saveToDo(applicationContext);
			}
		}
	}
	public boolean isItemInMyToDo(ToDo item) {
	
		if (this.myToDo == null || this.myToDo.size() == 0) {
			return false;
		}
	
		for (ToDo testItem : this.myToDo) {
			if (testItem.getId() == item.getId()) {
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * Writes the whole to-do list as JSON to the per-event to-do file.
	 */
	public void saveToDo(Context applicationContext) {
		FileUtil.writeJsonObjectToDisk(getMyToDoFilename(), applicationContext, myToDo);
	}

	public void loadToDo(Context applicationContext) {
		Type typeToken = new TypeToken<List<ToDo>>(){}.getType();
		myToDo = (List<ToDo>)FileUtil.readJsonObjectFromDisk(getMyToDoFilename(), applicationContext, typeToken);		
	}
    /**
     * Writes the credential list as JSON to the per-event credential file.
     */
    public void saveCredentials(Context applicationContext) {
        FileUtil.writeJsonObjectToDisk(getMyCredentialFilename(), applicationContext, credentials);
    }
	/**
	 * The scan keeps the index of the last matching key, so only that entry is removed. Example:
	 * keys [a, b, a] and key "a" give index 2, leaving [a, b]. The list is saved even when nothing
	 * matched.
	 */
	public void removeCredential(String key, Context applicationContext){
        int x = 0;
        int credentialArrayIndex = -1;
        for(Credential credential: credentials){
            if(credential.getKey().equals(key))
                credentialArrayIndex = x;
            x = x + 1;
        }
        if(credentialArrayIndex>-1) {
            credentials.remove(credentialArrayIndex);
        }
        saveCredentials(applicationContext);
    }
    /**
     * Replaces credentials with the list read from the per-event credential file.
     */
    public void loadCredentials(Context applicationContext){
        Type typeToken = new TypeToken<ArrayList<Credential>>(){}.getType();
        credentials = (ArrayList<Credential>)FileUtil.readJsonObjectFromDisk(getMyCredentialFilename(),applicationContext,typeToken);
    }

	// persist my schedule and guests
	public void saveMyData(Context applicationContext) {
		// Each list is flattened to one comma-separated string; the three strings go into one JSON
		// map written to the my-data file, and credentials are saved alongside. To-dos are not
		// written here.
		String myScheduleIDList = getMyScheduleIDList();
		String myGuestIDList = myGuestsIDList();
		String myItemIDList = myExhibitsIDList();
		
		Map<String, Object> objectMap = new HashMap<String, Object>();
		objectMap.put("mySchedule", myScheduleIDList);
		objectMap.put("myGuests", myGuestIDList);
		objectMap.put("myExhibits", myItemIDList);
		FileUtil.writeJsonObjectToDisk(getMyDataFilename(), applicationContext, objectMap);
        saveCredentials(applicationContext);
	}

	/**
	 * Joins guest IDs with commas, e.g. guests "g1" and "g2" give "g1,g2"; an empty or null list
	 * gives "".
	 */
	private String myGuestsIDList() {
        if (myGuests==null || myGuests.size() == 0) {
			return "";
		}
		
		String returnString = null;
		if (myGuests != null) {
			for (Guest guest : myGuests) {
				if (returnString == null) {
					returnString = guest.getId();
				} else {
					returnString += "," + guest.getId();
				}
			}
		}
		
		if (returnString == null) {
			returnString = "";
		}

		return returnString;
	}

	/**
	 * Joins exhibit IDs with commas in list order; an empty or null list gives "".
	 */
	private String myExhibitsIDList() {
        if (myExhibits==null || myExhibits.size() == 0) {
			return "";
		}
	
		String returnString = null;
		for (Exhibit e : myExhibits) {
			if (returnString == null) {
				returnString = e.getId();
			} else {
				returnString += "," + e.getId();
			}
		}
	
		if (returnString == null) {
			returnString = "";
		}
	
		return returnString;
	}

	/**
	 * Each entry is "id:title:minutes:startMillis", and entries are joined by commas. Colons and
	 * commas are stripped from the title so setupMyScheduleFromIDList can split on them. Example:
	 * ID 42, title "Heroes: Villains, Live", 15 minutes, start 3600000 gives "42:Heroes Villains
	 * Live:15:3600000".
	 */
	private String getMyScheduleIDList() {
        if (this.mySchedule == null || this.mySchedule.size() == 0) {
			return "";
		}
		
		String returnString = null;
		for (ScheduleDay day : mySchedule) {
			for (ScheduleItem item : day.getItems()) {
                int minutesToNotify = item.getMinutesToNotify();

                String title = item.getTitle().replace(":","").replace(",","");
                Long startTime = (item.getStartDate().getTime().getTime());
                //Store the item name for schedule alerts in the future

				if (returnString == null) {
					returnString =  item.getID() +":" +  title + ":"+ minutesToNotify + ":" + startTime;
				} else {
					returnString += "," +  item.getID() + ":" + title + ":"+ minutesToNotify + ":" + startTime;
				}
			}
		}
		
		if (returnString == null) {
			returnString = "";
		}

		return returnString;

	}
	
	
	// private methods for my schedule and guests
	private void loadMyData(Context applicationContext) {
        // The schedule is reset to a fresh day list derived from fullSchedule before the saved IDs
        // are applied.
        this.mySchedule = createScheduleDayListFromFullSchedule();

        try {
		    Type typeToken = new TypeToken<Map<String, Object>>() {}.getType();
            getMyDataFilename();
		    // The map read here holds the three ID-list strings written by saveMyData; if it is
		    // null, the first get throws and the catch branch runs.
		    Map<String, Object> objectMap = (Map<String,Object>)FileUtil.readJsonObjectFromDisk(getMyDataFilename(), applicationContext, typeToken);
		
		    // Schedule, guests and exhibits are restored in this order, and each setup step may
		    // call saveMyData itself, so the file is rewritten while loading.
		    setupMyScheduleFromIDList(applicationContext, (String)objectMap.get("mySchedule"));
		    setupMyGuestsFromIDList(applicationContext, (String)objectMap.get("myGuests"));
		    setupMyExhibitsFromIDList(applicationContext, (String)objectMap.get("myExhibits"));
            // Loads the cached map bitmap for this event into mapImage if it is not already in
            // memory.
            getMapImage(applicationContext);
            loadToDo(applicationContext);
            loadCredentials(applicationContext);
        }catch (Exception e){
            // On any failure the guest and exhibit picks start empty, to-dos and credentials are
            // still loaded, and a fresh my-data file is written from the current lists.
            myGuests = new ArrayList<Guest>();
            myExhibits = new ArrayList<Exhibit>();
            loadToDo(applicationContext);
            loadCredentials(applicationContext);
            saveMyData(applicationContext);
        }
    }

	/**
	 * Rebuilds myExhibits from the saved IDs. IDs with no match in the current exhibits are
	 * dropped, and the save at the end stores only the matched ones.
	 */
	private void setupMyExhibitsFromIDList(Context applicationContext,
			String vendorIDs) {
		myExhibits = new ArrayList<Exhibit>();
		
		if (vendorIDs == null || vendorIDs.equals("")) {
			return;
		}
		
		String[] splitIDs = vendorIDs.split(",");
		for (String id : splitIDs) {
			Exhibit i = findExhibitByID(id);
			if (i != null) {
				myExhibits.add(i);
			}
		}
		
		saveMyData(applicationContext);
	}

	/**
	 * Rebuilds myGuests from the saved IDs; IDs that no longer match a guest are dropped and the
	 * re-save removes them from the file.
	 */
	private void setupMyGuestsFromIDList(Context applicationContext, String guestIDs) {
		myGuests = new ArrayList<Guest>();
		
		if (guestIDs == null || guestIDs.equals("")) { return; }
		
		String[] splitIDs = guestIDs.split(",");
		for (String guestID : splitIDs) {
			Guest g = findGuestByID(guestID);
			if (g != null) {
				myGuests.add(g);
			}
		}
		
		saveMyData(applicationContext);
	}

	/**
	 * Reads entries produced by getMyScheduleIDList. A missing item adds a removal alert using the
	 * stored title. A present item gets its stored notify minutes, defaulting to 10 when the entry
	 * has fewer than three parts. When the stored start time differs from the current one, a
	 * reschedule alert is added.
	 */
	private void setupMyScheduleFromIDList(Context applicationContext, String itemIDs) {
		if(scheduleItemAlerts==null) scheduleItemAlerts = new ArrayList<String>();
        if (itemIDs == null || itemIDs.equals("")) { return; }

		String[] splitIDsAndItemNames = itemIDs.split(",");

		for (String testItemID : splitIDsAndItemNames) {
            String[] splitItem = testItemID.split(":");
            ScheduleItem item = findScheduleItemByID(splitItem[0]);

            if (item == null) {
                //If the ID did not find anything, it was likely either cancelled or rescheduled
                scheduleItemAlerts.add("Sorry, " +splitItem[1] + " has been removed from the schedule");
            } else {
                // Example: "42:Cosplay:15:3600000" sets 15 minutes; a bare "42:Cosplay" would fall
                // back to 10.
                int notifyMin = (splitItem.length >= 3) ? Integer.parseInt(splitItem[2]) : 10;
                item.setMinutesToNotify(notifyMin);

                //If the time has been changed, notify the users
                if (splitItem.length >= 4) {
                    Date oldDate = new Date(Long.valueOf(splitItem[3]));
                    // Example: stored 3600000 against a current start of 7200000 differs, so an
                    // alert with the new formatted time is added.
                    if (item.getStartDate().getTime().compareTo(oldDate) != 0) {
                        DateFormat df = new SimpleDateFormat("MMM d, h:mm a");
                        String date = df.format(item.getStartDate().getTime());
                        scheduleItemAlerts.add(item.getTitle() + " has ben rescheduled to " + date);
                    }
                }

                // Re-adding syncs the item, reschedules its notifications and saves with the
                // current start time, so the same reschedule alert is not raised on the next load.
                addItemToMySchedule(item, applicationContext, true);
            }
        }
	}

    /**
     * Stamps lastUpdate with the current time before writing, which restarts the needUpdate
     * interval.
     */
    public void writeJsonDataToDisk(Context applicationContext, Object obj){
    	
    	this.lastUpdate = System.currentTimeMillis();

    	FileUtil.writeJsonObjectToDisk(getFullScheduleFileName(), applicationContext, obj);
	}

	/**
	 * lastUpdate is taken from the file's modification time so needUpdate measures the age of the
	 * cached copy. The data is parsed with writeToDisk false so it is not written back. Exceptions
	 * while parsing or restoring picks are only printed; if the file does not exist, nothing is
	 * loaded.
	 */
	public void loadDataFromDisk(Context applicationContext) {
		File file = applicationContext.getFileStreamPath(getFullScheduleFileName());

		if (file.exists()) {
			lastUpdate = file.lastModified();
		
			Type eventsType = new TypeToken<Map<String, Object>>(){}.getType();
			Map<String, Object> data = (Map<String, Object>)FileUtil.readJsonObjectFromDisk(getFullScheduleFileName(), applicationContext, eventsType);
			if (data != null) {
			    try {
				    readDataResponse(applicationContext, data,false);
				    loadMyData(applicationContext);
			    } catch (Exception e) {
                    e.printStackTrace();
			    }
		    }
		}
	}

	/**
	 * Linear scan over every day; returns the first item with an equal ID or null. fullSchedule
	 * must already be set, or the loop throws.
	 */
	public ScheduleItem findScheduleItemByID(String iD) {
		for (ScheduleDay day : fullSchedule) {
			for (ScheduleItem item : day.getItems()) {
				if (item.getID().equals(iD)) {
					return item;
				}
			}
		}

		return null;
	}

    /**
     * Returns the position in fullSchedule of the day containing the item. An unknown ID, or an
     * empty schedule, also gives 0, the same as the first day.
     */
    public int getDayIndexForItem(String scheduleItemID){
        if(this.fullSchedule!=null&&this.fullSchedule.size()>0) {
            for(int x = 0; x<this.fullSchedule.size(); x++) {
                ScheduleDay day = this.fullSchedule.get(x);
                if(day!=null) {
                    if(day.getItems().size()>0) {
                        for (ScheduleItem item : day.getItems()) {
                            if (item.getID().equals(scheduleItemID)) {
                                return x;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    public void readDataResponse(Context applicationContext, Object data, boolean writeToDisk) {
    	Map<String, Object> map = (Map<String, Object>)data;
    	
    	// maxMemory is in bytes, so dividing by 1024 × 1024 gives megabytes; e.g. 64 MB falls in
    	// the "above" class and gives heapSize 1.
    	long maxMem = Runtime.getRuntime().maxMemory() / (1024 * 1024);

        // Heap size class in mbs: below 32, exactly 32, or above
        int heapSize;
        if (maxMem < 32){
        	heapSize = -1;
        }
        else if (maxMem == 32){
        	heapSize = 0;
        }
        else{
        	heapSize = 1;
        }

        // Because map is the same object as data, the "Map" entry is also null in what
        // writeJsonDataToDisk stores.
        map.put("Map",null);

        String infoHTML = (String)map.get("Info");
        List<Map<String,Object>> guests = (List<Map<String,Object>>)map.get("Guest");
        List<Map<String,Object>> exhibits = (List<Map<String,Object>>)map.get("Exhibit");
		List<Map<String,Object>> scheduleList = (List<Map<String,Object>>)map.get("Schedule");
		List<Map<String,Object>> faqs = (List<Map<String,Object>>)map.get("FAQ");
		// "Spotlight" is read twice: once raw for the news stories and once as a typed list for
		// featured items.
		Object spotlight = map.get("Spotlight");
		List<Map<String,Object>> scheduleTags = (List<Map<String,Object>>)map.get("ScheduleTags");
		List<Map<String,Object>> scheduleCategories = (List<Map<String,Object>>)map.get("ScheduleCategory");
		List<Map<String,Object>> exhibitCategories = (List<Map<String,Object>>)map.get("SpaceOrderCategory");
        List<Map<String,Object>> exhibitTags = (List<Map<String,Object>>)map.get("SpaceOrderTag");
        List<Map<String,Object>> guestCategories = (List<Map<String,Object>>)map.get("GuestCategory");
        List<Map<String,Object>> featuredItems = (List<Map<String,Object>>)map.get("Spotlight");
        List<Map<String,Object>> beacons = (List<Map<String,Object>>)map.get("Beacons");
        List<Map<String,Object>> venueLocations = (List<Map<String,Object>>)map.get("VenueLocation");
        List<Map<String,Object>> goals = (List<Map<String,Object>>)map.get("AppReward");
        Log.i("GROWTIXDEBUG",String.valueOf(goals));

        //read event maps from list
        readEventMapsFromList((List<Map<String,Object>>)map.get("EventMaps"));
        //read guest from list
        readGuestListFromList(guests);
        //read exhibit from list
        readExhibitsFromList(exhibits);
        //read schedule from list
        readScheduleFromList(scheduleList);
        //read faq from list
        readFaqFromList(faqs);
        //read news from list
        readNewsFromList(spotlight);
        //Read in the schedule tags
        readScheduleTagsFromList(scheduleTags);
        //Read in the schedule categories
        readScheduleCategoriesFromList(scheduleCategories);
        //Read the exhibit categories
		readExhibitCategoriesFromList(exhibitCategories);
        //Read the exhibit tags, kinda like a category... but not really
        readExhibitTagsFromList(exhibitTags);
        //Read the guest categories
        readGuestCategoriesFromList(guestCategories);
        //Read the spotlight in
        readFeaturedItemsFromList(featuredItems);
        //Read the beacons
        readBeaconsFromList(beacons);
        // Read the venue locations
        readVenueLocationsFromList(venueLocations);
        //Read the goals
        readGoalsFromList(goals);

    	// Each reader above replaces its own field with a new list, so after this call every
    	// catalog list reflects only this data map, except beacons and venue locations, which keep
    	// their old list when the new one is empty.
    	this.setInfoHTML(infoHTML);

    	// Only fresh data is written back; loads from disk pass false so the cached file and its
    	// timestamp are left alone.
    	if (writeToDisk) {
		    writeJsonDataToDisk(applicationContext, data);
    	}
	}

    /**
     * Resets both lists even when the input is null, so missing guest data leaves empty lists
     * rather than stale ones. Each raw element carries a "Guest" map and a "GuestCategory" list.
     */
    private void readGuestListFromList(List<Map<String,Object>> guestList) {
        this.guests = new ArrayList<Guest>();
        this.featuredGuests = new ArrayList<Guest>();
        if (guestList == null ) return;

        Guest guest = null;

        for (Map<String, Object> object : guestList) {
            Map<String, Object> guestObject = (Map<String,Object>)object.get("Guest");
            List<Map<String,Object>> categoryList = (List<Map<String,Object>>)object.get("GuestCategory");

            guest = new Guest(guestObject, categoryList);
            if(guest.isSpotlight()){
                Log.i("MAIN THREAD", "IS SPOTLIGHT");
                this.featuredGuests.add(guest);
            }
            this.guests.add(guest);
        }
    }

    /**
     * Resets goals and builds one Goal from the "AppReward" map inside each element.
     */
    private void readGoalsFromList(List<Map<String, Object>> goalList) {
        Log.i("READEVENTMAP", "READ GOALS FROM LIST");
        this.goals = new ArrayList<Goal>();
        if (goalList == null ) return;

        Goal goal = null;

        for (Map<String, Object> object : goalList) {
            Map<String, Object> goalObject = (Map<String,Object>)object.get("AppReward");

            Log.i("READGOAL","- GOAL");

            goal = new Goal(goalObject);
            this.goals.add(goal);
        }
    }

    /**
     * Resets event_maps and builds one EventMaps from the "EventMap" map inside each element.
     */
    private void readEventMapsFromList(List<Map<String, Object>> eventMapList) {
        Log.i("READEVENTMAP", "READ EVENT MAP FROM LIST");
        this.event_maps = new ArrayList<EventMaps>();
        if (eventMapList == null ) return;

		EventMaps eventMap = null;

		for (Map<String, Object> object : eventMapList) {
            Map<String, Object> eventMapObject = (Map<String,Object>)object.get("EventMap");

            Log.i("READEVENTMAP","- MAP");

			eventMap = new EventMaps(eventMapObject);
			this.event_maps.add(eventMap);
		}
	}

    /**
     * Resets exhibits, builds one Exhibit per raw map, then sorts by Exhibit's natural ordering.
     */
    private void readExhibitsFromList(List<Map<String,Object>> exhibitList) {
        this.exhibits = new ArrayList<Exhibit>();
        if (exhibitList == null ) return;

		Exhibit exhibit = null;

		for (Map<String, Object> object : exhibitList) {
			exhibit = new Exhibit(object);
			this.exhibits.add(exhibit);
		}

		// sort the exhibits
		Collections.sort(this.exhibits);
	}
	
	/**
	 * Each top-level element maps keys to lists of item maps. index counts the keys within that
	 * element and is passed to each ScheduleItem. Items are bucketed into days keyed by the
	 * start-of-day milliseconds from getStartDateForScheduleDay.
	 */
	private void readScheduleFromList(List<Map<String,Object>> scheduleList) {
        HashMap<Long, ScheduleDay> days = new HashMap<Long, ScheduleDay>();
        this.fullSchedule = new ArrayList<ScheduleDay>();
        if (scheduleList == null ) return;

		for (Map<String, Object> object : scheduleList) {
			// parse each day first

            int index = 0;
            Iterator<String> keySet = object.keySet().iterator();

            while (keySet.hasNext()) {
                List<Map<String, Object>> subscheduleList = (List<Map<String, Object>>) object.get(keySet.next());

                for (Map<String, Object> subObject : subscheduleList) {
                    ScheduleItem scheduleItem = new ScheduleItem(subObject, index, DataStore.currentEventID);
                    Calendar calendar = scheduleItem.getStartDateForScheduleDay();
                    calendar.getTime();
                    long timeMillis = calendar.getTimeInMillis();

                    // Items starting at 5am or later, outside the 12AM hour, stay on their own day
                    if ((scheduleItem.getStartTimeAsInt() >= 500) && !scheduleItem.getStartTime().equals("12:00AM") && !scheduleItem.getStartTime().equals("12:15AM")
                            && !scheduleItem.getStartTime().equals("12:30AM") && !scheduleItem.getStartTime().equals("12:45AM")) {
                        ScheduleDay day = days.get(timeMillis);
                        if (day == null) {
                            day = new ScheduleDay(scheduleItem.getStartDateForScheduleDay());
                            days.put(timeMillis, day);
                        }
                        day.addItem(scheduleItem);
                    }
                    // Place item in the early AM the day prior
                    else {
                        // Early-morning items are keyed one day earlier. An item at 1:30 AM whose
                        // schedule-day start is D is stored under the start of the day before D,
                        // so it is listed with the evening before.
                        Calendar dayBefore = scheduleItem.getStartDateForScheduleDay();
                        dayBefore.add(Calendar.DATE, -1);
                        long timeMillis2 = dayBefore.getTimeInMillis();
                        ScheduleDay day = days.get(timeMillis2);
                        if (day == null) {
                            day = new ScheduleDay(dayBefore);
                            days.put(timeMillis2, day);
                        }
                        day.addItem(scheduleItem);
                    }
                }
                index += 1;
            }
		}

		List<Long> daysTimeMilis = new ArrayList<Long>();

		// HashMap keys come out in no set order, so the day keys are collected and sorted
		// ascending before the days are added.
		for(Long dayTimeMilis : days.keySet()){
			daysTimeMilis.add(dayTimeMilis);
		}

		Collections.sort(daysTimeMilis);

		//the schedule is arranged in a weird way, need to sort them. 
		for(Long dayTimeMilis : daysTimeMilis){
			fullSchedule.add(days.get(dayTimeMilis));
		}

		// sort the days
		Collections.sort(fullSchedule);
	}

    /**
     * Resets faqList and copies each "question" and "answer" string into an FAQ.
     */
    private void readFaqFromList(List<Map<String,Object>> faqList) {
        this.faqList = new ArrayList<FAQ>();
        if (faqList == null ) return;

		FAQ faq = null;
		for (Map<String, Object> object : faqList) {
			faq = new FAQ();
			faq.setQ((String)object.get("question"));
			faq.setA((String)object.get("answer"));
			this.faqList.add(faq);
		}
	}

    /**
     * Builds stories from the raw "Spotlight" list. The title falls back to "headline", then to
     * "News Item", and three HTML entities are replaced. setText gets the tag-stripped text, while
     * setContent keeps the original content.
     */
    private void readNewsFromList(Object newsObject) {
        this.news = new ArrayList<StoryItem>();
        if (newsObject == null ) return;

		List<Map<String, Object>> newsList = (List<Map<String, Object>>)newsObject;

		StoryItem item = null;
		for (Map<String, Object> newsitem : newsList) {
			item = new StoryItem();

			String title = (String)newsitem.get("title");
			if (title == null) {
				title = (String)newsitem.get("headline");
			}

			if (title != null) {
				title = title.replaceAll("&#8217;", "'");
				title = title.replaceAll("&#8211;", "-");
				title = title.replaceAll("&nbsp;", " ");
			} else {
				title = "News Item";
			}

			String content = (String)newsitem.get("content"); 
			if (content == null) {
				content = "Uh-Oh, we failed to load the content on this item... Sorry!";
			}

			// The non-greedy pattern removes each tag separately. "&lt;" and "&gt;" are decoded
			// only after stripping, so escaped brackets survive as literal characters. Example:
			// "<p>5 &lt; 6</p>" becomes "5 < 6".
			String barebonesContent = content.replaceAll("\\<.*?>","");
			barebonesContent = barebonesContent.replaceAll("&lt;","<");
			barebonesContent = barebonesContent.replaceAll("&gt;",">");
			barebonesContent = barebonesContent.replaceAll("&#8217;", "'");
			barebonesContent = barebonesContent.replaceAll("&#8211;", "-");
			barebonesContent = barebonesContent.replaceAll("&nbsp;", " ");

			boolean hasImageName = newsitem.get("app_news_file_name") != null;
			boolean hasImagePath = newsitem.get("app_news_file_path") != null;

			// An image URL is set only when both fields exist, joined with a slash; e.g. path
			// "img" and name "a.png" give "img/a.png".
			if (hasImageName & hasImagePath) {
				item.setLargeImageURL((String)newsitem.get("app_news_file_path") + "/" + (String)newsitem.get("app_news_file_name"));
			}

			item.setName(title);
			item.setText(barebonesContent);
			item.setContent(content);

			this.news.add(item);
		}
	}

    /**
     * Resets scheduleTags and collects the "tag" value from each "ScheduleTag" map.
     */
    private void readScheduleTagsFromList(Object scheduleTagObject) {
        this.scheduleTags = new ArrayList<String>();
        if (scheduleTagObject == null ) return;

		List<Map<String, Object>> tagList = (List<Map<String, Object>>)scheduleTagObject;
		
		for (Map<String, Object> tag : tagList) {
			Map<String, Object> tagDetails = (Map<String, Object>)tag.get("ScheduleTag");
			String tagName = (String)tagDetails.get("tag");
			this.scheduleTags.add(tagName);
		}
	}

    /**
     * The list always begins with "All Schedules", so index 0 is the all entry even when no
     * categories arrive.
     */
    private void readScheduleCategoriesFromList(Object scheduleCategoriesObject) {
        this.scheduleCategories = new ArrayList<String>();

        //Manually add an "all panels" category that is at the top of the list
        this.scheduleCategories.add("All Schedules");

        if (scheduleCategoriesObject == null ) return;

        List<Map<String, Object>> categoryList = (List<Map<String, Object>>)scheduleCategoriesObject;

        for (Map<String, Object> category : categoryList) {
            Map<String, Object> categoryDetails = (Map<String, Object>)category.get("ScheduleCategory");
            String categoryName = (String)categoryDetails.get("name");
            this.scheduleCategories.add(categoryName);
        }
    }

    /**
     * The list always begins with "All Vendors", followed by the "name" of each
     * "SpaceOrderCategory" map.
     */
    private void readExhibitCategoriesFromList(Object exhibitCategoryObject) {
        this.exhibitCategories = new ArrayList<String>();

        // Manually add a "all exhibits" category
        this.exhibitCategories.add("All Vendors");

        if (exhibitCategoryObject == null ) {
            return;
        }

        Log.i("LOGGER",exhibitCategoryObject.toString());

        List<Map<String, Object>> categoryList = (List<Map<String, Object>>)exhibitCategoryObject;
		
		for (Map<String, Object> e : categoryList) {
			Map<String, Object> category_details = (Map<String, Object>)e.get("SpaceOrderCategory");
			String category_name = (String)category_details.get("name");
			this.exhibitCategories.add(category_name);
		}
	}

    /**
     * Resets exhibitTags and collects the "tag" value from each "SpaceOrderTag" map.
     */
    private void readExhibitTagsFromList(Object exhibitTagsObject) {
        this.exhibitTags = new ArrayList<String>();
        if (exhibitTagsObject == null ) return;

        List<Map<String, Object>> tagList = (List<Map<String, Object>>)exhibitTagsObject;

        for (Map<String, Object> tag : tagList) {
            Map<String, Object> tagDetails = (Map<String, Object>)tag.get("SpaceOrderTag");
            String tagName = (String)tagDetails.get("tag");
            this.exhibitTags.add(tagName);
        }
    }

    /**
     * The list always begins with "All Guests", followed by the "name" of each "GuestCategory"
     * map.
     */
    private  void readGuestCategoriesFromList(Object guestCategoriesObject) {
        this.guestCategories = new ArrayList<String>();

        //Manually add an "all guests" category that is at the top of the list
        this.guestCategories.add("All Guests");

        if (guestCategoriesObject == null ) return;

        List<Map<String, Object>> categoryList = (List<Map<String, Object>>)guestCategoriesObject;

        for (Map<String, Object> category : categoryList) {
            Map<String, Object> categoryDetails = (Map<String, Object>)category.get("GuestCategory");
            String categoryName = (String)categoryDetails.get("name");
            this.guestCategories.add(categoryName);
        }
    }

    /**
     * Only featured items whose getType() is non-null are kept; an empty or null input leaves an
     * empty list.
     */
    private void readFeaturedItemsFromList(List<Map<String,Object>> featuredItemList){
        if(featuredItemList!=null&&featuredItemList.size()>0){
            this.featuredItems = new ArrayList<FeaturedItem>(featuredItemList.size());
            for(Map<String,Object> featuredItemMap: featuredItemList){
                FeaturedItem tempFeaturedItem = new FeaturedItem(featuredItemMap);
                if(tempFeaturedItem.getType()!=null) {
                    this.featuredItems.add(tempFeaturedItem);
                }
            }
        }else{
            this.featuredItems = new ArrayList<FeaturedItem>();
        }
    }

    /**
     * Unlike most readers, a null or empty input leaves the previous beacons list in place.
     */
    private void readBeaconsFromList(List<Map<String,Object>> beaconList){
        if(beaconList != null && beaconList.size() > 0){

            this.beacons = new ArrayList<BeaconItem>();

            for(Map<String,Object>smallBeaconMap : beaconList){
                Map<String,Object> beaconMap =(Map<String,Object>)smallBeaconMap.get("Beacon");

                BeaconItem item = new BeaconItem(beaconMap);
                this.beacons.add(item);
            }
        }
    }
    /**
     * A null or empty input leaves the previous venueLocations list in place.
     */
    private void readVenueLocationsFromList(List<Map<String,Object>> venueLocationList){
        if(venueLocationList != null && venueLocationList.size() > 0){

            this.venueLocations = new ArrayList<VenueLocation>();

            for(Map <String,Object>smallVenueLocationMap : venueLocationList){
                Map <String,Object>venueLocationMap=(Map <String,Object>)smallVenueLocationMap.get("VenueLocation");
                VenueLocation item = new VenueLocation(venueLocationMap);
                this.venueLocations.add(item);
            }
        }
    }

	/**
	 * Linear scan by ID; null when absent. guests must be set, which any readDataResponse call
	 * ensures.
	 */
	public Guest findGuestByID(String guestID) {
		for (Guest g : guests) {
			if (g.getId().equals(guestID)) {
				return g;
			}
		}
		return null;
	}
	
	/**
	 * Linear scan by ID; null when absent. exhibits must be set, which any readDataResponse call
	 * ensures.
	 */
	public Exhibit findExhibitByID(String itemID) {
		for (Exhibit i : exhibits) {
			if (i.getId().equals(itemID)) {
				return i;
			}
		}
		return null;
	}

	// the guest's schedule items, grouped by day
	public List<ScheduleDay> getGuestSchedule(Guest g) {
        // Each ID is trimmed before lookup, so " 42" finds item 42; IDs not in fullSchedule are
        // skipped, and matches are grouped into days by DataStoreUtils.
        List<ScheduleDay> retVal = new ArrayList<ScheduleDay>();

        if (g.getScheduleIDList() == null || g.getScheduleIDList().size() == 0) {
			return retVal;
		}
		
		for (String sid : g.getScheduleIDList()) {
			ScheduleItem item = findScheduleItemByID(sid.trim());
			if (item != null) {
				DataStoreUtils.addItemToSchedule(retVal, item);
			}		
		}
		
		return retVal;
	}
	
	/**
	 * Flattens getGuestSchedule into one list, keeping the day order.
	 */
	public List<ScheduleItem> getGuestScheduleItems(Guest g) {
        List<ScheduleItem> retVal = new ArrayList<ScheduleItem>();

        List<ScheduleDay> schedule = getGuestSchedule(g);
		
		if (schedule != null && schedule.size() > 0) {
			for (ScheduleDay item : schedule) {
				retVal.addAll(item.getItems());
			}
		}
		
		return retVal;
	}

    /**
     * Resolves the item's guest IDs, trimmed, to Guest objects and skips IDs with no match.
     */
    public List<Guest> getGuestList(ScheduleItem s) {
        List<Guest> retVal = new ArrayList<Guest>();

        if (s.getGuestList() == null || s.getGuestList().size() == 0) {
			return retVal;
		}
		
		for (String guestID : s.getGuestList()) {
			Guest guest = findGuestByID(guestID.trim());
			if (guest != null) {
				retVal.add(guest);
			}		
		}
		
		return retVal;
	}

    // Data has been loaded if the schedule, exhibits, or guests list has anything in them (they can't usually be empty)
    public boolean hasData() {
        // Any one non-empty catalog list counts as having data.
        boolean hasSchedule = this.fullSchedule != null && this.fullSchedule.size() > 0;
		boolean hasExhibits = this.exhibits != null && this.exhibits.size() > 0;
		boolean hasGuests = this.guests != null && this.guests.size() > 0;
		
		return (hasSchedule || hasExhibits || hasGuests);
	}
	
    //No update needed if it has data and it has been less than the update interval
	public boolean needUpdate(String eventID) {
		// A different event always needs fresh data. Otherwise the data has expired once
		// lastUpdate + 3,600,000 ms is past, or when nothing is loaded. Example: a cached file
		// modified two hours ago gives true.
		if (!TextUtils.equals(eventID, this.currentEventID)) {
			return true;
		}

        boolean expired = (this.lastUpdate + UPDATE_INTERVAL < System.currentTimeMillis());
        expired = (expired || !hasData());
        return expired;
    }

	public List<ScheduleDay> getFullSchedule(String searchString) {
        // Results go into a new day list derived from fullSchedule, not into fullSchedule itself.
        List<ScheduleDay> retVal = createScheduleDayListFromFullSchedule();
        if(this.fullSchedule==null) return retVal;
		// Pattern.quote makes the search text literal, and the .* on both sides with matches()
		// turns this into a case-insensitive contains test; DOTALL lets it span line breaks in
		// descriptions. Example: "bat" matches "Batman Panel". A null search becomes the text
		// "null".
		Pattern p = Pattern.compile(String.format(".*%s.*", Pattern.quote(String.valueOf(searchString))),Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

		for (ScheduleDay day : fullSchedule) {
			for (ScheduleItem item : day.getItems()) {
				boolean found = false;
				
				String titleToCheck = item.getTitle();
				String descriptionToCheck = item.getDescription();
				
				Matcher m = p.matcher(titleToCheck);
				found = m.matches();
				
				// The description, when there is one, is tested only when the title did not match.
				if (found != true && descriptionToCheck != null) {
					m = p.matcher(descriptionToCheck);
					found = m.matches();
				}
				
				if (found) {
					DataStoreUtils.addItemToSchedule(retVal, item);
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Builds a new day list from fullSchedule via DataStoreUtils; it is the starting point for
	 * mySchedule and for search results.
	 */
	public ArrayList<ScheduleDay> createScheduleDayListFromFullSchedule() {
		return DataStoreUtils.createScheduleDayListFromSchedule(fullSchedule);
	}
	
	public List<ScheduleItem> getMyUpcomingScheduleItems() {
		return getMyUpcomingScheduleItems(0);
	}

	/**
	 * retrieve 0 means no limit. Ended items are skipped and not counted; e.g. retrieve 2 returns
	 * the first two items that have not ended, in day order.
	 */
	public List<ScheduleItem> getMyUpcomingScheduleItems(int retrieve) {
		List<ScheduleItem> retVal = new ArrayList<ScheduleItem>();

		if (this.mySchedule != null && this.mySchedule.size() > 0) {
			int counter = 0;
			for (ScheduleDay day : mySchedule) {
				if (counter == retrieve && retrieve != 0) {
					break;
				}

				if (day.getItems() != null && day.getItems().size() > 0) {
					for (ScheduleItem item : day.getItems()) {
						if (counter == retrieve && retrieve != 0) {
							break;
						}
						if (!item.isEnded()) {
							counter++;
							retVal.add(item);
						}
					}
				}
			}
		}
		return retVal;
	}	
	
	public List<ScheduleDay> getFullSchedule() {
		return fullSchedule;

	}

	public void setFullSchedule(List<ScheduleDay> schedule) {
		this.fullSchedule = schedule;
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

    public List<Guest> getFeaturedGuests(){
        return featuredGuests;
    }

	public void setGuests(List<Guest> guests) {
		this.guests = guests;
	}

	public void setMyGuests(List<Guest> myGuests) {
		this.myGuests = myGuests;
	}

	public void setMyExhibits(List<Exhibit> myItems) {
		this.myExhibits = myItems;
	}

	public List<Exhibit> getExhibits() {
		return exhibits;
	}
	
	public List<String> getExhibitTags() {
		return exhibitTags;
	}
	
	public List<ToDo> getMyToDo() {
		return myToDo;
	}

	public void setExhibits(List<Exhibit> items) {
		this.exhibits = items;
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

	/**
	 * Reads MAP_<event>.png from the app files directory only when no bitmap is cached; returns
	 * whether a map is available afterwards.
	 */
	public boolean getMapImage(Context context) {
        if (this.mapImage == null) {
        	Log.i("BITMAP", "DOWNLOADING MAP");
			this.mapImage = FileUtil.readBitmapFromDisk(context.getFilesDir().getPath().toString()+"/" + getMapImageFileName());
        }

        return this.mapImage != null;
	}

	/**
	 * The bitmap is cached in memory before the file is opened, so it stays cached even if the
	 * write fails. Opening the stream truncates the file, so a null bitmap leaves an empty file.
	 */
	public void setMapImage(Bitmap mapImage, Context context) {
		this.mapImage = mapImage;

        String filepath = context.getFilesDir().getPath().toString()+"/" + getMapImageFileName();

		FileOutputStream out;
		try {
			out = new FileOutputStream(filepath);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			if(mapImage != null){
				mapImage.compress(Bitmap.CompressFormat.PNG, 100, out);	
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    /**
     * Reads LOGO_<event>.png from the files directory only when no logo is cached; returns whether
     * a logo is available.
     */
    public boolean getLogoImage(Context context) {
        if (this.logoImage == null) {
            Log.i("BITMAP", "DOWNLOADING LOGO");
            this.logoImage = FileUtil.readBitmapFromDisk(context.getFilesDir().getPath().toString()+"/" + getLogoImageFileName());
        }

        return this.logoImage != null;
    }

    /**
     * Caches the logo first, then writes it as PNG; a null logo leaves an empty, truncated file.
     */
    public void setLogoImage(Bitmap logo, Context context) {
        this.logoImage = logo;

        String filepath = context.getFilesDir().getPath().toString()+"/" + getLogoImageFileName();

        FileOutputStream out;
        try {
            out = new FileOutputStream(filepath);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if(logo != null){
                logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Per-event image name, e.g. event "E1" gives "MAP_E1.png".
     */
    private String getMapImageFileName(){
        return "MAP_"+ this.currentEventID+".png";
    }

    private String getLogoImageFileName(){
        return "LOGO_"+ this.currentEventID+".png";
    }

	public ArrayList<String> getExhibitCategories() {
		return exhibitCategories;
	}

	public void setExhibitCategories(ArrayList<String> exhibitCategories) {
		this.exhibitCategories = exhibitCategories;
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

    public List<VenueLocation> getVenueLocations() {
        return venueLocations;
    }

    public ArrayList<Goal> getGoals() {
        return goals;
    }

    public BeaconItem findBeacon(UUID uuid, String major, String minor){
        return null;
    }

    public void setBeacons(List<BeaconItem> beacons) {
        this.beacons = beacons;
    }

    /**
     * Saving goes through saveMyData, which writes the my-data file as well as the credential
     * file.
     */
    public void addCredential(Credential credential, Context context){
       if(this.credentials==null){
           this.credentials = new ArrayList<Credential>();
       }
        this.credentials.add(credential);
        saveMyData(context);
    }

    public List<FeaturedItem> getFeaturedItems() {
        return this.featuredItems;
    }

    public List<Credential> getCredentials() {
        // Creates an empty list on first access so callers never receive null.
        if(this.credentials==null){
            this.credentials=new ArrayList<Credential>();
        }
        return this.credentials;
    }
    public Credential getCredentialAtIndex(int index){
        if(this.credentials==null){
            this.credentials=new ArrayList<Credential>();
        }
        // The index must be in range; on an empty list this get throws IndexOutOfBoundsException.
        return this.credentials.get(index);
    }

    //Return the notification id to show to the user if saved
    public int getNotificationID(){
        // Example: after setNotificationID(7), the first call returns 7 and the next returns -1.
        int id = this.notificationID;
        //Reset the value back to -1 so that it requires another push to show up
        this.notificationID = -1;
        return id;
    }

    //Set the notification id if saved
    public void setNotificationID(int id){
        this.notificationID = id;
    }

    public void setAdDismissTime() {
        this.adDismissTime = System.currentTimeMillis();
    }

    public boolean needToShowAd(){
        return false;
    }

	private String getMyDataFilename() {

		// The user ID is appended when known, e.g. event "E1" and user "u9" give
		// "MY_DATA_E1_u9.txt", otherwise "MY_DATA_E1.txt". The to-do and credential files are
		// keyed only by event.
		String filename = "MY_DATA_" +currentEventID;
		if (MainApplication.getInstance().user_id != null)
			filename = filename + "_" + MainApplication.getInstance().user_id;
        return filename + ".txt";
	}
	
	private String getMyToDoFilename() {
		return "my_data_TODO_" +currentEventID + ".txt";
	}

	private String getMyCredentialFilename() {
        return "my_data_CREDENTIAL_" +currentEventID + ".txt";
    }

	private String getFullScheduleFileName() {
		// Example: event "E1" gives "full_schedule_E1.txt".
		String filename = FULL_SCHEDULE_FILENAME + "_" + currentEventID;
        return filename + ".txt";
    }

    public static void addNotification(String body, Date date, String eventId, Context context){
        // Read-modify-write of the per-event notification list; each entry holds "message" and
        // "date". The method is static and takes the event ID, so it works without a store
        // instance.
        String filename = "notifications_" + eventId + ".txt";
        Type type = new TypeToken<ArrayList<Map<String, Object>>>(){}.getType();
        ArrayList<Map<String, Object>> notifications = (ArrayList<Map<String, Object>>)FileUtil.readJsonObjectFromDisk(filename, context, type);

        //Add the notification onto the array list if existing.. otherwise create a new one
        if (notifications == null) notifications = new  ArrayList<Map<String, Object>>();

        Map<String, Object> dict = new HashMap<String, Object>();
        dict.put("message",body);
        dict.put("date",date);
        notifications.add(dict);

        //Write back to disk
        FileUtil.writeJsonObjectToDisk(filename, context, notifications);
    }
    public static ArrayList<Map<String, Object>> getNotifications(String eventId, Context context){
        // Reads the same per-event file that addNotification appends to.
        String filename = "notifications_" + eventId + ".txt";
        Type type = new TypeToken<ArrayList<Map<String, Object>>>(){}.getType();
        ArrayList<Map<String, Object>> notifications = (ArrayList<Map<String, Object>>)FileUtil.readJsonObjectFromDisk(filename, context, type);

        //Return an empty list if nothing has been saved yet
        if (notifications == null) notifications = new  ArrayList<Map<String, Object>>();
        return notifications;
    }
}
