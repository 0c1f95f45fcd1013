/*
 * Acts as an abstract base that wraps each subclass's layout in a shared frame carrying a hidden
 * notice overlay, and plays a short pop sound on request. Subclasses call setContentView with
 * their own layout as usual. The override inflates the shared root, hides the notice, places the
 * subclass layout inside the container, and hands the root to the framework. Lifecycle hooks hide
 * the notice on pause and release the sound player on destroy.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.graphics.Region;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.BeaconItem;

import java.util.List;

public abstract class BeaconActivity extends AppCompatActivity {
    public static final String TAG = "ParadeBeaconActivity";

    private boolean ranging;

    private BeaconItem currentBeacon;
    private List<Region> beaconRegions;

    private RelativeLayout rootView;
    private View beaconNoticeView;
    private TextView beaconTitle;
    private TextView beaconSubtitle;

    private MediaPlayer popPlayer;


    /**
     * The notice fields are set only here, so onPause depends on the subclass having called
     * setContentView first.
     */
    @Override
    public void setContentView(int layoutResID) {
        rootView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_beacon, null);

        beaconNoticeView = rootView.findViewById(R.id.beaconNoticeView);
        beaconTitle = (TextView) beaconNoticeView.findViewById(R.id.beaconNoticeTitle);
        beaconSubtitle = (TextView) beaconNoticeView.findViewById(R.id.beaconNoticeSubtitle);
        // The notice starts hidden and is hidden again on every pause.
        beaconNoticeView.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View stub = inflater.inflate(layoutResID, null);

        FrameLayout container = (FrameLayout) rootView.findViewById(R.id.beaconViewContainer);
        // The subclass layout becomes a child of the shared container, so it sits in the same root
        // as the notice overlay.
        container.addView(stub);

        // Consumes taps on the notice so they don't reach the views underneath
        beaconNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The root, not the subclass layout, becomes the window content.
        super.setContentView(rootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BEACON", "BEACON DELEGATION CREATED");


    }

    @Override
    protected void onPause() {
        super.onPause();
        beaconNoticeView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's native resources. Setting it to null lets a later playBeep build a
        // fresh one.
        if (popPlayer != null) {
            popPlayer.release();
            popPlayer = null;
        }
    }

    /**
     * Reuses one player. A sound that is already playing is paused and restarted from the
     * beginning.
     */
    public void playBeep() {
        try {
            if (popPlayer == null) {
                popPlayer = MediaPlayer.create(this, R.raw.pop_sound);
            } else if (popPlayer.isPlaying()) {
                popPlayer.pause();
            }

            // Rewinds both a newly created player and a reused one, so each call plays the sound
            // from its start.
            popPlayer.seekTo(0);
            popPlayer.start();

        } catch (Exception e) {
            // MediaPlayer.create returns null on failure, so seekTo throws and lands here with
            // nothing to release. A player that failed mid-use is released and dropped. In both
            // cases the next call tries to create a new one.
            if (popPlayer != null) {
                popPlayer.release();
                popPlayer = null;
            }
            Log.e(TAG, "Error playing success sound: " + e.getMessage());
        }
    }
}
