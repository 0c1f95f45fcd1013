/*
 * Edits the schedule's filter, a set of tags and one venue location, and returns it. onCreate
 * copies the passed selection and builds the tag grid over that copy through TagAdapter. It fills
 * the location spinner from DataStore, with "All Locations" first. Taps toggle tags in the copy
 * and redraw the grid. DONE reads the spinner position against a parallel list of location IDs.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.adapters.TagAdapter;
import com.velnotra.saltlakecomiccon.model.VenueLocation;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter picker for the schedule: a grid of tags, each toggled on tap, and a venue location
 * ("0" = any location, preset from the SET_LOCATION extra). DONE returns the chosen tags as
 * "selectedCategories" and the location ID as "selectedLocation" with RESULT_OK.
 */
public class SelectCategoriesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The grid's order; onItemClick maps a tapped position back to its tag through this list.
     */
    private ArrayList<String> tags;
    private ArrayList<String> selectedTags;
    /**
     * Kept in step with the spinner's names, so an index into one is an index into the other.
     */
    private List<String> locationIDs = new ArrayList<String>();
    private TagAdapter tagAdapter;
    private Spinner locationSpinner;

    public static Intent getIntent(Context context, ArrayList<String> tags, ArrayList<String> selectedTags) {
        Intent intent = new Intent(context, SelectCategoriesActivity.class);
        intent.putStringArrayListExtra("tags", tags);
        intent.putStringArrayListExtra("selectedTags", selectedTags);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_categories);

        tags = getIntent().getStringArrayListExtra("tags");
        // A copy, so the caller's list changes only through the result.
        selectedTags = new ArrayList<String>();
        if (getIntent().getStringArrayListExtra("selectedTags") != null) {
            selectedTags.addAll(getIntent().getStringArrayListExtra("selectedTags"));
        }

        GridView tagsGrid = (GridView) findViewById(R.id.selectTagsGridView);
        // The adapter holds the same selectedTags list that onItemClick changes, so
        // notifyDataSetChanged is enough to redraw the marks.
        tagAdapter = new TagAdapter(this, tags, selectedTags);
        tagsGrid.setAdapter(tagAdapter);
        tagsGrid.setOnItemClickListener(this);

        List<String> locationNames = new ArrayList<String>();
        locationNames.add("All Locations");
        // Index 0 pairs "All Locations" with the ID "0".
        locationIDs.add("0");
        List<VenueLocation> venueLocations = DataStore.getInstance(this).getVenueLocations();
        if (venueLocations != null) {
            for (VenueLocation location : venueLocations) {
                locationNames.add(location.getName());
                locationIDs.add(location.getId());
            }
        }
        locationSpinner = (Spinner) findViewById(R.id.locationSpinner);
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, locationNames);
        locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(locationAdapter);
        // getIntent does not set SET_LOCATION, so callers add it; a missing or unknown ID gives -1
        // and falls back to index 0. For example, "12" that belongs to the second venue gives
        // index 2, since "All Locations" sits at 0.
        int presetLocationIndex = locationIDs.indexOf(getIntent().getStringExtra("SET_LOCATION"));
        locationSpinner.setSelection(presetLocationIndex < 0 ? 0 : presetLocationIndex);

        findViewById(R.id.selectCategoriesDone).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String tag = tags.get(position);
        // remove returns false when the tag was not selected, so one call both tests and drops it;
        // a second tap adds it back.
        if (!selectedTags.remove(tag)) {
            selectedTags.add(tag);
        }
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        // Sent even when it is empty, so the caller can tell that every tag was cleared.
        result.putStringArrayListExtra("selectedCategories", selectedTags);
        // Reads the spinner position against the parallel locationIDs list, so "0" comes back when
        // nothing else was chosen.
        result.putExtra("selectedLocation", locationIDs.get(locationSpinner.getSelectedItemPosition()));
        setResult(RESULT_OK, result);
        finish();
    }
}
