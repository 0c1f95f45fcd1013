/*
 * Lists the credentials held in DataStore and sends each of the three ways of picking one
 * (scanning a QR code, typing a code, tapping a stored row) into loadCredential, which opens
 * ManageCredentialDetail with request code 1. The scanner runs under its own request code, and its
 * "QR" extra is fed into the same loadCredential path. When the detail screen returns,
 * onActivityResult rebuilds the rows whatever its result, so credentials added or removed there
 * show up. The rows are read from the store again on each rebuild.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.kr4.kr4lib.listrows.TitleRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own row-click listener, so taps on the credential list arrive in
 * onItemClick.
 */
public class ManageCredentialActivity extends DetailViewActivity implements AdapterView.OnItemClickListener {
    String event_id;
    private ListRowAdapter listAdapter;
    private TextView no_credentials;

    /**
     * Request code for the scanner, kept apart from the code 1 used for the detail screen so
     * onActivityResult can tell the two replies apart.
     */
    private static final int REQUEST_CODE_CREDENTIAL_SCAN = 9001;
    /**
     * Most recent scanned code; it survives recreation through the saved-instance bundle under
     * "LAST_QR".
     */
    private String lastQR;
    private ListView credentialListView;

    DetailHeaderView detailHeader;
    MainApplication mainApplication;

    // implement tracking
    @Override public String getTrackingName() { return "Manage Credential"; }

    // credential list
    List<Credential> credentials;
    /**
     * Builds the launch intent; the event id rides under "eventId", which onCreate reads back to
     * look up the event style.
     */
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, ManageCredentialActivity.class);
        intent.putExtra("eventId", eventId);

        return intent;
    }

    EventStyle style;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        mainApplication = (MainApplication) getApplication();
        Tracking tracker = new Tracking();
        tracker.trackActionWithSection(mainApplication.current_event_id,mainApplication.user_id,"add_credential","view","");
        Log.i("************", "MANAGE CREDENTIAL ACTIVITY!!!!!!!!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_credential);
        event_id = getIntent().getStringExtra("eventId");
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
        detailHeader = (DetailHeaderView) findViewById(R.id.headerView);
        no_credentials = (TextView) findViewById(R.id.no_credentials);

        setupHeader("Add & Manage Credentials");
        detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


// REQUEST PERMISSIONS FOR CAMERA:

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runtime permission prompts exist only from API 23 on. The camera is
            // asked for up front so the scanner can use it.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 200);

        }

        Button scan_QR_Button = (Button) findViewById(R.id.scan_QR_Button);
        scan_QR_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the QR scanner
                Intent intent = new Intent(getApplicationContext(), ScanQRActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CREDENTIAL_SCAN);

            }
        });

        Button enter_Code = (Button)findViewById(R.id.enter_Code_button);
        enter_Code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ManageCredentialActivity.this);
                builder.setTitle("Enter the Code on your Credential:");


                final EditText input = new EditText(ManageCredentialActivity.this);
                // The keyboard is asked to capitalize every character as the code is typed.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                builder.setView(input);

// Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is passed on as is, so an empty entry still opens the
                        // detail screen, with an empty code.
                        enteredCode = input.getText().toString();
                        loadCredential(enteredCode);

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });


        credentialListView = (ListView) findViewById(R.id.credential_list);
        listAdapter = new ListRowAdapter(this);
        credentialListView.setAdapter(listAdapter);
        // Row taps go to onItemClick below, since this activity is the listener.
        credentialListView.setOnItemClickListener(this);

// CREATE LIST OF CREDENTIALS AND LOAD ANY EXISTING CREDENTIALS

        setupRows();

    }

    private String enteredCode = "";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // Find the credential
        Credential credential = DataStore.getInstance(this).getCredentialAtIndex(position);
        // The row position doubles as the store index: setupRows adds one row per credential in
        // the order getCredentials returns them, so position 0 is the first stored credential. A
        // null result opens nothing.
        if (credential != null) {
            // The stored key takes the same path as a scanned or typed code.
            loadCredential(credential.getKey().toString());
        }

    }

    private void setupRows() {
        List<ListRow> rows = new ArrayList<ListRow>();

        // Read fresh from the store on every call, so a rebuild after the detail screen reflects
        // what that screen added or removed.
        credentials = DataStore.getInstance(this).getCredentials();

        // add rows from the stored credentials
        if (credentials != null) {
            for (Credential credential : credentials) {


                // Row text joins name and short name; for example, name "Weekend Pass" with short
                // name "AB12" shows "Weekend Pass - AB12".
                TitleRow row = new TitleRow(credential.getName() + " - " + credential.getShortname());
                rows.add(row);
            }
        }


        // The placeholder shows when the store returns null or an empty list and hides once there
        // is at least one credential.
        if (credentials != null && credentials.size() > 0) {
            no_credentials.setVisibility(View.GONE);
        }
        else {
            no_credentials.setVisibility(View.VISIBLE);
        }

        listAdapter.setRows(rows);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString("LAST_QR", lastQR);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        lastQR = savedInstanceState.getString("LAST_QR");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the scanner is acted on; a cancelled scan leaves the screen
        // unchanged. The scanned text arrives in the "QR" extra.
        if (requestCode == REQUEST_CODE_CREDENTIAL_SCAN && resultCode == RESULT_OK) {

            lastQR = data.getStringExtra("QR");
            Log.i("LAST QR:",lastQR);
            loadCredential(lastQR);

        }

        // Request code 1 is the detail screen started by loadCredential; the list is rebuilt for
        // any result code, since that screen can store a credential on lookup or remove one.
        if (requestCode == 1){
            setupRows();
        }


    }
    @Override
    public void backClicked() {
        finish();
    }
    /**
     * Every selection path ends here; the key goes under "Credential_QR", the extra
     * ManageCredentialDetail reads as the code to look up.
     */
    public void loadCredential(String key){
        Intent intent = new Intent(this, ManageCredentialDetail.class);
        // pass the credential key

        intent.putExtra("Credential_QR",key);
        startActivityForResult(intent,1);
    }

    @Override
    public void onBackPressed() {

        finish();

    }
}
