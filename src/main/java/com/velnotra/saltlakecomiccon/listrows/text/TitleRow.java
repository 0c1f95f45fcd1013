/*
 * A TextRow variant that draws its title with the title row layout and never shows the accessory
 * image.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class TitleRow extends TextRow {
	public TitleRow(String title) {
		super(title);
	}
	
	public boolean needNewView(View convertView) {
		return convertView != null ? !(convertView.getTag() instanceof TitleRow) : true;
	}
	
	public int getLayoutID() {
		return R.layout.listrow_title;
	}
}
