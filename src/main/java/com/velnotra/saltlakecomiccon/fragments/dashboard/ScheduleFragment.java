/*
 * Shows an event's schedule one day at a time in a list. The user can switch between the full
 * schedule, a personal schedule, a tag and location filter, and a text search, and can narrow the
 * list by schedule category. setupSchedule is the central path: it picks the source days for the
 * current mode, applies category and tag filters, takes the day at selectedDay, and either fills
 * the adapter or shows the empty view. Clicks, day changes, search actions and activity results
 * each update fields and then call it. Mode, day, search and category survive recreation through
 * the saved-state bundle, and the picker and filter activities report back through
 * onActivityResult, keyed by request code.
 */
package com.velnotra.saltlakecomiccon.fragments.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.SelectCategoriesActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.AddToScheduleFragment;
import com.velnotra.saltlakecomiccon.listrows.ScheduleItemRow;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.DataStoreUtils;
import com.velnotra.saltlakecomiccon.utils.Utils;
import com.velnotra.saltlakecomiccon.views.ScheduleDayPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is the single listener for tab and header clicks, row buttons, list rows, the
 * search field's editor action and the day picker, so onClick tells sources apart by view identity
 * or by the view's tag.
 */
public class ScheduleFragment extends AddToScheduleFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ScheduleDayPicker.ScheduleDayPickerListener {
    /**
     * Both event_id and style are reloaded at the start of each setupSchedule; style supplies the
     * primary color used to highlight the active tab.
     */
    String event_id;
    EventStyle style;
    public static final String TAG = "SCHEDULE_FRAGMENT";

    /**
     * activeSchedule holds one of these three modes; the filter mode drops back to full when
     * neither tags nor a location are selected.
     */
    public static final int ACTIVE_SCHEDULE_FULL = 0;
    public static final int ACTIVE_SCHEDULE_MY = 1;
    public static final int ACTIVE_SCHEDULE_FILTER = 2;
    /**
     * Request codes let onActivityResult tell the filter, category picker and reminder picker
     * results apart.
     */
    private static final int REQUEST_CODE_FILTER = 9001;
    public static final int REQUEST_CODE_SELECT_CATEGORY = 9002;
    public static final int REQUEST_CODE_SELECT_TIME = 9003;


    private View rootView;
    private View scheduleHeader;
    private TextView scheduleCategoryName;
    private LinearLayout scheduleListContainer;
    private ListView scheduleListView;
    private View emptyView;
    private ScheduleDayPicker dayPicker;
    private TextView fullScheduleText;
    private TextView myScheduleText;
    private ImageView scheduleIcon;
    private ImageView searchCancel;
    private TextView filterText;
    private LinearLayout searchContainer;
    private EditText searchEditText;
    private String searchString;
    private String selectedScheduleCategory;
    /**
     * While true, the search bar replaces the full and my-schedule tabs, and the flag is saved
     * across recreation.
     */
    boolean showSearch = false;
    private ListRowAdapter scheduleAdapter;
    private int activeSchedule = ACTIVE_SCHEDULE_FULL;
    private ScheduleDay selectedScheduleDay;
    /**
     * Index of the shown day within the day list, as reported by the day picker; onCreateView
     * resets it to 0 for each new view.
     */
    private int selectedDay = 0;
    /**
     * Stays null until the filter activity returns a result; it is cleared when a different
     * category is chosen.
     */
    private ArrayList<String> selectedScheduleTags;
    /**
     * A value of "0" means no location filter, both in setupSchedule's has-filter test and as the
     * initial value set in onCreateView.
     */
    private String filterLocationID;
    /**
     * False until the first setupSchedule after a view is created has run the jump-to-today block,
     * so that block runs once per view.
     */
    private boolean RESET_TIME;

