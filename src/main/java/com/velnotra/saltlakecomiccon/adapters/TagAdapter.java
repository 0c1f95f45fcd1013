/*
 * Supplies a grid with one TextView per tag. It reuses a recycled cell when one is given;
 * otherwise it creates a padded, centred one. On each bind it looks the tag up in the selected
 * list. A found tag gets a blue cell with white text, and any other tag a grey cell with dark
 * text. A null selected list counts as nothing selected.
 */
package com.velnotra.saltlakecomiccon.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Tags for a grid, one cell each. A tag in the selected list shows highlighted; the adapter keeps
 * the caller's selected list, so a change to it shows after notifyDataSetChanged.
 */
public class TagAdapter extends BaseAdapter {

    private Context context;
    private List<String> tags;
    private List<String> selected;

    public TagAdapter(Context context, List<String> tags, List<String> selected) {
        this.context = context;
        this.tags = tags;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            // Converts 8 dp to pixels for the current screen; at a density of 2.0 this gives 16
            // px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            cell.setPadding(padding, padding, padding, padding);
            cell.setGravity(Gravity.CENTER);
        }
        String tag = tags.get(position);
        // contains compares with equals, so one selected entry highlights every tag with the same
        // text.
        boolean isSelected = selected != null && selected.contains(tag);
        cell.setText(tag);
        cell.setBackgroundColor(isSelected ? 0xFF1565C0 : 0xFFE0E0E0);
        cell.setTextColor(isSelected ? 0xFFFFFFFF : 0xFF212121);
        return cell;
    }
}
