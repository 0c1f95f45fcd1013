package com.velnotra.saltlakecomiccon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utils {

    // Reminder times
    private static final String TEN_MINUTES_BEFORE = "10 Minutes Before";
    private static final String TWENTY_MINUTES_BEFORE = "20 Minutes Before";
    private static final String THIRTY_MINUTES_BEFORE = "30 Minutes Before";
    private static final String ONE_HOUR_BEFORE = "1 Hour Before";

    public static String translatePastTimeIntoHumanReadableFormat(long someTime) {

        String result = "Just Now";

        long differenceInMillis = System.currentTimeMillis() - someTime;

        // Make sure we received a time, and it's in the past, else just return "Just Now";
        if ((someTime == 0) || (differenceInMillis < 0)) {
            return result;
        } else {

            long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(differenceInMillis);
            long differenceInMinutes = TimeUnit.MILLISECONDS.toMinutes(differenceInMillis);
            long differenceInHours = TimeUnit.MILLISECONDS.toHours(differenceInMillis);
            long differenceInDays = TimeUnit.MILLISECONDS.toDays(differenceInMillis);
            int differenceInYears = (int) differenceInDays / 365;

            // yearly
            if (differenceInYears > 0) {
                if (differenceInYears == 1) {
                    result = "1 year ago";
                } else {
                    result = String.format("%d years ago", differenceInYears);
                }
            }
            // Daily
            else if (differenceInDays > 0) {
                if (differenceInDays == 1) {
                    result = "Yesterday";
                } else {
                    result = String.format("%d days ago", differenceInDays);
                }
            }
            // Hourly
            else if (differenceInHours > 0) {
                if (differenceInHours == 1) {
                    result = "About an hour ago";
                } else {
                    result = String.format("%d hours ago", differenceInHours);
                }
            }
            // Minutes

            else if (differenceInMinutes > 0) {
                if (differenceInMinutes == 1) {
                    result = "About one minute ago";
                } else {
                    result = String.format("%d minutes ago", differenceInMinutes);
                }
            }
        }

        return result;
    }

    public static Double doubleFromStringOrDouble(Object dataObject) {

        double value = 0;

        // Bail
        if (dataObject == null) {
            return value;
        }

        // String and Doubles received
        if (dataObject instanceof String) {
            try {
                value = Double.parseDouble(((String) dataObject));
            } catch (Exception e) {
                // Do nothing
            }

            // Could be Double
        } else if (dataObject instanceof Double) {
            value = ((double) dataObject);
        }

        return value;
    }


    /*
     * Indicates whether the specified action can be used as an intent. This
     * method queries the package manager for installed packages that can
     * respond to an intent with the specified action. If no suitable package is
     * found, this method returns false.
     *
     * @param context The application's environment.
     * @param intent The Intent action to check for availability.
     *
     * @return True if an Intent with the specified action can be sent and
     * responded to, false otherwise.
     */
    public static boolean intentIsAvailable(Context context, Intent intent) {

        final PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> list = packageManager.
                queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    // List of reminder times
    static ArrayList<String> reminderTimes;

    public static ArrayList<String> getReminderTimes() {

        if (reminderTimes == null) {
            reminderTimes = new ArrayList<>(4);
            reminderTimes.add(TEN_MINUTES_BEFORE);
            reminderTimes.add(TWENTY_MINUTES_BEFORE);
            reminderTimes.add(THIRTY_MINUTES_BEFORE);
            reminderTimes.add(ONE_HOUR_BEFORE);
        }
        return reminderTimes;
    }

    public static int reminderTimeToMinutes(String reminderTime) {

        // Bail
        if (reminderTime == null) { return 0; }

        // Compare to the constants
        if (reminderTime.equals(TEN_MINUTES_BEFORE)) { return 10; }
        if (reminderTime.equals(TWENTY_MINUTES_BEFORE)) { return 20; }
        if (reminderTime.equals(THIRTY_MINUTES_BEFORE)) { return 30; }
        if (reminderTime.equals(ONE_HOUR_BEFORE)) { return 60; }

        // Default if the constants do not match
        return 0;
    }
}
