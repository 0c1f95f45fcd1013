/*
 * Shows one schedule item, found by the "scheduleItemID" intent extra. The screen shows its title,
 * time, location, an optional HTML description and a tappable row for each guest. From here the
 * user can rate the item, open it on a map, or add it to or remove it from the personal schedule.
 * Adding is a two-step round trip: onClick launches PickerActivity for a reminder time, and
 * onActivityResult stores the item with that many minutes and relabels the button. Ratings go out
 * as a GET through the shared JSON loader, and the callbacks ignore the reply. The header image
 * loads only after the first layout pass, once its width is known.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.PickerActivity;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.listrows.GuestIconRow;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Constants;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.utils.Utils;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;
import com.velnotra.saltlakecomiccon.views.RatingView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

public class ScheduleItemDetailActivity extends DetailViewActivity implements View.OnClickListener, JSONNetworkListener, RatingView.OnRatingChangedListener {
    ImageView scheduleImage;
    TextView timeText;
    TextView locationText;
    TextView addRemoveButton;
    TextView scheduleDetail;
    TextView scheduleDetailLabel;
    TextView guestLabel;
    TextView showOnMapButton;
    DetailHeaderView headerView;
    TextView scheduleName;
    private LinearLayout guestContainer;
    /**
     * Each guest in this list gets one row view tagged with its Guest, which is how onClick tells
     * guest rows apart from the two buttons.
     */
    private List<Guest> guestList;
    private  RatingView ratingView;

    private static final String TAG = "GuestDetail";
    private ScheduleItem item;
    MainApplication mainApplication;

    private static final String REQUEST_ID_SET_RATING = "REQUEST_ID_SET_RATING";

    /**
     * Matched in onActivityResult to pick out the reminder picker's result.
     */
    public static final int REQUEST_CODE_SELECT_TIME = 9003;

    EventStyle style;
    String event_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String scheduleItemID = intent.getStringExtra("scheduleItemID");
        // Every later step reads this item, so the ID extra must match an item held by the
        // DataStore.
        item = DataStore.getInstance(this).findScheduleItemByID(scheduleItemID);

        setContentView(R.layout.activity_schedule_item_detail);

        scheduleImage = (ImageView)findViewById(R.id.scheduleImage);
        scheduleName = (TextView)findViewById(R.id.scheduleName);
        timeText = (TextView)findViewById(R.id.timeText);
        locationText = (TextView)findViewById(R.id.locationText);
        addRemoveButton = (TextView)findViewById(R.id.addRemoveButton);
        showOnMapButton = (TextView)findViewById(R.id.showOnMapButton);
        scheduleDetail = (TextView)findViewById(R.id.scheduleDetail);
        scheduleDetailLabel = (TextView)findViewById(R.id.scheduleDetailLabel);
        guestLabel = (TextView)findViewById(R.id.guestLabel);
        guestContainer = (LinearLayout)findViewById(R.id.guestContainer);

        addRemoveButton.setOnClickListener(this);
        showOnMapButton.setOnClickListener(this);

        // With personal schedules turned off, the button is hidden, so neither the add nor the
        // remove path can be reached from this screen.
        if(!MainApplication.getInstance().allows_personal_schedule) {
            addRemoveButton.setVisibility(View.GONE);
        }

        ratingView = (RatingView)findViewById(R.id.schedule_rating);
        // The rating always starts at zero; this screen loads no earlier rating.
        ratingView.setRating(0);
        ratingView.setOnRatingChangeListener(this);

        scheduleName.setText(item.getTitle().toUpperCase());

        // Produces "<start date> @ <start time>-<end time>", built only from the item's own
        // getters.
        timeText.setText(item.getStartDateString() + " @ " + item.getStartTime() + "-" + item.getEndTime());

        locationText.setText(item.getLocationName());

        // A null, empty or whitespace-only description hides both the label and the text; anything
        // else is rendered as HTML.
        if(item.getDescription() != null && item.getDescription().trim().length() > 0) {
            scheduleDetail.setText(Html.fromHtml(item.getDescription()));
        } else {
            scheduleDetailLabel.setVisibility(View.GONE);
            scheduleDetail.setVisibility(View.GONE);
        }

        guestList = DataStore.getInstance(this).getGuestList(this.item);

        // A null or empty guest list hides the guest label, and no rows are added.
        if(guestList != null && guestList.size() > 0) {
            setupGuestRows();
        } else {
            guestLabel.setVisibility(View.GONE);
        }

        event_id = ((MainApplication)getApplication()).current_event_id;
        // The style is for the current event and must be set before the header background is
        // coloured below.
        style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);

        /* Use an OnGlobalLayoutListener to get the width of the view for scaling. */
        scheduleImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    scheduleImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    scheduleImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                loadImage();

            } });

        setupHeader("SCHEDULES");
        // Sets the label from current membership; onActivityResult and onClick call this again
        // after each change.
        setupAddRemoveButton();

        headerView = (DetailHeaderView)findViewById(R.id.headerView);
        headerView.setBackgroundColor(style.primaryColor);

        mainApplication = (MainApplication)getApplication();

        Tracking trackingObject = new Tracking();
        // Logs a "schedule"/"view" action keyed by event, user and item ID.
        trackingObject.trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "schedule", "view", this.item.getID());
    }

    @Override
    public void ratingChanged(RatingView ratingView) {
        // The rating is sent first, then goal type 7 is processed, on every change.
        sendRating(ratingView.getRating());
        new Goals().processGoalWithType(7);
    }

    private void sendRating(int rating) {
        // The token is a plain Object because JSONLoaded discards whatever comes back.
        Type type = new TypeToken<Object>() {}.getType();

        // Path segments are event ID, item ID, user ID and rating, in that order, so a rating of 4
        // ends the path with "/4"; Constants.serverURL then maps the string before the request.
        String ratingURL = String.format("https://purchase.example/consumer_app/rate/%s/%s/%s/%d",
                mainApplication.current_event_id, item.getID(), mainApplication.user_id, rating);

        JSONNetworkLoader jsonLoader = JSONNetworkLoader.getInstance();
        jsonLoader.executeGet(TAG, REQUEST_ID_SET_RATING, Constants.serverURL(ratingURL), type);
    }

    private void setupGuestRows() {
        for(Guest guest : this.guestList) {
            GuestIconRow row = new GuestIconRow(guest);
            View view = row.getView(this,0,null, guestContainer);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10dp top margin converted to pixels, for example 20px on a screen with density
            // 2.0.
            params.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, 0);
            view.setLayoutParams(params);

            view.setTag(guest);
            view.setOnClickListener(this);

            guestContainer.addView(view);
        }
    }

    private void loadImage() {
        // With no image path, nothing loads and the view keeps whatever the layout gives it.
        if(item.getFullImagePath() != null) {
            String fullImageUrl = EventConfiguration.getInstance(this).getImageRootURL() + item.getFullImagePath();

            // The URL is the configured image root plus the item path, with its first "https:"
            // turned into "http:"; resizing to the view width with height 0 lets Picasso keep the
            // aspect ratio.
            Picasso.with(this)
                    .load(fullImageUrl.replaceFirst("https:","http:"))
                    .resize(scheduleImage.getWidth(), 0)
                    .into(scheduleImage);
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }

    @Override
    public String getTrackingName() {
        return "ScheduleItemDetail";
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view identity for the two buttons; any other view with a Guest tag is a
        // guest row.
        if(v == showOnMapButton) {
            double x = item.getX();
            double y = item.getY();

            Intent intent = new Intent(this, ShowOnMapActivity.class);
            intent.putExtra("xMark", x);
            intent.putExtra("yMark", y);
            String map_id = item.getMapId();
            // A null map ID or "0" means the item has no map location, so a one-button notice is
            // shown instead of the map screen; isFinishing keeps the dialog from opening on an
            // activity that is closing.
            if(map_id == null || map_id.equals("0")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(!isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleItemDetailActivity.this);
                            builder.setTitle("Sorry");
                            builder.setCancelable(false);
                            builder.setMessage("There is not currently a map location associated with this item.");
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });

            } else {
                if (map_id != null) {
                    intent.putExtra("map_id", item.getMapId());
                }
                startActivity(intent);
            }
        } else if(v == addRemoveButton) {
            // Removing takes effect at once and relabels the button; adding waits for the picker
            // result.
            if(DataStore.getInstance(this).isItemInMySchedule(item)) {
                DataStore.getInstance(this).removeItemFromMySchedule(item, this, true);
                setupAddRemoveButton();
            } else {
                showAlertTimePicker(item);
            }
        } else if(v.getTag() != null && v.getTag() instanceof Guest) {
            Guest guest = (Guest)v.getTag();
            startGuestActivity(guest);
        }
    }

    private void startGuestActivity(Guest guest) {
        Intent intent = new Intent(this, GuestDetailActivity.class);
        intent.putExtra("guestID", guest.getId());
        startActivity(intent);
    }

    private void showAlertTimePicker(final ScheduleItem item) {
        List<String> reminderTimes = Utils.getReminderTimes();
        // The picker offers the reminder times with "No Thanks" and a default of "10 Minutes
        // Before"; the item travels with the intent and comes back under the "TAG" extra.
        Intent pickerIntent = PickerActivity.getIntent(this, item, "Would you like to be reminded?","No Thanks", reminderTimes, "10 Minutes Before");
        startActivityForResult(pickerIntent, REQUEST_CODE_SELECT_TIME);
    }

    private void setupAddRemoveButton() {
        if (!DataStore.getInstance(this).isItemInMySchedule(this.item))
            addRemoveButton.setText("ADD TO SCHEDULE");
        else
            addRemoveButton.setText("REMOVE FROM SCHEDULE");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // OK turns the chosen label into minutes; cancel still adds the item, with 0 minutes. In
        // both cases the item comes from the returned intent, not from the field.
        if(requestCode == REQUEST_CODE_SELECT_TIME) {
            if (resultCode == RESULT_OK) {
                String selectedReminderTime = data.getStringExtra("SELECTED_VALUE");
                int minutesToNotify = Utils.reminderTimeToMinutes(selectedReminderTime);
                ScheduleItem item = (ScheduleItem)data.getSerializableExtra("TAG");
                addScheduleItemToMySchedule(item, minutesToNotify);
            } else if (resultCode == RESULT_CANCELED) {
                ScheduleItem item = (ScheduleItem)data.getSerializableExtra("TAG");
                addScheduleItemToMySchedule(item, 0);
            }

            setupAddRemoveButton();
            // Counted once the item is in My Schedule.
            new Goals().processGoalWithType(4);
        }
    }

    protected void addScheduleItemToMySchedule(ScheduleItem item, int minutes) {
        // Only reached after the item was found missing from My Schedule, so the store call that
        // follows receives the item with its reminder minutes already set.
        item.setMinutesToNotify(minutes);
        DataStore.getInstance(this).addOrRemoveItemInMySchedule(item, this);
    }
    @Override
    public void JSONLoaded(String requestID, Object data) {

    }

    @Override
    public void JSONError(String requestID, String errMsg) {

    }
}
