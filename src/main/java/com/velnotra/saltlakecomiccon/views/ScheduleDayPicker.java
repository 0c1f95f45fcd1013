/*
 * Day picker that shows a month title and one equal-width label per ScheduleDay, highlighting the
 * label whose index matches selectedDay. setScheduleData stores the list and the selection and
 * rebuilds the labels, after which highlightSelectedDay recolors them. setSelectedDay and taps
 * only recolor. A tap reads the label's index from its tag, updates selectedDay and reports it to
 * a weakly held ScheduleDayPickerListener. With no days, the label container is hidden.
 */
package com.velnotra.saltlakecomiccon.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.kr4.kr4lib.utils.KR4Utils;
import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.model.ScheduleDay;

import java.lang.ref.WeakReference;
import java.util.List;

public class ScheduleDayPicker extends LinearLayout implements View.OnClickListener
{
    private LinearLayout dayContainer;
    private TextView monthTitle;
    private List<ScheduleDay> scheduleDays;
    /**
     * Indexes both scheduleDays and dayContainer's children; a value outside the list highlights
     * no label.
     */
    private int selectedDay;
    private WeakReference<ScheduleDayPickerListener> dayPickerListener;
    /**
     * Kept so that onClick, which receives no context, can pass one to highlightSelectedDay.
     */
    private Context savedContext;

    // =========================================================
    //                     Constructors
    // =========================================================

    public ScheduleDayPicker(Context context)
    {
        this(context, null);
        savedContext = context;
    }

    public ScheduleDayPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setupView(context);
        savedContext = context;
    }

    // =========================================================
    //                  Initialization methods
    // =========================================================

    /**
     * Sets up the view elements
     *
     * @param context the context that is being used
     */
    private void setupView(Context context)
    {
        // inflate the root view
        View rootView = View.inflate(context, R.layout.view_schedule_day_picker, this);

        dayContainer = (LinearLayout) rootView.findViewById(R.id.dayContainer);
        monthTitle = (TextView) rootView.findViewById(R.id.monthTitle);

        // scheduleDays is still null at construction, so outside edit mode this hides the day
        // container; labels appear only after setScheduleData.
        setupSchedule(context);
    }

    private void setupSchedule(Context context)
    {
        if(isInEditMode())
        {
            // Placeholder text for the layout editor, where no schedule data exists.
            monthTitle.setText("Month");
        }
        else
        {
            // A null or empty list hides the container and returns before getMonthTitle, which
            // reads index 0.
            if(scheduleDays == null || scheduleDays.size() == 0)
            {
                dayContainer.setVisibility(View.GONE);
                return;
            }

            // change the visibility of the day container
            dayContainer.setVisibility(View.VISIBLE);

            // set the month title
            monthTitle.setText(getMonthTitle());

            // set up the view, without the labels of earlier data
            dayContainer.removeAllViews();
            for(int i = 0; i < scheduleDays.size(); i++)
            {
                String day = scheduleDays.get(i).getDayAsString();
                // Integer.parseInt needs getDayAsString to return digits only, or it throws
                // NumberFormatException. The parsed number goes to KR4Utils.getOrdinalSuffix, and
                // the result is appended to the day text.
                day = day + KR4Utils.getOrdinalSuffix(Integer.parseInt(day));
                // Each label uses its own day's month, so a schedule that crosses months shows
                // different months on different labels, while monthTitle shows only the first
                // day's month.
                String title = getMonthTitleByDay(i) + " " + day;
                title = title.toUpperCase();

                TextView label = new TextView(context);
                label.setText(title);

                // The id and the tag both hold the list index; onClick reads the tag and unboxes
                // the Integer set here.
                label.setId(i);

                // Width 0 with weight 1 gives each label an equal share of dayContainer's width.
                // TableRow.LayoutParams extends LinearLayout.LayoutParams, so this LinearLayout
                // honors the weight.
                TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);

                label.setLayoutParams(params);
                label.setGravity(Gravity.CENTER);
                label.setTextColor(getResources().getColor(R.color.white));
                label.setTypeface(null, Typeface.BOLD);
                label.setTag(i);
                // The int is widened to float, which TextView interprets as scaled pixels (sp).
                label.setTextSize(12);
                label.setOnClickListener(this);

                int padding = paddingInPixels(context, 5);

                // Horizontal padding is twice the vertical padding: 10dp at the sides and 5dp at
                // the top and bottom.
                label.setPadding(padding * 2, padding, padding * 2, padding);

                dayContainer.addView(label);
            }

            // highlight the selected day
            highlightSelectedDay(context);
        }
    }

    public void setScheduleData(Context context, List<ScheduleDay> scheduleDays, int day)
    {
        this.scheduleDays = scheduleDays;
        this.selectedDay = day;

        // Rebuilds every label from the new list, then applies the new selection.
        setupSchedule(context);
    }

    private void highlightSelectedDay(Context context)
    {
        // highlight the selected day
        for(int i = 0; i < dayContainer.getChildCount(); i++)
        {
            View view = dayContainer.getChildAt(i);
            if(view instanceof TextView)
            {
                // The child index equals the list index because labels are added in list order
                // after removeAllViews.
                if(i == selectedDay)
                {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.highlight_text_color));
                }
                else
                {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.highlight_off_text_color));
                }
            }
        }
    }

    private int paddingInPixels(Context context, int padding)
    {
        float scale = getResources().getDisplayMetrics().density;

        // Converts dp to pixels, rounding to the nearest pixel. Density 2.0 gives 5 * 2 + 0.5 =
        // 10.5, cast to 10; density 1.5 gives 7.5 + 0.5 = 8.
        return (int)(padding * scale + 0.5f);
    }

    private String getMonthTitle()
    {
        return scheduleDays.get(0).getMonthAsString(true);
    }

    private String getMonthTitleByDay(int day)
    {
        return scheduleDays.get(day).getMonthAsString(true);
    }

    // =========================================================
    //                  Getter/Setter methods
    // =========================================================

    public List<ScheduleDay> getScheduleDays()
    {
        return scheduleDays;
    }

    public void setScheduleDays(List<ScheduleDay> scheduleDays)
    {
        // Only stores the list; the labels are not rebuilt until setScheduleData runs.
        this.scheduleDays = scheduleDays;
    }

    public int getSelectedDay()
    {
        return selectedDay;
    }

    public void setSelectedDay(Context context, int selectedDay)
    {
        this.selectedDay = selectedDay;

        // Recolors the existing labels without rebuilding them and without notifying the listener.
        highlightSelectedDay(context);
    }

    // =========================================================
    //                   ScheduleDayPickerListener methods
    // =========================================================

    public interface ScheduleDayPickerListener
    {
        public void daySelected(int day);
    }

    public void setDayPickerListener(ScheduleDayPickerListener dayPickerListener)
    {
        this.dayPickerListener = new WeakReference<>(dayPickerListener);
    }

    // =========================================================
    //                  View.OnClickListener methods
    // =========================================================

    @Override
    public void onClick(View v)
    {
        // Only the labels built in setupSchedule get this listener, so the tag is their Integer
        // index.
        selectedDay = (int)v.getTag();

        highlightSelectedDay(savedContext);

        // The listener is told after the recolor and is skipped if it was never set or has been
        // collected.
        if(dayPickerListener != null && dayPickerListener.get() != null)
        {
            dayPickerListener.get().daySelected(selectedDay);
        }
    }
}
