/*
 * Shows an order-lookup form. Tapping the button returns the typed email address and order number
 * to the calling screen as result extras and closes this screen, leaving the lookup itself to the
 * caller.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velnotra.saltlakecomiccon.R;

public class FindOrderActivity extends DetailViewActivity implements View.OnClickListener {

    private EditText emailEditText;
    private EditText orderNumberEditText;
    private Button findOrderButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_order);
        this.emailEditText = (EditText) this.findViewById(R.id.emailAddressEditText);
        this.orderNumberEditText = (EditText) this.findViewById(R.id.orderNumberEditText);

        this.findOrderButton = (Button) this.findViewById(R.id.findOrderButton);
        this.findOrderButton.setOnClickListener(this);

        // Called after setContentView, because setupHeader finds the header in this layout.
        this.setupHeader("Lookup Order");

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View view) {
        // The find button is the only view that uses this listener, so any click means find.
        this.findOrder();

    }
    private void findOrder() {
        String emailAddress = this.emailEditText.getText().toString();
        String orderNumber = this.orderNumberEditText.getText().toString();

        // The fields are not checked, so empty text is returned as empty strings. The caller reads
        // the "emailAddress" and "orderNumber" extras.
        Intent intent = new Intent();
        intent.putExtra("emailAddress", emailAddress);
        intent.putExtra("orderNumber", orderNumber);

        this.setResult(RESULT_OK, intent);

        this.finish();

    }


    @Override
    public void backClicked() {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public String getTrackingName() {
        return "LookupOrder";
    }
}
