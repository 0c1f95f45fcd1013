/*
 * Each test runs against a fresh replacement server, and setUp waits for LoadShowData to download
 * event 77's data before it builds the dashboard. The menu helper taps the logo, picks a dialog
 * entry by its text and returns whatever that entry started. findOrder fills in FindOrderActivity
 * and passes its result back to the dashboard, which then starts the ticket screen; scanQR decodes
 * the code drawn on that screen. Calling TestServer.reset partway through a test clears the
 * singletons, so the stores reload from disk as they would after a restart.
 */
package com.velnotra.saltlakecomiccon.tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.FindOrderActivity;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.TicketDetailActivity;
import com.velnotra.saltlakecomiccon.store.TicketStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding an order from the dashboard menu, its tickets' QR codes, deleting, purchase page. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * Started in setUp and stopped in tearDown, which also clears the server property so no test
     * inherits another's address.
     */
    private ReplacementServer server;
    private SpringBoardActivity board;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        final LoadShowData load = Robolectric.buildActivity(LoadShowData.class,
                LoadShowData.intent(RuntimeEnvironment.getApplication(), "77")).setup().get();
        // LoadShowData finishes once the event data has arrived, so the dashboard below is only
        // built after that download.
        TestServer.pumpUntil("event data", load::isFinishing);
        board = Robolectric.buildActivity(SpringBoardActivity.class,
                SpringBoardActivity.intent(RuntimeEnvironment.getApplication(), "77")).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** Opens the dashboard menu and picks the entry with this text; returns what it started. */
    private Intent menu(String entry) {
        board.findViewById(R.id.headerImage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // indexOf gives -1 for a missing entry, so the assertion fails with the entry's name
        // instead of clicking a bad index.
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry);
        assertTrue(entry + " in the menu", index >= 0);
        shadowOf(dialog).clickOnItem(index);
        // Null when the entry started no activity.
        return shadowOf(board).getNextStartedActivity();
    }

    private void findOrder(String email, String number) {
        Intent started = menu("Find Order");
        FindOrderActivity find = Robolectric.buildActivity(FindOrderActivity.class, started).setup().get();
        ((EditText) find.findViewById(R.id.emailAddressEditText)).setText(email);
        ((EditText) find.findViewById(R.id.orderNumberEditText)).setText(number);
        find.findViewById(R.id.findOrderButton).performClick();
        // Robolectric does not pass a result between separately built activities, so the dashboard
        // is handed FindOrderActivity's code and intent directly.
        shadowOf(board).receiveResult(started, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
    }

    private static String scanQR(TicketDetailActivity detail) throws Exception {
        // Assumes the ticket image holds a BitmapDrawable; any other drawable fails the cast.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.ticketImage)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // ARGB pixels row by row, with a stride of one bitmap width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // decode throws when no QR code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void findOrderShowsEachTicketsQRAndDeletesOneAfterConfirming() throws Exception {
        findOrder("ADA@example.com", "10042");
        // The order's answer arrives asynchronously; peek leaves the intent queued so the next
        // line can take it.
        TestServer.pumpUntil("the first ticket", () -> shadowOf(board).peekNextStartedActivity() != null);
        Intent first = shadowOf(board).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("HLX-10042-1", scanQR(Robolectric.buildActivity(TicketDetailActivity.class, first).setup().get()));

        // The same order again adds no copies and opens on its first ticket.
        findOrder("ada@example.com", "10042");
        TestServer.pumpUntil("the first ticket again", () -> shadowOf(board).peekNextStartedActivity() != null);
        // 0 is the first ticket; the -1 default would mean the extra is missing.
        assertEquals(0, shadowOf(board).getNextStartedActivity().getIntExtra("ticketIndex", -1));
        assertEquals(2, TicketStore.getInstance(board).getTickets().size());

        // The order's tickets are kept across a restart and listed in the menu by name.
        TestServer.reset();
        // The second ticket is listed as "Ticket: Friday Pass", and its code is HLX-10042-2.
        Intent second = menu("Ticket: Friday Pass");
        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, second).setup().get();
        assertEquals("HLX-10042-2", scanQR(detail));

        detail.findViewById(R.id.deleteButton).performClick();
        // The negative button cancels, so both tickets must remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the dialog's click posted before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TicketStore.getInstance(detail).getTickets().size());
        detail.findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());

        // A second reset checks that the deletion reached disk: only the first ticket is left.
        TestServer.reset();
        assertEquals(1, TicketStore.getInstance(detail).getTickets().size());
        assertEquals("HLX-10042-1", TicketStore.getInstance(detail).getTickets().get(0).code);
    }

    @Test
    public void unknownOrderSaysSoAndKeepsNothing() {
        findOrder("ada@example.com", "10043");
        // The toast appears only after the server's answer, hence the pumping.
        TestServer.pumpUntil("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No order was found for that email address and order number.", ShadowToast.getTextOfLatestToast());
        // An unknown order starts no ticket screen and stores no tickets.
        assertNull(shadowOf(board).getNextStartedActivity());
        assertTrue(TicketStore.getInstance(board).getTickets().isEmpty());
    }

    @Test
    public void purchasePageIsTheEventsSlugOnTheServer() {
        Intent started = menu("Purchase Tickets");
        Activity purchase = Robolectric.buildActivity(PurchaseDetailActivity.class, started).setup().get();
        WebView web = (WebView) purchase.findViewById(R.id.purchaseWebView);
        // The purchase address is the event's slug under /e/ on the replacement server, because
        // fixed addresses are rewritten by the server property.
        assertEquals(server.baseUrl() + "/e/harborlight-2027", shadowOf(web).getLastLoadedUrl());
    }
}
