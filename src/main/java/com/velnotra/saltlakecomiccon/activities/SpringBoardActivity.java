/*
 * Runs the event's dashboard. onCreate shows any pending schedule-change alerts, marks the event
 * as selected, restores the chosen header option and fetches the user's points. The header's
 * options either replace the fragment in dashContent or, for vendors, show a list view in its
 * place. selectedOption records which one is shown so that a recreate and the maps option can
 * restore it. The logo menu is built anew each time from the event's style, its configuration and
 * the stored tickets. Its taps are matched by index for tickets and by text for the rest. The
 * find-order and promo-scan screens answer through onActivityResult.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.dashboard.ManageCredentialActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ExhibitDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.activities.detail.TicketDetailActivity;
import com.velnotra.saltlakecomiccon.fragments.FAQFragment;
import com.velnotra.saltlakecomiccon.fragments.FeaturedGuestFragment;
import com.velnotra.saltlakecomiccon.fragments.GuestFragment;
import com.velnotra.saltlakecomiccon.fragments.dashboard.ScheduleFragment;
import com.velnotra.saltlakecomiccon.listrows.text.VendorStripeTextRow;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.store.TicketStore;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.views.DashHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's dashboard: the header's options switch the content area between the featured
 * guests, the schedule, the guests, the vendors and the news, or open the maps. The logo opens a
 * menu of the screens that nothing else opens.
 */
public class SpringBoardActivity extends BeaconActivity implements DashHeaderView.DashHeaderViewListener, AdapterView.OnItemClickListener {

    /**
     * Request codes for the two menu screens that return a result; onActivityResult tells the
     * answers apart by them.
     */
    private static final int REQUEST_CODE_FIND_ORDER = 7001;
    private static final int REQUEST_CODE_PROMO_SCAN = 7002;
    private static final String SELECTED_OPTION = "selectedOption";

