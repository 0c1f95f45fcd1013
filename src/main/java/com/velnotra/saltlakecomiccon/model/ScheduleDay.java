package com.velnotra.saltlakecomiccon.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * One day of a schedule: its date and its items in start time order. Days sort by date.
 */
public class ScheduleDay implements Comparable<ScheduleDay> {

    private Calendar date;
    private List<ScheduleItem> items = new ArrayList<ScheduleItem>();

    public ScheduleDay(Calendar date) {
        this.date = date;
    }

    /**
     * Inserts the item after every item that starts at the same time or earlier.
     */
    public void addItem(ScheduleItem item) {
        int index = items.size();
        while (index > 0 && items.get(index - 1).getStartDate().after(item.getStartDate())) {
            index--;
        }
        items.add(index, item);
    }

    /**
     * Removes every item with the same ID as the given one.
     */
    public void removeItem(ScheduleItem item) {
        Iterator<ScheduleItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getID().equals(item.getID())) {
                iterator.remove();
            }
        }
    }

    public List<ScheduleItem> getItems() {
        return items;
    }

    public Calendar getDate() {
        return date;
    }

    // Day of the month without padding, e.g. "4"
    public String getDayAsString() {
        return String.valueOf(date.get(Calendar.DAY_OF_MONTH));
    }

    // "Jul" when abbreviated, else "July"
    public String getMonthAsString(boolean abbreviated) {
        return new SimpleDateFormat(abbreviated ? "MMM" : "MMMM").format(date.getTime());
    }

    // e.g. "Friday, July 4, 2025" in the default locale
    public String getDateAsString() {
        return new SimpleDateFormat("EEEE, MMMM d, yyyy").format(date.getTime());
    }

    @Override
    public int compareTo(ScheduleDay other) {
        return Long.valueOf(date.getTimeInMillis()).compareTo(other.date.getTimeInMillis());
    }
}
