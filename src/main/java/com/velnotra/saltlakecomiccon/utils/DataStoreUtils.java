package com.velnotra.saltlakecomiccon.utils;

import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helpers for lists of ScheduleDay kept in date order.
 */
public class DataStoreUtils {

    /**
     * Adds the item to the day it is listed under, creating that day in date order when the list
     * has none. As in DataStore.readScheduleFromList, items before 5 AM and in the 12 AM hour are
     * listed with the day before. So an empty copy of the full schedule takes each item into the
     * same day as the full schedule.
     */
    public static void addItemToSchedule(List<ScheduleDay> schedule, ScheduleItem item) {
        Calendar listedDate = item.getStartDateForScheduleDay();
        if (isEarlyMorning(item)) {
            listedDate.add(Calendar.DAY_OF_MONTH, -1);
        }

        ScheduleDay day = findDay(schedule, listedDate);
        if (day == null) {
            day = new ScheduleDay(listedDate);
            int index = 0;
            while (index < schedule.size() && schedule.get(index).compareTo(day) <= 0) {
                index++;
            }
            schedule.add(index, day);
        }
        day.addItem(item);
    }

    /**
     * Empty days with the same dates, in the same order; an empty list for null.
     */
    public static ArrayList<ScheduleDay> createScheduleDayListFromSchedule(List<ScheduleDay> schedule) {
        ArrayList<ScheduleDay> result = new ArrayList<ScheduleDay>();
        if (schedule == null) {
            return result;
        }
        for (ScheduleDay day : schedule) {
            result.add(new ScheduleDay((Calendar) day.getDate().clone()));
        }
        return result;
    }

    /**
     * The day at the index, or null when the list is null or has no such index.
     */
    public static ScheduleDay getScheduleForDay(List<ScheduleDay> schedule, int index) {
        if (schedule == null || index < 0 || index >= schedule.size()) {
            return null;
        }
        return schedule.get(index);
    }

    // The rule DataStore.readScheduleFromList uses to list an item with the day before
    private static boolean isEarlyMorning(ScheduleItem item) {
        String startTime = item.getStartTime();
        return !((item.getStartTimeAsInt() >= 500) && !startTime.equals("12:00AM") && !startTime.equals("12:15AM")
                && !startTime.equals("12:30AM") && !startTime.equals("12:45AM"));
    }

    // The first day of the list with the date's calendar day
    private static ScheduleDay findDay(List<ScheduleDay> schedule, Calendar date) {
        for (ScheduleDay day : schedule) {
            Calendar dayDate = day.getDate();
            if (dayDate.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && dayDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                return day;
            }
        }
        return null;
    }
}
