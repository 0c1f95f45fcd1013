/*
 * Binds one ScheduleItem to a row inflated from listrow_schedule_item and keeps its five text
 * views in a ViewHolder stored as the row's tag. On each bind it fills the title, time and
 * location and attaches the item and the shared listener to both buttons. It labels the add button
 * from whether DataStore holds the item in My Schedule. That button is hidden unless both the row
 * flag and the application setting allow it. getSortName orders rows by title.
 */
package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleItem;
import com.velnotra.saltlakecomiccon.store.DataStore;

/**
 * One schedule item in a list: title, time, location, and the SHOW ON MAP and ADD/REMOVE buttons.
 * Both buttons carry the item as their tag and report to the listener set with setClickListener.
 */
public class ScheduleItemRow implements ListRow {

    private ScheduleItem item;
    private boolean showAddRemove;
    /**
     * This stays null until setClickListener runs, and getView passes it on unchanged, so buttons
     * bound before then have no listener.
     */
    private View.OnClickListener clickListener;

    /**
     * showAddRemove shows the ADD/REMOVE button, when the app allows a personal schedule.
     */
    public ScheduleItemRow(ScheduleItem item, boolean showAddRemove) {
        this.item = item;
        this.showAddRemove = showAddRemove;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView(Activity activity, int position, View convertView, ViewGroup parent) {
        // A row recycled from another row type carries no ViewHolder tag, so it is inflated afresh
        // instead of reused.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listrow_schedule_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.scheduleItemTitle);
            holder.timeText = (TextView) convertView.findViewById(R.id.scheduleItemTime);
            holder.locationText = (TextView) convertView.findViewById(R.id.scheduleItemLocation);
            holder.showOnMapText = (TextView) convertView.findViewById(R.id.showOnMapText);
            holder.addRemoveText = (TextView) convertView.findViewById(R.id.addRemoveText);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.titleText.setText(item.getTitle());
        // Items without an end time (no_end_time) show the start time alone.
        String endTime = item.getEndTime();
        // For example, a start of "10:00 AM" and an end of "11:00 AM" give "10:00 AM - 11:00 AM",
        // while a null or empty end gives just "10:00 AM".
        holder.timeText.setText((endTime == null || endTime.length() == 0) ? item.getStartTime() : item.getStartTime() + " - " + endTime);
        holder.locationText.setText(item.getLocationName());

        holder.showOnMapText.setTag(item);
        holder.showOnMapText.setOnClickListener(clickListener);
        holder.addRemoveText.setTag(item);
        holder.addRemoveText.setOnClickListener(clickListener);
        // The label is worked out again on every bind, so after an add or remove the row shows the
        // new state once the list redraws.
        holder.addRemoveText.setText(DataStore.getInstance(activity).isItemInMySchedule(item) ? "REMOVE" : "ADD");
        boolean addRemoveShown = showAddRemove && MainApplication.getInstance().allows_personal_schedule;
        holder.addRemoveText.setVisibility(addRemoveShown ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public String getSortName() {
        return item.getTitle();
    }

    static final class ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView locationText;
        TextView showOnMapText;
        TextView addRemoveText;
    }
}
