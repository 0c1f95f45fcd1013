/*
 * Checks the schedule rules beneath the screens using hand-built event data. It covers how
 * start-time strings become sortable numbers, how tags and locations match, how items are grouped
 * into days and searched, how each event keeps its own guest picks, and when reminders are
 * scheduled or posted. The entry helper writes one schedule entry as JSON, and Gson turns it into
 * the nested maps of event data. item wraps one entry as a ScheduleItem for event 77, and load
 * hands entries to event 77's DataStore through readDataResponse. Results are read back from the
 * stores and from the shadowed alarm and notification managers.
 */
package com.velnotra.saltlakecomiccon.schedule;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.receivers.ScheduleItemNotificationReceiver;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the schedule screens rest on: time parsing, matching, day grouping, reminders. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    private ReplacementServer server;
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = MainApplication.getInstance();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** A schedule entry as the event data holds it, starting at the given date and time. */
    private static Map<String, Object> entry(String id, String time, String date, String location, String... tags) {
        StringBuilder tagList = new StringBuilder();
        // Each tag becomes {tag:'…'}, joined by commas. With no tags the list stays empty and
        // ScheduleTag becomes [].
        for (String tag : tags) tagList.append(tagList.length() == 0 ? "" : ",").append("{tag:'").append(tag).append("'}");
        // Unquoted keys and single-quoted values parse because Gson reads a String leniently. The
        // start, end and alarm dates all get the one date given, and the title is "Item " plus the
        // id.
        String json = "{Schedule:{id:'" + id + "',title:'Item " + id + "',description:'',start_time:'" + time + "',start_date:'" + date
                + "',end_date:'" + date + "',alarm_date:'" + date + "'},VenueLocation:{id:'" + location + "',name:'Room " + location
                + "'},ScheduleTag:[" + tagList + "]}";
        // The anonymous TypeToken carries the generic Map type, so Gson returns nested objects as
        // maps and the tag array as a list.
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }

    private static ScheduleItem item(String time, String... tags) {
        // Every item built here has id 1, location 1, the same future date and event 77, so only
        // the start time and tags vary.
        return new ScheduleItem(entry("1", time, "2030-05-03 10:00:00", "1", tags), 0, "77");
    }

    @Test
    public void startTimesParseToSortableNumbers() {
        // Times become hours*100+minutes on a 24-hour clock. For example, 3:30PM gives 15*100+30 =
        // 1530, 12:15PM stays 1215, and 9 pm gives 2100. Missing minutes, lower case and outer
        // spaces are all expected to parse, and compareTo follows the same numbers.
        assertEquals(1530, item("3:30PM").getStartTimeAsInt());
        assertEquals(1215, item("12:15PM").getStartTimeAsInt());
        assertEquals(1000, item("10 am").getStartTimeAsInt());
        assertEquals(900, item("9 am").getStartTimeAsInt());
        assertEquals(2100, item("9 pm").getStartTimeAsInt());
        assertEquals(905, item(" 9:05 am ").getStartTimeAsInt());
        assertTrue(item("9:05AM").compareTo(item("3:30PM")) < 0);
    }

    @Test
    public void tagsMatchAtAnyLocationOnlyForLocationZero() {
        ScheduleItem live = item("10:00AM", "Live", "Family");
        // Location "0" lets a tag match wherever the item is. "1" matches only because the item is
        // at location 1, "2" does not, and an item with no tags matches no tag at all.
        assertTrue(live.matchesScheduleTags(Arrays.asList("Family"), "0"));
        assertFalse(live.matchesScheduleTags(Arrays.asList("Film"), "0"));
        assertTrue(live.matchesScheduleTags(Arrays.asList("Family"), "1"));
        assertFalse(live.matchesScheduleTags(Arrays.asList("Family"), "2"));
        assertFalse(item("10:00AM").matchesScheduleTags(Arrays.asList("Family"), "0"));
        // "01" is expected to match location 1 even though the strings differ. The entry has no
        // category, so Panels fails.
        assertTrue(live.matchesScheduleLocation("01"));
        assertFalse(live.matchesScheduleLocation("2"));
        assertFalse(live.matchesScheduleCategory("Panels"));
    }

    private DataStore load(Map<String, Object>... entries) {
        Map<String, Object> data = new java.util.HashMap<>();
        // The entries become one day group keyed Day inside a one-element Schedule list, copied
        // into an ArrayList so the list can change.
        data.put("Schedule", Collections.singletonList(Collections.singletonMap("Day", new ArrayList<>(Arrays.asList(entries)))));
        DataStore store = DataStore.getInstance(app, "77");
        store.readDataResponse(app, data, false);
        return store;
    }

    private static List<String> ids(ScheduleDay day) {
        List<String> ids = new ArrayList<>();
        for (ScheduleItem item : day.getItems()) ids.add(item.getID());
        return ids;
    }

    @Test
    public void earlyMorningItemsListWithTheDayBefore() {
        // The first item is an early-morning one: its day is the day before all the same.
        DataStore store = load(entry("3", "1:30AM", "2030-05-04 01:30:00", "1"), entry("1", "10:00AM", "2030-05-03 10:00:00", "1"),
                entry("2", "5:00AM", "2030-05-04 05:00:00", "1"), entry("4", "12:30AM", "2030-05-04 00:30:00", "1"));
        // Items 4 (12:30AM) and 3 (1:30AM) fall on the next calendar date, yet they are expected
        // on the first day after item 1 (10:00AM). Item 2 at 5:00AM opens the second day. The
        // first day's label is 3, the day of month of its date.
        List<ScheduleDay> days = store.getFullSchedule();
        assertEquals(2, days.size());
        assertEquals("[1, 4, 3]", ids(days.get(0)).toString());
        assertEquals("3", days.get(0).getDayAsString());
        assertEquals("[2]", ids(days.get(1)).toString());

        // My Schedule and a search list them under the same day.
        store.addOrRemoveItemInMySchedule(store.findScheduleItemByID("3"), app);
        // Once item 3 is in My Schedule, it appears on My Schedule's first day, and
        // getDayIndexForItem places it at day 0, as in the full schedule.
        assertEquals("[3]", ids(store.getMySchedule().get(0)).toString());
        assertEquals(0, store.getDayIndexForItem("3"));
        // "item 2" matches the title "Item 2" regardless of case. Both days are still returned,
        // the first one empty, so day indexes keep their places.
        assertEquals("[]", ids(store.getFullSchedule("item 2").get(0)).toString());
        assertEquals("[2]", ids(store.getFullSchedule("item 2").get(1)).toString());
    }

    @Test
    public void searchFindsTextOnAnyLineOfADescriptionAndPassesOverItemsWithout() {
        Map<String, Object> described = entry("5", "10:00AM", "2030-05-03 10:00:00", "1");
        ((Map<String, Object>) described.get("Schedule")).put("description", "Signing first.\nThen a Q&A on stage.");
        Map<String, Object> bare = entry("6", "11:00AM", "2030-05-03 11:00:00", "1");
        ((Map<String, Object>) bare.get("Schedule")).remove("description");
        DataStore store = load(bare, described);
        // "q&a" is found on the description's second line despite the case difference. The entry
        // with no description key is passed over instead of failing the search.
        assertEquals("[5]", ids(store.getFullSchedule("q&a").get(0)).toString());

        // The event store searches the same way.
        EventDataStore events = EventDataStore.getInstance(app, "77");
        events.setFullSchedule(store.getFullSchedule());
        assertEquals("[5]", ids(events.getFullSchedule("q&a").get(0)).toString());
    }

    @Test
    public void eachEventKeepsItsOwnSelectionsInTheEventStore() throws Exception {
        EventDataStore first = EventDataStore.getInstance(app, "77");
        // Each event's store loads its own guests and adds a different one to My Guests: 101 for
        // event 77 and 111 for event 78.
        first.readDataResponse(app, guests("77"), false);
        first.addOrRemoveItemInMyGuests(first.findGuestByID("101"), app);
        EventDataStore second = EventDataStore.getInstance(app, "78");
        second.readDataResponse(app, guests("78"), false);
        second.addOrRemoveItemInMyGuests(second.findGuestByID("111"), app);

        // After TestServer.reset the store for event 77 is fetched and loaded again. Guest 101
        // coming first shows that event 78's pick did not replace it.
        TestServer.reset();
        first = EventDataStore.getInstance(app, "77");
        first.readDataResponse(app, guests("77"), false);
        assertEquals("101", first.getMyGuests().get(0).getId());
    }

    /** The event's guests and schedule alone, as event data. */
    private Map<String, Object> guests(String event) {
        Map<String, Object> data = new java.util.HashMap<>();
        data.put("Guest", server.event(event).get("Guest"));
        data.put("Schedule", server.event(event).get("Schedule"));
        return data;
    }

    @Test
    public void remindersSkipPastTimesAndNoMinutes() {
        ScheduleItem past = new ScheduleItem(entry("42", "10:00AM", "2001-05-03 10:00:00", "1"), 0, "77");
        // The notification id is 100000 plus the numeric item id, so 42 gives 100042. The
        // non-numeric id x1 gives -1.
        assertEquals(100042, past.calculateNotificationID());
        assertEquals(-1, new ScheduleItem(entry("x1", "10:00AM", "2030-05-03 10:00:00", "1"), 0, "77").calculateNotificationID());
        // A past item with a 10-minute reminder and a future item with no minutes set are both
        // expected to leave the alarm manager empty.
        past.setMinutesToNotify(10);
        past.scheduleNotifications(app);
        ScheduleItem later = item("10:00AM");
        later.scheduleNotifications(app);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void reminderPostsNothingWhenNotificationsAreOffOrTheItemIsGone() {
        DataStore store = load(entry("7", "10:00AM", "2030-05-03 10:00:00", "1"));
        ScheduleItemNotificationReceiver receiver = new ScheduleItemNotificationReceiver();
        // The receiver is called directly: first for item 7 with push turned off, then for item 8,
        // which the loaded data lacks, with push on. Neither call may post a notification or
        // change the store's notification id from -1.
        EventConfiguration.getInstance(app).setPushEnabled(app, false);
        receiver.onReceive(app, new Intent().putExtra("scheduleItemID", "7").putExtra("eventID", "77"));
        EventConfiguration.getInstance(app).setPushEnabled(app, true);
        receiver.onReceive(app, new Intent().putExtra("scheduleItemID", "8").putExtra("eventID", "77"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertEquals(-1, store.getNotificationID());
    }
}
