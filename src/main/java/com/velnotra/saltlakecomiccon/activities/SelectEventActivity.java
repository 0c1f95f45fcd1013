/*
 * Shows the events passed in and returns the one picked. intent puts the whole list in an extra.
 * onCreate turns each EventInfo into a two-line row in the list's order. A tap returns the id of
 * the event at that position.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.EventInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the events passed in, each by its name and dates. Picking one finishes with RESULT_OK and
 * the event's id as the "SELECTED_EVENT_ID" extra.
 */
public class SelectEventActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ArrayList<EventInfo> eventList;

    public static Intent intent(Context context, ArrayList<EventInfo> eventList) {
        Intent intent = new Intent(context, SelectEventActivity.class);
        intent.putExtra("eventList", eventList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_event);

        // The list was stored as a Serializable extra, so the cast is unchecked; EventInfo must
        // itself be serializable to make the trip.
        eventList = (ArrayList<EventInfo>) getIntent().getSerializableExtra("eventList");

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (EventInfo event : eventList) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", event.name);
            row.put("dates", event.dates);
            rows.add(row);
        }

        ListView listView = (ListView) findViewById(R.id.eventListView);
        // simple_list_item_2 shows the "name" key in text1 and "dates" in text2.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "dates"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        // The rows were built from eventList in order, so position indexes it directly.
        result.putExtra("SELECTED_EVENT_ID", eventList.get(position).id);
        setResult(RESULT_OK, result);
        finish();
    }
}
