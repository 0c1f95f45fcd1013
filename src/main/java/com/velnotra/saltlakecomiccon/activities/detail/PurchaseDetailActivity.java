/*
 * Opens the event's ticket purchase website in an in-app WebView under a header titled Purchase.
 * The event id arrives as an extra written by the static intent factory, and the event's style
 * supplies the slug that becomes the page path. The header back button and backClicked both close
 * the screen. A purchase view is tracked on creation.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.utils.Constants;
import com.velnotra.saltlakecomiccon.utils.Tracking;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public class PurchaseDetailActivity extends DetailViewActivity {

    WebView purchaseWebView;
    EventStyle style;
    String event_id;
    DetailHeaderView detailHeader;
    MainApplication mainApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        event_id = getIntent().getStringExtra("eventId");
        // The style must resolve for this id, because its slug is read when the purchase URL is
        // built below.
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

        detailHeader = (DetailHeaderView) findViewById(R.id.headerView);

        setupHeader("Purchase");

        detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        purchaseWebView = (WebView) findViewById(R.id.purchaseWebView);

        // Scripts, DOM storage and database storage are enabled so the purchase pages can run
        // inside the view.
        purchaseWebView.getSettings().setDatabaseEnabled(true);
        purchaseWebView.getSettings().setAllowContentAccess(true);
        purchaseWebView.getSettings().setJavaScriptEnabled(true);
        purchaseWebView.getSettings().setDomStorageEnabled(true);
        // Returning false keeps every link inside this WebView rather than opening an external
        // browser.
        purchaseWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        // Make URL for the purchase website
        purchaseWebView.loadUrl(Constants.serverURL("https://purchase.tickets.example/e/" + style.slug));

        mainApplication = (MainApplication) getApplication();

        // Uses section "purchase" with action "index" and an empty item id, since no single item
        // is being viewed.
        new Tracking().trackActionWithSection(mainApplication.current_event_id, mainApplication.user_id, "purchase", "index", "");

    }

    @Override
    public String getTrackingName() {
        return "Purchase";
    }


    @Override
    public void backClicked() {
        finish();
    }

    /**
     * Builds the launch Intent with the "eventId" extra that onCreate reads.
     */
    public static Intent intent(Context context, String eventId) {
        Intent intent = new Intent(context, PurchaseDetailActivity.class);
        intent.putExtra("eventId", eventId);
        return intent;
    }
}
