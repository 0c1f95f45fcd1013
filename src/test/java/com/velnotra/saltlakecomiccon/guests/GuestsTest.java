/*
 * Robolectric tests of the guest and vendor screens reached from event 77's dashboard, each run
 * against a new replacement server. Tests open the dashboard without credentials and move between
 * screens by building the intent the last click started, mostly through Dashboard.next. They check
 * row texts, labels and visibility, and what the server received: view reports, ratings and image
 * requests. Picker answers are handed back with receiveResult, either the picker's own result or
 * one built by hand. One test reruns the application's onCreate and opens the dashboard again to
 * check that favourites are restored.
 */
package com.velnotra.saltlakecomiccon.guests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestScheduleActivity;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import stubs.server.ReplacementServer;

import static com.velnotra.saltlakecomiccon.guests.Dashboard.rows;
import static com.velnotra.saltlakecomiccon.guests.Dashboard.tap;
import static com.velnotra.saltlakecomiccon.guests.Dashboard.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuestsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees only its own requests, ratings
     * and tracking reports.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Switches to the guest tab and pumps so the grid is filled before the caller reads or taps
     * it.
     */
    private static AdapterView<?> guestTab(SpringBoardActivity dash) {
        dash.findViewById(R.id.guestButton).performClick();
        TestServer.pump(100);
        return (AdapterView<?>) dash.findViewById(R.id.guestGridView);
    }

    @Test
    public void guestTabOpensAGuestToFavourRateAndSeePanels() {
        SpringBoardActivity dash = Dashboard.open(null, null);
        // Home lists the spotlight guests.
        assertEquals("Mara Quill|", rows((ListView) dash.findViewById(R.id.guestListView)));
        // Its header opens the category picker.
        dash.findViewById(R.id.guestHeader).performClick();
        // The picker is only checked here, not answered; the test goes on to the grid.
        assertEquals(PickerActivity.class.getName(), Dashboard.started(dash).getComponent().getClassName());
        tap(guestTab(dash), "Mara Quill");

        GuestDetailActivity detail = Dashboard.next(dash, GuestDetailActivity.class);
        assertEquals("Mara Quill", text(detail, R.id.guestName));
        // Opening a guest reports a view with section, item and event id. The report is sent
        // asynchronously, so the test waits for it.
        TestServer.pumpUntil("the guest view report", () -> server.tracking().stream()
                .anyMatch(t -> "guest".equals(t.get("section")) && "101".equals(t.get("item")) && "77".equals(t.get("event_id"))));
        // The bio joins the guest's description, photo op price, autograph price and booth, each
        // followed by a blank line.
        assertEquals("Illustrator of the Lantern Tides comics.\n\nPhoto op: $40\n\nAutograph: $25\n\nBooth A12\n\n",
                text(detail, R.id.guestBio));
        detail.findViewById(R.id.addToFavoritesButton).performClick();
        // The button's label flips once the guest is a favourite.
        assertEquals("REMOVE FAVORITE", text(detail, R.id.addToFavoritesButton));

        detail.findViewById(R.id.star4).performClick();
        // The rating is posted asynchronously; its kind, event, item and star count are checked
        // below.
        TestServer.pumpUntil("the rating", () -> !server.ratings().isEmpty());
        Map<String, String> rating = server.ratings().get(0);
        assertEquals(Arrays.asList("guest", "77", "101", "4"),
                Arrays.asList(rating.get("kind"), rating.get("event"), rating.get("item"), rating.get("rating")));

        detail.findViewById(R.id.viewPanelsButton).performClick();
        GuestScheduleActivity panels = Dashboard.next(detail, GuestScheduleActivity.class);
        String panelRows = rows((ListView) panels.findViewById(R.id.scheduleListView));
        // Only the first panel and one later row are pinned, so extra panels in between do not
        // break the check.
        assertTrue(panelRows, panelRows.startsWith("Opening Ceremony") && panelRows.contains("|Voice Actors Q&A"));
    }

    @Test
    public void vendorFromTheDashboardListBecomesAFavourite() {
        SpringBoardActivity dash = Dashboard.open(null, null);
        dash.findViewById(R.id.vendorButton).performClick();
        // The vendor list, unlike the guest tab, needs no pump before the tap.
        tap((ListView) dash.findViewById(R.id.vendorListView), "Starforge Comics");

        ExhibitDetailActivity vendor = Dashboard.next(dash, ExhibitDetailActivity.class);
        assertEquals("Starforge Comics", text(vendor, R.id.vendorName));
        assertEquals("B4", text(vendor, R.id.booth));
        // This vendor has tags and a map, so both show; the vendor without them in the restart
        // test hides them.
        assertEquals(View.VISIBLE, vendor.findViewById(R.id.tagsGridView).getVisibility());
        assertEquals(View.VISIBLE, vendor.findViewById(R.id.mapTouchImageView).getVisibility());
        // The promo image is fetched from the small media path for event 77.
        TestServer.pumpUntil("the promo image", () -> server.requests().contains("GET /media/small/vendors/77/starforge.png"));
        vendor.findViewById(R.id.addToFavoritesButton).performClick();
        assertEquals("REMOVE FAVORITE", text(vendor, R.id.addToFavoritesButton));
    }

    @Test
    public void categoryPickerFiltersTheGuestsAndTheButtonSwitchesGridAndList() {
        SpringBoardActivity dash = Dashboard.open(null, null);
        AdapterView<?> grid = guestTab(dash);
        ListView list = (ListView) dash.findViewById(R.id.guestListView);
        // The guest tab starts in grid mode with the list hidden.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        dash.findViewById(R.id.guestHeader).performClick();
        Intent pick = shadowOf(dash).getNextStartedActivity();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        AdapterView<?> categories = (AdapterView<?>) picker.findViewById(R.id.pickerListView);
        assertEquals("All Guests|Artists|Voice Actors|", rows(categories));
        tap(categories, "Voice Actors");
        // Passes the picker's own result back to the dashboard. The header then shows the category
        // in capitals, and the grid keeps only that category's guest.
        shadowOf(dash).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("VOICE ACTORS", text(dash, R.id.guestCategoryName));
        assertEquals("Juniper Hale|", rows(grid));

        dash.findViewById(R.id.listViewButton).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Juniper Hale|", rows(list));
        // The list's section index is built from first letters, so one guest named Juniper gives
        // the single section "J".
        assertEquals("J", ((SectionIndexer) list.getAdapter()).getSections()[0]);
        // A tap in the filtered list opens the filtered guest, not the first of all guests.
        tap(list, "Juniper Hale");
        // Guest 103 is the only voice actor.
        assertEquals("103", shadowOf(dash).getNextStartedActivity().getStringExtra("guestID"));

        dash.findViewById(R.id.guestHeader).performClick();
        pick = shadowOf(dash).getNextStartedActivity();
        // A category no guest has, sent by hand as SELECTED_VALUE: the list empties and the
        // no-guest view shows.
        shadowOf(dash).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SELECTED_VALUE", "Cosplayers"));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.no_guest).getVisibility());
    }

    @Test
    public void aPanelsGuestsShowInTheGridTheFragmentStartsIn() {
        SpringBoardActivity dash = Dashboard.open(null, null);
        Bundle arguments = new Bundle();
        arguments.putString("scheduleItemID", "204");
        GuestFragment guests = new GuestFragment();
        guests.setArguments(arguments);
        // commitNow makes the fragment's views exist before the assertion reads the grid.
        dash.getSupportFragmentManager().beginTransaction().replace(R.id.dashContent, guests).commitNow();
        // Given a scheduleItemID, the fragment shows only that panel's guests in its grid.
        assertEquals("Mara Quill|Juniper Hale|", rows((AdapterView<?>) dash.findViewById(R.id.guestGridView)));
    }

    @Test
    public void favouritesAreRestoredAfterARestart() throws Exception {
        SpringBoardActivity dash = Dashboard.open(null, null);
        tap(guestTab(dash), "Theo Brandt");
        Dashboard.next(dash, GuestDetailActivity.class).findViewById(R.id.addToFavoritesButton).performClick();
        dash.findViewById(R.id.vendorButton).performClick();
        tap((ListView) dash.findViewById(R.id.vendorListView), "Paper Lantern Games");
        ExhibitDetailActivity vendor = Dashboard.next(dash, ExhibitDetailActivity.class);
        // No promo image, no tags and map id 0: all three are hidden.
        for (int id : new int[]{R.id.promoImage, R.id.tagsGridView, R.id.mapTouchImageView})
            assertEquals(View.GONE, vendor.findViewById(id).getVisibility());
        vendor.findViewById(R.id.addToFavoritesButton).performClick();

        // Resets TestServer and reruns the application's onCreate, so the favourites seen next
        // must come from saved data.
        TestServer.reset();
        MainApplication.getInstance().onCreate();
        dash = Dashboard.open(null, null);
        tap(guestTab(dash), "Theo Brandt");
        assertEquals("REMOVE FAVORITE", text(Dashboard.next(dash, GuestDetailActivity.class), R.id.addToFavoritesButton));
        tap(guestTab(dash), "Mara Quill");
        // A guest never favourited keeps the add label, so the restore does not mark every guest.
        assertEquals("ADD TO FAVORITES", text(Dashboard.next(dash, GuestDetailActivity.class), R.id.addToFavoritesButton));
        dash.findViewById(R.id.vendorButton).performClick();
        tap((ListView) dash.findViewById(R.id.vendorListView), "Paper Lantern Games");
        assertEquals("REMOVE FAVORITE", text(Dashboard.next(dash, ExhibitDetailActivity.class), R.id.addToFavoritesButton));
    }

    @Test
    public void anUnknownGuestClosesTheDetailScreen() {
        Dashboard.open(null, null);
        Intent intent = new Intent(MainApplication.getInstance(), GuestDetailActivity.class).putExtra("guestID", "999");
        // An id with no guest makes the detail screen finish as soon as it is set up.
        assertTrue(Robolectric.buildActivity(GuestDetailActivity.class, intent).setup().get().isFinishing());
    }
}
