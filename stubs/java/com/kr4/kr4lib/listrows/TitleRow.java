// Stand-in for the outside library kr4lib (class com.kr4.kr4lib.listrows.TitleRow), which no registry
// serves. Written for this project from its callers, with only the members they use.
package com.kr4.kr4lib.listrows;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A row that shows one line of text in a plain TextView.
 */
public class TitleRow implements ListRow {

    private String title;

    public TitleRow(String title) {
        this.title = title;
    }

    @Override
    public View getView(Activity activity, int position, View convertView, ViewGroup parent) {
        // Only a view made by a TitleRow is reused; rows of other kinds may share the list.
        TextView textView;
        if (convertView != null && convertView.getTag() instanceof TitleRow) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(activity);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    activity.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        textView.setTag(this);
        textView.setText(title);
        return textView;
    }

    @Override
    public String getSortName() {
        return title;
    }
}
