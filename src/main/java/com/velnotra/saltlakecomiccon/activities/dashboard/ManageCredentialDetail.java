/*
 * Shows one credential fetched from the server by its code and lets the user add products to it by
 * scanning or remove them by tapping a row. lookUpCredential, addProduct and the remove dialog
 * each register this activity with the shared JSONNetworkLoader and send a GET tagged with one of
 * three request ids, and JSONLoaded branches on that id. A successful add or remove starts a new
 * lookup, and each lookup reply refreshes the name, color swatch and product rows and stores the
 * credential in DataStore if its key is new. A non-cancelable progress dialog covers each request
 * until a reply or error hides it.
 */
package com.velnotra.saltlakecomiccon.activities.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.kr4.kr4lib.listrows.TitleRow;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.model.Credential;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Constants;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves both as the network listener, receiving replies for all three request ids, and as the
 * row-click listener for the product list.
 */
public class ManageCredentialDetail extends DetailViewActivity implements JSONNetworkListener, AdapterView.OnItemClickListener {
    String event_id;
    private ListRowAdapter listAdapter;
    /**
     * Passed as the first argument of every executeGet here and returned from getContainerTag.
     */
    private static final String TAG = "ManageCredentialDetailActivity";
    /**
     * The credential code this screen was opened with; it is built into the lookup and add paths
     * and is the key removeCredential is called with.
     */
    String Credential_QR;

    private static final int REQUEST_CODE_PRODUCT_SCAN = 9002;
    /**
     * JSONLoaded matches these ids with startsWith to tell which request a reply answers.
     */
    private static final String REQUEST_ID_QR_LOOKUP = "REQUEST_ID_QR_LOOKUP";
    private static final String REQUEST_ID_PRODUCT_ADD = "REQUEST_ID_PRODUCT_ADD";
    private static final String REQUEST_ID_PRODUCT_REMOVE = "REQUEST_ID_PRODUCT_REMOVE";

    /**
     * Last scanned product code, kept across recreation under "LAST_QR" and sent as the product
     * part of the add path.
     */
    private String lastQR;
    private ListView productListView;
    private ProgressDialog progressDialog;

    DetailHeaderView detailHeader;

    EventStyle style;
    MainApplication mainApplication;

    // implement tracking
    @Override
    public String getTrackingName() {
        return "Manage Credential Detail";
    }

