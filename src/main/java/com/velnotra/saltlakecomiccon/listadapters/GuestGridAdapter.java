/*
 * Binds Guest objects to grid cells inflated from gridcell_guest, reusing recycled cells. Each
 * cell gets the first and last name joined by a space, and Picasso loads the guest's image into
 * it. A null guest list reports zero cells.
 */
package com.velnotra.saltlakecomiccon.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Guest;

import java.util.List;

/**
 * Grid of guests, one cell per guest with its image and name, in the order of the given list.
 */
public class GuestGridAdapter extends BaseAdapter {

    private Context context;
    private List<Guest> guests;

    public GuestGridAdapter(Context context, List<Guest> guests) {
        this.context = context;
        this.guests = guests;
    }

    @Override
    public int getCount() {
        return guests != null ? guests.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return guests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridcell_guest, parent, false);
        }

        Guest guest = guests.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.guestGridImage);
        TextView name = (TextView) convertView.findViewById(R.id.guestGridName);
        // A null name part prints as "null", as Java string concatenation does.
        name.setText(guest.getFirstName() + " " + guest.getLastName());

        // A guest without an image shows the empty frame.
        if (guest.getFullImagePath() != null) {
            Picasso.with(context).load(guest.getImageUrl()).into(image);
        } else {
            // A recycled cell may still have a load running for an earlier guest. Cancelling it
            // stops that image from arriving after the cell has been cleared for this guest.
            Picasso.with(context).cancelRequest(image);
            image.setImageDrawable(null);
        }
        return convertView;
    }
}
