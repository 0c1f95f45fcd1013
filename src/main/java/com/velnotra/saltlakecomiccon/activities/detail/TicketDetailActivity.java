/*
 * Shows the QR image of one stored ticket, chosen by its position in TicketStore's list. The user
 * can delete that ticket after a confirmation dialog. On confirmation the same index is removed
 * from the store and the screen closes.
 */
package com.velnotra.saltlakecomiccon.activities.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.DetailViewActivity;
import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.store.TicketStore;

public class TicketDetailActivity extends DetailViewActivity implements View.OnClickListener {
    private static final String TAG = "FindOrderActivity";

    private static final String REQUEST_ID_FIND_ORDER = "REQUEST_ID_FIND_ORDER";

    private ImageView ticketImage;
    private Button deleteButton;
    private int ticketIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_detail);

        this.ticketImage = (ImageView)findViewById(R.id.ticketImage);
        this.deleteButton = (Button)findViewById(R.id.deleteButton);
        this.deleteButton.setOnClickListener(this);

        Intent intent = getIntent();
        // The index defaults to 0 when the extra is absent, and it must fall inside the store's
        // ticket list for the get below.
        ticketIndex = intent.getIntExtra("ticketIndex", 0);
        Ticket ticket = TicketStore.getInstance(this).getTickets().get(ticketIndex);

        ticketImage.setImageBitmap(ticket.getQRImage());

        setupHeader();
    }

    @Override
    public void onClick(View v) {
        if(v == this.deleteButton) {
            // Kept in a final local so the dialog's button listener can reach the activity.
            final Context context = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Are you sure?");
            builder.setMessage("Are you sure you want to remove this pass?  Make sure you have checked in first!")
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removal uses the index read in onCreate, so it deletes whichever
                            // ticket sits at that position in the store's list.
                            TicketStore.getInstance(context).removeTicket(ticketIndex, context);
                            finish();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void backClicked() {
        finish();
    }

    @Override
    public String getTrackingName() {
        return "Ticket Detail";
    }
}
