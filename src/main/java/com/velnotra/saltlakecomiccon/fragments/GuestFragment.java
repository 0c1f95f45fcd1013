/*
 * Shows convention guests either as a section-indexed list or as a grid, with a button that
 * toggles between them, and opens a guest's detail screen when either view is tapped. Given a
 * "scheduleItemID" argument that matches a schedule item, it shows only that item's guests and
 * hides category picking. Otherwise it shows the data store's guests, filtered by the category in
 * selectedGuestCategory. That category is resolved in onCreate, which runs before onCreateView, is
 * changed through PickerActivity's result, and is saved across recreation. Both views receive the
 * same guest list in the same order, so one position-based click handler serves both.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.adapters.SectionIndexedListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.dashboard.DashFragment;
import com.velnotra.saltlakecomiccon.listadapters.GuestGridAdapter;
import com.velnotra.saltlakecomiccon.listrows.GuestIconRow;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class GuestFragment extends Fragment implements DashFragment, AdapterView.OnItemClickListener, View.OnClickListener
{
    public static final String TAG = "GUEST_FRAGMENT";
    public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;
    public static final String SELECTED_GUEST_CATEGORY = "SELECTED_GUEST_CATEGORY";

    private ListView guestListView;
    private GridView guestGridView;
    private View guestHeader;
    private TextView guestCategoryName;
    private TextView noGuests;
    private ImageButton listViewButton;

    private ListRowAdapter adapter;
    private List<Guest> scheduleItemGuestList;
    private List<Guest> categorizedGuestList;
    private String selectedGuestCategory;
    private boolean isShowingGridView;

    private ScheduleItem scheduleItem;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_guest, container, false);

        guestListView = rootView.findViewById(R.id.guestListView);
        guestGridView = rootView.findViewById(R.id.guestGridView);
        guestCategoryName = rootView.findViewById(R.id.guestCategoryName);
        guestHeader = rootView.findViewById(R.id.guestHeader);
        // Created here but attached to guestListView only after the schedule-item branch, which
        // may already have filled it.
        adapter = new SectionIndexedListRowAdapter(getActivity());

        noGuests = rootView.findViewById(R.id.no_guest);

        String scheduleItemID = null;
        if(getArguments() != null)
            scheduleItemID = getArguments().getString("scheduleItemID");

        if(scheduleItemID != null)
        {
            DataStore db = DataStore.getInstance(getActivity());
            scheduleItem = db.findScheduleItemByID(scheduleItemID);

            if(scheduleItem != null)
            {
                // Once scheduleItemGuestList is non-null, setupGuestList does nothing, so these
                // rows and this grid stay in place.
                scheduleItemGuestList = db.getGuestList(scheduleItem);
                setupListRows(scheduleItemGuestList);
                guestGridView.setAdapter(new GuestGridAdapter(getContext(), scheduleItemGuestList));
                // Hiding the category button, together with the scheduleItem check in onClick,
                // keeps a schedule item's guest list from being refiltered.
                rootView.findViewById(R.id.guestCategoryButton).setVisibility(View.GONE);
            }
        }

        guestListView.setAdapter(adapter);
        guestListView.setOnItemClickListener(this);
        guestGridView.setOnItemClickListener(this);

        //Button to switch between gridview and listview of guests
        listViewButton = rootView.findViewById(R.id.listViewButton);
        // Each tap swaps which view is visible and shades the button: dark grey while the list
        // shows, grey while the grid shows.
        listViewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(isShowingGridView)
                {
                    guestGridView.setVisibility(View.GONE);
                    guestListView.setVisibility(View.VISIBLE);
                    listViewButton.setBackgroundColor(Color.DKGRAY);
                    isShowingGridView = false;
                }
                else
                {
                    guestGridView.setVisibility(View.VISIBLE);
                    guestListView.setVisibility(View.GONE);
                    listViewButton.setBackgroundColor(Color.GRAY);
                    isShowingGridView = true;
                }
            }
        });
        // Starting at true means the first tap after creation switches to the list view.
        isShowingGridView = true;
        //End Button

        this.setupGuestList();
        guestHeader.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Precedence is saved state first, then the "selectedGuestCategory" argument, then "All
        // Guests". For example, a recreated fragment keeps its saved category even if it was
        // created with a different argument.
        String initialCategory = null;

        if(getArguments() != null)
            initialCategory = getArguments().getString("selectedGuestCategory");

        if(savedInstanceState != null)
            selectedGuestCategory = savedInstanceState.getString(SELECTED_GUEST_CATEGORY);

        if(selectedGuestCategory == null)
            selectedGuestCategory = initialCategory;

        if(selectedGuestCategory == null)
            selectedGuestCategory = "All Guests";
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
            List<Guest> guestList = DataStore.getInstance(getActivity()).getGuests();

            // Any other category filters the list and puts its upper-cased name in the header.
            // Null or "All Guests" normalizes to "All Guests" and clears categorizedGuestList, so
            // onItemClick reads the full store list.
            if(selectedGuestCategory != null && ! selectedGuestCategory.equals("All Guests"))
            {
                guestCategoryName.setText(selectedGuestCategory.toUpperCase());
                guestList = getCategorizedGuestList(guestList);
                categorizedGuestList = guestList;
            }
            else
            {
                selectedGuestCategory = "All Guests";
                guestCategoryName.setText("All Guests".toUpperCase());
                categorizedGuestList = null;
            }

            guestListView.smoothScrollBy(0, 0);
            setupListRows(guestList);
            // A new GuestGridAdapter is built on every rebuild, from the same list that feeds the
            // rows.
            guestGridView.setAdapter(new GuestGridAdapter(getContext(), guestList));
        }
    }

    private void setupListRows(List<Guest> guestList)
    {
        List<ListRow> rows = new ArrayList<ListRow>();

        // The no-guests notice follows whichever list is passed in, so it also covers an empty
        // category or a schedule item with no guests.
        if(guestList != null && guestList.size() > 0)
        {
            noGuests.setVisibility(View.GONE);
            for(Guest guest : guestList)
                rows.add(new GuestIconRow(guest));
        }
        else
        {
            noGuests.setVisibility(View.VISIBLE);
        }

        adapter.setRows(rows);
    }

    private List<Guest> getCategorizedGuestList(List<Guest> guestList)
    {

        List<Guest> categorizedList = new ArrayList<Guest>();

        // A null or empty guest list yields an empty result instead of failing; matching is an
        // exact contains() on each guest's categories.
        if(guestList != null && guestList.size() > 0)
            for(Guest guest : guestList)
                if(guest.getCategories() != null && guest.getCategories().contains(selectedGuestCategory))
                    categorizedList.add(guest);
        return categorizedList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Guest guest;

        // Taps from the grid and the list both land here; the chosen list is the one both views
        // were built from, so position indexes it directly.
        if(this.categorizedGuestList != null)
            guest = this.categorizedGuestList.get(position);
        else if(this.scheduleItemGuestList == null)
            guest = DataStore.getInstance(getActivity()).getGuests().get(position);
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
        // Does nothing when a schedule item is bound, since that list is never refiltered.
        if(view == this.guestHeader && this.scheduleItem == null)
            showCategoryPicker();
    }

    private void showCategoryPicker()
    {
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
                // A null or empty selection skips the rebuild.
                if(selectedGuestCategory != null && !selectedGuestCategory.equals(""))
                    this.setupGuestList();
            }
    }
}
