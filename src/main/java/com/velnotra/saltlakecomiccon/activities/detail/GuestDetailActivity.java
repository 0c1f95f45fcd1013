/*
 * Shows one guest looked up by id in DataStore: name, a combined bio block, photo, a favorites
 * toggle, a link to the guest's panels and a rating control. A chosen rating is sent as a GET
 * request through JSONNetworkLoader under this screen's container tag, and the listener methods
 * ignore both the response and any error. The photo loads only after the first layout pass,
 * because its requested size depends on the laid-out width. onCreate ends by tracking a guest
 * view.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.model.Guest;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Constants;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;
import com.velnotra.saltlakecomiccon.views.RatingView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

public class GuestDetailActivity extends DetailViewActivity implements View.OnClickListener, JSONNetworkListener, RatingView.OnRatingChangedListener {

    private static final String TAG = "GuestDetail";
    private static final String REQUEST_ID_SET_RATING = "REQUEST_ID_SET_RATING";

    private TextView addToFavoritesButton;
    private ImageView guestImage;
    private TextView guestName;
    private TextView guestBio;
    private View viewPanelsButton;
    private DetailHeaderView headerView;

    private RatingView ratingView;


    MainApplication mainApplication;
    EventStyle style;
    String event_id;
    private Guest guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The event id comes from the application's current event, not from the Intent.
        event_id = ((MainApplication)getApplication()).current_event_id;
        style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id)   ;

        String guestId = getIntent().getStringExtra("guestID");
        guest = DataStore.getInstance(this).findGuestByID(guestId);
        // An unknown id closes the screen before any layout is inflated, so none of the view code
        // below runs.
        if (guest == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_guest_detail);

        guestName = (TextView) findViewById(R.id.guestName);
        guestBio = (TextView) findViewById(R.id.guestBio);
        guestImage = (ImageView) findViewById(R.id.guestImage);
        addToFavoritesButton = (TextView) findViewById(R.id.addToFavoritesButton);
        viewPanelsButton = findViewById(R.id.viewPanelsButton);



        guestName.setText( guest.getFirstName() + " " + guest.getLastName() );

        // Builds one text block from the bio, photo-op amount, autograph amount and booth, adding
        // each non-blank value followed by a blank line. For example, if only the booth "A12" is
        // set, the block is "A12\n\n" and the bio label is hidden.
        String bioText = "";
        if ( guest.getBio() != null && !guest.getBio().trim().equals("") ) {
            bioText += guest.getBio() + "\n\n";
        }
        else{
            findViewById(R.id.guestBioLabel).setVisibility(View.GONE);
        }

        if ( guest.getPhoto_op_amount() != null && !guest.getPhoto_op_amount().trim().equals("") ) {
            bioText += guest.getPhoto_op_amount() + "\n\n";
        }

        if ( guest.getAutograph_amount() != null && !guest.getAutograph_amount().trim().equals("") ) {

            bioText += guest.getAutograph_amount() + "\n\n";
        }

        if ( guest.getBooth_number() != null && !guest.getBooth_number().trim().equals("") ) {

            bioText += guest.getBooth_number() + "\n\n";
        }


        // If every part was blank the block is still empty, so the label is hidden and the text
        // cleared.
        if ( bioText != null && !bioText.trim().equals("") ) {

            guestBio.setText(bioText);
        }
        else{
            findViewById(R.id.guestBioLabel).setVisibility(View.GONE);
            guestBio.setText("");
        }

        addToFavoritesButton.setOnClickListener(this);
        viewPanelsButton.setOnClickListener(this);

        ratingView = (RatingView) findViewById(R.id.guest_rating);
        // The initial zero is set before the listener is attached, so it cannot reach
        // ratingChanged through that listener.
        ratingView.setRating(0);
        ratingView.setOnRatingChangeListener(this);

        // getWidth returns zero until layout, so the load waits for the first global layout.
        // Removing the listener inside the callback makes the load run only once. The pre-Jelly
        // Bean branch uses the older method name for the same removal.
        guestImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    guestImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    guestImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                loadImage();
            }
        });

        setupHeader("GUESTS");

        setupFavoritesButton();

        // sendRating reads mainApplication, so this assignment must happen before any rating
        // change can arrive.
        mainApplication = (MainApplication)getApplication();

        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "guest", "view", guest.getId());

    }

    @Override
    public String getContainerTag() {
        return TAG;
    }

    @Override
    public void JSONLoaded(String requestId, Object object) {
        // The response is not used
    }

    @Override
    public void JSONError(String requestId, String error) {
        // Errors are ignored
    }

    @Override
    public void ratingChanged(RatingView ratingView) {
        // Send the chosen rating
        sendRating(ratingView.getRating());

        new Goals().processGoalWithType(7);

    }

    // Send the rating to the backend
    private void sendRating(int rating) {
        String path = "https://purchase.tickets.example/consumer_app/rate_guest/%s/%s/%s/%d";

        // Fills the four placeholders in order with the event id, guest id, user id and rating. A
        // rating of 4 fills the last one with 4.
        String url = String.format(path, mainApplication.current_event_id, guest.getId(), mainApplication.user_id, rating);

        // The response is parsed as a plain Object because JSONLoaded discards it.
        Type type = new TypeToken<Object>(){}.getType();


        // The container tag and REQUEST_ID_SET_RATING identify this request when JSONNetworkLoader
        // reports back through JSONLoaded or JSONError.
        JSONNetworkLoader.getInstance().executeGet(getContainerTag(), REQUEST_ID_SET_RATING, Constants.serverURL(url), type);
    }


    private void loadImage() {
        String imagePath = guest.getFullImagePath();

        // With no image path the URL stays null and nothing is loaded into the view.
        String url = imagePath == null ? null : EventConfiguration.getInstance(this).getImageRootURL() + imagePath;

        if (url != null) {
            // A height of 0 alongside the laid-out width makes Picasso scale the image while
            // keeping its aspect ratio. The first "https:" is downgraded to "http:" before
            // loading.
            Picasso.with(this).load(url.replaceFirst("https:", "http:")).resize(guestImage.getWidth(), 0).into(guestImage);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The label is read from DataStore's current membership, so it matches whatever the toggle
     * just stored.
     */
    private void setupFavoritesButton() {
        if ( !DataStore.getInstance(this).isItemInMyGuests(guest) ) {
            addToFavoritesButton.setText("ADD TO FAVORITES");
        }
        else {
            addToFavoritesButton.setText("REMOVE FAVORITE");
        }
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Opens the guest's schedule, passing the id under the same "guestID" key this screen
        // reads.
        if ( view == viewPanelsButton) {
            Intent intent = new Intent(this, GuestScheduleActivity.class);
            intent.putExtra("guestID", guest.getId());
            startActivity(intent);
        }
        else if ( view == addToFavoritesButton ) {
            // Toggles the guest's membership in the saved guests, then re-reads it to set the
            // button text.
            DataStore.getInstance(this).addOrRemoveItemInMyGuests(guest, this);
            setupFavoritesButton();

            new Goals().processGoalWithType(11);

        }
    }

    @Override
    public String getTrackingName() {
        return "GuestDetail";
    }
}
