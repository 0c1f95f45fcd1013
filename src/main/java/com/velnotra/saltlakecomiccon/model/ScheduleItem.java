/*
 * Models one schedule entry built from a nested map with "Schedule", "VenueLocation", "Guest",
 * "ScheduleTag" and "ScheduleCategory" entries, and turns its date strings into Calendar values.
 * Those values drive an AlarmManager broadcast to ScheduleItemNotificationReceiver:
 * scheduleNotification sets it and removeNotification cancels it, and both rebuild the same
 * PendingIntent from calculateNotificationID. The match methods filter items by tag, location ID
 * and category, and compareTo sorts them by clock time. alarmDate must be set before scheduling or
 * calling isInProgress, and endDate must be set before isEnded or isInProgress.
 */
package com.velnotra.saltlakecomiccon.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnotra.saltlakecomiccon.receivers.ScheduleItemNotificationReceiver;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleItem implements Comparable<ScheduleItem>, Serializable
{
	private static final int NOTIFICATION_OFFSET = 1000000000;
	
	/**
	 * startDateAsString holds start_date reformatted as "MMM-dd", or an empty string when that
	 * value is missing or cannot be parsed.
	 */
	private String title, startTime, endTime, locationName, locationID, description, ID, imagePath, imageName, eventID, startDateAsString, map_id;
	private double x, y;
	/**
	 * After the map constructor guestList is never null, though it may be empty; scheduleTags and
	 * scheduleCategories stay null when their source lists are missing or empty, which is why the
	 * match methods check for null.
	 */
	private List<String> guestList, scheduleTags, scheduleCategories;
	/**
	 * minutesToNotify defaults to 0, so scheduleNotifications does nothing until a positive value
	 * is set.
	 */
	private int dayIndex, minutesToNotify;
	/**
	 * Each date stays null when its string is absent; a present but unparsable string leaves the
	 * current time instead, because getCalendarFromDateString returns its starting instance.
	 */
	private Calendar startDate, alarmDate, endDate;
	private Boolean no_end_time;
	
	private ScheduleItem() {};
	
	/**
	 * itemInfo must hold "Schedule" and "VenueLocation" maps, or the reads below throw
	 * NullPointerException; a non-String value under a string key throws ClassCastException.
	 */
	public ScheduleItem( Map<String, Object> itemInfo, int dayIndex, String eventID )
	{
		this.dayIndex = dayIndex;
		this.eventID = eventID;
		
		Map<String, Object> info = (Map<String,Object>) itemInfo.get( "Schedule" );
		Map<String, Object> mapInfo = (Map<String,Object>) itemInfo.get( "VenueLocation" );
	
		this.ID = (String) info.get( "id" );
		this.title = (String) info.get( "title" );
		this.startTime = (String) info.get( "start_time" );
		// When no_end_time is true only endTime is blanked; end_date is still parsed into endDate
		// below.
		if( info.get("no_end_time") != null ? (Boolean) info.get( "no_end_time" ) : false ) {
			this.endTime = "";
		} else {
			this.endTime = (String) info.get( "end_time" );
		}
		this.startDateAsString = getDateString((String) info.get( "start_date" ));
		
		String startDateString = (String) info.get( "start_date" );
		String endDateString = (String) info.get( "end_date" );
		String alarmDateString = (String) info.get( "alarm_date" );
		
		setStartDateFromString( startDateString );
		setEndDateFromString( endDateString );
		setAlarmDateFromString( alarmDateString );
		
		this.locationName = (String) mapInfo.get( "name" );
		this.locationID = (String) mapInfo.get( "id" );
		this.description = (String) info.get( "description" );
		
		this.imagePath = (String) info.get("schedule_file_path");
		this.imageName = (String) info.get("schedule_file_name");
		
		this.x = Utils.doubleFromStringOrDouble( mapInfo.get("x") );
		this.y = Utils.doubleFromStringOrDouble( mapInfo.get("y") );
		this.map_id = (String) mapInfo.get("event_map_id");
		
		guestList = new ArrayList<String>();
		
		List<Map<String,Object>> guests = (List<Map<String,Object>>) itemInfo.get("Guest");
		
		// Guest ids are added as they come, with no null or duplicate check, unlike tags and
		// categories.
		if ( guests != null && guests.size() > 0 )
		{
			for ( Map<String,Object> guest : guests )
			{
				guestList.add( (String) guest.get("id") );
			}
		}
		
		List<Map<String,Object>> scheduleTagResults = (List<Map<String,Object>>) itemInfo.get("ScheduleTag");

		if ( scheduleTagResults != null && scheduleTagResults.size() > 0 )
		{
			scheduleTags = new ArrayList<String>();
			
			for ( Map<String,Object> scheduleTagResult : scheduleTagResults )
			{
				String scheduleTag = (String) scheduleTagResult.get("tag");
				
				// Nulls and repeats are skipped, so tags "A", "A", null give just ["A"].
				if ( ( scheduleTag != null ) && ( scheduleTags.contains( scheduleTag ) == false ) )
				{
					scheduleTags.add( scheduleTag );
				}
			}
			
		}		
		

		List<Map<String,Object>> scheduleCategoryResults = (List<Map<String,Object>>) itemInfo.get("ScheduleCategory");

		if ( scheduleCategoryResults != null && scheduleCategoryResults.size() > 0 )
		{
			scheduleCategories = new ArrayList<String>();
			
			for ( Map<String,Object> scheduleCategoryResult : scheduleCategoryResults )
			{
				String scheduleCategory = (String) scheduleCategoryResult.get("name");
				
				if ( ( scheduleCategory != null ) && ( scheduleCategories.contains( scheduleCategory ) == false ) )
				{
					scheduleCategories.add( scheduleCategory );
				}
			}
			
		}
		
		
		// Trimming matters to getStartTimeAsInt: " 12:15 pm" would fail its startsWith("12:") test
		// and wrongly gain 1200.
		if ( this.startTime != null )
		{
			this.startTime = this.startTime.trim();
		}
	}
	
	
	private void setStartDateFromString( String dateString )
	{
		if ( dateString != null )
		{
			this.startDate = getCalendarFromDateString( dateString );
		}
	}
	
	
	private void setEndDateFromString( String dateString )
	{
		if ( dateString != null )
		{
			this.endDate = getCalendarFromDateString( dateString );
		}
	}
	
	
	private void setAlarmDateFromString( String dateString )
	{
		if ( dateString != null )
		{
			this.alarmDate = getCalendarFromDateString( dateString );
		}
	}
	
	
	/**
	 * DateFormat.parse reads only the leading date, so "2015-09-24 10:00:00" gives "Sep-24"; a
	 * null or malformed value throws inside the try and yields "".
	 */
	private String getDateString( String dateString )
	{
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
		SimpleDateFormat displayFormat = new SimpleDateFormat("MMM-dd", Locale.US);

		String dayString = "";

		try
		{
			calendar.setTime( df.parse(dateString) );
			dayString = displayFormat.format(calendar.getTime());
		}
		catch (Exception e )
		{
		}

		return dayString;
	}
	
	
	/**
	 * The Calendar starts at now, so a failed parse returns the current time, which callers cannot
	 * tell apart from a real date.
	 */
	private Calendar getCalendarFromDateString( String dateString )
	{
		Calendar calendar = Calendar.getInstance();
		
		SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US );
		
		try
		{
			calendar.setTime( df.parse(dateString) );
		}
		catch (Exception e )
		{
			
		}
		
		return calendar;
	}
	
	
	private Calendar convertDateStringToCalendar( String dateString )
	{
		Calendar cal = new GregorianCalendar();
		
		return cal;
	}
	
	
	/**
	 * Null unless both parts are non-blank; path "img" and name "a.png" give "img/a.png", and the
	 * parts are joined untrimmed.
	 */
	public String getFullImagePath()
	{
		String fullImagePath = null;
		
		if ( this.imageName != null && this.imagePath != null && !this.imageName.trim().equals("") && !this.imagePath.trim().equals("") )
		{
			fullImagePath = this.imagePath + "/" + this.imageName;
		}
		
		return fullImagePath;
	}
	

	/**
	 * Only the clock-time number is compared, so items on different days at the same time compare
	 * equal; a null startTime throws.
	 */
	@Override
	public int compareTo( ScheduleItem item ) 
	{
		return Integer.valueOf( this.getStartTimeAsInt() ).compareTo( item.getStartTimeAsInt() );
	}
	
	
	// Turns the start time text into a sortable number, adding 1200 for PM times
	public int getStartTimeAsInt()
	{
		// startTime must be non-null. Worked numbers: "3:30 pm" gives 330 + 1200 = 1530, "12:15
		// pm" gives 1215, and "10 am" and "9 am" give "10" and "9" padded to "1000" and "900".
		int pmOffset = 0000;

		if ( this.startTime.toLowerCase().contains("pm") && this.startTime.startsWith("12:") == false)
		{
			pmOffset = 1200;
		}

		String startTimeNumbersOnly =  this.startTime.replaceAll("[^\\d]", "");

		if(startTimeNumbersOnly.length() == 1 || startTimeNumbersOnly.length() == 2){
			startTimeNumbersOnly += "00";	
		}

		if (startTimeNumbersOnly.length() > 10) {
			startTimeNumbersOnly = startTimeNumbersOnly.substring(0, 11);
		}

		return Integer.parseInt(startTimeNumbersOnly) + pmOffset;
	}
	
	
	/**
	 * When a location ID is given a tag match also needs the item's location to match; with no
	 * location, any shared tag returns true. A null tags list or an item with no tags gives false.
	 */
	public boolean matchesScheduleTags( List<String> tags, String scheduleLocationID )
	{
		if(scheduleLocationID != null && 
			!scheduleLocationID.equals("0") &&
			!scheduleLocationID.equals(0))
		{

			Log.i("LOCATION NAME", "sHOULD NOT BE HERE");
			if ( (tags != null ) && ( this.scheduleTags != null && this.scheduleTags.size() > 0 ) )
			{
				for ( String t : this.scheduleTags )
				{
					// IDs are compared as integers, so "07" matches "7", and a non-numeric ID
					// throws NumberFormatException.
					if ( tags.contains( t ) && ( getLocationID() != null) && Integer.parseInt(scheduleLocationID) == Integer.parseInt(getLocationID()) )
					{
						return true;
					}
				}
			}
		}
		else 
		{
			// if search doesn't have a location, only check the schedule tag for validity
			if ( (tags != null ) && ( this.scheduleTags != null && this.scheduleTags.size() > 0 ) )
			{
				for ( String t : this.scheduleTags )
				{
					if ( tags.contains( t ) )
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public boolean matchesScheduleLocation( String scheduleLocationID )
	{
		if(scheduleLocationID != null && scheduleLocationID != "0"){
			if((getLocationID() != null ))
			{
				// Comparing parsed integers lets "05" match "5"; non-numeric IDs throw
				// NumberFormatException.
				if(Integer.parseInt(scheduleLocationID) == Integer.parseInt(getLocationID())){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean matchesScheduleCategory( String categoryName )
	{
		if ( this.scheduleCategories == null  )
		{
			return false;
		}
		// List.contains means an exact, case-sensitive match.
		return this.scheduleCategories.contains( categoryName );
	}
	
	
	public void scheduleNotifications( Context context )
	{
		Log.i("GROWTIXDEBUG", "ScheduleItem-ScheduleNotifications");
		// Zero or negative minutes schedule nothing.
		if ( minutesToNotify > 0 )
		{
			scheduleNotification( context, this.minutesToNotify );
		}
	}
	
	
	public void removeNotifications( Context context )
	{
		removeNotification( context );
	}
	
	
	/**
	 * The alarm fires at alarmDate minus minutes: an alarmDate of 14:00 with 15 minutes gives
	 * 13:45, and a time already past is only logged. A valid ID with a null alarmDate throws at
	 * the clone.
	 */
	public void scheduleNotification( Context context, int minutes )
	{
		Log.i("GROWTIXDEBUG", "ALARM DATE: " + this.alarmDate);
				
		int notificationID = calculateNotificationID();
		
		Log.i("GROWTIXDEBUG", "notificationID: " + notificationID);
		
		
		if ( notificationID != -1 )
		{
			long timeNow = System.currentTimeMillis();
			Calendar dateNow = Calendar.getInstance();

			// Cloning keeps the subtraction from shifting the stored alarmDate.
			Calendar notificationDate = (Calendar) this.alarmDate.clone();
			
			notificationDate.add( Calendar.MINUTE, ( minutes * -1 ));
			
			if( notificationDate.after(dateNow)  )
			{
				Log.i("GROWTIXDEBUG", "SCHEDULING NOTIFICATION");
				
				long timeToNotify = (notificationDate.getTimeInMillis());
				
				PendingIntent notificationIntent  = this.getNotificationIntent( context, notificationID );
				
				AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
				// AlarmManager replaces an earlier alarm set with a matching PendingIntent, so
				// scheduling the same item twice leaves a single alarm.
				alarmManager.set( AlarmManager.RTC_WAKEUP, timeToNotify, notificationIntent );
			}
			else
			{
				Log.i("GROWTIXDEBUG", "PAST NOTIFICATION");
			}
		}
	}
	
	
	/**
	 * The request code keeps items apart, because Intent matching ignores extras; with flags 0 an
	 * existing matching PendingIntent is reused and keeps its original extras.
	 */
	private PendingIntent getNotificationIntent( Context context, int notificationID )
	{
		Intent scheduleItemNotificationIntent = new Intent( context, ScheduleItemNotificationReceiver.class);
		
		scheduleItemNotificationIntent.putExtra( "scheduleItemID", this.ID );
		scheduleItemNotificationIntent.putExtra( "eventID", this.eventID );	
		
		return PendingIntent.getBroadcast( context, notificationID, scheduleItemNotificationIntent, 0 );
	}
	
	
	public void removeNotification( Context context )
	{
		// The same ID and receiver rebuild a matching PendingIntent, which is what lets cancel
		// find the alarm set by scheduleNotification.
		int notificationID = calculateNotificationID();
		
		if ( notificationID != -1 )
		{
			PendingIntent notificationIntent = this.getNotificationIntent( context, notificationID );
			AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
			alarmManager.cancel( notificationIntent );
		}	
	}
	


	
	/**
	 * Prefixes "1" to the ID left-padded to five characters: "42" gives 100042 and "123456" gives
	 * 1123456. A null or non-numeric ID, or one of ten or more digits that overflows int, gives
	 * -1, which both callers treat as no alarm.
	 */
	public int calculateNotificationID()
	{
		try
		{
			String notificationID = "1" + padStringWithZeroesToLength( this.ID.toString(), 5);
			Log.i("GROWTIXDEBUG", notificationID);
			return Integer.parseInt(notificationID);
		}
		catch (Exception e)
		{
			// couldn't calc notification ID
		}
		
		return -1;
	}
	
	
	/**
	 * Pads on the left only; strings already at or beyond the length come back unchanged.
	 */
	private String padStringWithZeroesToLength( String stringToPad, int paddedLength )
	{
		while (stringToPad.length() < paddedLength )
		{
			stringToPad = "0" + stringToPad;
		}
		
		return stringToPad;
	}
	
	public boolean isEnded()
	{
		long currentTime = System.currentTimeMillis();
		
		// endDate must be non-null; an unparsable end_date left it at construction time, so the
		// item reads as ended from then on.
		long endTime = this.endDate.getTimeInMillis();
		
		if ( currentTime > endTime )
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isInProgress()
	{
		long currentTime = System.currentTimeMillis();
		
		// The start bound is alarmDate, not startDate, and both bounds are exclusive, so exactly
		// at either bound gives false.
		long startTime = this.alarmDate.getTimeInMillis();
		
		long endTime = this.endDate.getTimeInMillis();
		
		if ( ( currentTime > startTime ) && (currentTime < endTime ) )
		{
			return true;
		}
		
		return false;
	}
	
	public String getTitle() 
	{
		return title;
	}
	
	
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	
	public String getID() 
	{
		return ID;
	}
	
	
	public void setID(String id) 
	{
		this.ID = id;
	}
	
	
	public String getStartTime() 
	{
		return startTime;
	}
	
	
	public void setStartTime(String startTime) 
	{
		this.startTime = startTime;
	}
	
	
	public String getEndTime() 
	{
		return endTime;
	}
	
	
	public void setEndTime(String endTime) 
	{
		this.endTime = endTime;
	}
	
	
	public String getLocationName() 
	{
		return locationName;
	}
	
	
	public String getLocationID() {
		return locationID;
	}
	
	
	public void setLocationName(String location)
	{
		this.locationName = location;
	}
	
	
	public double getX() {
		return x;
	}
	
	public void setX(double x) {
		this.x = x;
	}
	
	public double getY() {
		return y;
	}
	
	public String getMapId() {
		return map_id;
	}
	
	public void setY(double y) {
		this.y = y;
	}
	
	public List<String> getGuestList() 
	{
		return guestList;
	}
	
	public void setGuestList(List<String> guestList) 
	{
		this.guestList = guestList;
	}
	
	
	public String getDescription() 
	{
		return description;
	}
	
	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	
	
	public int getDayIndex() {
		return dayIndex;
	}
	
	public List<String> getScheduleCategories() 
	{
		return scheduleCategories;
	}
	
	public void setScheduleCategories(List<String> scheduleCategories)
	{
		this.scheduleCategories = scheduleCategories;
	}
	
	public List<String> getScheduleTags() 
	{
		return scheduleTags;
	}
	
	public void setScheduleTags(List<String> scheduleTags)
	{
		this.scheduleTags = scheduleTags;
	}
	
	
	public void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}


	public Calendar getStartDate() {
		return startDate;
	}

	public Calendar getAlarmDate() {
		return alarmDate;
	}


	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	/**
	 * scheduleNotification and isInProgress read this value, so change it before scheduling a
	 * notification.
	 */
	public void setAlarmDate(Calendar alarmDate) {
		this.alarmDate = alarmDate;
	}


	public Calendar getEndDate() {
		return endDate;
	}


	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}


	public int getMinutesToNotify() {
		return minutesToNotify;
	}


	public void setMinutesToNotify(int minutesToNotify) {
		this.minutesToNotify = minutesToNotify;
	}
	
	
	public String getDayFromStartDate()
	{
		// Uses the default locale, so English locales give names like "Thu"; startDate must be
		// non-null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE");
		
		return dateFormat.format( this.startDate.getTime() );
	}
	
	public String getEventID() {
		return eventID;
	}
	
	public String getStartDateString() {
		return startDateAsString;
	}
	
	public void setEventID(String eventID) {
		this.eventID = eventID;
	}
	
	
	
	public Calendar getStartDateForScheduleDay()
	{
		// A copy truncated to midnight in the item's time zone, so items on the same calendar day
		// return equal values and startDate itself stays unchanged.
		Calendar startDateForScheduleDay = (Calendar) this.startDate.clone();
		
		startDateForScheduleDay.set( Calendar.HOUR_OF_DAY, 0 );
		
		startDateForScheduleDay.set( Calendar.MINUTE, 0 );
		
		startDateForScheduleDay.set( Calendar.SECOND, 0 );
		
		startDateForScheduleDay.set( Calendar.MILLISECOND, 0 );
		
		return startDateForScheduleDay;
	}
	
}
