/*
 * A TextRow variant drawn with the picker row layout that can show the right accessory image.
 * TextRow.getView does the inflating and binding, using this class's layout and view check.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class PickerTextRow extends TextRow {
	
	protected boolean showRightAccessory;
	protected String title;
		
	// CONSTRUCTORS
	public PickerTextRow(String title) {
		this(title, false);
	}
	
	public PickerTextRow(String title, boolean showRightAccessory) {
		super(title, showRightAccessory);
	}
	
	// GETTERS
	public boolean needNewView(View convertView) {
		return convertView != null ? !(convertView.getTag() instanceof PickerTextRow) : true;
	}
	
	public int getLayoutID() {
		return R.layout.listrow_picker;
	}
}
