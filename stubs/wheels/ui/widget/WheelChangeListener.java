package wheels.ui.widget;

import kankan.wheel.widget.WheelView;

/** Stand-in for the wheel widget's change listener (the widget is not served). */
public interface WheelChangeListener {
    /** The wheel's current item went from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
