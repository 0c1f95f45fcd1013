/*
 * Drives the dashboard's schedule screens under Robolectric against the local test server's data
 * for event 77. It covers day tabs, search, the category picker, the tag and location filter, My
 * Schedule with reminders, the item detail screen and a guest's panels. setUp rewrites the event's
 * two dates in the server's schedule maps to tomorrow and the day after, so every reminder lies
 * ahead of the device clock. Screens open through Dashboard helpers. Each activity started for a
 * result is built by hand, its choice made, and its result handed back with receiveResult before
 * the main looper is idled. Alarms, notifications, sync records and ratings are then read from
 * Robolectric shadows and the test server.
 */
package com.velnotra.saltlakecomiccon.schedule;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.SelectCategoriesActivity;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestScheduleActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.guests.Dashboard;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.views.ScheduleDayPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private ReplacementServer server;
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = MainApplication.getInstance();
        // The event's Friday becomes tomorrow, so its reminders lie ahead.
        Calendar day = Calendar.getInstance();
        // The event's first date becomes today plus one and its second date today plus two, both
        // formatted like the date part of the stored values.
        day.add(Calendar.DATE, 1);
        String friday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        day.add(Calendar.DATE, 1);
        String saturday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // Only the date text is replaced, so times of day are kept. For example, an 11:00:00 start
        // on the first date becomes tomorrow at 11:00:00, and start, end and alarm dates move
        // together.
        for (Map<String, Object> item : items()) {
            Map<String, Object> info = (Map<String, Object>) item.get("Schedule");
            for (String key : new String[]{"start_date", "end_date", "alarm_date"})
                info.put(key, ((String) info.get(key)).replace("2027-03-05", friday).replace("2027-03-06", saturday));
        }
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    private List<Map<String, Object>> items() {
        List<Map<String, Object>> all = new ArrayList<>();
        // The first element of the Schedule list maps each day name to that day's items, and every
        // day's items are flattened into one list.
        for (Object day : ((Map<String, Object>) ((List<?>) server.event("77").get("Schedule")).get(0)).values())
            all.addAll((List<Map<String, Object>>) day);
        return all;
    }

    private static void idle() {
        // Runs the work posted to the main looper, such as list updates after a click or a
        // returned result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SpringBoardActivity scheduleTab(SpringBoardActivity dash) {
        // panelButton switches the dashboard to the schedule tab. Idling lets the tab build its
        // list before titles are read.
        dash.findViewById(R.id.panelButton).performClick();
        idle();
        return dash;
    }

    /** The titles the schedule list shows, or none when the empty view shows. */
    private static List<String> titles(SpringBoardActivity dash) {
        List<String> titles = new ArrayList<>();
        ListView list = (ListView) dash.findViewById(R.id.scheduleListView);
        // A hidden list means the empty view is showing, so an empty result stands for "nothing
        // listed", not a missing list.
        if (list.getVisibility() != View.VISIBLE) return titles;
        // Each row is built fresh from the adapter with no view to reuse, so it reflects the
        // adapter's current data.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.scheduleItemTitle)).getText().toString());
        return titles;
    }

    private static View row(SpringBoardActivity dash, String title) {
        ListView list = (ListView) dash.findViewById(R.id.scheduleListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.scheduleItemTitle)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Index 0 is the event's first day and 1 its second, in the order the day picker lays them
     * out.
     */
    private static void tapDay(SpringBoardActivity dash, int index) {
        ((ViewGroup) dash.findViewById(R.id.dayContainer)).getChildAt(index).performClick();
    }

    @Test
    public void reminderAddedFromScheduleTabFiresAndOpensMySchedule() throws Exception {
        // Day 1 is the second day, and its two items are listed in time order.
        SpringBoardActivity dash = scheduleTab(Dashboard.open(null, null));
        tapDay(dash, 1);
        assertEquals("[Voice Actors Q&A, Costume Contest]", titles(dash).toString());
        // The add control does not add at once: it starts PickerActivity for a result, to choose a
        // reminder time.
        row(dash, "Voice Actors Q&A").findViewById(R.id.addRemoveText).performClick();

        Intent pick = shadowOf(dash).getNextStartedActivityForResult().intent;
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        ListView values = (ListView) picker.findViewById(R.id.pickerListView);
        // Choosing the first value finishes the picker. Its result is then passed back to the
        // dashboard as the system would.
        values.performItemClick(values.getAdapter().getView(0, null, values), 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(dash).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar expected = (Calendar) DataStore.getInstance(app).findScheduleItemByID("204").getAlarmDate().clone();
        expected.add(Calendar.MINUTE, -10);
        // The single alarm fires at item 204's alarm date minus 10 minutes, so the first picker
        // value is expected to stand for 10 minutes.
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);

        // The alarm hands the event id over as a String of its own, as a device does.
        shadowOf(alarm.operation).getSavedIntent().putExtra("eventID", new String("77"));
        // send delivers the saved intent to the reminder receiver. After idling, exactly one
        // notification is expected, titled with the item.
        alarm.operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Voice Actors Q&A", shadowOf(posted).getContentTitle().toString());

        // Tapping the notification opens MainGather with the saved event 77. Opening it is
        // expected to clear the notification.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        app.getSharedPreferences(MainGather.PREFS_NAME, 0).edit().putString("gather_selected_event", "77").commit();
        MainGather splash = Robolectric.buildActivity(MainGather.class, tap).setup().get();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // The next screen, the dashboard, opens on My Schedule with only the reminded item, and
        // its day picker has the second day selected.
        SpringBoardActivity again = scheduleTab(Dashboard.next(splash, SpringBoardActivity.class));
        assertEquals("[Voice Actors Q&A]", titles(again).toString());
        assertEquals(1, ((ScheduleDayPicker) again.findViewById(R.id.dayPicker)).getSelectedDay());

        // Removing it from My Schedule cancels the reminder; both changes reach the server.
        row(again, "Voice Actors Q&A").findViewById(R.id.addRemoveText).performClick();
        assertEquals("[]", titles(again).toString());
        assertNull(alarms.getNextScheduledAlarm());
        // Waits until the server holds two sync records, then checks that the add came before the
        // remove, both for item 204.
        TestServer.pumpUntil("the sync", () -> server.syncRecords().size() == 2);
        assertEquals("add 204", server.syncRecords().get(0).get("action") + " " + server.syncRecords().get(0).get("item_id"));
        assertEquals("remove 204", server.syncRecords().get(1).get("action") + " " + server.syncRecords().get(1).get("item_id"));
    }

    /**
     * Setting the text alone does not search. The search key's editor action triggers it, as a
     * keyboard would.
     */
    private static void search(SpringBoardActivity dash, String text) {
        EditText field = (EditText) dash.findViewById(R.id.searchEditText);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchMatchesTitleOrDescriptionOnTheShownDay() {
        SpringBoardActivity dash = scheduleTab(Dashboard.open(null, null));
        tapDay(dash, 1);
        // scheduleIcon opens the search field over the list.
        dash.findViewById(R.id.scheduleIcon).performClick();
        // Upper-case "AUDIENCE" is expected to match Voice Actors Q&A though its title lacks the
        // word, so matching ignores case and includes the description.
        search(dash, "AUDIENCE");
        assertEquals("[Voice Actors Q&A]", titles(dash).toString());
        search(dash, "costume");
        assertEquals("[Costume Contest]", titles(dash).toString());
        // Search narrows only the shown day, so switching to day 0 while "costume" is entered
        // shows nothing.
        tapDay(dash, 0);
        assertEquals("[]", titles(dash).toString());
        search(dash, "monster");
        assertEquals("[Drawing Creatures Workshop, Late Night Film Marathon]", titles(dash).toString());
        // Cancelling the search restores the whole of the shown day, here day 0's three items.
        dash.findViewById(R.id.searchCancel).performClick();
        assertEquals("[Opening Ceremony, Drawing Creatures Workshop, Late Night Film Marathon]", titles(dash).toString());
    }

    @Test
    public void cancelledSearchKeepsMyScheduleHiddenWhenTheEventHasNone() {
        // With personal schedules off for the event, the My Schedule tab must stay hidden even
        // after search mode is left.
        app.allows_personal_schedule = false;
        SpringBoardActivity dash = scheduleTab(Dashboard.open(null, null));
        dash.findViewById(R.id.scheduleIcon).performClick();
        dash.findViewById(R.id.searchCancel).performClick();
        assertEquals(View.GONE, dash.findViewById(R.id.myScheduleText).getVisibility());
    }

    @Test
    public void dayPickerGivenTheScheduleAgainShowsEachDayOnce() {
        SpringBoardActivity dash = scheduleTab(Dashboard.open(null, null));
        ((ScheduleDayPicker) dash.findViewById(R.id.dayPicker)).setScheduleData(dash, DataStore.getInstance(app).getFullSchedule(), 1);
        // Calling setScheduleData again with the same two days leaves two day views, not four. The
        // selected index 1 gets the highlight colour.
        ViewGroup days = (ViewGroup) dash.findViewById(R.id.dayContainer);
        assertEquals(2, days.getChildCount());
        assertEquals(dash.getResources().getColor(R.color.highlight_text_color), ((TextView) days.getChildAt(1)).getCurrentTextColor());
    }

    /** Delivers what the activity that dash started for a result returned. */
    private static void answer(SpringBoardActivity dash, Intent request, android.app.Activity picker) {
        // The activity must have finished before its result code and intent are read and delivered
        // to dash.
        assertTrue(picker.isFinishing());
        shadowOf(dash).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static void tapCell(AdapterView<?> view, String text) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View cell = view.getAdapter().getView(i, null, view);
            // Grid cells are bare TextViews, while list rows hold their label in textRowText, so
            // both layouts can be tapped by text.
            TextView label = cell instanceof TextView ? (TextView) cell : (TextView) cell.findViewById(R.id.textRowText);
            if (text.equals(label.getText().toString())) {
                // The position doubles as the item id, which is all these adapters are clicked
                // with here.
                view.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    @Test
    public void categoryPickerThenTagAndLocationFilter() {
        SpringBoardActivity dash = scheduleTab(Dashboard.open(null, null));
        // Tapping the schedule header opens the category picker for a result.
        dash.findViewById(R.id.scheduleHeader).performClick();
        Intent request = shadowOf(dash).getNextStartedActivityForResult().intent;
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request).setup().get();
        TextView header = (TextView) picker.findViewById(R.id.pickerHeader);
        assertEquals("Select a Schedule", header.getText().toString());
        assertEquals(picker.getResources().getColor(R.color.schedule_transparent), ((ColorDrawable) header.getBackground()).getColor());
        ListView values = (ListView) picker.findViewById(R.id.pickerListView);
        View first = values.getAdapter().getView(0, null, values);
        assertEquals("All Schedules", ((TextView) first.findViewById(R.id.textRowText)).getText().toString());
        // Only the first row, All Schedules, shows its accessory image.
        assertEquals(View.VISIBLE, first.findViewById(R.id.accessoryImage).getVisibility());
        assertEquals(View.GONE, values.getAdapter().getView(1, null, values).findViewById(R.id.accessoryImage).getVisibility());
        tapCell(values, "Main Events");
        answer(dash, request, picker);
        // After choosing Main Events, the category name is shown in capitals and day 0 lists only
        // that category's items.
        assertEquals("MAIN EVENTS", ((TextView) dash.findViewById(R.id.scheduleCategoryName)).getText().toString());
        assertEquals("[Opening Ceremony, Late Night Film Marathon]", titles(dash).toString());

        // The filter offers the category's tags; Family at the Main Stage leaves one item a day.
        dash.findViewById(R.id.filterText).performClick();
        request = shadowOf(dash).getNextStartedActivityForResult().intent;
        SelectCategoriesActivity filter = Robolectric.buildActivity(SelectCategoriesActivity.class, request).setup().get();
        GridView grid = (GridView) filter.findViewById(R.id.selectTagsGridView);
        // The filter grid offers the chosen category's four tags, with Contest first.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Contest", grid.getAdapter().getItem(0));
        tapCell(grid, "Family");
        ((Spinner) filter.findViewById(R.id.locationSpinner)).setSelection(1);
        // Family and the location at spinner index 1 are applied together. Each day is then left
        // with one item, as the two day checks show.
        filter.findViewById(R.id.selectCategoriesDone).performClick();
        answer(dash, request, filter);
        assertEquals("[Opening Ceremony]", titles(dash).toString());
        tapDay(dash, 1);
        assertEquals("[Costume Contest]", titles(dash).toString());

        // Reopened, it shows the location chosen; Family tapped again is dropped, so only the
        // location (the Ballroom) filters.
        dash.findViewById(R.id.filterText).performClick();
        request = shadowOf(dash).getNextStartedActivityForResult().intent;
        filter = Robolectric.buildActivity(SelectCategoriesActivity.class, request).setup().get();
        Spinner location = (Spinner) filter.findViewById(R.id.locationSpinner);
        // Reopening the filter restores the chosen location. Tapping Family again deselects it, so
        // only the new location at index 3 filters.
        assertEquals("Main Stage", location.getSelectedItem());
        grid = (GridView) filter.findViewById(R.id.selectTagsGridView);
        tapCell(grid, "Family");
        location.setSelection(3);
        filter.findViewById(R.id.selectCategoriesDone).performClick();
        answer(dash, request, filter);
        // Nothing on day 1 is at that location, while day 0's film is.
        assertEquals("[]", titles(dash).toString());
        tapDay(dash, 0);
        assertEquals("[Late Night Film Marathon]", titles(dash).toString());
        // The film has no map location, so its map control shows a dialog titled Sorry instead of
        // opening a map.
        row(dash, "Late Night Film Marathon").findViewById(R.id.showOnMapText).performClick();
        assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Finds the Schedule map of an item by id in the server's data, so a test can edit it in
     * place. It fails the test if the id is absent.
     */
    private Map<String, Object> info(String id) {
        for (Map<String, Object> item : items()) {
            Map<String, Object> info = (Map<String, Object>) item.get("Schedule");
            if (id.equals(info.get("id"))) return info;
        }
        throw new AssertionError("no item " + id);
    }

    @Test
    public void restoredMyScheduleAlertsOfRemovedAndRescheduledItems() throws Exception {
        Dashboard.open(null, null);
        DataStore store = DataStore.getInstance(app);
        // Items 202 and 204 go into My Schedule with 30-minute reminders before the event data
        // changes.
        for (String id : new String[]{"202", "204"}) {
            ScheduleItem item = store.findScheduleItemByID(id);
            item.setMinutesToNotify(30);
            store.addOrRemoveItemInMySchedule(item, app);
        }
        // The event drops the workshop and moves the Q&A to noon; the app downloads the change.
        ((List<?>) ((Map<String, Object>) ((List<?>) server.event("77").get("Schedule")).get(0)).get("Friday")).remove(1);
        // Item 204 moves from 11:00 to 12:00. The alarm date follows the new start, so the
        // restored reminder is expected at the new time.
        Map<String, Object> moved = info("204");
        moved.put("start_time", "12:00PM");
        moved.put("start_date", ((String) moved.get("start_date")).replace("11:00:00", "12:00:00"));
        moved.put("alarm_date", moved.get("start_date"));
        // LoadShowData downloads the changed data, and pumpUntil waits for it to finish.
        LoadShowData load = Robolectric.buildActivity(LoadShowData.class, LoadShowData.intent(app, "77")).setup().get();
        TestServer.pumpUntil("the new data", load::isFinishing);

        // Resetting and rerunning the application start, then opening the dashboard for event 77,
        // stands for a fresh launch that restores the saved My Schedule.
        TestServer.reset();
        app.onCreate();
        Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(app, "77")).setup();
        store = DataStore.getInstance(app, "77");
        ScheduleItem kept = store.findScheduleItemByID("204");
        // The alert lists the removed workshop first, then the moved Q&A with its new start
        // formatted as "MMM d, h:mm a".
        assertEquals("Sorry, Drawing Creatures Workshop has been removed from the schedule\nVoice Actors Q&A has ben rescheduled to "
                + new SimpleDateFormat("MMM d, h:mm a").format(kept.getStartDate().getTime()),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The moved item stays in My Schedule and keeps its 30 minutes.
        assertTrue(store.isItemInMySchedule(kept));
        assertEquals(30, kept.getMinutesToNotify());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Calendar expected = (Calendar) kept.getAlarmDate().clone();
        expected.add(Calendar.MINUTE, -30);
        // Every scheduled alarm time is collected and checked with contains, so the check does not
        // depend on which alarm is next or what other alarms exist.
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) times.add(alarm.triggerAtTime);
        assertTrue(times.contains(expected.getTimeInMillis()));
    }

    @Test
    public void detailShowsGuestsAddsWithoutReminderRatesAndMaps() {
        SpringBoardActivity dash = scheduleTab(Dashboard.open(null, null));
        tapDay(dash, 1);
        ListView list = (ListView) dash.findViewById(R.id.scheduleListView);
        // Clicking the row opens the item's detail screen, which Dashboard.next builds from the
        // started intent.
        list.performItemClick(row(dash, "Voice Actors Q&A"), 0, 0);
        ScheduleItemDetailActivity detail = Dashboard.next(dash, ScheduleItemDetailActivity.class);
        assertEquals("VOICE ACTORS Q&A", ((TextView) detail.findViewById(R.id.scheduleName)).getText().toString());
        // The time line ends with the start and end times of item 204.
        assertTrue(((TextView) detail.findViewById(R.id.timeText)).getText().toString().endsWith(" @ 11:00AM-12:00PM"));
        ViewGroup guests = (ViewGroup) detail.findViewById(R.id.guestContainer);
        assertEquals(2, guests.getChildCount());
        // The second guest view opens the guest screen for guest 103.
        guests.getChildAt(1).performClick();
        assertEquals("103", shadowOf(detail).getNextStartedActivity().getStringExtra("guestID"));

        // No Thanks still adds the item, without a reminder.
        TextView addRemove = (TextView) detail.findViewById(R.id.addRemoveButton);
        // Adding from the detail screen also asks for a reminder. Cancelling with No Thanks still
        // adds the item, but schedules no alarm.
        addRemove.performClick();
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request).setup().get();
        assertEquals("No Thanks", ((TextView) picker.findViewById(R.id.pickerCancelButton)).getText().toString());
        picker.findViewById(R.id.pickerCancelButton).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(detail).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("REMOVE FROM SCHEDULE", addRemove.getText().toString());
        assertTrue(DataStore.getInstance(app).isItemInMySchedule(DataStore.getInstance(app).findScheduleItemByID("204")));
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // A second tap removes the item again, and the label flips back.
        addRemove.performClick();
        assertEquals("ADD TO SCHEDULE", addRemove.getText().toString());

        // star4 sends a rating of 4 for item 204 of event 77 with no user. pumpUntil waits for the
        // server to receive it.
        detail.findViewById(R.id.star4).performClick();
        TestServer.pumpUntil("the rating", () -> server.ratings().size() == 1);
        assertEquals("{kind=schedule, event=77, item=204, user=null, rating=4}", server.ratings().get(0).toString());

        // The map button opens ShowOnMapActivity with the item's map id, 5.
        detail.findViewById(R.id.showOnMapButton).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowOnMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("5", map.getStringExtra("map_id"));

        // The film has no map location: a dialog instead of the map.
        Intent film = new Intent(app, ScheduleItemDetailActivity.class).putExtra("scheduleItemID", "203");
        detail = Robolectric.buildActivity(ScheduleItemDetailActivity.class, film).setup().get();
        detail.findViewById(R.id.showOnMapButton).performClick();
        idle();
        assertEquals("There is not currently a map location associated with this item.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void guestPanelsAddWithTheChosenReminderAndShowTheItemsMap() {
        Dashboard.open(null, null);
        Intent intent = new Intent(app, GuestScheduleActivity.class).putExtra("guestID", "103");
        // Guest 103's panels list their items. The second row is the Costume Contest at 4:00PM.
        GuestScheduleActivity panels = Robolectric.buildActivity(GuestScheduleActivity.class, intent).setup().get();
        ListView list = (ListView) panels.findViewById(R.id.scheduleListView);
        list.getAdapter().getView(1, null, list).findViewById(R.id.addRemoveText).performClick();
        Intent request = shadowOf(panels).getNextStartedActivityForResult().intent;
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request).setup().get();
        // Choosing "20 Minutes Before" adds the item. Its row then reads REMOVE, and the alarm is
        // set 20 minutes before item 205's alarm date.
        tapCell((ListView) picker.findViewById(R.id.pickerListView), "20 Minutes Before");
        shadowOf(panels).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Costume Contest", ((TextView) row.findViewById(R.id.scheduleItemTitle)).getText().toString());
        assertEquals("4:00PM", ((TextView) row.findViewById(R.id.scheduleItemTime)).getText().toString());
        assertEquals("REMOVE", ((TextView) row.findViewById(R.id.addRemoveText)).getText().toString());
        Calendar expected = (Calendar) DataStore.getInstance(app).findScheduleItemByID("205").getAlarmDate().clone();
        expected.add(Calendar.MINUTE, -20);
        assertEquals(expected.getTimeInMillis(), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);

        // The first row's map control opens the map with map id 5.
        list.getAdapter().getView(0, null, list).findViewById(R.id.showOnMapText).performClick();
        assertEquals("5", shadowOf(panels).getNextStartedActivity().getStringExtra("map_id"));
    }
}
