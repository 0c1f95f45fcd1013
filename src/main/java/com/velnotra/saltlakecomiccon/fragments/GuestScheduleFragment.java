/*
 * Lists the schedule items of the guest named by the "guestID" argument, and lets the user open an
 * item, see it on the map, or add it to or remove it from their personal schedule. Each row gets
 * this fragment as its click listener; onClick tells the map and add/remove controls apart by view
 * id and reads the item from the view's tag. Removing updates the store and rebuilds the rows at
 * once. Adding first opens a reminder-time picker, whose result reaches onActivityResult and is
 * saved through addScheduleItemToMySchedule. onResume rebuilds the rows each time the fragment
 * resumes, including after the picker closes.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GuestScheduleFragment extends AddToScheduleFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public static final int REQUEST_CODE_SELECT_TIME = 9003;

    private ListView scheduleListView;
    private List<ScheduleItem> guestSchedule;
    private ListRowAdapter scheduleAdapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Keep the soft keyboard hidden...
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_guest_schedule, container, false);
        scheduleListView = rootView.findViewById(R.id.scheduleListView);

        this.scheduleAdapter = new ListRowAdapter(getActivity());
        this.scheduleListView.setAdapter(scheduleAdapter);

        scheduleListView.setOnItemClickListener(this);

        String guestID = null;

        if(getArguments() != null)
            guestID = getArguments().getString("guestID");

        DataStore db = DataStore.getInstance(getActivity());

        // A missing or unknown ID gives a null guest, which leaves guestSchedule null and the list
        // empty.
        Guest guest = db.findGuestByID(guestID);

        if(guest != null)
        {
            guestSchedule = db.getGuestScheduleItems(guest);
            // onResume calls setupSchedule again after creation, so these rows are rebuilt once
            // more.
            setupSchedule();
        }

        scheduleListView.setFastScrollEnabled(false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.setupSchedule();
    }

    protected void setupSchedule()
    {
        List<ListRow> listRowList = new ArrayList<ListRow>();

        // No schedule when the guest wasn't found
        if(this.guestSchedule != null)
            for(ScheduleItem item : this.guestSchedule)
            {
                ScheduleItemRow row = new ScheduleItemRow(item, true);
                row.setClickListener(this);
                listRowList.add(row);
            }

        this.scheduleAdapter.setRows(listRowList);
    }

    public void onClick(View view)
    {
        // The tag check guards the ScheduleItem casts below.
        if(view.getTag() != null && view.getTag() instanceof ScheduleItem)
            if(view.getId() == R.id.showOnMapText)
            {
                this.showMapForItem((ScheduleItem) view.getTag());
            }
            else if(view.getId() == R.id.addRemoveText)
            {
                ScheduleItem item = (ScheduleItem) view.getTag();
                // Membership decides the action: an item already saved is removed and the rows
                // rebuilt, otherwise the reminder picker opens.
                boolean isInMySchedule = DataStore.getInstance(getActivity()).isItemInMySchedule(item);

                if(isInMySchedule)
                {
                    DataStore.getInstance(getActivity()).removeItemFromMySchedule(item, getActivity(), true);
                    this.setupSchedule();
                }
                else
                    showAlertTimePicker(item);
            }
    }

    private void showAlertTimePicker(ScheduleItem scheduleItem)
    {
        // The picker preselects this reminder option; the schedule item travels in the intent so
        // the result can carry it back.
        String initialReminderTime = "10 Minutes Before";

        Intent intent = PickerActivity.getIntent(getActivity(), scheduleItem, "Would you like to be reminded?", "No Thanks", Utils.getReminderTimes(), initialReminderTime);

        startActivityForResult(intent, REQUEST_CODE_SELECT_TIME);
    }

    private void showMapForItem(ScheduleItem item)
    {
        // The item's map coordinates and map id go to the map screen as the "xMark", "yMark" and
        // "map_id" extras.
        double xVal = item.getX();
        double yVal = item.getY();

        Intent intent = new Intent(getActivity(), ShowOnMapActivity.class);
        intent.putExtra("xMark", xVal);
        intent.putExtra("yMark", yVal);
        intent.putExtra("map_id", item.getMapId());

        startActivity(intent);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_CODE_SELECT_TIME)
        {
            // Starts at 0 so a cancelled picker still adds the item, with a reminder time of 0; a
            // confirmed choice is converted by Utils.reminderTimeToMinutes instead.
            int reminderTime = 0;
            if(resultCode == Activity.RESULT_OK)
            {
                String selectedValue = data.getStringExtra("SELECTED_VALUE");
                reminderTime = Utils.reminderTimeToMinutes(selectedValue);
                // The item is read back from the result's "TAG" extra; both branches add it, and
                // only the reminder time differs.
                addScheduleItemToMySchedule((ScheduleItem) data.getSerializableExtra("TAG"), reminderTime);

            }
            else if(resultCode == Activity.RESULT_CANCELED)
                addScheduleItemToMySchedule((ScheduleItem) data.getSerializableExtra("TAG"), reminderTime);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Row i was built from element i of guestSchedule in setupSchedule, so the index maps
        // straight to the item.
        ScheduleItem item = this.guestSchedule.get(i);

        Intent intent = new Intent(getActivity(), ScheduleItemDetailActivity.class);
        intent.putExtra("scheduleItemID", item.getID());

        startActivity(intent);
    }

}
