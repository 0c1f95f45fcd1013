/*
 * Robolectric tests of credential management. Each test opens Manage Credentials from the
 * dashboard, enters or scans a code, and drives ManageCredentialDetail against the replacement
 * server. It then checks the screens, toasts and dialogs, as well as the server's own product list
 * and request log. Each test gets a new server and cleared singletons from TestServer.start. The
 * result of the detail screen is handed back to the list by hand with receiveResult.
 */
package com.velnotra.saltlakecomiccon.credentials;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ManageCredentialActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ManageCredentialDetail;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.guests.Dashboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubs.server.ReplacementServer;

import static com.velnotra.saltlakecomiccon.guests.Dashboard.rows;
import static com.velnotra.saltlakecomiccon.guests.Dashboard.tap;
import static com.velnotra.saltlakecomiccon.guests.Dashboard.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

    /**
     * Used to read the server's stored products for a credential and the log of requests it
     * received.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Starting the server also sets the server property and clears the app's singletons, so no
        // test sees another test's stores.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Clearing the property here means that later code again uses addresses exactly as
        // written.
        TestServer.stop(server);
    }

    /**
     * Opens the dashboard with no email or password, picks the menu entry and returns the
     * ManageCredentialActivity it started.
     */
    private static ManageCredentialActivity credentials() {
        SpringBoardActivity dash = Dashboard.open(null, null);
        Dashboard.menu(dash, "Manage Credentials");
        return Dashboard.next(dash, ManageCredentialActivity.class);
    }

    /** Types the code into ENTER CODE's dialog and opens the detail screen it starts. */
    private static ActivityController<ManageCredentialDetail> enter(ManageCredentialActivity list, String code) {
        list.findViewById(R.id.enter_Code_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive click queued on the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(ManageCredentialDetail.class, Dashboard.started(list)).setup();
    }

    /**
     * Rows of the product list, each followed by "|"; for example, two products give "Collector
     * Pin|Autograph Voucher|".
     */
    private static String products(ManageCredentialDetail detail) {
        return rows((ListView) detail.findViewById(R.id.credential_product_list));
    }

    @Test
    public void enteredCodeIsListedAndGetsAProductByScanAndLosesOne() throws Exception {
        ManageCredentialActivity list = credentials();
        // Nothing is stored before the first code, so the empty-state view shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_credentials).getVisibility());

        ManageCredentialDetail detail = enter(list, "CRED-1001").get();
        TestServer.pumpUntil("the credential", () -> text(detail, R.id.credential_name).equals("Weekend Pass"));
        // On the server, CRED-1001 starts with exactly one product.
        assertEquals("Collector Pin|", products(detail));

        detail.findViewById(R.id.add_product_button).performClick();
        Dashboard.scan(detail, "AUTO-01");
        TestServer.pumpUntil("the added product", () -> products(detail).equals("Collector Pin|Autograph Voucher|"));
        // The server keeps the products in the order they were added.
        assertEquals(Arrays.asList("PIN-01", "AUTO-01"), server.credentialProducts("CRED-1001"));

        tap((ListView) detail.findViewById(R.id.credential_product_list), "Collector Pin");
        // Tapping a product asks for confirmation; only the positive button removes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.pumpUntil("the removal", () -> products(detail).equals("Autograph Voucher|"));
        assertEquals(Collections.singletonList("AUTO-01"), server.credentialProducts("CRED-1001"));

        detail.findViewById(R.id.backButton).performClick();
        // Hands the detail's result to the list, after which the list holds exactly one row for
        // the credential.
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("Weekend Pass - WK1001|", rows((ListView) list.findViewById(R.id.credential_list)));

        // The stored credential survives a restart.
        TestServer.reset();
        // The reset and onCreate act like a new process, so the row shown next can only come from
        // what was saved on disk.
        MainApplication.getInstance().onCreate();
        list = credentials();
        assertEquals("Weekend Pass - WK1001|", rows((ListView) list.findViewById(R.id.credential_list)));

        // So does a sign-in, after which the user has no saved selections of their own yet.
        Dashboard.open("robin@example.com", "lantern7");
        // A second restart, this time after signing in, must still list the same single
        // credential.
        TestServer.reset();
        MainApplication.getInstance().onCreate();
        list = credentials();
        assertEquals("Weekend Pass - WK1001|", rows((ListView) list.findViewById(R.id.credential_list)));
    }

    @Test
    public void anUnknownCodeSaysNotFoundAndStoresNothing() {
        ManageCredentialActivity list = credentials();
        ManageCredentialDetail detail = enter(list, "CRED-9999").get();
        // An unknown code makes the detail screen close itself once the server answers.
        TestServer.pumpUntil("the lookup", detail::isFinishing);
        assertEquals("Sorry, this credential was not found. Please try again.", ShadowToast.getTextOfLatestToast());
        // The list gets a cancelled result and still shows its empty state.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_credentials).getVisibility());
    }

    @Test
    public void aCredentialAnsweredWithoutProductsShowsItsColorAndNoProducts() {
        ManageCredentialDetail detail = enter(credentials(), "CRED-1003").get();
        TestServer.pumpUntil("the credential", () -> text(detail, R.id.credential_name).equals("Sunday Pass"));
        // The color comes from the server's answer for this credential, even though the answer has
        // no products.
        assertEquals(Color.BLUE, ((ColorDrawable) detail.findViewById(R.id.credential_color).getBackground()).getColor());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_products).getVisibility());
    }

    @Test
    public void aProductTheServerRefusesIsReportedAndRemoveCredentialForgetsIt() {
        ManageCredentialActivity list = credentials();
        ManageCredentialDetail detail = enter(list, "CRED-1002").get();
        TestServer.pumpUntil("the credential", () -> text(detail, R.id.credential_name).equals("Friday Pass"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_products).getVisibility());

        detail.findViewById(R.id.add_product_button).performClick();
        Dashboard.scan(detail, "NO-SUCH-PRODUCT");
        // Polls the latest dialog until the refusal message arrives; the server's product list
        // must stay empty.
        TestServer.pumpUntil("the refusal", () -> "The product could not be added."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(server.credentialProducts("CRED-1002").isEmpty());

        detail.findViewById(R.id.new_credential_button).performClick();
        // Removing the credential closes the detail screen at once, and the cancelled result
        // leaves the list empty.
        assertTrue(detail.isFinishing());
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_credentials).getVisibility());
    }

    @Test
    public void withoutAScannerAppTheScanIsCancelled() {
        ManageCredentialActivity list = credentials();
        list.findViewById(R.id.scan_QR_Button).performClick();
        Intent start = Dashboard.started(list);
        ScanQRActivity scanQR = Robolectric.buildActivity(ScanQRActivity.class, start).setup().get();
        // With no scanner app, ScanQRActivity cancels immediately and shows a toast.
        assertTrue(scanQR.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanQR).getResultCode());
        assertEquals("No barcode scanner app is installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(start, Activity.RESULT_CANCELED, null);
        // After the cancel, the list has started nothing further.
        assertNull(Dashboard.started(list));
    }

    @Test
    public void aClosedDetailScreenLeavesTheNextOnesAnswersAlone() {
        ManageCredentialActivity list = credentials();
        ActivityController<ManageCredentialDetail> first = enter(list, "CRED-1001");
        TestServer.pumpUntil("the credential", () -> text(first.get(), R.id.credential_name).equals("Weekend Pass"));
        first.get().findViewById(R.id.backButton).performClick();
        // The first screen is fully destroyed before the second one opens.
        first.pause().stop().destroy();

        ManageCredentialDetail detail = enter(list, "CRED-1002").get();
        TestServer.pumpUntil("the credential", () -> text(detail, R.id.credential_name).equals("Friday Pass"));
        detail.findViewById(R.id.add_product_button).performClick();
        Dashboard.scan(detail, "PIN-01");
        TestServer.pumpUntil("the added product", () -> products(detail).equals("Collector Pin|"));
        // Gives any late answer time to reach the destroyed screen before the request log is
        // counted.
        TestServer.pump(300);
        // The closed screen does not act on the new screen's answer by reloading its own credential.
        assertEquals(1, Collections.frequency(server.requests(), "GET /RFID/mobile_list_products/CRED-1001/"));
    }
}
