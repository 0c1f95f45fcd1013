/*
 * Robolectric tests of the points goals, each run against a new replacement server. Each test
 * signs in through Dashboard and then acts in the app: it rates a guest, scans a promo code, adds
 * panels to My Schedule or favourites guests. It then checks the confetti screen's message, the
 * points held in the app, and the balance and completed goals the server records for user 501 in
 * event 77. restart clears the application's user and progress fields and reruns onCreate, so
 * later steps show only what comes back from saved data or from the server. A test pumps until the
 * server confirms an award before it restarts, or the restored state would not include that award.
 */
package com.velnotra.saltlakecomiccon.goals;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.ConfettiActivity;
import com.velnotra.saltlakecomiccon.activities.HowToActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.GuestDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScheduleItemDetailActivity;
import com.velnotra.saltlakecomiccon.guests.Dashboard;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.velnotra.saltlakecomiccon.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import stubs.server.ReplacementServer;

import static com.velnotra.saltlakecomiccon.guests.Dashboard.rows;
import static com.velnotra.saltlakecomiccon.guests.Dashboard.tap;
import static com.velnotra.saltlakecomiccon.guests.Dashboard.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

    /**
     * User id the replacement server keeps points and goals under; every balance check pairs it
     * with event 77.
     */
    private static final String USER = "501";
    private ReplacementServer server;
    /**
     * Application singleton whose user, point_total and completed_goals fields the tests read and
     * restart clears.
     */
    private MainApplication app;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so a balance or completed goal from one test cannot leak into the
        // next.
        server = TestServer.start();
        app = MainApplication.getInstance();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /**
     * Every test here starts from a dashboard signed in with these credentials.
     */
    private SpringBoardActivity signedIn() {
        SpringBoardActivity dash = Dashboard.open("robin@example.com", "lantern7");
        // The balance the dashboard asks for arrives before the test goes on.
        TestServer.pumpUntil("the balance", () -> server.requests().stream().anyMatch(r -> r.contains("/get_points/")));
        // Seeing the request only proves it was sent, so a further pump gives its answer time to
        // be applied.
        TestServer.pump(200);
        return dash;
    }

    /**
     * Builds a guest's detail screen straight from its guestID extra, skipping the grid, as
     * tapping the guest would start it.
     */
    private static GuestDetailActivity guest(String id) {
        Intent intent = new Intent(MainApplication.getInstance(), GuestDetailActivity.class).putExtra("guestID", id);
        return Robolectric.buildActivity(GuestDetailActivity.class, intent).setup().get();
    }

    /**
     * Builds a Goal from the same string-keyed map the model takes. Tests add these to the
     * DataStore's goal list beside the downloaded goals; here meta holds a count goal's count and
     * value holds a promo goal's code.
     */
    private static Goal goal(String id, String type, String name, String points, String meta, String value) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", id);
        data.put("type", type);
        data.put("name", name);
        data.put("points", points);
        data.put("meta", meta);
        data.put("value", value);
        return new Goal(data);
    }

    @Test
    public void signedInUserRatesAGuestAndEarnsTheGoalsPoints() {
        SpringBoardActivity dash = signedIn();
        Dashboard.menu(dash, "Ways to Earn Points");
        HowToActivity ways = Dashboard.next(dash, HowToActivity.class);
        // Each row is a goal's name followed by its points, and rows are joined by '|', so this
        // fixes both the five goals and their order.
        assertEquals("Add Two Panels to Your Schedule10 points|Rate a Guest or Panel5 points|Find the Secret Code25 points|"
                + "Favorite Two Guests15 points|Favorite a Vendor10 points|",
                rows((AdapterView<?>) ways.findViewById(R.id.point_ways_table)));

        // Switches the dashboard to the guest tab; the pump lets the grid fill before the tap
        // looks for a row.
        dash.findViewById(R.id.guestButton).performClick();
        TestServer.pump(100);
        tap((AdapterView<?>) dash.findViewById(R.id.guestGridView), "Theo Brandt");
        GuestDetailActivity detail = Dashboard.next(dash, GuestDetailActivity.class);
        // Any star rating completes the "Rate a Guest or Panel" goal, which is worth 5 points.
        detail.findViewById(R.id.star5).performClick();

        ConfettiActivity confetti = Dashboard.next(detail, ConfettiActivity.class);
        assertEquals("Goal Complete!\nRate a Guest or Panel\nYou earned 5 points!", text(confetti, R.id.trophy_message));
        // The local total changes at once, but the server's balance follows asynchronously, hence
        // the wait on the next line.
        assertEquals(5, UserStore.getInstance(app).getUser().points);
        TestServer.pumpUntil("the points on the server", () -> server.pointsBalance(USER, "77") == 5);
        // "2" is the id of the rating goal, recorded once as completed.
        assertEquals(Arrays.asList("2"), server.completedGoals(USER, "77"));

        Dashboard.menu(dash, "Ways to Earn Points");
        // Reopening the list shows the new total at its top.
        assertEquals("Your Points: 5", text(Dashboard.next(dash, HowToActivity.class), R.id.point_total));
    }

    @Test
    public void afterARestartTheServersBalanceAndCompletedGoalsAreLoadedAndNotAwardedAgain() throws Exception {
        signedIn();
        GuestDetailActivity rated = guest("101");
        // Three stars are enough: the goal pays 5 whatever the rating.
        rated.findViewById(R.id.star3).performClick();
        Dashboard.next(rated, ConfettiActivity.class);
        TestServer.pumpUntil("the points on the server", () -> server.pointsBalance(USER, "77") == 5);

        restart();
        // With no email, open skips the sign-in screen, so the signed-in user must be restored
        // from saved data.
        Dashboard.open(null, null);
        // Waits until both the balance and the completed goal "2" are reloaded; acting sooner
        // could award the rating goal again.
        TestServer.pumpUntil("the balance", () -> app.point_total == 5 && app.completed_goals.contains("2"));

        GuestDetailActivity detail = guest("102");
        detail.findViewById(R.id.star4).performClick();
        TestServer.pump(300);
        // A second rating starts no confetti screen, and the server balance stays at 5, because
        // goal 2 came back as completed.
        assertNull(Dashboard.started(detail));
        assertEquals(5, server.pointsBalance(USER, "77"));
    }

    @Test
    public void promoCodeCompletesOnlyAnOpenMatchingGoal() throws Exception {
        SpringBoardActivity dash = signedIn();
        // A second open promo code goal, so "no open promo goals" is not what refuses a repeat.
        DataStore.getInstance(app).getGoals().add(goal("92", "9", "Find the Silver Code", "20", "0", "TIDE-SILVER"));

        Dashboard.menu(dash, "Scan Promo Code");
        // An unknown code shows a toast and starts no screen.
        Dashboard.scan(dash, "NOT-A-CODE");
        assertEquals("That code matched nothing.", ShadowToast.getTextOfLatestToast());
        assertNull(Dashboard.started(dash));

        Dashboard.menu(dash, "Scan Promo Code");
        // The code is scanned in lower case and still completes the 25-point goal.
        Dashboard.scan(dash, "harbor-gold");
        ConfettiActivity confetti = Dashboard.next(dash, ConfettiActivity.class);
        assertEquals("Goal Complete!\nFind the Secret Code\nYou earned 25 points!", text(confetti, R.id.trophy_message));
        TestServer.pumpUntil("the points on the server", () -> server.pointsBalance(USER, "77") == 25);

        Dashboard.menu(dash, "Scan Promo Code");
        // The same code in upper case is refused as already used. The second toast is this
        // refusal, no screen starts, and neither balance moves from 25.
        Dashboard.scan(dash, "HARBOR-GOLD");
        assertNull(Dashboard.started(dash));
        assertEquals(2, ShadowToast.shownToastCount());
        TestServer.pump(300);
        assertEquals(25, server.pointsBalance(USER, "77"));
        assertEquals(25, UserStore.getInstance(app).getUser().points);

        // A restart with no connection keeps the saved progress: the used code earns nothing again.
        restart();
        // Port 1 on the local host has no server, so nothing can be loaded remotely and the
        // progress must come from saved data.
        System.setProperty(Constants.SERVER_PROPERTY, "http://127.0.0.1:1");
        // Builds the dashboard directly for event 77, with no download or sign-in step.
        dash = Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(app, "77")).setup().get();
        Dashboard.menu(dash, "Scan Promo Code");
        Dashboard.scan(dash, "HARBOR-GOLD");
        assertNull(Dashboard.started(dash));
        // The saved total of 25 survives, and the used code still earns nothing.
        assertEquals(25, app.point_total);
        assertEquals(25, UserStore.getInstance(app).getUser().points);
    }

    @Test
    public void aBalanceAnsweredWithAnErrorStatusLeavesTheSavedPoints() throws Exception {
        signedIn();
        guest("101").findViewById(R.id.star3).performClick();
        TestServer.pumpUntil("the points on the server", () -> server.pointsBalance(USER, "77") == 5);

        restart();
        // A throwaway HTTP server on a free port (port 0) that answers every request with 503 and
        // no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counts requests, so the test knows the balance was asked for before it checks that
        // nothing changed.
        AtomicInteger asked = new AtomicInteger();
        failing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            System.setProperty(Constants.SERVER_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
            Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(app, "77")).setup();
            TestServer.pumpUntil("the balance request", () -> asked.get() > 0);
            TestServer.pump(300);
        } finally {
            // Stopped in finally, so a failed wait does not leave the port open for later tests.
            failing.stop(0);
        }
        // The error answer leaves the restored total of 5 and completed goal "2" unchanged instead
        // of zeroing them.
        assertEquals(5, app.point_total);
        assertEquals(Arrays.asList("2"), app.completed_goals);
    }

    /**
     * Clears the user and progress fields and reruns onCreate, as a fresh start would, so any
     * value that reappears must come from saved data or the server.
     */
    private void restart() throws Exception {
        TestServer.reset();
        app.user = null;
        app.user_id = null;
        app.point_total = 0;
        app.completed_goals = new ArrayList<String>();
        app.onCreate();
    }

    @Test
    public void aScheduleGoalIsAwardedWhenItsCountOfPanelsIsInMySchedule() {
        signedIn();
        ScheduleItemDetailActivity first = addToMySchedule("201");
        // One panel is not enough for the two-panel goal, so no confetti screen starts.
        assertNull(Dashboard.started(first));
        ConfettiActivity confetti = Dashboard.next(addToMySchedule("204"), ConfettiActivity.class);
        assertEquals("Goal Complete!\nAdd Two Panels to Your Schedule\nYou earned 10 points!", text(confetti, R.id.trophy_message));
        // The page reaches the WebView whole: its '#' colours cut neither the styles nor the script.
        String page = shadowOf((WebView) confetti.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // The whole page is passed as the failure message, so a cut page shows where it ends.
        assertTrue(page, page.contains("background-color: #000000;") && page.endsWith("</script> </body></html>"));
    }

    /**
     * Opens a panel's detail screen and presses its add button. That starts a picker whose intent
     * carries a TAG extra; the picker is answered RESULT_CANCELED with the TAG echoed back. The
     * panel still counts toward the schedule goal, as the second call's confetti shows.
     */
    private static ScheduleItemDetailActivity addToMySchedule(String id) {
        Intent intent = new Intent(MainApplication.getInstance(), ScheduleItemDetailActivity.class).putExtra("scheduleItemID", id);
        ScheduleItemDetailActivity detail = Robolectric.buildActivity(ScheduleItemDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.addRemoveButton).performClick();
        Intent pick = Dashboard.started(detail);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().putExtra("TAG", pick.getSerializableExtra("TAG")));
        return detail;
    }

    @Test
    public void aCountGoalCompletesOnceItsCountIsMetWhateverOtherCountGoalsAreOpen() {
        signedIn();
        ArrayList<Goal> goals = DataStore.getInstance(app).getGoals();
        // Count goals of 3 and 4 favourites are placed before and after the downloaded two-guest
        // goal, so that goal is neither first nor last among the open count goals.
        goals.add(0, goal("90", "11", "Favorite Three Guests", "30", "3", null));
        goals.add(goal("91", "11", "Favorite All Guests", "40", "4", null));

        GuestDetailActivity first = guest("101");
        first.findViewById(R.id.addToFavoritesButton).performClick();
        // One favourite meets no count goal.
        assertNull(Dashboard.started(first));

        GuestDetailActivity second = guest("102");
        second.findViewById(R.id.addToFavoritesButton).performClick();
        // The second favourite meets only the two-guest goal, even though the 3-count goal comes
        // first in the list.
        ConfettiActivity confetti = Dashboard.next(second, ConfettiActivity.class);
        assertEquals("Goal Complete!\nFavorite Two Guests\nYou earned 15 points!", text(confetti, R.id.trophy_message));
        // Only "4", the two-guest goal's id, is completed; goals 90 and 91 stay open.
        assertEquals(Arrays.asList("4"), app.completed_goals);
    }
}
