package com.velnotra.saltlakecomiccon.guests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.TestServer;
import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.LoginActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test steps shared by the guests, credentials and goals tests: event 77's dashboard, reached as
 * the app reaches it (its data downloaded by LoadShowData, then the sign-in screen when an email is
 * given), its menu, the scanner, and the screen a tap started.
 */
public final class Dashboard {

    private Dashboard() {
    }

    public static SpringBoardActivity open(String email, String password) {
        MainApplication app = MainApplication.getInstance();
        app.current_event_id = "77";
        LoadShowData load = Robolectric.buildActivity(LoadShowData.class, LoadShowData.intent(app, "77")).setup().get();
        TestServer.pumpUntil("the event data", load::isFinishing);

        Intent dashboard = SpringBoardActivity.intent(app, "77");
        if (email != null) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.intent(app, "77")).setup().get();
            ((TextView) login.findViewById(R.id.login_email)).setText(email);
            ((TextView) login.findViewById(R.id.login_password)).setText(password);
            login.findViewById(R.id.login_button).performClick();
            TestServer.pumpUntil("the sign-in", login::isFinishing);
            dashboard = shadowOf(login).getNextStartedActivity();
        }
        return Robolectric.buildActivity(SpringBoardActivity.class, dashboard).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts each row of the list or grid shows, row by row. */
    public static String rows(AdapterView<?> view) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            all.append(texts(view.getAdapter().getView(i, null, view))).append('|');
        return all.toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** Taps the row whose texts start with the label. */
    public static void tap(AdapterView<?> view, String label) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            if (texts(row).startsWith(label)) {
                view.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + rows(view));
    }

    /** Picks an entry of the dashboard's menu (the logo opens it). */
    public static void menu(SpringBoardActivity dash, String entry) {
        dash.findViewById(R.id.headerImage).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (entry.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * Runs the ScanQRActivity that `from` started, with a scanner app installed that reads the code,
     * and hands its result back to `from`.
     */
    public static void scan(Activity from, String code) {
        Intent start = started(from);
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(from.getPackageManager()).addResolveInfoForIntent(scan, scanner);

        ScanQRActivity scanQR = Robolectric.buildActivity(ScanQRActivity.class, start).setup().get();
        scan = shadowOf(scanQR).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(scanQR).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        assertTrue(scanQR.isFinishing());
        shadowOf(from).receiveResult(start, shadowOf(scanQR).getResultCode(), shadowOf(scanQR).getResultIntent());
    }

    /** The next activity that `from` started, or null; the system's permission prompt is passed over. */
    public static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null)
            intent = shadowOf(from).getNextStartedActivity();
        return intent;
    }

    /** Builds the next activity that `from` started, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
