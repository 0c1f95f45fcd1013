/*
 * Tests sign-in and account creation against the replacement server. The cases are a custom app
 * for event 77 that requires social login, the alerts of the create-account form, and signing in
 * from the dashboard menu. Tests set the shared MainApplication's public fields directly;
 * customApp is called before MainGather is built. createAccount builds the form, fills in all five
 * fields and taps create. Outcomes are read from the latest dialog, app.user_id and the next
 * started intent, taken in the order the app starts screens.
 */
package com.velnotra.saltlakecomiccon.flow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.CreateAccountActivity;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.LoginActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.guests.Dashboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import stubs.server.ReplacementServer;

import static com.velnotra.saltlakecomiccon.flow.ChooseEventTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in and creating an account, and the user remembered at the next start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A new server for each test; its accounts() list shows what was created.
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

    /** A custom app for event 77 (as its config resources would make it). */
    private void customApp() {
        // Sets the two fields that make the flow a custom app for event 77; the restart test sets
        // them again after onCreate.
        app.custom_app = true;
        app.current_event_id = "77";
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * First and last names are fixed; only the email and the two password fields vary between
     * cases.
     */
    private static CreateAccountActivity createAccount(String email, String password, String confirm) {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class,
                CreateAccountActivity.intent(RuntimeEnvironment.getApplication(), "77")).setup().get();
        type(create, R.id.first_name, "Kit");
        type(create, R.id.last_name, "Marlow");
        type(create, R.id.email, email);
        type(create, R.id.password, password);
        type(create, R.id.confirm_password, confirm);
        create.findViewById(R.id.create_account).performClick();
        return create;
    }

    @Test
    public void customAppWithSocialLoginCreatesAnAccountAndKeepsItAfterARestart() throws Exception {
        // Edits the served style map in place, so the next download of event 77 turns social login
        // on and makes it required.
        Map<String, Object> style = (Map<String, Object>) server.event("77").get("ConsumerApp");
        style.put("SOCIAL_LOGIN", true);
        style.put("SOCIAL_REQUIRED", true);
        customApp();
        ActivityController<MainGather> main = Robolectric.buildActivity(MainGather.class).setup();
        ChooseEventTest.runLoader(next(LoadShowData.class));
        main.pause().resume();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        // With social login required, the skip option is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.login_skip).getVisibility());
        login.findViewById(R.id.login_create_account).performClick();
        next(CreateAccountActivity.class);
        createAccount("kit@example.com", "starlight", "starlight");
        // Creation is asynchronous; peek leaves the started intent in place for next on the line
        // below.
        TestServer.pumpUntil("the dashboard", () -> shadowOf(app).peekNextStartedActivity() != null);
        next(SpringBoardActivity.class);
        String id = app.user_id;
        // The new account is the second one the server holds, and its id is the one the app
        // stored.
        assertEquals(id, server.accounts().get(1).get("id"));

        // Restart: the last user comes back and the sign-in screen lets them through.
        TestServer.reset();
        // Clears the in-memory user and reruns onCreate, which brings back user and user_id as a
        // restart would.
        app.user = null;
        app.user_id = null;
        app.onCreate();
        assertEquals(id, app.user_id);
        assertTrue(new Gson().toJson(app.user).contains("kit@example.com"));
        customApp();
        Robolectric.buildActivity(MainGather.class).setup();
        // With a user remembered, the sign-in screen goes straight to the dashboard.
        Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup();
        next(SpringBoardActivity.class);
    }

    @Test
    public void createAccountAlertsOnMismatchNoNetworkAndRefusal() {
        createAccount("kit@example.com", "starlight", "starlite");
        // The mismatch is caught on the device before any network check.
        assertEquals("Passwords do not match", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the form shows No Internet Connection and sends no create_account
        // request; the original info is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        createAccount("kit@example.com", "starlight", "starlight");
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(server.requests().toString().contains("create_account"));

        // The server refuses an account that exists (the email in another case).
        shadowOf(cm).setActiveNetworkInfo(network);
        createAccount("Robin@example.com", "starlight", "starlight");
        // The refusal is an AppCompat dialog rather than a framework AlertDialog, so it is found
        // through ShadowDialog and its title is read from the appcompat alertTitle view.
        TestServer.pumpUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Account Creation Failed:", title.getText().toString());
        // A refusal signs nobody in and starts no screen.
        assertNull(app.user_id);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signInFromTheMenuRefusesAWrongPasswordThenTheRightOneOpensTheDashboard() {
        ChooseEventTest.runLoader(LoadShowData.intent(app, "77"));
        SpringBoardActivity dash = Robolectric.buildActivity(SpringBoardActivity.class, SpringBoardActivity.intent(app, "77")).setup().get();
        // The dialog shown now is saved so that the wait below can tell a newer one apart.
        Dashboard.menu(dash, "Sign In");
        final android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing Sign In finishes the dashboard and starts LoginActivity.
        assertTrue(dash.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
        // When sign-in is opened from the menu, it can be skipped.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_skip).getVisibility());
        type(login, R.id.login_email, "robin@example.com");
        type(login, R.id.login_password, "lantern8");
        login.findViewById(R.id.login_button).performClick();
        // Waits for a dialog other than the saved one, which is the sign-in failure.
        TestServer.pumpUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != menu);
        assertEquals("Sign In Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(app.user_id);

        type(login, R.id.login_password, "lantern7");
        login.findViewById(R.id.login_button).performClick();
        // A successful sign-in finishes the login screen and sets user_id to the account's id.
        TestServer.pumpUntil("the sign-in", login::isFinishing);
        assertEquals("501", app.user_id);
        // The signed-in user's dashboard asks for their points, and offers no sign-in.
        dash = Robolectric.buildActivity(SpringBoardActivity.class, next(SpringBoardActivity.class)).setup().get();
        // The points request path carries the user id and then the event id.
        TestServer.pumpUntil("the points", () -> server.requests().toString().contains("/consumer_app/get_points/501/77/"));
        dash.findViewById(R.id.headerImage).performClick();
        assertFalse(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Sign In"));
    }
}
