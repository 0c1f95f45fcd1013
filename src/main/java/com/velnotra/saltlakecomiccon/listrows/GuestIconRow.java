package com.velnotra.saltlakecomiccon.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.squareup.picasso.Picasso;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.Guest;

/**
 * List row showing a guest's image and name. The sort name is the guest's first name, so a
 * section index groups guests by its first letter.
 */
public class GuestIconRow implements ListRow {

    private Guest guest;

    public GuestIconRow(Guest guest) {
        this.guest = guest;
    }

    @Override
    public View getView(Activity activity, int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getId() != R.id.guestIconRow) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listrow_guest_icon, parent, false);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.guestIconImage);
        TextView name = (TextView) convertView.findViewById(R.id.guestIconName);
        name.setText(guest.getFirstName() + " " + guest.getLastName());

        // A guest without an image shows the empty frame.
        if (guest.getFullImagePath() != null) {
            Picasso.with(activity).load(guest.getImageUrl()).into(image);
        } else {
            Picasso.with(activity).cancelRequest(image);
            image.setImageDrawable(null);
        }
        return convertView;
    }

    @Override
    public String getSortName() {
        return guest.getFirstName();
    }
}
