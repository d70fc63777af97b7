/*
 * Sizes a numeric wheel by a day limit that can change after construction, instead of by the fixed
 * maximum handed to the superclass.
 */
package app.search.time;

import android.content.Context;

import wheels.ui.widget.adapter.NumericWheelAdapter;

/**
 * The day wheel of the older date and time dialog: days from minValue up to the month's length,
 * which setMaxDay sets as the month changes, so the cyclic wheel wraps at the month's end.
 */
public final class DayWheelAdapter extends NumericWheelAdapter {
    public int maxDay;

    public DayWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, minValue, maxValue, null);
        maxDay = maxValue;
    }

    public void setMaxDay(int maxDay) {
        this.maxDay = maxDay;
    }

    @Override
    public int getItemsCount() {
        // With minValue 1 and maxDay 28 the count is 28 - 1 + 1 = 28, so only days 1 to 28 are
        // offered.
        return maxDay - minValue + 1;
    }
}
