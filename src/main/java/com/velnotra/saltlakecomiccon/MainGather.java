/*
 * Serves as the entry screen that decides which event to open and routes there. onCreate clears
 * any notification that launched the screen and wires the select button. onResume then routes in
 * one of four ways: it shows a retry dialog if a forced reload is pending, opens the app's fixed
 * event in a custom build, reopens a selection saved in preferences, or fetches the event list.
 * The list goes to SelectEventActivity, and its result returns through onActivityResult. Every
 * route ends in eventSelected, which saves the choice and starts either the data loader or the
 * event's first screen.
 */
package com.velnotra.saltlakecomiccon;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;

import com.velnotra.saltlakecomiccon.activities.LoadShowData;
import com.velnotra.saltlakecomiccon.activities.LoginActivity;
import com.velnotra.saltlakecomiccon.activities.SelectEventActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.api.EventListAPI;
import com.velnotra.saltlakecomiccon.model.EventInfo;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class MainGather extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "MainGatherActivity";
    private MediaController mediaControls;
    private Button selectEventButton;
    ArrayList<EventInfo> eventList;
    /**
     * Set when the button is tapped while the list is still empty. The fetch callback clears it
     * and then opens the list, so a single early tap opens it exactly once.
     */
    public Boolean attempted_view_before_load = false;
    SharedPreferences prefs;
    MainApplication mainApplication;
    /**
     * Lets onActivityResult tell the event-selection answer apart from other results.
     */
    public static final int SELECT_EVENT_REQUEST_CODE = 5000;
    private static final String BASE_URL = "https://register.growtix.com";
    /**
     * Preferences file holding the "gather_selected_event" key, which is written by eventSelected
     * and read on every resume.
     */
    public static final String PREFS_NAME = "com.growtix.gather";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.gather_splash);
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        Integer notification = null;
        String selectedEventId = null;

        this.mainApplication = ((MainApplication) this.getApplication());

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            notification = null;
            selectedEventId = null;
        } else {
            // Bundle.getInt yields 0 when the key is absent, so an intent that has extras but no
            // notification ID arrives here as 0, not null.
            notification = extras.getInt("notificationID");
            selectedEventId = extras.getString("selectedEventID");
        }

        // Cancels the notification that opened this screen. Both null (no extras) and 0 (no ID)
        // skip this step.
        if ((notification != null) && (notification != 0)) {
            extras.remove("notificationID");
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notification);
        }

        selectEventButton = (Button) findViewById(R.id.select_event_button);
        selectEventButton.setOnClickListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();


        final String gatherEventID = prefs.getString("gather_selected_event", null);
        // Checked before any other route and returns early, so nothing is opened until the user
        // answers the retry dialog.
        if (mainApplication.force_reload_needed) {
            showRetryLoadAlert();
            return;
        }
        // A custom build skips selection altogether and always loads the application's current
        // event.
        if(mainApplication.custom_app){

            selectEventButton.setText("LOADING EVENT...");
            eventSelected(mainApplication.current_event_id);
        }
        else {

            String tempEvent = prefs.getString("gather_selected_event", null);
            // A selection saved by an earlier eventSelected reopens that event directly, without
            // showing the list.
            if (tempEvent != null) {

                eventSelected(tempEvent);
                return;
            }

            else {
                selectEventButton.setText("SELECT AN EVENT");
                // Fetches only while the list is missing or empty, so resuming after a successful
                // load doesn't request it again.
                if (eventList == null || eventList.size() < 1) {
                    fetchEventList();
                }
            }
        }

    }

    private void fetchEventList() {

        // The empty list is assigned before the request starts. While the request is pending, the
        // list is therefore non-null and empty, which is the state onClick reads as "still
        // loading".
        eventList = new ArrayList<EventInfo>();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.serverURL(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        EventListAPI.GatherInterface gather = retrofit.create(EventListAPI.GatherInterface.class);

        Call<List<Map<String,Object>>> call = gather.getEventList();
        call.enqueue(new Callback<List<Map<String, Object>>>() {
            @Override
            public void onResponse(Response<List<Map<String, Object>>> response, Retrofit retrofit) {
                // An error status brings no body: handled as a failed request.
                if (response.body() == null) {
                    onFailure(null);
                    return;
                }
                // Each map in the body becomes one EventInfo, appended in the order the server
                // returned them.
                for(int k = 0; k < response.body().size(); k++) {
                    Map<String, Object> eventMap = response.body().get(k);
                    EventInfo eventInfo = new EventInfo(eventMap);
                    eventList.add(eventInfo);
                }

                // If the user tapped before the data arrived, the list opens now, and the flag is
                // cleared first.
                if (attempted_view_before_load) {
                    attempted_view_before_load = false;
                    sendToEventList();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure only logs. The list stays empty, so taps keep showing the wait
                // message, and the next resume fetches again.
                Log.i("GROWTIXDEBUG","Data failed to load");
            }
        });
    }



    private void sendToEventList() {

        Intent selectEvent = SelectEventActivity.intent(this,eventList);
        // The chosen event's id comes back under "SELECTED_EVENT_ID" in onActivityResult.
        startActivityForResult(selectEvent, SELECT_EVENT_REQUEST_CODE);

    }

    @Override
    public void onClick(View v) {

        if (v == selectEventButton){
            // A null list means no fetch has begun, as on the saved-selection and custom-build
            // routes, so the tap does nothing.
            if (eventList != null) {
                if (eventList.size() > 0) {
                    sendToEventList();
                } else {
                    attempted_view_before_load = true;
                    Toast.makeText(MainGather.this, "Loading event list, please wait...", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }


    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed selection is acted on. A cancelled selection leaves this screen as it
        // is.
        if (requestCode == SELECT_EVENT_REQUEST_CODE && resultCode == RESULT_OK) {
            String selectedEventId = data.getStringExtra("SELECTED_EVENT_ID");
            eventSelected(selectedEventId);
        }
    }




    public void eventSelected(String selectedEventId){

            DataStore.getInstance(this, selectedEventId);

            // commit writes synchronously, so the choice is stored before the next screen starts.
            // The following onResume then reopens this event directly.
            prefs.edit().putString("gather_selected_event", selectedEventId).commit();
            // The forced-reload flag is cleared as the loader starts, so later resumes don't show
            // the retry dialog again unless something sets the flag anew.
            if (LoadShowData.needToLoadData(this, selectedEventId) || mainApplication.force_reload_needed) {
                mainApplication.force_reload_needed = false;
                Log.i("GROWTIXDEBUG","NEED TO LOAD DATA.");
                startActivity(new Intent(LoadShowData.intent(this,selectedEventId)));

            } else {
                Log.i("GROWTIXDEBUG","DONT NEED TO LOAD DATA.");

                // The login screen is shown only when the event's style has social features on and
                // the build is custom. Every other case goes straight to the springboard.
                if(EventStyleStore.getInstance(this).getEventStyleById(selectedEventId).social_on && MainApplication.getInstance().custom_app){

                    Log.i("FANXPO","SOCIAL ON");
                    startActivity(LoginActivity.intent(this, selectedEventId));

                }
                else {
                    Log.i("FANXPO","SOCIAL OFF");
                    startActivity(SpringBoardActivity.intent(this, selectedEventId));
                }
            }
    }

    /**
     * Trace: onResume finds force_reload_needed true and shows this dialog. "Try Again" calls
     * eventSelected, whose condition is true while the flag is still set, so the flag is cleared
     * and LoadShowData starts. Because the dialog is not cancelable, retrying is the only way past
     * it.
     */
    private void showRetryLoadAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download Error");
        builder.setMessage("Check internet connection and try again");
        builder.setCancelable(false);

        // Set up the buttons
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eventSelected(mainApplication.current_event_id);
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Carries no extras, so onCreate takes the path with no notification to cancel.
     */
    public static Intent intent(Context context) {
        Intent intent = new Intent(context, MainGather.class);
        return intent;
    }



}
