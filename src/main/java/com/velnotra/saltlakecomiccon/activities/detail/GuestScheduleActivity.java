package com.velnotra.saltlakecomiccon.activities.detail;

import android.os.Bundle;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.fragments.GuestScheduleFragment;

/**
 * Shows the panels of the guest named by the "guestID" extra, in a GuestScheduleFragment.
 */
public class GuestScheduleActivity extends DetailViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_schedule);
        setupHeader("PANELS");

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            GuestScheduleFragment fragment = new GuestScheduleFragment();
            Bundle arguments = new Bundle();
            arguments.putString("guestID", getIntent().getStringExtra("guestID"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.guestScheduleContainer, fragment).commit();
        }
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public String getTrackingName() {
        return "GuestSchedule";
    }
}
