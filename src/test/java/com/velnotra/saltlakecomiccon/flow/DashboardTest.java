/*
 * Exercises the dashboard, SpringBoardActivity, once event 77 is loaded. It covers header options
 * that swap the fragment in dashContent, the header-image menu, map screens with and without a
 * marker, and the news and Facebook feed stores. dashboard() saves the event, runs LoadShowData to
 * completion and builds the dashboard, so the tests that call it start from data served by the
 * server started in setUp. tap clicks an option and idles the main looper before reading the
 * content fragment. waitForRequest waits until the server has logged a GET for a path, which is
 * how image downloads are checked.
 */
package com.velnotra.saltlakecomiccon.flow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.FeatureDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.FAQFragment;
import com.velnotra.saltlakecomiccon.fragments.FeaturedGuestFragment;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.ScheduleFragment;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.StoryItemStore;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ReplacementServer;

import static com.velnotra.saltlakecomiccon.flow.ChooseEventTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, its header options and menu, the maps, and the feed stores. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * A new server for each test; tests read its request log to see which images were fetched.
     */
    private ReplacementServer server;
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

    /**
     * Runs the loader from LoadShowData.intent directly and then builds the dashboard from its own
     * intent, so no MainGather is involved.
     */
    private ActivityController<SpringBoardActivity> dashboard() {
        ChooseEventTest.saveEvent("77");
        ChooseEventTest.runLoader(LoadShowData.intent(app, "77"));
        return Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(app, "77")).setup();
    }

    /**
     * Returns the fragment now filling dashContent, or null when the option shows a view instead,
     * as the vendor option does.
     */
    private static Fragment tap(SpringBoardActivity dash, int option) {
        dash.findViewById(option).performClick();
        // Fragment commits run on the main looper; without idling, findFragmentById would still
        // return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return dash.getSupportFragmentManager().findFragmentById(R.id.dashContent);
    }

    private void waitForRequest(final String path) {
        // contains on the list needs an entry exactly equal to "GET " followed by the path.
        TestServer.pumpUntil(path, () -> server.requests().contains("GET " + path));
    }

    @Test
    public void eachHeaderOptionOpensItsScreen() throws Exception {
        ActivityController<SpringBoardActivity> controller = dashboard();
        SpringBoardActivity dash = controller.get();
        // The featured-guest fragment is the content shown before any option is tapped.
        assertTrue(dash.getSupportFragmentManager().findFragmentById(R.id.dashContent) instanceof FeaturedGuestFragment);
        assertTrue(tap(dash, R.id.panelButton) instanceof ScheduleFragment);
        assertTrue(tap(dash, R.id.guestButton) instanceof GuestFragment);

        // The vendor option puts no fragment in dashContent; it shows vendorListView in the
        // activity itself.
        assertNull(tap(dash, R.id.vendorButton));
        ListView vendors = (ListView) dash.findViewById(R.id.vendorListView);
        assertEquals(View.VISIBLE, vendors.getVisibility());
        assertEquals(2, vendors.getCount());
        vendors.performItemClick(null, 0, 0);
        // The tapped row's detail intent carries the Exhibit, and row 0's text must show its name.
        Exhibit exhibit = (Exhibit) next(ExhibitDetailActivity.class).getSerializableExtra("exhibit");
        assertEquals(exhibit.getName(), ((TextView) vendors.getAdapter().getView(0, null, vendors)
                .findViewById(R.id.textRowText)).getText().toString());

        // Turning the device keeps the vendor list and its option selected in the header.
        dash = controller.recreate().get();
        // recreate() gives a new activity instance, so the list is looked up again.
        vendors = (ListView) dash.findViewById(R.id.vendorListView);
        assertEquals(View.VISIBLE, vendors.getVisibility());
        assertEquals(2, vendors.getCount());
        // The selected option is marked by a ColorDrawable background in the selected colour.
        assertEquals(dash.getResources().getColor(R.color.dash_header_option_selected_background),
                ((ColorDrawable) dash.findViewById(R.id.vendorButton).getBackground()).getColor());

        // SOCIAL lists the news; a story opens with its title, HTML content and image.
        FAQFragment news = (FAQFragment) tap(dash, R.id.socialButton);
        // Switching to SOCIAL hides the vendor list held from the recreated activity.
        assertEquals(View.GONE, vendors.getVisibility());
        ListView stories = (ListView) news.getView().findViewById(R.id.faqListView);
        stories.performItemClick(null, 0, 0);
        FeatureDetailActivity story = Robolectric.buildActivity(FeatureDetailActivity.class,
                next(FeatureDetailActivity.class)).setup().get();
        assertEquals("Welcome to Harborlight", ((TextView) story.findViewById(R.id.headerTitle)).getText().toString());
        // trim() drops the whitespace around the rendered HTML content.
        assertEquals("Badges are ready at the north entrance & the info desk.",
                ((TextView) story.findViewById(R.id.featureContent)).getText().toString().trim());
        // The story image counts as loaded once the server has logged its GET.
        waitForRequest("/attachments/media/med/news/77/welcome.png");

        // MAP pages through every event map.
        dash.findViewById(R.id.mapButton).performClick();
        Intent maps = next(ShowOnMapActivity.class);
        // With no map_id, the screen shows every event map as a page of the view pager.
        assertNull(maps.getStringExtra("map_id"));
        ShowOnMapActivity gallery = Robolectric.buildActivity(ShowOnMapActivity.class, maps).setup().get();
        // Two pages, one for each map the server lists for event 77.
        assertEquals(2, ((ExtendedViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount());
        waitForRequest("/tmp/maps/77/hall.png");

        // A restart within the hour reads the style from disk; the maps still come from the server.
        TestServer.reset();
        // Taken after the reset, so only requests from the restarted flow count below.
        final int seen = server.requests().size();
        // The event is still saved, so MainGather goes straight to the dashboard, which next picks
        // up.
        Robolectric.buildActivity(MainGather.class).setup();
        dash = Robolectric.buildActivity(SpringBoardActivity.class, next(SpringBoardActivity.class)).setup().get();
        dash.findViewById(R.id.mapButton).performClick();
        Robolectric.buildActivity(ShowOnMapActivity.class, next(ShowOnMapActivity.class)).setup();
        // lastIndexOf at or past seen proves the map was fetched again after the restart, not only
        // in the first pass.
        TestServer.pumpUntil("the map", () -> server.requests().lastIndexOf("GET /tmp/maps/77/hall.png") >= seen);
    }

    @Test
    public void menuChangeEventForgetsTheEventAndListsTheEventsAgain() {
        SpringBoardActivity dash = dashboard().get();
        // custom_app on the shared app object decides whether the header menu offers Change Event;
        // it is toggled between the two clicks.
        app.custom_app = true;
        dash.findViewById(R.id.headerImage).performClick();
        assertFalse(items().contains("Change Event"));

        app.custom_app = false;
        dash.findViewById(R.id.headerImage).performClick();
        List<String> items = items();
        // clickOnItem takes a position, so the item is found by its label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.indexOf("Change Event"));

        // Change Event removes the saved event id, finishes the dashboard and starts MainGather,
        // which shows the select button and asks for the list again.
        assertNull(app.getSharedPreferences(MainGather.PREFS_NAME, Context.MODE_PRIVATE).getString("gather_selected_event", null));
        assertTrue(dash.isFinishing());
        MainGather main = Robolectric.buildActivity(MainGather.class, next(MainGather.class)).setup().get();
        assertEquals("SELECT AN EVENT", ((TextView) main.findViewById(R.id.select_event_button)).getText().toString());
        waitForRequest("/consumer_app/events");
    }

    private static List<String> items() {
        // The latest AlertDialog is the menu the header image just opened.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<String>();
        for (CharSequence item : shadowOf(menu).getItems()) items.add(item.toString());
        return items;
    }

    @Test
    public void mapFromAScheduleItemDrawsTheMarker() {
        SpringBoardActivity dash = dashboard().get();
        ScheduleFragment schedule = (ScheduleFragment) tap(dash, R.id.panelButton);
        ListView list = (ListView) schedule.getView().findViewById(R.id.scheduleListView);
        // Builds each row through the adapter; each map link's tag holds its ScheduleItem, and
        // only the link for item 201 is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            View link = list.getAdapter().getView(i, null, list).findViewById(R.id.showOnMapText);
            if ("201".equals(((ScheduleItem) link.getTag()).getID())) link.performClick();
        }
        Intent intent = next(ShowOnMapActivity.class);
        // Item 201 asks for map id "5".
        assertEquals("5", intent.getStringExtra("map_id"));
        ShowOnMapActivity map = Robolectric.buildActivity(ShowOnMapActivity.class, intent).setup().get();
        final ImageView image = (ImageView) map.findViewById(R.id.mapTouchImageView);
        // Waits until the drawable is a bitmap 800 wide, the map with its marker drawn on.
        TestServer.pumpUntil("the marked map", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 800);

        // Main Stage is at (320, 180) on the 800 x 600 map; the marker's corner is 25 left, 80 up.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap marker = BitmapFactory.decodeResource(map.getResources(), R.drawable.map_marker_orange);
        // Centre of the marker bitmap, the one marker pixel compared.
        int x = marker.getWidth() / 2, y = marker.getHeight() / 2;
        // The marker's corner is at (320 − 25, 180 − 80) = (295, 100), so its centre lands at (295
        // + x, 100 + y).
        assertEquals(marker.getPixel(x, y), shown.getPixel(295 + x, 100 + y));
        // (700, 500) lies away from the marker and must not match its centre pixel.
        assertTrue(shown.getPixel(700, 500) != marker.getPixel(x, y));
    }

    @Test
    public void aMapThatCannotBeLoadedShowsTheDownloadFailureImage() {
        // Event 78 has no event maps, so its single map comes from the event's map address.
        ChooseEventTest.runLoader(LoadShowData.intent(app, "78"));
        // Set after the load so that only the map download fails.
        System.setProperty(Constants.SERVER_PROPERTY, "http://127.0.0.1:1");
        // Built with no extras, so no map_id is given.
        ShowOnMapActivity map = Robolectric.buildActivity(ShowOnMapActivity.class).setup().get();
        final ImageView image = (ImageView) map.findViewById(R.id.mapTouchImageView);
        // getCreatedFromResId tells which resource the drawable came from, here downloadfail.
        TestServer.pumpUntil("the failure image", () -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.downloadfail);
    }

    @Test
    public void feedStoresParseTheirFeedsAndCacheThemWithTheirTime() throws Exception {
        // getInstance takes the feed name; "OTHER" gives null, as the end of the test shows.
        StoryItemStore news = StoryItemStore.getInstance("NEWS", app);
        // fetch returns the parsed JSON, or the message string on error, and either one is passed
        // to readStoriesFromNetworkResponse.
        news.readStoriesFromNetworkResponse(fetch(news.getRequestURL()));
        news.saveStoryItemsToDisk(app);
        assertEquals("/news/77/guests.png", news.getStoryItems().get(0).getLargeImageURL());

        TestServer.reset();
        news = StoryItemStore.getInstance("NEWS", app);
        // A fresh instance needs an update until its cached file is loaded; loading from disk
        // restores the cache time, so needUpdate turns false.
        assertTrue(news.needUpdate());
        news.loadStoryItemsFromDisk(app);
        assertFalse(news.needUpdate());
        assertEquals(Arrays.asList("Guest list announced", "Ticket sales open"), names(news.getStoryItems()));

        // No stories: the cache goes.
        news.setStoryItems(new ArrayList<StoryItem>());
        // Saving an empty list removes the cache, so a later load from disk leaves the items null
        // rather than empty.
        news.saveStoryItemsToDisk(app);
        TestServer.reset();
        news = StoryItemStore.getInstance("NEWS", app);
        news.loadStoryItemsFromDisk(app);
        assertNull(news.getStoryItems());

        // Facebook posts are named by the event's feed author.
        StoryItemStore facebook = StoryItemStore.getInstance("FB", app);
        facebook.readStoriesFromNetworkResponse(fetch(facebook.getRequestURL()));
        StoryItem post = facebook.getStoryItems().get(0);
        // The post's name comes from the string resource for event 77's feed author.
        assertEquals(app.getString(R.string.eventFacebookFeedAuthor_77), post.getName());
        assertNull(StoryItemStore.getInstance("OTHER", app));
    }

    private static List<String> names(List<StoryItem> stories) {
        List<String> names = new ArrayList<String>();
        for (StoryItem story : stories) names.add(story.getName());
        return names;
    }

    /** Fetches a feed as the app fetches its JSON. */
    private static Object fetch(String url) {
        // A one-element array lets the anonymous listener hand its result back.
        final Object[] answer = new Object[1];
        // Registers on the shared loader singleton; getContainerTag returns "feed", the same tag
        // passed to executeGet.
        JSONNetworkLoader.getInstance().registerListener(new JSONNetworkListener() {
            public void JSONLoaded(String requestId, Object data) { answer[0] = data; }
            public void JSONError(String requestId, String message) { answer[0] = message; }
            public String getContainerTag() { return "feed"; }
        });
        JSONNetworkLoader.getInstance().executeGet("feed", "feed", url);
        // The success and error callbacks both set answer[0], so the wait ends on either one.
        TestServer.pumpUntil(url, () -> answer[0] != null);
        return answer[0];
    }
}
