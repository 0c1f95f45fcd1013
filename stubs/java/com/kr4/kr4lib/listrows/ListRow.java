// Stand-in for the outside library kr4lib (class com.kr4.kr4lib.listrows.ListRow), which no registry
// serves. Written for this project from its callers, with only the members they use.
package com.kr4.kr4lib.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a ListRowAdapter. The row builds (or rebinds the given convertView) its own view.
 */
public interface ListRow {
    View getView(Activity activity, int position, View convertView, ViewGroup parent);

    /**
     * The name SectionIndexedListRowAdapter takes the section letter from.
     */
    String getSortName();
}
