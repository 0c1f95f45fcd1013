package com.velnotra.saltlakecomiccon.utils;

import android.content.Intent;
import android.util.Log;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.activities.ConfettiActivity;
import com.velnotra.saltlakecomiccon.api.GoalsAPI;
import com.velnotra.saltlakecomiccon.model.Goal;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Handles Goals:
 *
 *  1.  The 'processPromoCode()' method processes a scanned Promo Code.
 *  2.  The 'processGoalWithType()' method processes all other Goal types.
 *
 *  If a Goal is completed, launch a Confetti View for a good time!
 */
public class Goals {

    //region Class Members

    // Backend API Endpoint
    private final static String BASE_URL = "https://purchase.example";

    //endregion

    /**
     * After scanning a Promo Code, process the Goal and increment the points for this User
     */
    public Boolean processPromoCode(String scannedCode) {

        // Bail, User object has not been populated
        User thisUser = MainApplication.getInstance().user;
        if (thisUser == null) { return false; }

        // Debug
        Log.i("GROWTIXDEBUG", "COMPLETED GOALS: "+ MainApplication.getInstance().completed_goals.toString());

        // List of Goals
        ArrayList<Goal> mGoals;

        // Uncompleted Promo Code Goals exist
        Boolean uncompletedGoalsExist = false;

        // Get all GOALS
        mGoals = DataStore.getInstance(MainApplication.getInstance()).getGoals();

        // What Goals are left?
        for (int i = 0; i < mGoals.size(); i++) {

            Goal thisGoal = mGoals.get(i);

            // Promo Code Goal not yet completed
            if (thisGoal.type == 9 && !MainApplication.getInstance().completed_goals.contains(String.valueOf(thisGoal.id))) {
                uncompletedGoalsExist = true;
            }
        }

        // There are no Goals to complete, just bail
        if (!uncompletedGoalsExist) { return false; }

        // A Promo Code Goal matches the scanned value
        Boolean completedGoal = false;

        // Search for the completed Goal and Points to award
        int completedGoalId = 0;
        String completedGoalName = "";
        int completedGoalPoints = 0;
        for (int i = 0; i < mGoals.size(); i++) {

            Goal thisGoal = mGoals.get(i);

            // Match the Goal by the SCANNED QR Code value
            if (thisGoal.type == 9 && thisGoal.value.toLowerCase().equals(scannedCode.toLowerCase()) && !MainApplication.getInstance().completed_goals.contains(String.valueOf(thisGoal.id))) {

                completedGoal = true;
                completedGoalId = thisGoal.id;
                completedGoalName = thisGoal.name;
                completedGoalPoints = thisGoal.points;
            }
        }

        // Here we found the Goal in the list of Goals, first add it to the LOCAL list of completed Goals
        if (completedGoal) {

            // Trigger Confetti View
            Intent intent = new Intent(MainApplication.getInstance(), ConfettiActivity.class);
            intent.putExtra("message", "Goal Complete!\n" + completedGoalName + "\nYou earned " + completedGoalPoints + " points!");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getInstance().getApplicationContext().startActivity(intent);

            // Add this to complete Goals
            MainApplication.getInstance().completed_goals.add(String.valueOf(completedGoalId));

            // Increment the LOCAL point total
            MainApplication.getInstance().point_total = MainApplication.getInstance().point_total + completedGoalPoints;

            // Save LOCAL completed List and point total into the DATA STORE
            UserStore.getInstance(MainApplication.getInstance()).getUser().points = MainApplication.getInstance().point_total;
            UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;

            // Commit any updated changes to the User
            UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());

            // Build API
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.serverURL(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Add Points with API
            String userid = MainApplication.getInstance().user_id;
            String eventid = MainApplication.getInstance().current_event_id;
            String key = MainApplication.getInstance().MD5(userid + "YOUR_SECRET_KEY" + userid);
            GoalsAPI.AddPoints goalsAPI = retrofit.create(GoalsAPI.AddPoints.class);
            Call<String> call = goalsAPI.addPoints(userid, eventid, key, String.valueOf(completedGoalPoints), String.valueOf(completedGoalId));

            // Asynchronous Retrofit here
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    // Get the data
                    String message = response.body();
                }

                @Override
                public void onFailure(Throwable t) {

                    Log.i("GROWTIXDEBUG", "FAILED TO ADD POINTS - " + t.getMessage());
                }
            });

            // We have successfully updated the Points with this Goal
            return true;
        }

        // No Goal matched the scanned code, do nothing
        else {

            return false;
        }
    }

    /**
     * Process all Goal types here EXCEPT PROMO CODE
     */
    public void processGoalWithType(int type) {

        // Bail, User object has not been populated
        if (MainApplication.getInstance().user == null) { return; }

        // What should we show?
        String completedGoalName = "";
        int completedGoalId = 0;
        int completedGoalPoints = 0;

        // List of Goals
        ArrayList<Goal> mGoals;

        // Found a Goal to complete
        Boolean completedGoal = false;

        // Get all GOALS
        mGoals = DataStore.getInstance(MainApplication.getInstance()).getGoals();

        // What Goals are left?
        for (int i = 0; i < mGoals.size(); i++) {

            Goal thisGoal = mGoals.get(i);

            // Set when this Goal misses its minimum count
            Boolean blocking = false;

            // Only Goals of the requested type
            if (thisGoal.type != type) { continue; }

            // Is this Goal already completed
            Boolean done = true;
            if (!MainApplication.getInstance().completed_goals.contains(String.valueOf(thisGoal.id))) {
                done = false;
            }

            // Bail, the Goal has already been completed
            if (done) { continue; }

            // Check if this has already been added to the completed list locally
            if (MainApplication.getInstance().completed_goals == null) {
                MainApplication.getInstance().completed_goals = new ArrayList<>();
            }

            // See if we are NOT going to meet the minimum threshold for the goal first, those require a count
            if (thisGoal.meta > 0) {

                // Block if the count is not yet satisfied
                switch (type) {

                    // Schedule: the panels in My Schedule, over all of its days
                    case 4:
                        List<ScheduleDay> mySchedule = DataStore.getInstance(MainApplication.getInstance()).getMySchedule();
                        int panels = 0;
                        for (int d = 0; mySchedule != null && d < mySchedule.size(); d++) panels += mySchedule.get(d).getItems().size();
                        if (mySchedule != null && panels < thisGoal.meta) {
                            completedGoal = false;
                            blocking = true;
                        }
                        break;

                    // Guests
                    case 11:
                        if (DataStore.getInstance(MainApplication.getInstance()).getMyGuests() != null && DataStore.getInstance(MainApplication.getInstance()).getMyGuests().size() < thisGoal.meta) {
                            completedGoal = false;
                            blocking = true;
                        }
                        break;

                    // Exhibits
                    case 12:
                        if (DataStore.getInstance(MainApplication.getInstance()).getMyExhibits() != null && DataStore.getInstance(MainApplication.getInstance()).getMyExhibits().size() < thisGoal.meta) {
                            completedGoal = false;
                            blocking = true;
                        }
                        break;
                }
            }

            // Blocked, move on to next loop
            if (blocking) { continue; }

            // Proceed
            completedGoal = true;
            completedGoalName = thisGoal.name;
            completedGoalId = thisGoal.id;
            completedGoalPoints = thisGoal.points;
            break;
        }

        // If nothing found, just bail
        if (!completedGoal) { return; }

        // Here we found the Goal in the list of Goals, first add it to the LOCAL list of completed Goals
        completedGoal = false;
        switch (type) {

            case 2:

                // Update completed Goal with found
                completedGoal = true;
                break;

            case 3:

                // Update completed Goal with found
                completedGoal = true;
                break;

            // Schedule
            case 4:

                // Update completed Goal with found
                completedGoal = true;
                break;

            case 6:

                // Update completed Goal with found
                completedGoal = true;
                break;

            case 7:

                // Update completed Goal with found
                completedGoal = true;
                break;

            case 8:

                // Update completed Goal with found
                completedGoal = true;
                break;

            // Guests
            case 11:

                // Update completed Goal with found
                completedGoal = true;
                break;

            // Exhibits
            case 12:

                // Update completed Goal with found
                completedGoal = true;
                break;
        }

        if (completedGoal) {

            // Trigger Confetti View
            Intent intent = new Intent(MainApplication.getInstance(), ConfettiActivity.class);
            intent.putExtra("message", "Goal Complete!\n" + completedGoalName + "\nYou earned " + completedGoalPoints + " points!");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getInstance().getApplicationContext().startActivity(intent);

            // Add this to complete Goals
            MainApplication.getInstance().completed_goals.add(String.valueOf(completedGoalId));

            // Increment the LOCAL point total
            MainApplication.getInstance().point_total = MainApplication.getInstance().point_total + completedGoalPoints;

            // Save LOCAL completed List and point total into the DATA STORE
            UserStore.getInstance(MainApplication.getInstance()).getUser().points = MainApplication.getInstance().point_total;
            UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;

            // Commit any updated changes to the User
            UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());

            // Build API
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.serverURL(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            // Add Points with API
            String userid = MainApplication.getInstance().user_id;
            String eventid = MainApplication.getInstance().current_event_id;
            String key = MainApplication.getInstance().MD5(userid + "YOUR_SECRET_KEY" + userid);
            GoalsAPI.AddPoints goalsAPI = retrofit.create(GoalsAPI.AddPoints.class);
            Call<String> call = goalsAPI.addPoints(userid, eventid, key, String.valueOf(completedGoalPoints), String.valueOf(completedGoalId));

            // Asynchronous Retrofit here
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    // Get the data
                    String message = response.body();
                }

                @Override
                public void onFailure(Throwable t) {

                    Log.i("GROWTIXDEBUG", "FAILED TO ADD POINTS - " + t.getMessage());
                }
            });
        }
    }

    /**
     * Get the Points for the User also get all Completed Goals and store into the User Store
     */
    public String getPointsAndCompleted() {

        // Build API
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.serverURL(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Add the User ID, Event ID and the hashed key
        String userid = MainApplication.getInstance().user_id;
        String eventid = MainApplication.getInstance().current_event_id;
        String key = MainApplication.getInstance().MD5(userid + "YOUR_SECRET_KEY" + userid);
        GoalsAPI.GetPoints goalsAPI = retrofit.create(GoalsAPI.GetPoints.class);
        Call<Map<String, Object>> call = goalsAPI.getPoints(userid, eventid, key);

        // Asynchronous Retrofit here
        call.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Response<Map<String, Object>> response, Retrofit retrofit) {

                // Get the data
                Map<String, Object> data = response.body();

                // An error status has no body: keep the saved totals
                if (data == null) { return; }
                String balance = ((String) data.get("balance"));
                ArrayList goals = (ArrayList) data.get("complete");

                // Update the global here
                MainApplication.getInstance().point_total = Integer.parseInt(balance);

                // Loop through all of the Completed Goals and add to a singleton here
                for (int i = 0; i < goals.size(); i++) {

                    // Current Goal as a LinkedTreeMap
                    Map<String, String> thisGoal = (Map<String, String>) goals.get(i);

                    // Id of the Goal
                    int goalID = Integer.parseInt(thisGoal.get("id"));

                    // See if this exists already
                    if (!MainApplication.getInstance().completed_goals.contains(String.valueOf(goalID))) {
                        MainApplication.getInstance().completed_goals.add(String.valueOf(goalID));
                    }
                }

                // Save LOCAL completed List and point total into the DATA STORE
                UserStore.getInstance(MainApplication.getInstance().getApplicationContext()).getUser().points = Integer.parseInt(balance);
                UserStore.getInstance(MainApplication.getInstance()).getUser().completed = MainApplication.getInstance().completed_goals;

                // Commit any updated changes to the User
                UserStore.getInstance(MainApplication.getInstance()).saveUser(MainApplication.getInstance());
            }

            @Override
            public void onFailure(Throwable t) {

                Log.i("GROWTIXDEBUG", "FAILED TO DOWNLOAD POINT TOTALS - " + t.getMessage());
            }
        });

        // Points arrive asynchronously
        return "No Points";
    }
}
