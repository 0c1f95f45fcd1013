/*
 * A TextRow variant that draws its title with the question row layout and never shows the
 * accessory image.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.view.View;

import com.velnotra.saltlakecomiccon.R;

public class QuestionRow extends TextRow {
	public QuestionRow(String title) {
		super(title);
	}
	
	public boolean needNewView(View convertView) {
		return convertView != null ? !(convertView.getTag() instanceof QuestionRow) : true;
	}
	
	public int getLayoutID() {
		return R.layout.listrow_question;
	}
}