    Map<String, Object> results;
    /**
     * After a lookup this holds the "Product" map nested under the reply's "credential" entry, not
     * the outer entry itself.
     */
    Map<String, Object> credential;
    TextView productName;
    View productColor;
    TextView no_products;
    /**
     * One entry per product on the credential; each entry holds a "Product" map used for the row
     * title and an "OrderProduct" map whose id the remove request uses. Null until a lookup reply
     * sets it.
     */
    List<Map<String, Object>> products;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("************", "MANAGE CREDENTIAL DETAIL ACTIVITY!!!!!!!!");
        mainApplication = (MainApplication) getApplication();
        Tracking tracker = new Tracking();
        tracker.trackActionWithSection(mainApplication.current_event_id,mainApplication.user_id,"manage_credential","view","");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_credential_detail);
        event_id = getIntent().getStringExtra("eventId");
        // The code read here drives every request this screen makes.
        Credential_QR = getIntent().getStringExtra("Credential_QR");
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);
        detailHeader = (DetailHeaderView) findViewById(R.id.headerView);
        no_products = (TextView) findViewById(R.id.no_products);
        productName = (TextView) findViewById(R.id.credential_name);
        productColor = findViewById(R.id.credential_color);
        productListView = (ListView) findViewById(R.id.credential_product_list);





        setupHeader("Manage Credential");
        detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        Button add_Product_Button = (Button) findViewById(R.id.add_product_button);
        add_Product_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the QR scanner
                Intent intent = new Intent(getApplicationContext(), ScanQRActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PRODUCT_SCAN);

            }
        });


        Button new_credential_button = (Button) findViewById(R.id.new_credential_button);
        new_credential_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {




                // Removes the stored credential keyed by this screen's code and closes; the list
                // screen rebuilds its rows when request code 1 returns.
                DataStore.getInstance(getApplicationContext()).removeCredential(Credential_QR, getApplicationContext());
                finish();



            }
        });



        // The first lookup starts here; name, color and rows stay empty until its reply arrives.
        lookUpCredential();


        listAdapter = new ListRowAdapter(this);
        productListView.setAdapter(listAdapter);
        productListView.setOnItemClickListener(this);

    }

    private void setupRows() {
        List<ListRow> rows = new ArrayList<ListRow>();

        if (products != null) {
            for (Map<String, Object> singleproduct : products) {

                // Each entry's "Product" map supplies the row title; rows follow the order of
                // products, so a row's position is its index into products.
                Map<String, Object> product = (Map<String, Object>) singleproduct.get("Product");

                Log.i("Product Details:", product.toString());


                TitleRow row = new TitleRow(product.get("name").toString());
                rows.add(row);
            }
        }


        // The "no products" text shows when products is null or empty.
        if (products != null && products.size() > 0) {
            no_products.setVisibility(View.GONE);
        }
        else {
            no_products.setVisibility(View.VISIBLE);
        }

        listAdapter.setRows(rows);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        AlertDialog alertDialog = new AlertDialog.Builder(ManageCredentialDetail.this).create();
        alertDialog.setTitle("Confirm");
        alertDialog.setMessage("Are you sure you want to remove this product from this credential?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes, Remove",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Shown before the request is sent; JSONLoaded or JSONError hides it.
                        showLoadingDialog();


                        // get a reference to the product
                        Map<String, Object> productEntry = products.get(position);
                        Map<String, Object> product = (Map<String, Object>) productEntry.get("OrderProduct");


                        // get a loader
                        JSONNetworkLoader loader = JSONNetworkLoader.getInstance();
                        loader.registerListener(ManageCredentialDetail.this);
                        // execute with some kind of request id
                        String url = Constants.serverURL("https://purchase.ticketing.example/RFID/mobile_remove_product/" + product.get("id") + "/");
                        // The reply comes back to JSONLoaded under the remove id.
                        loader.executeGet(TAG, REQUEST_ID_PRODUCT_REMOVE, url);
                    }
                });

        // The negative button only dismisses the dialog; nothing is sent.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No, Keep It",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
        alertDialog.show();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply for the product scanner is handled; a cancelled scan sends
        // nothing.
        if (requestCode == REQUEST_CODE_PRODUCT_SCAN && resultCode == RESULT_OK) {
            // The scanned product code goes to addProduct, which adds it to the credential shown
            // here.
            lastQR = data.getStringExtra("QR");
            Log.i("LAST QR:", lastQR);
            addProduct();

        }

    }
    @Override
    public void backClicked() {
        // The result is RESULT_CANCELED with an empty intent; the list screen rebuilds on request
        // code 1 regardless.
        setResult(RESULT_CANCELED,new Intent());
        finish();
    }
    /**
     * Puts the two extras onCreate reads, the event id and the credential code.
     */
    public static Intent intent(Context context, String eventId, String key) {
        Intent intent = new Intent(context, ManageCredentialDetail.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("Credential_QR", key);

        return intent;
    }
// loading methods
    private void showLoadingDialog() {

        // make the progress bar and show it
        progressDialog = new ProgressDialog(ManageCredentialDetail.this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait...");
        // Not cancelable, so the user cannot dismiss it; it stays until hideProgressDialog runs
        // from a reply or an error.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();


    }
    protected void hideProgressDialog() {

        {
            // Nulling the field makes a repeated call do nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }
    /**
     * The path needs both codes set: with credential code "C1" and scanned code "P9", the text
     * passed to Constants.serverURL ends in "C1/P9/".
     */
    private void addProduct() {

        showLoadingDialog();
        // get a loader
        JSONNetworkLoader loader = JSONNetworkLoader.getInstance();
        loader.registerListener(this);
        // execute with some kind of request id
        String url = Constants.serverURL("https://purchase.ticketing.example/RFID/mobile_add_product/" + Credential_QR + "/" + lastQR + "/");
        loader.executeGet(TAG, REQUEST_ID_PRODUCT_ADD, url);

    }
    private void lookUpCredential() {

        // The old product list is dropped and stays null until this lookup's reply sets it again.
        products=null;
        showLoadingDialog();
        // get a loader
        JSONNetworkLoader loader = JSONNetworkLoader.getInstance();
        loader.registerListener(this);
        // execute with some kind of request id
        String url = Constants.serverURL("https://purchase.ticketing.example/RFID/mobile_list_products/" + Credential_QR + "/");
        loader.executeGet(TAG, REQUEST_ID_QR_LOOKUP, url);

    }


    @Override
    public void JSONLoaded(String requestId, Object response) {

        // Hidden first for every reply, before the branch on request id.
        hideProgressDialog();


        // A null id, or one matching none of the three prefixes, gets no further handling after
        // the dialog is hidden.
        if (requestId != null && requestId.startsWith(REQUEST_ID_PRODUCT_ADD)) {
            // The add reply must parse to a Double; 1 means success, so 1.0 takes this branch and
            // 0.0 the "Sorry" branch.
            if ((Double) response == 1) {
                // alert that the product was successfully added
                AlertDialog alertDialog = new AlertDialog.Builder(ManageCredentialDetail.this).create();
                alertDialog.setTitle("Success");
                alertDialog.setMessage("The product was added to your credential!");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                alertDialog.show();

                // reload the credentials data
                lookUpCredential();

            }
            else{
                // alert that the product was not added
                AlertDialog alertDialog = new AlertDialog.Builder(ManageCredentialDetail.this).create();
                alertDialog.setTitle("Sorry");
                alertDialog.setMessage("The product could not be added.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                alertDialog.show();
            }
        }

        else if (requestId != null && requestId.startsWith(REQUEST_ID_PRODUCT_REMOVE)) {

            // Same numeric rule as for adding: 1 means the product was removed.
            if ((Double) response == 1) {


                // alert that the product was successfully removed
                AlertDialog alertDialog = new AlertDialog.Builder(ManageCredentialDetail.this).create();
                alertDialog.setTitle("Success");
                alertDialog.setMessage("The product was removed from this credential.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                // The lookup that follows shows a fresh progress dialog and rebuilds the rows
                // without the removed product.
                alertDialog.show();
                // reload the credentials data
                lookUpCredential();

            }
            else{


                // alert that the product was not removed
                AlertDialog alertDialog = new AlertDialog.Builder(ManageCredentialDetail.this).create();
                alertDialog.setTitle("Sorry");
                alertDialog.setMessage("The product could not be removed.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                alertDialog.show();
            }
        }


        else if (requestId != null && requestId.startsWith(REQUEST_ID_QR_LOOKUP)) {

            // A lookup reply that is not a map is ignored, and the screen keeps its previous name,
            // color and rows.
            if (response instanceof Map) {
                results = (Map<String, Object>) response;
                // The name sits two levels down, under "credential" then "Product"; the field is
                // reassigned to the inner map.
                credential = (Map<String, Object>) results.get("credential");
                credential = (Map<String, Object>) credential.get("Product");

                productName.setText(credential.get("name").toString());

                Log.i("CREDENTIAL", credential.toString());
                String color = (String) results.get("color");

                // The stored credential is built from reply values, not from the code the screen
                // was opened with: the key comes from "key" and the short name from "shortkey".
                Credential newCredential = new Credential();
                newCredential.setName(credential.get("name").toString());
                newCredential.setKey(results.get("key").toString());
                newCredential.setShortname(results.get("shortkey").toString());


                boolean credential_exists = false;

                List<Credential> existingCredentials = DataStore.getInstance(this).getCredentials();

                // Comparing against every stored key means looking up the same credential twice
                // stores it only once.
                for (Credential existingCredential : existingCredentials) {
                    if (existingCredential.getKey().equals(newCredential.getKey())) {

                        credential_exists = true;

                    }
                }


                if (!credential_exists) {

                    DataStore.getInstance(this).addCredential(newCredential, getApplicationContext());

                }
                // Replaced from the reply's "products"; a null here shows as the empty-list
                // placeholder in setupRows.
                products = (List<Map<String, Object>>) results.get("products");

                Log.i("PRODUCTS", "Total Products: " + (products == null ? 0 : products.size()));

                // Known color names map to fixed colors, purple is parsed from hex, and any other
                // name gives light gray; for example "orange" shows light gray.
                if (color.equals("white")) {
                    productColor.setBackgroundColor(Color.WHITE);
                } else if (color.equals("purple")) {
                    productColor.setBackgroundColor(Color.parseColor("#800080"));

                } else if (color.equals("green")) {
                    productColor.setBackgroundColor(Color.GREEN);

                } else if (color.equals("red")) {
                    productColor.setBackgroundColor(Color.RED);

                } else if (color.equals("yellow")) {
                    productColor.setBackgroundColor(Color.YELLOW);

                } else if (color.equals("blue")) {
                    productColor.setBackgroundColor(Color.BLUE);

                } else {
                    productColor.setBackgroundColor(Color.LTGRAY);

                }


                // reload the product rows
                setupRows();


            }
        }
    }
        @Override
        public void JSONError (String requestId, String errorCode){

            // Any error, for any of the three requests, hides the dialog, shows the not-found
            // toast and closes the screen.
            hideProgressDialog();

            // tell the user the credential was not found
            Toast toast = Toast.makeText(getApplicationContext(), "Sorry, this credential was not found. Please try again.", Toast.LENGTH_LONG);
            toast.show();
            finish();


        }
        @Override
        public String getContainerTag () {
            // The same TAG is passed to executeGet for every request made here.
            return TAG;
        }
        @Override
        public void onBackPressed () {

            finish();

        }
        @Override
        protected void onDestroy () {
            // A closed screen must not act on the answers to a later screen's requests.
            JSONNetworkLoader.getInstance().unregisterListener(this);
            super.onDestroy();
        }
    }
