package com.velnotra.saltlakecomiccon.fragments;

import android.support.v4.app.Fragment;

import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

/**
 * Base of the fragments whose schedule rows can add an item to My Schedule. The subclass asks for
 * the reminder time and then calls addScheduleItemToMySchedule, which stores the item and rebuilds
 * the subclass's list.
 */
public abstract class AddToScheduleFragment extends Fragment {

    protected abstract void setupSchedule();

    /**
     * The minutes must be set before the store call, which schedules the reminder from them. A
     * value of 0 adds the item without a reminder.
     */
    protected void addScheduleItemToMySchedule(ScheduleItem item, int minutes) {
        item.setMinutesToNotify(minutes);
        DataStore.getInstance(getActivity()).addOrRemoveItemInMySchedule(item, getActivity());
        setupSchedule();
    }
}
