package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

/**
 * Holds the signed-in user, kept on disk in one file per user ID. The ID of the last signed-in
 * user is kept in a file of its own, so the next start can restore that user.
 */
public class UserStore {

    private static final String PREVIOUS_USER_ID_FILENAME = "PreviousUserID.txt";

    private static UserStore instance;

    private User user;

    public static UserStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    /**
     * A new, empty user when none has been loaded or saved.
     */
    public User getUser() {
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public void saveUser(Context context) {
        FileUtil.writeJsonObjectToDisk(getUserFilename(), context, getUser());
    }

    /**
     * Loads the file of the current user ID (MainApplication.user_id); without one the user
     * starts empty.
     */
    public void loadUserFromDisk(Context context) {
        user = (User) FileUtil.readJsonObjectFromDisk(getUserFilename(), context, User.class);
    }

    public static void setPreviousUserID(String userID, Context context) {
        FileUtil.writeStringToDisk(PREVIOUS_USER_ID_FILENAME, context, userID);
    }

    /**
     * Null when no user has signed in.
     */
    public static String getPreviousUserID(Context context) {
        return FileUtil.readStringFileFromDisk(PREVIOUS_USER_ID_FILENAME, context);
    }

    // e.g. "USER_u7.txt"
    private String getUserFilename() {
        return "USER_" + MainApplication.getInstance().user_id + ".txt";
    }
}
