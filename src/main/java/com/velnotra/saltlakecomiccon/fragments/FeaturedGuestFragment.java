/*
 * Shows the data store's featured guests in a section-indexed list, optionally narrowed to one
 * guest category picked in PickerActivity, and opens a guest's detail screen on tap. The chosen
 * category lives in selectedGuestCategory, which survives recreation through the instance-state
 * bundle, is set from the picker's result, and drives setupGuestList. setupGuestList keeps the
 * filtered list in categorizedGuestList so onItemClick can map a tapped position back to a guest.
 * With no filter, taps index the store's featured list directly.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.adapters.SectionIndexedListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.dashboard.DashFragment;
import com.velnotra.saltlakecomiccon.listrows.GuestIconRow;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class FeaturedGuestFragment extends Fragment implements DashFragment, AdapterView.OnItemClickListener, View.OnClickListener
{
    public static final String TAG = "FEATURED_GUEST_FRAGMENT";
    public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;
    public static final String SELECTED_GUEST_CATEGORY = "SELECTED_GUEST_CATEGORY";

    private View rootView;
    private View guestHeader;
    private TextView guestCategoryName;
    private ListView guestListView;

    private List<Guest> scheduleItemGuestList;
    private List<Guest> categorizedGuestList;
    private ListRowAdapter adapter;
    private String selectedGuestCategory;

    private ScheduleItem scheduleItem;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_featured_guest, container, false);

        guestListView = rootView.findViewById(R.id.guestListView);
        guestHeader = rootView.findViewById(R.id.guestHeader);
        guestHeader.setOnClickListener(this);

        // The section-indexed adapter is held through the ListRowAdapter field, so setupListRows
        // only needs setRows.
        adapter = new SectionIndexedListRowAdapter(getActivity());
        guestListView.setAdapter(adapter);
        guestListView.setOnItemClickListener(this);

        this.setupGuestList();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the category saved by onSaveInstanceState; on a first launch it stays null,
        // which means no filter.
        if(savedInstanceState != null)
            selectedGuestCategory = savedInstanceState.getString(SELECTED_GUEST_CATEGORY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString(SELECTED_GUEST_CATEGORY, selectedGuestCategory);
    }

    @Override
    public void dashboardActivityLoadedData()
    {

    }

    @Override
    public void selectedEventChanged()
    {

    }

    public void setupGuestList()
    {
        // Make sure the fragment is attached...
        if(isAdded() && scheduleItemGuestList == null)
        {
            List<Guest> guestList = DataStore.getInstance(getActivity()).getFeaturedGuests();

            // A picked category other than "All Guests" narrows the featured guests to it.
            categorizedGuestList = null;
            if(guestList != null && selectedGuestCategory != null && !selectedGuestCategory.equals("All Guests"))
            {
                guestList = getCategorizedGuestList(guestList);
                categorizedGuestList = guestList;
            }

            // Only a non-null empty list shows the notice; a null list from the store hides it.
            if(guestList != null && guestList.size() < 1)
                rootView.findViewById(R.id.noFeaturedGuestNotification).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.noFeaturedGuestNotification).setVisibility(View.GONE);

            // A zero-distance smooth scroll halts any fling still running before the rows are
            // swapped.
            guestListView.smoothScrollBy(0, 0);
            setupListRows(guestList);
        }
    }

    private void setupListRows(List<Guest> guestList)
    {
        List<ListRow> rows = new ArrayList<ListRow>();

        if(guestList != null && guestList.size() > 0)
            for(Guest guest : guestList)
                rows.add(new GuestIconRow(guest));

        adapter.setRows(rows);
    }

    private List<Guest> getCategorizedGuestList(List<Guest> guestList)
    {
        List<Guest> categorizedList = new ArrayList<Guest>();

        // Matching is an exact contains() on each guest's category collection; guests with null
        // categories never match.
        for(Guest guest : guestList)
            if(guest.getCategories() != null && guest.getCategories().contains(selectedGuestCategory))
                categorizedList.add(guest);

        return categorizedList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Guest guest;

        // Picks the same list that setupGuestList turned into rows, so position N is the guest
        // behind the N-th row.
        if(this.categorizedGuestList != null)
            guest = this.categorizedGuestList.get(position);
        else if(this.scheduleItemGuestList == null)
            guest = DataStore.getInstance(getActivity()).getFeaturedGuests().get(position);
        else
            guest = this.scheduleItemGuestList.get(position);

        if(guest != null)
        {
            Intent intent = new Intent(getActivity(), GuestDetailActivity.class);
            intent.putExtra("guestID", guest.getId());

            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Category picking is offered only when no schedule item is bound.
        if(view == this.guestHeader && this.scheduleItem == null)
            showCategoryPicker();
    }

    private void showCategoryPicker()
    {
        // The current category is passed so the picker can start on it; the choice returns to
        // onActivityResult under REQUEST_CODE_SELECT_CATEGORY.
        Intent intent = PickerActivity.getIntent(getActivity(), "GUEST_CATEGORY", "Select a Guest Category", DataStore.getInstance(getActivity()).getGuestCategories(), selectedGuestCategory);
        intent.putExtra("PICKER_TYPE", "guest");

        startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_SELECT_CATEGORY)
            if(resultCode == Activity.RESULT_OK)
            {
                selectedGuestCategory = data.getStringExtra("SELECTED_VALUE");
                // A null or empty selection skips the rebuild, so the rows keep showing the
                // previous filter.
                if(selectedGuestCategory != null && !selectedGuestCategory.equals(""))
                    this.setupGuestList();
            }
    }
}
