/*
 * A TextRow variant that draws its title with the vendor stripe row layout and no accessory image,
 * leaving binding to TextRow.getView.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class VendorStripeTextRow extends TextRow {
	public VendorStripeTextRow(String title) {
		super(title);
	}
	
	public boolean needNewView(View convertView) {
		return convertView != null ? !(convertView.getTag() instanceof VendorStripeTextRow) : true;
	}
	
	public int getLayoutID() {
		return R.layout.listrow_vendor_stripe;
	}
}
