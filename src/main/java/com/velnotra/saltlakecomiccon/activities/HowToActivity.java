/*
 * Shows how points are earned. It displays the signed-in user's point total and a list of goals
 * from the data store, bound through AppRewardAdapter. The back button closes the screen.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.listadapters.AppRewardAdapter;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;

public class HowToActivity extends AppCompatActivity implements View.OnClickListener {

    private Button backButton;
    TextView pointTotal;
    ListView way_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to);

        backButton = (Button) findViewById(R.id.how_to_back);
        backButton.setOnClickListener(this);

         way_list = (ListView) findViewById(R.id.point_ways_table);

        // The signed-in user's balance; with nobody signed in there is none to show.
        pointTotal = (TextView) findViewById(R.id.point_total);
        MainApplication mainApplication = (MainApplication) getApplication();
        if (mainApplication.user != null) {
            // Shows the balance held by the application, for example "Your Points: 120" when
            // point_total is 120.
            pointTotal.setText("Your Points: " + mainApplication.point_total);
        } else {
            pointTotal.setVisibility(View.GONE);
        }

        // Goals come from the data store as it currently stands, and the adapter renders one row
        // per goal.
        ArrayList<Goal> goalList = DataStore.getInstance(this).getGoals();
        AppRewardAdapter appRewardAdapter = new AppRewardAdapter(this, goalList);
        way_list.setAdapter(appRewardAdapter);


    }

    @Override
    public void onClick(View v) {

        // The back button is the only view registered with this listener.
        if (v == backButton) {

            finish();
        }
    }
}
