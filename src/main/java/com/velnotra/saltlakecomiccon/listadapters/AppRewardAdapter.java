/*
 * Binds a list of Goal objects to rows inflated from listrow_app_reward, reusing recycled rows.
 * Each row gets the goal's name and its points followed by " points". A null goal list reports
 * zero rows, so the list shows empty instead of failing.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Goal;

import java.util.List;

/**
 * Lists the ways to earn points: each goal's name with the points it gives.
 */
public class AppRewardAdapter extends BaseAdapter {

    private Context context;
    private List<Goal> goals;

    public AppRewardAdapter(Context context, List<Goal> goals) {
        this.context = context;
        this.goals = goals;
    }

    @Override
    public int getCount() {
        return goals != null ? goals.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against the parent but not attached, because the list view adds
            // it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.listrow_app_reward, parent, false);
        }

        Goal goal = goals.get(position);
        ((TextView) convertView.findViewById(R.id.rewardName)).setText(goal.name);
        ((TextView) convertView.findViewById(R.id.rewardPoints)).setText(goal.points + " points");
        return convertView;
    }
}
