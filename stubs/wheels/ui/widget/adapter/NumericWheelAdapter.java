package wheels.ui.widget.adapter;

import android.content.Context;

/**
 * Stand-in for the wheel widget's numeric adapter (the widget is not served): item i is the number
 * minValue + i, shown through the format when one is given ("%02d" shows 5 as "05").
 */
public class NumericWheelAdapter {
    public final Context context;
    public final int minValue;
    public final int maxValue;
    public final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * Nothing checks the index; the library gives null outside 0 to count minus 1.
     */
    public String getItemText(int index) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
