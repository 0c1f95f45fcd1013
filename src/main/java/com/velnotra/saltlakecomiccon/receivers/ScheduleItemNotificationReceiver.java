package com.velnotra.saltlakecomiccon.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnotra.saltlakecomiccon.MainGather;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;

/**
 * Receives the reminder alarm that ScheduleItem.scheduleNotification sets (extras scheduleItemID
 * and eventID). With notifications enabled it posts a notification for the item, whose tap opens
 * MainGather with the notificationID and selectedEventID extras, and stores the item's ID with
 * DataStore.setNotificationID so that ScheduleFragment opens My Schedule on the item's day.
 */
public class ScheduleItemNotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "schedule_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!EventConfiguration.getInstance(context).isPushEnabled()) {
            return;
        }
        String scheduleItemID = intent.getStringExtra("scheduleItemID");
        String eventID = intent.getStringExtra("eventID");

        DataStore dataStore = DataStore.getInstance(context, eventID);
        ScheduleItem item = dataStore.findScheduleItemByID(scheduleItemID);
        // The item left the event's schedule after the alarm was set.
        if (item == null) {
            return;
        }
        int notificationID = item.calculateNotificationID();

        Intent openIntent = new Intent(context, MainGather.class);
        openIntent.putExtra("notificationID", notificationID);
        openIntent.putExtra("selectedEventID", eventID);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, openIntent, 0);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Schedule reminders", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(EventConfiguration.getInstance(context).getPlaceholderIcon(context, eventID))
                .setContentTitle(item.getTitle())
                .setContentText("Starts at " + item.getStartTime() + " - " + item.getLocationName())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(notificationID, builder.build());

        dataStore.setNotificationID(Integer.parseInt(scheduleItemID));
    }
}