    private String eventId;
    private DashHeaderView dashHeaderView;
    private ListView vendorListView;
    /**
     * Starts at HOME_OPTION; it changes only when an option is actually shown, never for the maps.
     */
    private int selectedOption = DashHeaderView.HOME_OPTION;
    MainApplication mainApplication;

    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, SpringBoardActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_board);

        mainApplication = (MainApplication) getApplication();
        eventId = getIntent().getStringExtra("eventId");
        // Runs before the layout's views are wired, so the alert is up before the first screen of
        // content.
        showScheduleAlerts(DataStore.getInstance(this, eventId));
        // The detail screens read their image roots and settings from the selected event.
        EventConfiguration.getInstance(this).setSelectedEventID(eventId);

        dashHeaderView = (DashHeaderView) findViewById(R.id.dashHeaderView);
        dashHeaderView.setDashHeaderViewListener(this);

        vendorListView = (ListView) findViewById(R.id.vendorListView);
        vendorListView.setOnItemClickListener(this);

        // A fresh start shows the home option. On a recreate the fragment manager puts the last
        // fragment back by itself.
        if (savedInstanceState == null) {
            optionSelected(DashHeaderView.HOME_OPTION);
        } else {
            // A recreate restores the shown fragment; the vendor list and the header come back here.
            selectedOption = savedInstanceState.getInt(SELECTED_OPTION);
            // The vendor list is a plain view, not a fragment, so nothing restores it; it is
            // rebuilt from DataStore here.
            if (selectedOption == DashHeaderView.VENDOR_OPTION) showVendors();
            dashHeaderView.selectOption(selectedOption);
        }

        // Points are fetched only for a signed-in user. Until they arrive, the totals that
        // MainApplication restored from disk stay in use.
        if (mainApplication.user != null) {
            new Goals().getPointsAndCompleted();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the option after a rotation or any other recreate.
        outState.putInt(SELECTED_OPTION, selectedOption);
    }

    /**
     * Tells the user which items of their schedule were removed or rescheduled since the data
     * they were saved with, once.
     */
    private void showScheduleAlerts(DataStore store) {
        // Handles both a store that never set alerts and one whose alerts were already shown.
        if (store.scheduleItemAlerts == null || store.scheduleItemAlerts.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setTitle("Schedule Changes")
                .setMessage(TextUtils.join("\n", store.scheduleItemAlerts))
                .setPositiveButton("OK", null)
                .show();
        // The message was built from the list before the dialog shows, so clearing it here keeps
        // it from showing again for the same DataStore instance.
        store.scheduleItemAlerts.clear();
    }

    @Override
    public void optionSelected(int option) {
        // An option that matches no case changes nothing on screen, yet it is still saved as
        // selectedOption below.
        switch (option) {
            case DashHeaderView.HOME_OPTION:
                showFragment(new FeaturedGuestFragment());
                break;
            case DashHeaderView.PANEL_OPTION:
                showFragment(new ScheduleFragment());
                break;
            case DashHeaderView.GUEST_OPTION:
                showFragment(new GuestFragment());
                break;
            case DashHeaderView.VENDOR_OPTION:
                showVendors();
                break;
            case DashHeaderView.SOCIAL_OPTION:
                showFragment(new FAQFragment());
                break;
            case DashHeaderView.MAP_OPTION:
                startActivity(new Intent(this, ShowOnMapActivity.class));
                // The maps open over the dashboard, so the header goes back to what is shown.
                dashHeaderView.selectOption(selectedOption);
                // Returns before selectedOption is set, so the option that was shown before stays
                // recorded.
                return;
        }
        selectedOption = option;
    }

    private void showFragment(Fragment fragment) {
        // Hidden so that a fragment shown after the vendors is not drawn under the list.
        vendorListView.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.dashContent, fragment).commit();
    }

    private void showVendors() {
        // The shown fragment is removed so the vendor list is not drawn over it.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.dashContent);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commit();
        }

        List<ListRow> rows = new ArrayList<ListRow>();
        // Rows follow the order of getExhibits, which onItemClick relies on to map a position back
        // to its exhibit.
        for (Exhibit exhibit : DataStore.getInstance(this).getExhibits()) {
            rows.add(new VendorStripeTextRow(exhibit.getName()));
        }
        ListRowAdapter adapter = new ListRowAdapter(this);
        adapter.setRows(rows);
        vendorListView.setAdapter(adapter);
        vendorListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ExhibitDetailActivity.class);
        intent.putExtra("exhibit", DataStore.getInstance(this).getExhibits().get(position));
        startActivity(intent);
    }

    @Override
    public void menuClicked() {
        final List<String> items = new ArrayList<String>();
        // Sign In is offered only when the event's style has user_login on and no user is signed
        // in.
        if (EventStyleStore.getInstance(this).getEventStyleById(eventId).user_login && mainApplication.user == null) {
            items.add("Sign In");
        }
        items.add("Purchase Tickets");
        items.add("Manage Credentials");
        if (EventConfiguration.getInstance(this).getSelectedEvent().isAllowTicketLoading()) {
            items.add("Find Order");
        }
        // Tickets fill the positions from firstTicket onward. With Sign In and Find Order both
        // shown, the first four items come first, so firstTicket is 4. With two tickets, tapping
        // position 5 opens ticketIndex 1.
        final int firstTicket = items.size();
        // Captured as final, so the click handler measures its range against the very list that
        // built the menu.
        final List<Ticket> tickets = TicketStore.getInstance(this).getTickets();
        for (Ticket ticket : tickets) {
            items.add("Ticket: " + ticket.name);
        }
        items.add("Ways to Earn Points");
        items.add("Scan Promo Code");
        if (EventConfiguration.getInstance(this).isEnableEventMenu() && !mainApplication.custom_app) {
            items.add("Change Event");
        }

        new AlertDialog.Builder(this)
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String item = items.get(which);
                        // The index range is checked before any text match, so every ticket item
                        // opens its ticket whatever the ticket is named.
                        if (which >= firstTicket && which < firstTicket + tickets.size()) {
                            Intent intent = new Intent(SpringBoardActivity.this, TicketDetailActivity.class);
                            intent.putExtra("ticketIndex", which - firstTicket);
                            startActivity(intent);
                        } else if (item.equals("Sign In")) {
                            // The sign-in screen opens the dashboard again, for the signed-in user.
                            startActivity(LoginActivity.intent(SpringBoardActivity.this, eventId));
                            // The dashboard closes because the sign-in screen opens a new one once
                            // the user is signed in.
                            finish();
                        } else if (item.equals("Purchase Tickets")) {
                            startActivity(PurchaseDetailActivity.intent(SpringBoardActivity.this, eventId));
                        } else if (item.equals("Manage Credentials")) {
                            startActivity(ManageCredentialActivity.intent(SpringBoardActivity.this, eventId));
                        } else if (item.equals("Find Order")) {
                            startActivityForResult(new Intent(SpringBoardActivity.this, FindOrderActivity.class), REQUEST_CODE_FIND_ORDER);
                        } else if (item.equals("Ways to Earn Points")) {
                            startActivity(new Intent(SpringBoardActivity.this, HowToActivity.class));
                        } else if (item.equals("Scan Promo Code")) {
                            startActivityForResult(new Intent(SpringBoardActivity.this, ScanQRActivity.class), REQUEST_CODE_PROMO_SCAN);
                        } else if (item.equals("Change Event")) {
                            changeEvent();
                        }
                    }
                })
                .show();
    }

    /**
     * Forgets the saved event and returns to MainGather, which then lists the events again.
     */
    private void changeEvent() {
        // commit writes the removal at once, before MainGather starts and reads the preference.
        getSharedPreferences(MainGather.PREFS_NAME, MODE_PRIVATE).edit().remove("gather_selected_event").commit();
        Intent intent = MainGather.intent(this);
        // CLEAR_TOP returns to a MainGather already in the task and closes the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results stop here, before the data intent, which may then be null, is read.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_CODE_FIND_ORDER) {
            String email = data.getStringExtra("emailAddress");
            String order = data.getStringExtra("orderNumber");
            // findOrder answers through the listener. A match opens that ticket by its index in
            // TicketStore, and a miss shows the message it gives.
            TicketStore.getInstance(this).findOrder(this, email, order, new TicketStore.OrderListener() {
                @Override
                public void orderFound(int ticketIndex) {
                    Intent intent = new Intent(SpringBoardActivity.this, TicketDetailActivity.class);
                    intent.putExtra("ticketIndex", ticketIndex);
                    startActivity(intent);
                }

                @Override
                public void orderNotFound(String message) {
                    Toast.makeText(SpringBoardActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        } else if (requestCode == REQUEST_CODE_PROMO_SCAN) {
            // processPromoCode returns false when the scanned code matched nothing; a match shows
            // no message here.
            if (!new Goals().processPromoCode(data.getStringExtra("QR"))) {
                Toast.makeText(this, "That code matched nothing.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
