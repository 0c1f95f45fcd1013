package com.velnotra.saltlakecomiccon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.activities.ShowPushActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.Date;

/**
 * Receives a push message broadcast ("alert", "notification_type", "notification_extra"), records
 * it with the current event's notifications and shows it in ShowPushActivity.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String alert = intent.getStringExtra("alert");
        // A push that starts the app finds no current event yet: the saved choice is the event.
        String eventId = MainApplication.getInstance().current_event_id;
        if (eventId == null) {
            eventId = context.getSharedPreferences(MainGather.PREFS_NAME, Context.MODE_PRIVATE).getString("gather_selected_event", null);
            if (eventId != null) DataStore.getInstance(context, eventId);
        }
        DataStore.addNotification(alert, new Date(), eventId, context);

        Intent showIntent = new Intent(context, ShowPushActivity.class);
        showIntent.putExtra("alert", alert);
        showIntent.putExtra("notification_type", intent.getStringExtra("notification_type"));
        showIntent.putExtra("notification_extra", intent.getStringExtra("notification_extra"));
        showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(showIntent);
    }
}
