/*
 * Lists the names of the data store's news stories and opens a detail screen for the one tapped.
 * onCreateView attaches a ListRowAdapter, builds one text row per story, then shows a notice when
 * there are no stories. A tap re-reads the story list and uses the tapped position as an index
 * into it, so row order must match the store's list order.
 */
package com.velnotra.saltlakecomiccon.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kr4.kr4lib.adapters.ListRowAdapter;
import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.activities.detail.FeatureDetailActivity;
import com.velnotra.saltlakecomiccon.listrows.text.TextRow;
import com.velnotra.saltlakecomiccon.model.StoryItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

import java.util.ArrayList;
import java.util.List;

public class FAQFragment extends Fragment implements AdapterView.OnItemClickListener
{
    private android.widget.ListView listView;
    private ListRowAdapter adapter;
    private TextView noNewsView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        noNewsView = rootView.findViewById(R.id.noNewsNotification);
        listView = rootView.findViewById(R.id.faqListView);
        listView.setOnItemClickListener(this);

        // The adapter must exist and be attached before setupListRows, which hands it the rows.
        adapter = new ListRowAdapter(getActivity());
        listView.setAdapter(adapter);

        this.setupListRows();

        // A null list and an empty list both count as having no stories; the notice is hidden in
        // every other case.
        if(DataStore.getInstance(getActivity()).getNews() == null || DataStore.getInstance(getActivity()).getNews().size() < 1)
            noNewsView.setVisibility(View.VISIBLE);
        else
            noNewsView.setVisibility(View.GONE);

        return rootView;
    }

    private void setupListRows()
    {
        List<ListRow> rows = new ArrayList<ListRow>();

        List<StoryItem> newsItems = DataStore.getInstance(getActivity()).getNews();

        // A null or empty list leaves rows empty, and setRows still runs, so any earlier rows are
        // cleared.
        if(newsItems != null && newsItems.size() > 0)
            for(StoryItem item : newsItems)
                rows.add(new TextRow(item.getName(), true));

        adapter.setRows(rows);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        List<StoryItem> newsItems = DataStore.getInstance(getActivity()).getNews();

        // News might have changed since the rows were built, so it's possible that i may
        //  be greater than newsItems.size()...
        if(newsItems != null && newsItems.size() > i)
        {
            StoryItem item = newsItems.get(i);
            Intent intent = new Intent(getActivity(), FeatureDetailActivity.class);
            // The detail screen receives the story's title, body and large image URL as extras
            // under these keys.
            intent.putExtra("titleText", item.getName());
            intent.putExtra("content", item.getContent());
            intent.putExtra("imagePath", item.getLargeImageURL());

            startActivity(intent);
        }

    }
}
