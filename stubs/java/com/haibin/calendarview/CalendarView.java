// Stand-in for haibin CalendarView: a month grid of days within a month range. A tapped day is
// selected and reported; days given by setSchemeDate show their mark in their colour; arrows move
// between the months of the range.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int minMonthIndex = 0;
    private int maxMonthIndex = Integer.MAX_VALUE;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private List<Calendar> schemes = new ArrayList<>();
    private OnDateSelectedListener listener;
    private final TextView title;
    private final LinearLayout grid;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        shownYear = curYear;
        shownMonth = curMonth;
        LinearLayout header = new LinearLayout(context);
        header.addView(cell("<", v -> moveMonth(-1)));
        title = cell("", null);
        header.addView(title);
        header.addView(cell(">", v -> moveMonth(1)));
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        showMonth();
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public void setRange(int minYear, int minMonth, int maxYear, int maxMonth) {
        minMonthIndex = minYear * 12 + minMonth - 1;
        maxMonthIndex = maxYear * 12 + maxMonth - 1;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setSchemeDate(List<Calendar> schemeDates) {
        schemes = new ArrayList<>(schemeDates);
        showMonth();
    }

    public void scrollToCurrent() {
        shownYear = curYear;
        shownMonth = curMonth;
        select(curDay, false);
    }

    /**
     * Months change only through the arrow cells here; haibin CalendarView pages them by swiping.
     */
    private void moveMonth(int step) {
        int index = shownYear * 12 + shownMonth - 1 + step;
        if (index < minMonthIndex || index > maxMonthIndex) {
            return;
        }
        shownYear = index / 12;
        shownMonth = index % 12 + 1;
        showMonth();
    }

    private void select(int day, boolean isClick) {
        selected = new Calendar();
        selected.setYear(shownYear);
        selected.setMonth(shownMonth);
        selected.setDay(day);
        showMonth();
        if (listener != null) {
            listener.onDateSelected(selected, isClick);
        }
    }

    private void showMonth() {
        title.setText(shownYear + "-" + shownMonth);
        grid.removeAllViews();
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth - 1, 1);
        int blanks = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < blanks + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            int day = i - blanks + 1;
            TextView cell = day < 1 ? cell("", null) : cell(String.valueOf(day), v -> select(day, true));
            Calendar scheme = day < 1 ? null : schemeOf(day);
            if (scheme != null) {
                cell.setText(day + scheme.scheme);
                cell.setTextColor(scheme.schemeColor);
            }
            if (day >= 1 && selected != null && selected.getYear() == shownYear
                    && selected.getMonth() == shownMonth && selected.getDay() == day) {
                cell.setBackgroundColor(Color.LTGRAY);
            }
            row.addView(cell);
        }
    }

    private Calendar schemeOf(int day) {
        for (Calendar calendar : schemes) {
            if (calendar.getYear() == shownYear && calendar.getMonth() == shownMonth && calendar.getDay() == day) {
                return calendar;
            }
        }
        return null;
    }

    private TextView cell(String text, OnClickListener onClick) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cell.setMinHeight((int) (36 * getResources().getDisplayMetrics().density));
        if (onClick != null) {
            cell.setOnClickListener(onClick);
        }
        return cell;
    }
}
