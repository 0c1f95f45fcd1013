/*
 * Turns one title string into a list row for adapters built on the kr4lib ListRow interface.
 * getView asks needNewView whether to inflate the layout from getLayoutID, caches the title and
 * accessory views in a ViewHolder set as the view's tag, then sets the text and accessory
 * visibility. Subclasses override only those two hooks to change the layout, and getSortName
 * orders rows by title.
 */
package com.velnotra.saltlakecomiccon.listrows.text;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr4.kr4lib.listrows.ListRow;
import com.velnotra.saltlakecomiccon.R;

public class TextRow implements ListRow {
	
	protected boolean showRightAccessory;
	protected String title;
		
	// CONSTRUCTORS
	public TextRow(String title) {
		this(title, false);
	}
	
	public TextRow(String title, boolean showRightAccessory) {
		this.title = title;
		this.showRightAccessory = showRightAccessory;
	}
	
	// GETTERS
	@Override
	public View getView(Activity activity, int position, View convertView, ViewGroup parent) {
		if(needNewView(convertView)) {
			convertView = activity.getLayoutInflater().inflate(getLayoutID(), null);
			
			ViewHolder  holder = new ViewHolder();
			// The ViewHolder becomes the view's tag, and the binding below reads the title and
			// accessory views back from it.
			holder.titleText = (TextView) convertView.findViewById(R.id.textRowText);
			holder.accessory = (ImageView) convertView.findViewById(R.id.accessoryImage);
			convertView.setTag(holder);
		}
	
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.titleText.setText(title);
		
		// The accessory view is optional in a layout: without accessoryImage the holder field is
		// null, and visibility is left alone.
		if(holder.accessory != null && showRightAccessory) holder.accessory.setVisibility(View.VISIBLE);
		else if(holder.accessory != null) holder.accessory.setVisibility(View.GONE);
		return convertView;
	}
	
	final class ViewHolder {
		ImageView accessory;
        TextView titleText;
	}

    /*
     * sort by getSortName
     */
	@Override
	public String getSortName() {
		return title;
	}
	
	// HELPER METHODS
	public boolean needNewView(View convertView) {
		// Returns true when there is no recycled view or its tag isn't a TextRow; each subclass
		// repeats this check with its own type.
		return convertView != null ? !(convertView.getTag() instanceof TextRow) : true;
	}
	
	public int getLayoutID() {
		return R.layout.listrow_text;
	}
}
