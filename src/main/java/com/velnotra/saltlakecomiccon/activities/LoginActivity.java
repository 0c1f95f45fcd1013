/*
 * Signs a user in and then opens the dashboard of the event passed in. onCreate reads the event
 * id, hides the skip button when the event's style sets social_required, and leaves at once when
 * MainApplication already holds a user_id. The login button posts the trimmed email and password
 * through the shared JSONNetworkLoader. This screen listens only between onResume and onPause. A
 * successful answer is stored by CreateAccountActivity.storeSignedInUser and then opens the
 * dashboard; a failed one shows a dialog and leaves the form as it was.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the user in with email and password before the dashboard of the event passed in. A user
 * who is already signed in goes straight on. When the event's style does not require social login
 * the user may also go on without signing in.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, JSONNetworkListener {

    /**
     * Both the container tag given to the loader and the tag that getContainerTag returns.
     */
    private static final String TAG = "LOGIN_TAG";
    /**
     * Answers carrying any other request id are ignored by both JSONLoaded and JSONError.
     */
    private static final String REQUEST_ID_LOGIN = "REQUEST_ID_LOGIN";

    private Button loginButton;
    private Button createAccountButton;
    private Button skipButton;
    String event_id;
    MainApplication mainApplication;

    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The event id travels on to the dashboard and to CreateAccountActivity; the skip check
        // below looks up the event's style by it.
        event_id = getIntent().getStringExtra("eventId");
        mainApplication = (MainApplication) getApplication();

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        createAccountButton = (Button) findViewById(R.id.login_create_account);
        createAccountButton.setOnClickListener(this);
        skipButton = (Button) findViewById(R.id.login_skip);
        skipButton.setOnClickListener(this);

        // With social_required the only ways on are signing in or creating an account.
        if (EventStyleStore.getInstance(this).getEventStyleById(event_id).social_required) {
            skipButton.setVisibility(View.GONE);
        }

        // MainApplication restores user_id from the previous session, so a returning user never
        // sees the form. The buttons are wired before this, and onCreate still runs to its end
        // after openDashboard finishes the screen.
        if (mainApplication.user_id != null) {
            openDashboard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again on every resume, matched by the unregister in onPause, so answers are
        // handled only while the screen is in front.
        JSONNetworkLoader.getInstance().registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JSONNetworkLoader.getInstance().unregisterListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            TextView em = (TextView) findViewById(R.id.login_email);
            TextView pw = (TextView) findViewById(R.id.login_password);

            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("email_address", em.getText().toString().trim());
            // Both fields are trimmed, so an email typed with a trailing space still matches;
            // leading and trailing spaces in the password are dropped as well.
            postParams.put("password", pw.getText().toString().trim());

            JSONNetworkLoader.getInstance().executePost(TAG, REQUEST_ID_LOGIN, Constants.serverURL("https://purchase.tickets.example/consumer_app/login"), postParams);
        } else if (v == createAccountButton) {
            startActivity(CreateAccountActivity.intent(this, event_id));
        } else if (v == skipButton) {
            openDashboard();
        }
    }

    /**
     * finish takes the sign-in screen off the back stack, so back from the dashboard does not
     * return here.
     */
    private void openDashboard() {
        startActivity(SpringBoardActivity.intent(this, event_id));
        finish();
    }

    @Override
    public void JSONLoaded(String requestID, Object data) {
        if (REQUEST_ID_LOGIN.equals(requestID)) {
            // The user is stored as CreateAccountActivity stores a new account.
            CreateAccountActivity.storeSignedInUser(mainApplication, this, data);
            openDashboard();
        }
    }

    @Override
    public void JSONError(String requestID, String errorMessage) {
        if (REQUEST_ID_LOGIN.equals(requestID)) {
            // The error text from the loader is not shown; every failure of this request gets the
            // same message.
            new AlertDialog.Builder(this)
                    .setTitle("Sign In Failed")
                    .setMessage("Please check your email address and password and try again.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }
}
