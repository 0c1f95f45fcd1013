/*
 * Runs an account-creation form. A tap on create checks for a network, then checks that the two
 * password fields match, then posts the trimmed fields through the shared JSONNetworkLoader. The
 * screen receives the loader's answers through JSONLoaded and JSONError only while it is
 * registered, from onResume to onPause. On success the returned user becomes the signed-in user,
 * and the springboard opens for the event given in the intent. On error a fixed failure dialog
 * appears.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.store.UserStore;
import com.velnotra.saltlakecomiccon.utils.Constants;
import com.velnotra.saltlakecomiccon.utils.Tracking;

import java.util.HashMap;
import java.util.Map;

public class CreateAccountActivity extends AppCompatActivity implements View.OnClickListener, JSONNetworkListener {

    private static final String TAG = "CREATE_TAG";
    private Button cancelButton;
    private Button createButton;
    /**
     * Identifies this screen's request, so the callbacks handle only its answers.
     */
    private static final String REQUEST_ID_GROWTIX_CREATE = "REQUEST_ID_GROWTIX_CREATE";
    String event_id;
    MainApplication mainApplication;
    /**
     * Kept for storeSignedInUser, which needs a Context for the user store.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account);
        context = this;

        Intent i = getIntent();
        // The event to open after a successful creation, supplied by intent(context, eventId).
        event_id = i.getStringExtra("eventId");

        cancelButton = (Button) findViewById(R.id.create_cancel);
        cancelButton.setOnClickListener(this);

        createButton = (Button) findViewById(R.id.create_account);
        createButton.setOnClickListener(this);

        this.mainApplication = ((MainApplication) this.getApplication());

    }

    /**
     * Returns true whenever the system reports any active network. It doesn't test whether that
     * network can actually reach the server.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {

            finish();
        }
        // Separate checks are fine here because a view is at most one of the two buttons.
        if(v ==createButton){
            tryCreate();
        }
    }

    public void tryCreate(){

        if(!isNetworkAvailable(this)){
            showAlertDialog("No Internet Connection","Please check your network and try again.");
        }
        else {
            // The toast appears before the password check, so it also shows when the passwords
            // don't match.
            showLoadingDialog();
            TextView fn = (TextView) findViewById(R.id.first_name);
            TextView ln = (TextView) findViewById(R.id.last_name);
            TextView em = (TextView) findViewById(R.id.email);
            TextView pw = (TextView) findViewById(R.id.password);
            TextView pcw = (TextView) findViewById(R.id.confirm_password);

            // The fields are compared untrimmed but sent trimmed. For example, "abc " and "abc"
            // count as a mismatch, even though "abc " would have been sent as "abc".
            if (!pw.getText().toString().equals(pcw.getText().toString())) {
                showAlertDialog("Passwords do not match", "Please verify and try again.");
                return;
            }
            Map<String, String> postParams = new HashMap<String, String>();

            // Keys are the field names the create endpoint expects, and each value is trimmed of
            // surrounding whitespace.
            postParams.put("first_name", fn.getText().toString().trim());
            postParams.put("last_name", ln.getText().toString().trim());
            postParams.put("email_address", em.getText().toString().trim());
            postParams.put("password", pw.getText().toString().trim());

             // TAG is also what getContainerTag returns, which ties this request to this screen as
             // a listener.
             JSONNetworkLoader.getInstance().executePost(TAG, REQUEST_ID_GROWTIX_CREATE, Constants.serverURL("https://purchase.growtix.com/consumer_app/create_account"), postParams);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        JSONNetworkLoader.getInstance().unregisterListener(this);

    }

    @Override
    public void onResume(){
        super.onResume();
        // Registers again on each resume, mirroring the unregister in onPause.
        JSONNetworkLoader.getInstance().registerListener(this);

        // Records a "view" action on the create_account section for the current event and user
        // each time the screen comes back to the front.
        Tracking tracking = new Tracking();
        tracking.trackActionWithSection(mainApplication.current_event_id,
                mainApplication.user_id,
                "create_account",
                "view",
                "");

    }

    private void showLoadingDialog() {
        Toast toast = Toast.makeText(this,"Attempting to log in",Toast.LENGTH_LONG);
        toast.show();
    }

    protected void showAlertDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void JSONLoaded(String requestID, Object data) {
        // Any other request id is ignored.
        if (requestID.equals(REQUEST_ID_GROWTIX_CREATE)) {
            storeSignedInUser(mainApplication, context, data);
            startActivity(SpringBoardActivity.intent(this, event_id));
        }
    }

    /**
     * Makes the user of a server answer the signed-in user, as an account creation or a sign-in
     * answers it.
     */
    static void storeSignedInUser(MainApplication mainApplication, Context context, Object data) {
        // Expects the answer to hold a "User" map with string values for id, first_name,
        // last_name, email_address and token. A differently shaped answer fails here on the casts
        // or on a null map.
        Map<String, Object> userMap = (Map<String, Object>) data;
        Map<String, String> u = (Map<String, String>) userMap.get("User");

        mainApplication.user_id = u.get("id");
        // The id is recorded before the stored user is loaded. The load comes before the fields
        // are written, so the new values go onto the loaded record, and saveUser then persists it.
        UserStore.setPreviousUserID(mainApplication.user_id, context);
        UserStore.getInstance(context).loadUserFromDisk(context);

        User user = UserStore.getInstance(context).getUser();

        user.setId(u.get("id"));
        user.setFirstName(u.get("first_name"));
        user.setLastName(u.get("last_name"));
        user.setEmail(u.get("email_address"));
        user.setToken(u.get("token"));

        UserStore.getInstance(context).saveUser(context);

        // Points the application at the store's user object after saving.
        mainApplication.user = UserStore.getInstance(context).getUser();
    }

    @Override
    public void JSONError(String requestID, String errorMessage) {
        // Whatever text the error carries, the dialog shows the same fixed explanation.
        if (requestID.equals(REQUEST_ID_GROWTIX_CREATE)) {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Account Creation Failed:")
                    .setMessage("Please ensure that account does not exist and your password is at least 6 characters.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OK", null)
                    .show();
        }

    }

    @Override
    public String getContainerTag() {
        return TAG;
    }
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, CreateAccountActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }
}
