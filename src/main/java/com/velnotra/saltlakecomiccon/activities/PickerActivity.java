/*
 * Lists string values and returns the one tapped. getIntent packs the tag, title, cancel label,
 * values and current value as extras. onCreate builds one PickerTextRow per value, in order, and
 * marks the row equal to the current value. A tapped row returns the value at its position. The
 * cancel button and back both go through onBackPressed, so either one returns only the tag.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.listrows.text.PickerTextRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists values to choose one from, the current one marked. The choice comes back as
 * SELECTED_VALUE with RESULT_OK; the caller's TAG always comes back, also with RESULT_CANCELED
 * when the cancel button or back is pressed. The optional PICKER_TYPE extra ("schedule",
 * "guest", ...) colours the header with the colour <type>_transparent.
 */
public class PickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Kept so that a tapped row's position can be mapped back to its value.
     */
    private ArrayList<String> values;
    /**
     * Held as Serializable so callers may tag a request with any serializable key, not only a
     * String.
     */
    private Serializable tag;

    /**
     * The String tag is passed on as a Serializable, and a null cancel label means no cancel
     * button is shown.
     */
    public static Intent getIntent(Context context, String tag, String title, List<String> values, String selectedValue) {
        return getIntent(context, tag, title, null, values, selectedValue);
    }

    /**
     * cancelText, when not null, is the label of a button that cancels the picker.
     */
    public static Intent getIntent(Context context, Serializable tag, String title, String cancelText, List<String> values, String selectedValue) {
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra("TAG", tag);
        intent.putExtra("TITLE", title);
        intent.putExtra("CANCEL_TEXT", cancelText);
        // Copied into a new ArrayList because putStringArrayListExtra takes only an ArrayList,
        // whatever List the caller passed in.
        intent.putStringArrayListExtra("VALUES", new ArrayList<String>(values));
        intent.putExtra("SELECTED_VALUE", selectedValue);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_picker);

        Intent intent = getIntent();
        tag = intent.getSerializableExtra("TAG");
        values = intent.getStringArrayListExtra("VALUES");
        String selectedValue = intent.getStringExtra("SELECTED_VALUE");

        TextView header = (TextView) findViewById(R.id.pickerHeader);
        header.setText(intent.getStringExtra("TITLE"));
        String pickerType = intent.getStringExtra("PICKER_TYPE");
        // getIdentifier returns 0 when no colour has that name. For "guest" it looks up the colour
        // guest_transparent, and with no PICKER_TYPE, or an unknown one, the header keeps its
        // layout background. Neither getIntent overload sets PICKER_TYPE; callers add it to the
        // intent themselves.
        int color = pickerType == null ? 0 : getResources().getIdentifier(pickerType + "_transparent", "color", getPackageName());
        if (color != 0) {
            header.setBackgroundColor(getResources().getColor(color));
        }

        TextView cancelButton = (TextView) findViewById(R.id.pickerCancelButton);
        String cancelText = intent.getStringExtra("CANCEL_TEXT");
        if (cancelText != null) {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(this);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        List<ListRow> rows = new ArrayList<ListRow>();
        for (String value : values) {
            // Calling equals on the value lets a null selectedValue mark no row. Each value equal
            // to it is marked, so duplicates are all marked.
            rows.add(new PickerTextRow(value, value.equals(selectedValue)));
        }
        ListRowAdapter adapter = new ListRowAdapter(this);
        adapter.setRows(rows);
        ListView listView = (ListView) findViewById(R.id.pickerListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        result.putExtra("TAG", tag);
        // The rows were built one per value in the same order, so the position indexes values
        // directly.
        result.putExtra("SELECTED_VALUE", values.get(position));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("TAG", tag);
        // super is not called, because its default handling would also finish the screen, but
        // without the cancel result set here.
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
