/*
 * Builds a fixed row of seven day buttons when the view is constructed. Each button comes from the
 * view_weekday layout, is sized from dimension resources, shows the locale's short weekday name,
 * and carries its day-of-week value as an Integer tag that listeners can read back.
 */
package com.lorvirio.alearny.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorvirio.alearny.R;
import com.lorvirio.alearny.util.ClockUtil;
import com.lorvirio.alearny.util.TextUtil;

import java.text.DateFormatSymbols;

/**
 * Layout holding one button per week day, each tagged with its day-of-week value
 */
public class WeekRepeats extends LinearLayout {

    public WeekRepeats (Context context) {
        this(context, null);
    }

    public WeekRepeats (Context context, AttributeSet attrs) {
        super(context, attrs);
        fillWeekDays();
    }

    private void fillWeekDays() {
        // fill week days
        Resources res = getContext().getResources();
        final int width = res.getDimensionPixelSize(R.dimen.weekday__layout_width);
        final int height = res.getDimensionPixelSize(R.dimen.weekday__layout_height);
        // Indexed by Calendar day constants 1 to 7, with index 0 unused, so each weekDay must fall
        // in 1 to 7.
        final String[] weekdays = new DateFormatSymbols().getShortWeekdays();

        for (int dayPos = 1; dayPos <= 7; dayPos += 1) {
            // ClockUtil decides which day appears at each display position, so the button order
            // follows its mapping.
            final int weekDay = ClockUtil.getDayOfWeekByDayPosition(dayPos);
            // Inflating with a null parent drops the layout_ attributes of the XML root, which is
            // why width and height are set explicitly below.
            final Button cell =
                    (Button) LayoutInflater.from(getContext()).inflate(R.layout.view_weekday, null);

            TextUtil.setDefaultTypeface(getContext(), cell);
            cell.setText(weekdays[weekDay]);
            cell.setTag(Integer.valueOf(weekDay));
            cell.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            addView(cell);
        }
    }
}