    /**
     * Restores UI state first, so a saved category wins over the fragment argument; if both are
     * null, "All Schedules" is used, which filterScheduleByCategory treats, ignoring case, as no
     * category filter.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scheduleCategory = getArguments() != null ? getArguments().getString("selectedCategory") : null;

        if (savedInstanceState != null) {
            activeSchedule = savedInstanceState.getInt("activeSchedule", ACTIVE_SCHEDULE_FULL);
            selectedDay = savedInstanceState.getInt("selectedDay");
            searchString = savedInstanceState.getString("searchString");
            showSearch = savedInstanceState.getBoolean("showSearch");
            selectedScheduleCategory = savedInstanceState.getString("selectedScheduleCategory");
        }
        if (selectedScheduleCategory == null) {
            selectedScheduleCategory = scheduleCategory;
        }
        if (selectedScheduleCategory == null) {
            selectedScheduleCategory = "All Schedules";
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts on day index 0; the jump-to-today block in the first setupSchedule
        // may then move it to today.
        selectedDay = 0;

        filterLocationID = "0";
        // Keeps the soft keyboard hidden when the schedule appears, even though the layout holds a
        // search field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        scheduleHeader = rootView.findViewById(R.id.scheduleHeader);
        scheduleCategoryName = (TextView) rootView.findViewById(R.id.scheduleCategoryName);
        scheduleListContainer = (LinearLayout) rootView.findViewById(R.id.scheduleListContainer);
        scheduleListView = (ListView) rootView.findViewById(R.id.scheduleListView);
        scheduleIcon = (ImageView) rootView.findViewById(R.id.scheduleIcon);
        fullScheduleText = (TextView) rootView.findViewById(R.id.fullScheduleText);
        myScheduleText = (TextView) rootView.findViewById(R.id.myScheduleText);
        filterText = (TextView) rootView.findViewById(R.id.filterText);
        emptyView = rootView.findViewById(R.id.scheduleEmptyView);
        searchContainer = (LinearLayout) rootView.findViewById(R.id.searchContainer);
        searchCancel = (ImageView) rootView.findViewById(R.id.searchCancel);
        searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        dayPicker = (ScheduleDayPicker) rootView.findViewById(R.id.dayPicker);
        dayPicker.setDayPickerListener(this);

        // The personal schedule tab is shown only when the application allows personal schedules;
        // hideSearch applies the same rule when it restores the tabs.
        if(!MainApplication.getInstance().allows_personal_schedule){
            myScheduleText.setVisibility(View.GONE);
        }

        // Reset here so that the first setupSchedule for this view, from onResume, jumps to
        // today's date and the current hour.
        RESET_TIME = false;

        searchEditText.setOnEditorActionListener(this);

        scheduleHeader.setOnClickListener(this);
        fullScheduleText.setOnClickListener(this);
        myScheduleText.setOnClickListener(this);
        filterText.setOnClickListener(this);
        scheduleIcon.setOnClickListener(this);
        searchCancel.setOnClickListener(this);

        scheduleAdapter = new ListRowAdapter(getActivity());
        scheduleListView.setAdapter(scheduleAdapter);
        scheduleListView.setOnItemClickListener(this);

        // Reopens the search bar without the keyboard after recreation: a saved search text is put
        // back into the field, or the bar alone is shown if it was open but empty.
        if (savedInstanceState != null) {
            searchString = (String) savedInstanceState.get("searchString");
            showSearch = savedInstanceState.getBoolean("showSearch", false);
            if (searchString != null && searchString.trim().length() > 0) {
                searchEditText.setText(searchString);
                showSearch(false);
            } else if (showSearch) {
                showSearch(false);
            }
        }

        // The picker's days come from the full schedule, and the index it reports through
        // daySelected is what selectedDay stores.
        dayPicker.setScheduleData(getActivity(), DataStore.getInstance(getActivity()).getFullSchedule(), selectedDay);
        scheduleListView.setFastScrollEnabled(false);

        return rootView;
    }

    /**
     * The keys written here are the same ones read back in onCreate and onCreateView.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("activeSchedule", activeSchedule);
        savedInstanceState.putString("searchString", searchString);
        savedInstanceState.putBoolean("showSearch", showSearch);
        savedInstanceState.putInt("selectedDay", selectedDay);
        savedInstanceState.putString("selectedScheduleCategory", selectedScheduleCategory);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-negative ID from the data store marks a schedule item to open in the personal
        // schedule; any negative value means there is none, and the schedule is rebuilt as usual.
        int notificationScheduleItemID = DataStore.getInstance(getActivity()).getNotificationID();
        if (notificationScheduleItemID >= 0) {
            showMyScheduleForItem(notificationScheduleItemID);
        } else {
            setupSchedule();
        }
    }

    /**
     * Sets the flag and swaps the tabs for the search bar; the keyboard opens only on request, so
     * restore and editor-action paths pass false.
     */
    private void showSearch(boolean showKeyboard) {
        showSearch = true;
        if (showKeyboard) {
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        searchContainer.setVisibility(View.VISIBLE);
        fullScheduleText.setVisibility(View.GONE);
        myScheduleText.setVisibility(View.GONE);
    }

    /**
     * Clears the search text and rebuilds, so the list goes back to the category or tab view
     * instead of the last search results.
     */
    private void hideSearch() {
        showSearch = false;
        searchString = null;
        searchEditText.setText("");
        searchContainer.setVisibility(View.GONE);
        fullScheduleText.setVisibility(View.VISIBLE);
        myScheduleText.setVisibility(MainApplication.getInstance().allows_personal_schedule ? View.VISIBLE : View.GONE);
        hideKeyboard();
        setupSchedule();
    }

    /**
     * setSelection jumps straight to the first row, and the smooth scroll then settles the row at
     * the top.
     */
    private void scrollToTop() {
        scheduleListView.setSelection(0);
        scheduleListView.smoothScrollToPositionFromTop(0, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Sources are chosen in a fixed priority: the personal schedule, then a non-blank search over
     * the full schedule (which skips category and tag filters), then the full schedule filtered by
     * category, with tags also applied in filter mode.
     */
    protected void setupSchedule() {
        //create new schedule if filtering list
        event_id = DataStore.getCurrentEventID();
        style = EventStyleStore.getInstance(getActivity()).getEventStyleById(event_id);
        List<ScheduleDay> filteredSchedule;
        // The header always shows the category in upper case, including in personal and search
        // modes.
        scheduleCategoryName.setText(selectedScheduleCategory.toUpperCase());
        if (activeSchedule == ACTIVE_SCHEDULE_MY) {

            highlightMyScheduleTab();
            filteredSchedule = DataStore.getInstance(getActivity()).getMySchedule();

        } else if ((searchString != null) && (searchString.trim().length() > 0)) {

            // Search results come from the data store's text query; tab highlighting is left as it
            // was in this branch.
            filteredSchedule = DataStore.getInstance(getActivity()).getFullSchedule(searchString);

        } else {

            List<ScheduleDay> fullSchedule = DataStore.getInstance(getActivity()).getFullSchedule();
            Log.i("GROWTIX", this.selectedScheduleCategory);
            filteredSchedule = filterScheduleByCategory(fullSchedule);
            if (activeSchedule == ACTIVE_SCHEDULE_FULL) {
                highlightFullScheduleTab();
            } else if (activeSchedule == ACTIVE_SCHEDULE_FILTER) {
                highlightFilterTab();
                // Filter mode needs at least one tag or a location other than "0"; otherwise it
                // switches to full mode and rebuilds once, and that second call cannot recurse
                // again because full mode never reaches this branch.
                boolean hasFilterTags = (selectedScheduleTags != null) && (selectedScheduleTags.size() > 0);
                boolean hasFilterLocation = !"0".equals(filterLocationID);
                boolean hasFilter = hasFilterTags || hasFilterLocation;
                if (!hasFilter) {
                    activeSchedule = ACTIVE_SCHEDULE_FULL;
                    setupSchedule();
                    return;
                }
                // Tag and location filtering run on the category-filtered days, so both filters
                // apply together.
                filteredSchedule = filterScheduleByTags(filteredSchedule);
            }
        }

        //setup list view
        selectedScheduleDay = DataStoreUtils.getScheduleForDay(filteredSchedule, selectedDay);
        if ((selectedScheduleDay == null) || (selectedScheduleDay.getItems() == null) || (selectedScheduleDay.getItems().size() == 0)) {
            showEmptyView();
        } else {
            setupListRows();
            showListView();
        }

        // on first setup, jump to today and to the item starting in the current hour
        if (!RESET_TIME) {
            // Set before the loop because daySelectedNoScroll calls setupSchedule again; with the
            // flag already true, that nested call skips this block instead of looping.
            RESET_TIME = true;
            int day_index = 0;
            Boolean timefound = false;
            if(filteredSchedule != null) {
                for (ScheduleDay day : filteredSchedule) {
                    Calendar now = Calendar.getInstance();
                    // Today is formatted with a full weekday, month name, day and four-digit year,
                    // then compared, ignoring case, with each day's trimmed date string; day_index
                    // tracks that day's position in filteredSchedule.
                    String day_date = new SimpleDateFormat("EEEE, MMMM d, yyyy").format(now.getTime()).toString();
                    if (day_date.equalsIgnoreCase(day.getDateAsString().trim())) {
                        dayPicker.setSelectedDay(getContext(),day_index);
                        // The no-scroll variant rebuilds the list for today without scrolling back
                        // to the top, so the selection made below is kept.
                        daySelectedNoScroll(day_index);
                        if (day.getItems() != null) {
                            if (day.getItems().size() > 0) {
                                int item_index = 0;
                                for (ScheduleItem item : day.getItems()) {
                                    if (!timefound) {
                                        // The pattern gives the current hour followed by two
                                        // zeros, so at 14:37 it yields "1400", parsed as 1400;
                                        // only an item starting exactly on the hour matches, so
                                        // one starting at 1430 would not.
                                        String formattedDate = new SimpleDateFormat("HH00").format(now.getTime());
                                        if (item.getStartTimeAsInt() == Integer.parseInt(formattedDate)) {
                                            timefound = true;
                                            // item_index counts positions within this day's items,
                                            // which setupListRows adds as rows in the same order;
                                            // timefound keeps the first match.
                                            scheduleListView.setSelection(item_index);
                                        }
                                    }
                                    item_index++;
                                }
                            }
                        }
                    }
                    day_index++;
                }
            }
        }
    }

    /**
     * Collects each distinct tag across all days and items, skipping null or empty lists, and
     * sorts the result; a null or empty schedule gives an empty list, not null.
     */
    private ArrayList<String> getFilterTagsForSchedule(List<ScheduleDay> schedule) {
        ArrayList<String> tags = new ArrayList<String>();
        if ((schedule != null) && (schedule.size() > 0)) {
            for (ScheduleDay day : schedule) {
                if ((day.getItems() != null) && (day.getItems().size() > 0)) {
                    for (ScheduleItem item : day.getItems()) {
                        if ((item.getScheduleTags() != null) && (item.getScheduleTags().size() > 0)) {
                            for (String tag : item.getScheduleTags()) {
                                if (!tags.contains(tag)) {
                                    tags.add(tag);
                                }
                            }
                        }
                    }
                }
            }
        }
        Collections.sort(tags);
        return tags;
    }

    /**
     * For a null category or "all schedules" in any case, the input list itself is returned;
     * otherwise each item that matches the category is added into an empty day structure built
     * from the input.
     */
    private List<ScheduleDay> filterScheduleByCategory(List<ScheduleDay> fullSchedule) {
        ArrayList<ScheduleDay> filteredSchedule = DataStoreUtils.createScheduleDayListFromSchedule(fullSchedule);
        if ((selectedScheduleCategory == null) || (selectedScheduleCategory.equalsIgnoreCase("all schedules"))) {
            return fullSchedule;
        } else if ((fullSchedule != null) && (fullSchedule.size() > 0)) {
            for (ScheduleDay day : fullSchedule) {
                for (ScheduleItem item : day.getItems()) {
                    if (item.matchesScheduleCategory(selectedScheduleCategory)) {
                        DataStoreUtils.addItemToSchedule(filteredSchedule, item);
                    }
                }
            }
        }
        return filteredSchedule;
    }


    /**
     * With an empty tag list, items are kept only by location; otherwise matchesScheduleTags
     * checks the tags and the location ID together.
     */
    public List<ScheduleDay> filterScheduleByTags(List<ScheduleDay> fullSchedule) {
        ArrayList<ScheduleDay> filteredSchedule = DataStoreUtils.createScheduleDayListFromSchedule(fullSchedule);
        if ((fullSchedule != null) && (fullSchedule.size() > 0)) {
            for (ScheduleDay day : fullSchedule) {
                for (ScheduleItem item : day.getItems()) {
                    if (selectedScheduleTags.size() < 1) {
                        if (item.matchesScheduleLocation(filterLocationID)) {
                            DataStoreUtils.addItemToSchedule(filteredSchedule, item);
                        }
                    } else if (item.matchesScheduleTags(selectedScheduleTags, filterLocationID)) {
                        DataStoreUtils.addItemToSchedule(filteredSchedule, item);
                    }
                }
            }
        }
        return filteredSchedule;
    }

    /**
     * Builds one row per item of the selected day and registers the fragment on each row, so
     * show-on-map and add or remove taps reach onClick with the item as the view's tag.
     */
    private void setupListRows() {
        List<ListRow> rows = new ArrayList<ListRow>();
        for (ScheduleItem item : selectedScheduleDay.getItems()) {
            ScheduleItemRow itemRow = new ScheduleItemRow(item, true);
            itemRow.setClickListener(this);
            rows.add(itemRow);
        }
        scheduleAdapter.setRows(rows);
    }

    /**
     * Only the active tab gets the event's primary color and highlight text color; the other two
     * become transparent with dimmed text.
     */
    private void highlightMyScheduleTab() {
        myScheduleText.setBackgroundColor(style.primaryColor);
        myScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
        fullScheduleText.setBackgroundResource(R.color.transparent);
        fullScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
        filterText.setBackgroundResource(R.color.transparent);
        filterText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
    }

    private void highlightFullScheduleTab() {
        // The full tab is colored only when a style exists and its primary color is not zero;
        // otherwise it keeps its current background.
        if(style != null && style.primaryColor != 0){
            fullScheduleText.setBackgroundColor(style.primaryColor);
        }
        fullScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
        myScheduleText.setBackgroundResource(R.color.transparent);
        myScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
        filterText.setBackgroundResource(R.color.transparent);
        filterText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
    }

    private void highlightFilterTab() {
        fullScheduleText.setBackgroundResource(R.color.transparent);
        fullScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
        myScheduleText.setBackgroundResource(R.color.transparent);
        myScheduleText.setTextColor(getActivity().getResources().getColor(R.color.highlight_off_text_color));
        filterText.setBackgroundColor(style.primaryColor);
        filterText.setTextColor(getActivity().getResources().getColor(R.color.highlight_text_color));
    }

    private void showListView() {
        scheduleListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        scheduleListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Tags are gathered from the category-filtered full schedule; with zero or one distinct tag a
     * toast is shown instead of opening the selector.
     */
    private void showFilterActivity() {
        List<ScheduleDay> fullSchedule = filterScheduleByCategory(DataStore.getInstance(getActivity()).getFullSchedule());
        ArrayList<String> filterTags = getFilterTagsForSchedule(fullSchedule);
        if ((filterTags == null) || (filterTags.size() <= 1)) {
            Toast.makeText(getActivity(), "Filter is not available for the selected schedule type", Toast.LENGTH_LONG).show();
        } else {
            // The current tags and location are passed along so the selector opens with the
            // present filter.
            Intent intent = SelectCategoriesActivity.getIntent(getActivity(), filterTags, selectedScheduleTags);

            intent.putExtra("SET_LOCATION", filterLocationID);
            startActivityForResult(intent, REQUEST_CODE_FILTER);
        }
    }

    public void onClick(View v) {
        // Tab clicks rebuild only when the mode actually changes, so tapping the active tab does
        // nothing.
        if ((v == fullScheduleText) && (activeSchedule != ACTIVE_SCHEDULE_FULL)) {
            activeSchedule = ACTIVE_SCHEDULE_FULL;
            setupSchedule();
        } else if ((v == myScheduleText) && (activeSchedule != ACTIVE_SCHEDULE_MY)) {
            activeSchedule = ACTIVE_SCHEDULE_MY;
            setupSchedule();
        } else if (v == filterText) {
            showFilterActivity();
        } else if (v == scheduleIcon) {
            // Leaves personal mode first, because setupSchedule checks personal mode before the
            // search text, so a search would otherwise never take effect.
            if (activeSchedule == ACTIVE_SCHEDULE_MY) {
                activeSchedule = ACTIVE_SCHEDULE_FULL;
                setupSchedule();
            }
            if (showSearch) {
                hideSearch();
            } else {
                showSearch(true);
            }
        } else if (v == searchCancel) {
            hideSearch();
        } else if (v == scheduleHeader) {
            ArrayList<String> scheduleCategories = DataStore.getInstance(getActivity()).getScheduleCategories();
            Intent intent = PickerActivity.getIntent(getActivity(), "SCHEDULE_CATEGORY", "Select a Schedule", scheduleCategories, selectedScheduleCategory);
            intent.putExtra("PICKER_TYPE", "schedule");
            startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
        } else if ((v.getTag() != null) && (v.getTag() instanceof ScheduleItem)) {
            if (v.getId() == R.id.showOnMapText) {
                ScheduleItem item = (ScheduleItem) v.getTag();
                showMapForItem(item);
            } else if (v.getId() == R.id.addRemoveText) {
                ScheduleItem item = (ScheduleItem) v.getTag();
                // Removal rebuilds the list at once; adding goes through the reminder picker, and
                // the item is stored only once the picker returns.
                if (DataStore.getInstance(getActivity()).isItemInMySchedule(item)) {
                    DataStore.getInstance(getActivity()).removeItemFromMySchedule(item, getActivity(), true);
                    setupSchedule();
                } else {
                    showAlertTimePicker(item);
                }
            }
        }
    }

    /**
     * The picker gets the item itself, which comes back as the "TAG" extra, and offers the
     * reminder times with "10 Minutes Before" preselected.
     */
    private void showAlertTimePicker(ScheduleItem item) {
        Intent intent = PickerActivity.getIntent(getActivity(), item, "Would you like to be reminded?", "No Thanks", Utils.getReminderTimes(), "10 Minutes Before");
        startActivityForResult(intent, REQUEST_CODE_SELECT_TIME);
    }


    /**
     * Does nothing if the same day is chosen again; otherwise it rebuilds the list and scrolls to
     * the first row.
     */
    public void daySelected(int day) {
        if (selectedDay != day) {
            selectedDay = day;
            setupSchedule();
            scrollToTop();
        }
    }

    /**
     * Used by the jump-to-today block so that the hour selection it makes is not undone by a
     * scroll to the top.
     */
    public void daySelectedNoScroll(int day) {
        if (selectedDay != day) {
            selectedDay = day;
            setupSchedule();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position indexes the selected day's items directly, because setupListRows
        // creates one row per item in the same order.
        ScheduleItem item = selectedScheduleDay.getItems().get(position);
        if (item != null) {
            Intent intent = new Intent(getActivity(), ScheduleItemDetailActivity.class);
            intent.putExtra("scheduleItemID", item.getID());
            startActivity(intent);
        }
    }

    private void showMapForItem(ScheduleItem item) {
        // Acts only when the selected event has a map; an item whose map ID is null or "0" gets an
        // informational dialog instead of the map screen.
        if (EventConfiguration.getInstance(getActivity()).getSelectedEvent().isHasMap()) {
            double xMark = item.getX();
            double yMark = item.getY();
            Intent intent = new Intent(getActivity(), ShowOnMapActivity.class);
            intent.putExtra("xMark", xMark);
            intent.putExtra("yMark", yMark);
            intent.putExtra("map_id", item.getMapId());
            if(item.getMapId() != null && !item.getMapId().equals("0")){
                startActivity(intent);
            }else{
                new android.app.AlertDialog.Builder(getContext())
                        .setTitle("Sorry")
                        .setCancelable(false)
                        .setMessage("There is not currently a map location associated with this item.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }

        }
    }

    /**
     * Handles the search field's editor action: non-blank text becomes the search string, while
     * blank text closes the search, which itself clears the string and rebuilds. Returning true
     * consumes the action.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        hideKeyboard();
        String text = v.getText().toString();
        if (text.trim().length() > 0) {
            searchString = text;
            showSearch(false);
        } else {
            hideSearch();
        }
        scheduleAdapter.notifyDataSetChanged();
        setupSchedule();
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed filter switches to filter mode; if it has no tags and a location of "0",
        // setupSchedule drops back to full mode.
        if ((requestCode == REQUEST_CODE_FILTER) && (resultCode == Activity.RESULT_OK)) {
            activeSchedule = ACTIVE_SCHEDULE_FILTER;
            selectedScheduleTags = data.getStringArrayListExtra("selectedCategories");
            filterLocationID = data.getStringExtra("selectedLocation");
            setupSchedule();
        } else if ((requestCode == REQUEST_CODE_SELECT_CATEGORY) && (resultCode == Activity.RESULT_OK)) {
            String selectedCategory = data.getStringExtra("SELECTED_VALUE");
            //check if we need to process the new category
            if (!selectedCategory.equals(selectedScheduleCategory)) {
                //switch to full schedule and drop the selected filter tags
                activeSchedule = ACTIVE_SCHEDULE_FULL;
                if (selectedScheduleTags != null) {
                    selectedScheduleTags.clear();
                }
                selectedScheduleCategory = selectedCategory;
                if ((selectedScheduleCategory == null) || (selectedScheduleCategory.trim().equals(""))) {
                    selectedScheduleCategory = "All Schedules";
                }
                setupSchedule();
            }
        } else if (requestCode == REQUEST_CODE_SELECT_TIME) {
            if (resultCode == Activity.RESULT_OK) {
                ScheduleItem item = (ScheduleItem) data.getSerializableExtra("TAG");
                // The chosen reminder label is turned into minutes before the item, and the item
                // is added to the personal schedule with that reminder.
                int minutesBeforeItem = Utils.reminderTimeToMinutes(data.getStringExtra("SELECTED_VALUE"));
                addScheduleItemToMySchedule(item, minutesBeforeItem);

                // When push notifications are off, the user is offered to turn them on, because
                // the reminder just set depends on them.
                if (!EventConfiguration.getInstance(getActivity()).isPushEnabled()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Warning").setMessage("Notifications are currently disabled, would you like to enable them?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    EventConfiguration.getInstance(getActivity()).setPushEnabled(getActivity(), true);
                                }
                            })
                            .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();


                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the picker still adds the item, with 0 as the reminder minutes.
                ScheduleItem item = (ScheduleItem) data.getSerializableExtra("TAG");
                //add the item without a reminder
                addScheduleItemToMySchedule(item, 0);
            }
        }
    }

    /**
     * Finds the item's day index by its string ID, moves the picker to that day and rebuilds in
     * personal mode; onResume uses this for the notification item.
     */
    public void showMyScheduleForItem(Integer itemID) {
        String scheduleItemID = itemID.toString();
        selectedDay = DataStore.getInstance(getActivity()).getDayIndexForItem(scheduleItemID);
        dayPicker.setSelectedDay(getContext(), selectedDay);
        activeSchedule = ACTIVE_SCHEDULE_MY;
        setupSchedule();
    }
}
