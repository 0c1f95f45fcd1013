package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;

import java.util.Map;

/**
 * Downloads an event's data and style (one answer holds both) and keeps them on disk, then
 * finishes so that MainGather routes on. When the download fails, the copy on disk is used if
 * there is one; otherwise force_reload_needed is set and MainGather shows its retry dialog.
 */
public class LoadShowData extends AppCompatActivity implements JSONNetworkListener {

    private static final String TAG = "LoadShowData";
    private static final String REQUEST_ID_EVENT_DATA = "REQUEST_ID_EVENT_DATA";

    private String eventId;

    /**
     * True when the event's data is missing or over an hour old, or its style is.
     */
    public static boolean needToLoadData(Context context, String eventId) {
        return DataStore.getInstance(context, eventId).needUpdate(eventId)
                || EventStyleStore.getInstance(context).shouldWeUpdate(eventId, context);
    }

    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, LoadShowData.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_show_data);

        eventId = getIntent().getStringExtra("eventId");

        // Registered for the whole life of the screen, so the answer is not lost while it is paused.
        JSONNetworkLoader.getInstance().registerListener(this);
        String url = EventConfiguration.getInstance(this).getEventByEventID(eventId).getDataURL();
        JSONNetworkLoader.getInstance().executeGet(TAG, REQUEST_ID_EVENT_DATA, url);
    }

    @Override
    protected void onDestroy() {
        JSONNetworkLoader.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void JSONLoaded(String requestID, Object data) {
        if (!REQUEST_ID_EVENT_DATA.equals(requestID)) return;

        // The style is built first: it sets the image root that the event's images use.
        EventStyleStore styleStore = EventStyleStore.getInstance(this);
        styleStore.setEventStyleData(eventId, (Map<String, Object>) data);
        styleStore.saveStyleData(this);

        DataStore.getInstance(this, eventId).readDataResponse(this, data, true);

        finish();
    }

    @Override
    public void JSONError(String requestID, String message) {
        if (!REQUEST_ID_EVENT_DATA.equals(requestID)) return;
        Log.i(TAG, "Event data failed to load: " + message);

        if (EventStyleStore.getInstance(this).loadLocalStyleData(this, eventId) != null
                && DataStore.getInstance(this, eventId).hasData()) {
            // Goes on with the copy on disk. It may be over an hour old, so routing back through
            // MainGather would only start this download again.
            if (EventStyleStore.getInstance(this).getEventStyleById(eventId).social_on && MainApplication.getInstance().custom_app) {
                startActivity(LoginActivity.intent(this, eventId));
            } else {
                startActivity(SpringBoardActivity.intent(this, eventId));
            }
        } else {
            ((MainApplication) getApplication()).force_reload_needed = true;
        }
        finish();
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }
}
