/*
 * Drives the event-choosing flow end to end under Robolectric against a replacement server.
 * MainGather asks for the event list, SelectEventActivity returns a pick, LoadShowData downloads
 * that event, and SpringBoardActivity opens. Each test starts the server in setUp and stops it in
 * tearDown, and all tests share the application object. The other flow tests reuse the static
 * helpers next, runLoader and saveEvent. next consumes the next started intent, so calls must
 * follow the order in which the app starts screens. saveEvent stores an event id so that a fresh
 * MainGather goes straight to LoadShowData.
 */
package com.velnotra.saltlakecomiccon.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SelectEventActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing an event, loading its data and style, and starting again from disk. */
@RunWith(RobolectricTestRunner.class)
public class ChooseEventTest {

    /**
     * A new server for each test; its requests() log and event(id) maps let tests inspect calls
     * and change what it serves.
     */
    private ReplacementServer server;
    /**
     * Robolectric's application cast to the app class, so tests can read and set its public fields
     * such as force_reload_needed.
     */
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** The screen the app starts next, as the user would see it. */
    static Intent next(Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // returns the start after this one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when the app started nothing, naming the screen that was awaited.
        assertNotNull("nothing started; expected " + expected.getSimpleName(), intent);
        // Checks the target by full class name; if another screen was started first, this fails
        // even when the expected one follows.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs LoadShowData as started and waits until it finishes. */
    static void runLoader(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the loader's
        // start-up work begins here; the instance is final so the lambda can read it.
        final LoadShowData loader = Robolectric.buildActivity(LoadShowData.class, intent).setup().get();
        // The loader signals that it is done by finishing itself, so that flag is what is waited
        // on.
        TestServer.pumpUntil("the loader to finish", () -> loader.isFinishing());
    }

    static void saveEvent(String id) {
        // commit() writes synchronously, so the id is in place before the next MainGather is
        // built; it is the same key that Change Event clears in DashboardTest.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainGather.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("gather_selected_event", id).commit();
    }

    @Test
    public void picksAnEventFromTheListAndLandsOnTheDashboard() {
        ActivityController<MainGather> main;
        // A tap before the list has arrived is remembered and opens the list once it arrives
        // (holding the server's lock keeps its answer back until then).
        synchronized (server) {
            main = Robolectric.buildActivity(MainGather.class).setup();
            main.get().findViewById(R.id.select_event_button).performClick();
        }
        // The toast shows the tap was taken while the list was still pending.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Loading event list"));
        final MainGather gather = main.get();
        // Outside the lock the server can answer; peek does not consume the intent, so the get on
        // the next line still finds it.
        TestServer.pumpUntil("the event list", () -> shadowOf(gather).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(gather).getNextStartedActivityForResult().intent;

        SelectEventActivity select = Robolectric.buildActivity(SelectEventActivity.class, pick).setup().get();
        ListView list = (ListView) select.findViewById(R.id.eventListView);
        // The server lists two events; each row is a map whose "name" key carries the event name.
        assertEquals(2, list.getCount());
        assertEquals("Harborlight Fan Expo 2027", ((java.util.Map) list.getItemAtPosition(0)).get("name"));
        // Tapping row 0 makes the chooser finish with RESULT_OK and the chosen event in its result
        // intent.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // The chooser's result is handed to MainGather by hand, which makes it start LoadShowData
        // for the chosen event.
        shadowOf(main.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        runLoader(next(LoadShowData.class));
        // Two exhibits in the store show that the loader parsed and stored the downloaded event.
        assertEquals(2, DataStore.getInstance(app).getExhibits().size());

        // Resuming MainGather after the load sends it on to the dashboard; the eventId extra shows
        // the first listed event was 77.
        main.pause().resume();
        assertEquals("77", next(SpringBoardActivity.class).getStringExtra("eventId"));
    }

    @Test
    public void anErrorStatusForTheListIsTakenAsAFailedRequest() {
        // An event without its app data makes the server answer the list with an error status.
        Object consumerApp = server.event("77").remove("ConsumerApp");
        ActivityController<MainGather> main = Robolectric.buildActivity(MainGather.class).setup();
        // Once the list request is logged, pump(500) lets its error answer be handled before the
        // tap.
        TestServer.pumpUntil("the event list request", () -> server.requests().contains("GET /consumer_app/events"));
        TestServer.pump(500);
        // With the request already failed, the tap again only shows the loading toast and is
        // remembered.
        main.get().findViewById(R.id.select_event_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Loading event list"));

        // The list is asked for again on the next visit, and the remembered tap opens it.
        server.event("77").put("ConsumerApp", consumerApp);
        // This pause and resume is the next visit, which asks for the list again; ConsumerApp is
        // restored first so that request succeeds.
        main.pause().resume();
        TestServer.pumpUntil("the event list", () -> shadowOf(main.get()).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void downloadErrorShowsTryAgainWhichLoadsAgain() throws Exception {
        // Points the app at port 1 on the loopback address so downloads fail; system properties
        // are global to the JVM, so the address is set back further down.
        System.setProperty(Constants.SERVER_PROPERTY, "http://127.0.0.1:1");
        saveEvent("77");
        ActivityController<MainGather> main = Robolectric.buildActivity(MainGather.class).setup();
        runLoader(next(LoadShowData.class));
        // The failed load leaves force_reload_needed set, and MainGather shows it on resume as the
        // Download Error dialog.
        assertTrue(app.force_reload_needed);

        main.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Error", shadowOf(dialog).getTitle().toString());

        // The connection is back.
        System.setProperty(Constants.SERVER_PROPERTY, server.baseUrl());
        TestServer.reset();
        // The positive button retries: once the main looper idles, force_reload_needed is clear
        // and LoadShowData has been started again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.force_reload_needed);
        runLoader(next(LoadShowData.class));
        // After a successful reload, the resume goes on to the dashboard.
        main.pause().resume();
        next(SpringBoardActivity.class);
    }

    @Test
    public void aLaterStartWithinTheHourTakesTheDataFromDisk() throws Exception {
        saveEvent("77");
        ActivityController<MainGather> first = Robolectric.buildActivity(MainGather.class).setup();
        runLoader(next(LoadShowData.class));
        first.pause().resume();
        next(SpringBoardActivity.class);

        // Request count after the first full load; the second start must add none.
        int requests = server.requests().size();
        TestServer.reset();
        // With the event saved and files on disk younger than an hour, a new MainGather goes
        // straight to the dashboard without LoadShowData.
        Robolectric.buildActivity(MainGather.class).setup();
        next(SpringBoardActivity.class);
        assertEquals(requests, server.requests().size());
        // The exhibits come back from disk.
        assertEquals(2, DataStore.getInstance(app).getExhibits().size());
    }

    @Test
    public void aFailedDownloadGoesOnWithOldDataOnDisk() throws Exception {
        saveEvent("77");
        Robolectric.buildActivity(MainGather.class).setup();
        runLoader(next(LoadShowData.class));
        // Two hours later, with no connection.
        for (File f : app.getFilesDir().listFiles())
            f.setLastModified(System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        // Once the files are older than an hour the app tries the network again, and that now
        // fails.
        System.setProperty(Constants.SERVER_PROPERTY, "http://127.0.0.1:1");
        TestServer.reset();

        Robolectric.buildActivity(MainGather.class).setup();
        // The loader still runs and fails, but with data on disk it goes on to the dashboard and
        // flags no forced reload.
        runLoader(next(LoadShowData.class));
        next(SpringBoardActivity.class);
        assertFalse(app.force_reload_needed);
    }

    @Test
    public void scheduleIsGroupedByDayWithEarlyMorningItemsOnTheEveningBefore() {
        saveEvent("77");
        Robolectric.buildActivity(MainGather.class).setup();
        runLoader(next(LoadShowData.class));

        // Friday 10:00, 14:30 and Saturday 1:30 AM; then Saturday 11:00 and 16:00.
        List<ScheduleDay> days = DataStore.getInstance(app).getFullSchedule();
        // Five items make two days because the 1:30 AM item counts as Friday's, giving 201–203 on
        // the first day and 204–205 on the second.
        assertEquals(2, days.size());
        assertEquals("[201, 202, 203]", ids(days.get(0)));
        assertEquals("[204, 205]", ids(days.get(1)));
        assertEquals("5", days.get(0).getDayAsString());
    }

    /**
     * Joins item IDs in list order, e.g. "[201, 202, 203]", so one assertion checks both
     * membership and order.
     */
    private static String ids(ScheduleDay day) {
        List<String> ids = new ArrayList<String>();
        for (ScheduleItem item : day.getItems()) ids.add(item.getID());
        return ids.toString();
    }
}
