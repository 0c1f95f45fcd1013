// Stand-in for the outside library kr4lib (class com.kr4.kr4lib.adapters.SectionIndexedListRowAdapter),
// which no registry serves. Written for this project from its callers, with only the members they use.
package com.kr4.kr4lib.adapters;

import android.app.Activity;
import android.widget.SectionIndexer;

import com.kr4.kr4lib.listrows.ListRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListRowAdapter whose sections are the upper-case first letters of the rows' sort names, in the
 * order they first appear ("#" for a row with no name). No header rows are added: position i is
 * still rows.get(i).
 */
public class SectionIndexedListRowAdapter extends ListRowAdapter implements SectionIndexer {

    private String[] sections = new String[0];
    private int[] sectionStarts = new int[0];
    private int[] sectionOfRow = new int[0];

    public SectionIndexedListRowAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void setRows(List<ListRow> rows) {
        List<String> names = new ArrayList<String>();
        List<Integer> starts = new ArrayList<Integer>();
        sectionOfRow = new int[rows.size()];

        for (int i = 0; i < rows.size(); i++) {
            String letter = sectionLetter(rows.get(i).getSortName());
            int section = names.indexOf(letter);
            if (section < 0) {
                section = names.size();
                names.add(letter);
                starts.add(i);
            }
            sectionOfRow[i] = section;
        }

        sections = names.toArray(new String[names.size()]);
        sectionStarts = new int[starts.size()];
        for (int i = 0; i < sectionStarts.length; i++)
            sectionStarts[i] = starts.get(i);

        super.setRows(rows);
    }

    private static String sectionLetter(String sortName) {
        if (sortName == null || sortName.trim().length() == 0)
            return "#";
        return sortName.trim().substring(0, 1).toUpperCase();
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * The first row of the section. An index outside the sections is clipped to the nearest one.
     */
    @Override
    public int getPositionForSection(int section) {
        if (sectionStarts.length == 0)
            return 0;
        return sectionStarts[Math.max(0, Math.min(section, sectionStarts.length - 1))];
    }

    /**
     * The section of the row. A position outside the rows is clipped to the nearest row.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (sectionOfRow.length == 0)
            return 0;
        return sectionOfRow[Math.max(0, Math.min(position, sectionOfRow.length - 1))];
    }
}
