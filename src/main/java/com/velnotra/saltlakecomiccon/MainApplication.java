package com.velnotra.saltlakecomiccon;

import android.app.Application;
import android.graphics.Bitmap;

import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.store.UserStore;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * The app's state shared by every screen: the signed-in user, the current event and the goals
 * completed by the user.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    public User user;
    public String user_id;
    public String current_event_id;
    public ArrayList<String> completed_goals = new ArrayList<String>();
    public int point_total = 0;
    public boolean allows_personal_schedule = true;
    public boolean custom_app;
    public boolean force_reload_needed = false;
    public Bitmap logo_image;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // A custom app is built for one event, named by the selectedEvent config resource.
        custom_app = getResources().getBoolean(R.bool.customApp);
        if (custom_app) {
            current_event_id = getString(R.string.selectedEvent);
        }

        // Restores the last signed-in user, so their id reaches tracking, ratings and points.
        String previousUserID = UserStore.getPreviousUserID(this);
        if (previousUserID != null) {
            user_id = previousUserID;
            UserStore.getInstance(this).loadUserFromDisk(this);
            user = UserStore.getInstance(this).getUser();
            // The saved progress counts until the server's balance arrives, and offline.
            point_total = user.points;
            if (user.completed != null) completed_goals = user.completed;
        }
    }

    /**
     * Lower-case hex MD5 of the text, 32 digits.
     */
    public String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }
}
