/*
 * Shows a received push notification's alert text with a close button and, when the intent carries
 * a notification type, a view button. For the type "url", the view button opens CustomViewActivity
 * for the current event with the "notification_extra" value; any other type just closes the
 * screen.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.CustomViewActivity;
import com.velnotra.saltlakecomiccon.store.DataStore;

public class ShowPushActivity extends AppCompatActivity {
    private static Context context;
    private TextView notification_area;
    private String notificationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_push);

        Log.i("STRING", getIntent().getStringExtra("alert"));

        notification_area = (TextView) findViewById(R.id.notificationText);
        // A missing "alert" extra leaves the text view holding null text.
        notification_area.setText(getIntent().getStringExtra("alert"));

        Button view_button = (Button) findViewById(R.id.view_button);
        notificationType = getIntent().getStringExtra("notification_type");

        // Without a type the view button keeps its visibility from the layout.
        if (notificationType != null) {
            view_button.setVisibility(View.VISIBLE);
            view_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only "url" opens anything; every type closes this screen after the click.
                    if (notificationType.equals("url")) {
                        String url = getIntent().getStringExtra("notification_extra");
                        // The url is passed for the event currently selected in the DataStore.
                        Intent intent = new Intent(CustomViewActivity.intent(getApplicationContext(),DataStore.getCurrentEventID(),url,""));
                        startActivity(intent);
                    }
                    ShowPushActivity.this.finish();
                }
            });
        }
        findViewById(R.id.notificationCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPushActivity.this.finish();
            }
        });
    }
}
