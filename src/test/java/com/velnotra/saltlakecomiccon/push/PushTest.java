/*
 * Sends a push broadcast to the app and follows it through. The receiver is expected to start
 * ShowPushActivity in a new task showing the alert, to record the alert under the event it belongs
 * to, and to let the screen's buttons either open the pushed page or close the screen. setUp
 * starts the local test server and lets LoadShowData finish loading event 77 before each test, and
 * tearDown stops the server. Both tests go through the push helper, so each push gets the same
 * screen checks before the test's own assertions.
 */
package com.velnotra.saltlakecomiccon.push;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.ShowPushActivity;
import com.velnotra.saltlakecomiccon.activities.detail.CustomViewActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push broadcast is recorded with the current event's notifications and shown. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private ReplacementServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // LoadShowData is built for event 77, and pumpUntil waits until it is finishing, so the
        // event's data is in place before any push is sent.
        final LoadShowData load = Robolectric.buildActivity(LoadShowData.class, LoadShowData.intent(app, "77")).setup().get();
        TestServer.pumpUntil("event data", load::isFinishing);
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Plays the push service: sends the broadcast and returns the screen it opened. */
    private ShowPushActivity push(String alert, String type, String extra) {
        // setPackage makes the broadcast explicit to this app. The type and extra may be null, as
        // in the plain-message test.
        app.sendBroadcast(new Intent("com.velnotra.saltlakecomiccon.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("alert", alert).putExtra("notification_type", type).putExtra("notification_extra", extra));
        // Pumps before the started activity is read, so the broadcast has been handled by then.
        TestServer.pump(100);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowPushActivity.class.getName(), shown.getComponent().getClassName());
        // A start made from outside an activity has no task to join, so Android requires
        // FLAG_ACTIVITY_NEW_TASK. The mask test ignores any other flags that are set.
        assertNotEquals(0, shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ShowPushActivity screen = Robolectric.buildActivity(ShowPushActivity.class, shown).setup().get();
        assertEquals(alert, ((TextView) screen.findViewById(R.id.notificationText)).getText().toString());
        return screen;
    }

    @Test
    public void pushThatStartsTheAppIsRecordedUnderTheSavedEventAndViewOpensThePage() throws Exception {
        // The push starts the app: no current event, only the saved choice.
        TestServer.reset();
        ((MainApplication) app).current_event_id = null;
        // commit() writes synchronously, so the saved event is in place before the broadcast is
        // handled.
        app.getSharedPreferences(MainGather.PREFS_NAME, 0).edit().putString("gather_selected_event", "77").commit();
        String link = server.baseUrl() + "/e/harborlight-2027";
        ShowPushActivity screen = push("Doors open at 9", "url", link);

        // Exactly one record for event 77, holding the alert under "message", shows the push was
        // filed under the saved event.
        List<Map<String, Object>> recorded = DataStore.getNotifications("77", app);
        assertEquals(1, recorded.size());
        assertEquals("Doors open at 9", recorded.get(0).get("message"));

        // View finishes the push screen and starts a page activity. Building CustomViewActivity
        // from that intent checks that its WebView loads the pushed link and that its header title
        // stays empty.
        screen.findViewById(R.id.view_button).performClick();
        assertTrue(screen.isFinishing());
        Intent page = shadowOf(app).getNextStartedActivity();
        CustomViewActivity custom = Robolectric.buildActivity(CustomViewActivity.class, page).setup().get();
        assertEquals(link, shadowOf((WebView) custom.findViewById(R.id.customWebView)).getLastLoadedUrl());
        assertEquals("", ((TextView) custom.findViewById(R.id.headerTitle)).getText().toString());
    }

    @Test
    public void plainMessageHasNoViewAndCloses() {
        // With a null type and extra the push is plain: the View button is gone, and Close
        // finishes the screen.
        ShowPushActivity screen = push("Parking lot B is full", null, null);
        assertEquals(View.GONE, screen.findViewById(R.id.view_button).getVisibility());
        screen.findViewById(R.id.notificationCloseButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
