// Stand-in for the outside library kr4lib (class com.kr4.kr4lib.adapters.ListRowAdapter), which no
// registry serves. Written for this project from its callers, with only the members they use.
package com.kr4.kr4lib.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.kr4.kr4lib.listrows.ListRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of ListRows. Position i is rows.get(i), and each row draws its own view.
 */
public class ListRowAdapter extends BaseAdapter {

    protected Activity activity;
    protected List<ListRow> rows = new ArrayList<ListRow>();

    public ListRowAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces all rows and refreshes the list.
     */
    public void setRows(List<ListRow> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rows.get(position).getView(activity, position, convertView, parent);
    }
}
