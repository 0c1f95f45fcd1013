/*
 * Shows a web page inside the app under a detail header colored for the event. The static intent
 * factory stores the event id, page URL and title as extras under the same keys that onCreate
 * reads back, so callers should build the Intent through it. onCreate looks up the event's style
 * to color the header, sets the title, wires the back button, configures the WebView and then
 * loads the URL.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public class CustomViewActivity extends DetailViewActivity {

    WebView customWebView;
    EventStyle style;
    String event_id;
    DetailHeaderView detailHeader;
    String customURL;
    String customTitle;
    private ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_view);
        // These keys must match the ones written by intent(). The style looked up from this id
        // must exist, because its primaryColor is read for the header a few lines below.
        event_id = getIntent().getStringExtra("eventId");
        style = EventStyleStore.getInstance(this).getEventStyleById(event_id);

        detailHeader = (DetailHeaderView) findViewById(R.id.headerView);

        customTitle = getIntent().getStringExtra("customTitle");
        customURL = getIntent().getStringExtra("customURL");

        detailHeader.setBackgroundColor(style.primaryColor);
        setupHeader(customTitle);

        detailHeader.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        customWebView = (WebView) findViewById(R.id.customWebView);

        // JavaScript, DOM storage and database storage are all turned on so pages that depend on
        // scripts and client-side storage work inside the view.
        customWebView.getSettings().setDatabaseEnabled(true);
        customWebView.getSettings().setAllowContentAccess(true);
        customWebView.getSettings().setJavaScriptEnabled(true);
        customWebView.getSettings().setDomStorageEnabled(true);
        // Returning false lets the WebView follow every link itself, so navigation stays on this
        // screen instead of being handed to an external browser.
        customWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        customWebView.loadUrl(customURL);

    }

    private void showLoadingView() {
        spinner.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        spinner.setVisibility(View.GONE);
    }

    @Override
    public String getTrackingName() {
        return "CustomView";
    }

    @Override
    public void backClicked() {
        finish();
    }

    /**
     * Builds the launch Intent. The three extra keys are exactly the ones onCreate reads.
     */
    public static Intent intent(Context context, String eventId, String customURL, String customTitle) {
        Intent intent = new Intent(context, CustomViewActivity.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("customURL", customURL);
        intent.putExtra("customTitle", customTitle);

        return intent;
    }
}
