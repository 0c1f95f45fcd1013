/*
 * Shows one exhibitor passed in as a serialized Exhibit extra: name, booth, description, promo
 * image, tags, a favorites toggle and a position on a floor map. onCreate copies the exhibit's
 * coordinates, map id, booth and description into fields inherited from ShowOnMapActivity, then
 * hides each part that has no data. After every toggle, the favorites button text is recomputed
 * from DataStore so it matches the stored state. One vendor view is tracked each time the screen
 * is created.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.views.ExtendedViewPager;
import com.kr4.kr4lib.views.TouchImageView;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.ShowOnMapActivity;
import com.velnotra.saltlakecomiccon.adapters.TagAdapter;
import com.velnotra.saltlakecomiccon.model.Exhibit;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.utils.Goals;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitDetailActivity extends ShowOnMapActivity implements View.OnClickListener {

    private static final int CONTENT_VIEW_ID = 10101010;
    private TextView addToFavoritesButton;

    MainApplication mainApplication;
    private Exhibit exhibit;
    private TextView descriptionText;
    private TextView boothText;
    private TextView exhibitorName;

    private ImageView promoImage;
    private GridView tagsGridView;
    private TextView tagsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_detail);

        mainApplication = (MainApplication) getApplication();

        imageView = (TouchImageView) findViewById(R.id.mapTouchImageView);
        viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        addToFavoritesButton = (TextView) findViewById(R.id.addToFavoritesButton);
        descriptionText = (TextView) findViewById(R.id.vendorDescription);
        boothText = (TextView) findViewById(R.id.booth);
        exhibitorName = (TextView) findViewById(R.id.vendorName);

        promoImage = (ImageView) findViewById(R.id.promoImage);

        addToFavoritesButton.setOnClickListener(this);

        // The Intent must carry a Serializable Exhibit under "exhibit". It is kept in a field
        // because the click handler and the favorites lookup need it later.
        final Exhibit exhibit = (Exhibit) getIntent().getSerializableExtra("exhibit");
        this.exhibit = exhibit;

        // xMark, yMark, map_id, description, booth and no_map are not declared in this class; they
        // come from the superclass.
        xMark = exhibit.getX();
        yMark = exhibit.getY();
        map_id = exhibit.getMapId();

        description = exhibit.getDescription();
        booth = exhibit.getBooth();

        // An x coordinate of zero or less is treated as having no position, so the map is hidden
        // and no_map is set. For example, x = 0 hides the map and x = 12 shows it.
        if (exhibit.getX() > 0) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            no_map = true;
            imageView.setVisibility(View.GONE);
        }

        exhibitorName.setText(exhibit.getName());

        if (booth != null) {
            boothText.setText(booth);
        } else {
            boothText.setVisibility(View.GONE);
        }

        if (description != null) {
            descriptionText.setText(description);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        if (exhibit.getPromoImage() != null) {

            Bitmap event_image = mainApplication.logo_image;

            BitmapDrawable placeholder = new BitmapDrawable(event_image);

            promoImage.setVisibility(View.VISIBLE);

            // maxMemory is in bytes, and dividing by 1024*1024 gives megabytes. A 16 MB heap
            // therefore hides the promo image, while a 32 MB heap loads it.
            boolean canLoadIntoMemory = (Runtime.getRuntime().maxMemory() / (1024 * 1024)) >= 24;
            if (!canLoadIntoMemory) {
                promoImage.setVisibility(View.GONE);
            } else {
                // Cancels any earlier pending load into this view so a stale result cannot
                // overwrite the new image.
                Picasso.with(mainApplication).cancelRequest(promoImage);
                String url = exhibit.getPromoImage();

                // The small-image base URL gets its first "https:" swapped for "http:", and then
                // the exhibit's image path is appended.
                String promoImageUrl = (url == null) ? null : EventConfiguration.getInstance(this).getSmallURL().replaceFirst("https:", "http:") + url;

                promoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (promoImageUrl == null || promoImageUrl.trim().equals("")) {

                    // Resource 0 clears the view. The app logo is shown instead when it is
                    // available.
                    promoImage.setImageResource(0);

                    if (event_image != null) {
                        promoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        promoImage.setImageBitmap(event_image);
                    }

                } else {
                    // Picasso's centerCrop needs a target size, so the 150 by 150 resize comes
                    // first. The logo is shown as the placeholder while the image loads.
                    Picasso.with(this).load(promoImageUrl).placeholder(placeholder).resize(150, 150).centerCrop().into(promoImage);
                }
            }
        } else {
            promoImage.setVisibility(View.GONE);
        }

        // Hide the map when the "map_id" is 0
        if (map_id.equals("0")) {
            // This check runs after the coordinate check, so either a non-positive x or a map id
            // of "0" is enough to hide the map and set no_map.
            no_map = true;
            imageView.setVisibility(View.GONE);
        }

        // Always hide the "pager view"
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }

        setupHeader("VENDORS");

        setupFavoritesButton();

        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "vendor", "view", exhibit.getId());

        tagsTextView = (TextView) findViewById(R.id.tagsTextView);
        tagsGridView = (GridView) findViewById(R.id.tagsGridView);

        // The adapter gets the exhibit's tags plus an empty second list. When there are no tags,
        // both the label and the grid are hidden.
        if (exhibit.getTags().size() > 0) {
            TagAdapter tagAdapter = new TagAdapter(this, exhibit.getTags(), new ArrayList<>());
            tagsGridView.setAdapter(tagAdapter);
        } else {
            tagsTextView.setVisibility(View.GONE);
            tagsGridView.setVisibility(View.GONE);
        }


    }

    /**
     * The label comes from DataStore's current membership rather than a local flag, so it stays
     * correct after addOrRemove changes it.
     */
    private void setupFavoritesButton() {
        if (!DataStore.getInstance(this).isItemInMyExhibits(exhibit)) {
            addToFavoritesButton.setText("ADD TO FAVORITES");
        } else {
            addToFavoritesButton.setText("REMOVE FAVORITE");
        }
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == addToFavoritesButton) {
            // Flips the exhibit's membership in the saved exhibits, then refreshes the label so it
            // shows the new state.
            DataStore.getInstance(this).addOrRemoveItemInMyExhibits(exhibit, this);
            setupFavoritesButton();

            new Goals().processGoalWithType(12);

        }
    }

    @Override
    public String getTrackingName() {
        return "ExhibitDetail";
    }

}
