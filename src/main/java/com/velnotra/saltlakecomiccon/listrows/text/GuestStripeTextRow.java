/*
 * A TextRow variant that draws its title with the guest stripe row layout and no accessory image,
 * leaving all inflating and binding to TextRow.getView.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class GuestStripeTextRow extends TextRow {
	public GuestStripeTextRow(String title) {
		super(title);
	}
	
	public boolean needNewView(View convertView) {
		return convertView != null ? !(convertView.getTag() instanceof GuestStripeTextRow) : true;
	}
	
	public int getLayoutID() {
		return R.layout.listrow_guest_stripe;
	}
}
