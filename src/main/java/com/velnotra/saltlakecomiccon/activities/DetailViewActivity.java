/*
 * Provides an abstract base for detail screens that share a header bar. onCreate reads the current
 * event id and its style before the framework's onCreate. After calling setContentView, subclasses
 * call one of the two setupHeader methods, which look up the header and apply the event's colour,
 * a title and a transparent back-button background. Subclasses supply the back action and a
 * tracking name. The menu key is consumed so that it has no effect on these screens.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInformation;
import com.velnotra.saltlakecomiccon.model.EventStyle;
import com.velnotra.saltlakecomiccon.store.DataStore;
import com.velnotra.saltlakecomiccon.store.EventConfiguration;
import com.velnotra.saltlakecomiccon.store.EventStyleStore;
import com.velnotra.saltlakecomiccon.views.DetailHeaderView;

public abstract class DetailViewActivity extends ActionBarActivity implements DetailHeaderView.HeaderClickListener {

    protected DetailHeaderView detailHeaderView;
    EventStyle style;
    String event_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The event id and style are resolved before super.onCreate, so they are ready for
        // anything done during creation.
        event_id = DataStore.getCurrentEventID();
        style = EventStyleStore.getInstance(getApplicationContext()).getEventStyleById(event_id);

        super.onCreate(savedInstanceState);


        // setupHeader repeats this lookup, because subclasses set their layout only after this
        // method returns.
        detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);

    }

    public abstract String getTrackingName();

    protected void setupHeader() {

        EventInformation eventInfo = EventConfiguration.getInstance(this).getSelectedEvent();
        detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);
        // A click listener is attached only when a selected event exists. Without one, header taps
        // aren't forwarded to backClicked.
        if (eventInfo != null && detailHeaderView != null) {
            detailHeaderView.setHeaderClickListener(this);
        }

        if (detailHeaderView.findViewById(R.id.headerTitle).toString() == ""){
            if (style != null) {
                detailHeaderView.setTitle(style.name);
            }

        }
        // When a style exists, its name becomes the title whatever the earlier check found.
        if (style != null) {
            detailHeaderView.setTitle(style.name);
        }


        if (style != null) {
            detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor);
        }

        detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);

        // With the event menu disabled, the back icon is removed, and the colour and transparent
        // background are applied again.
        if (!EventConfiguration.getInstance(this).isEnableEventMenu()) {
            detailHeaderView.setBackDrawable(null);
            if (style != null) {
                detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor);
            }
            detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);
        }

    }


    /**
     * The given title is applied last, so it replaces anything set earlier, unlike the other
     * variant, which uses the style's name.
     */
    protected void setupHeader(String title) {

        EventInformation eventInfo = EventConfiguration.getInstance(this).getSelectedEvent();
        detailHeaderView = (DetailHeaderView) findViewById(R.id.headerView);
        if (eventInfo != null && detailHeaderView != null) {
            detailHeaderView.setHeaderClickListener(this);
            detailHeaderView.setTitle(title);
        }
        if (style != null) {
            detailHeaderView.findViewById(R.id.detailHeaderRoot).setBackgroundColor(style.primaryColor);
        }
        detailHeaderView.findViewById(R.id.backButton).setBackgroundResource(android.R.color.transparent);

        detailHeaderView.setTitle(title);
    }


    @Override
    public abstract void backClicked();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Returning true marks the menu key as handled, so the framework does nothing further with
        // it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }


}
