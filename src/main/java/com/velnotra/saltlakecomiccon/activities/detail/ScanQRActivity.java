package com.velnotra.saltlakecomiccon.activities.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.velnotra.saltlakecomiccon.utils.Utils;

/**
 * Scans a QR code with the device's barcode scanner app and returns its text as the "QR" extra.
 * Without a scanner app, or when the scan is cancelled, it returns RESULT_CANCELED.
 */
public class ScanQRActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scanner is already open when the activity is recreated.
        if (savedInstanceState != null) { return; }

        Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN");
        scanIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");

        if (Utils.intentIsAvailable(this, scanIntent)) {
            startActivityForResult(scanIntent, REQUEST_CODE_SCAN);
        } else {
            Toast.makeText(this, "No barcode scanner app is installed.", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SCAN) { return; }

        if (resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("QR", data.getStringExtra("SCAN_RESULT"));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
