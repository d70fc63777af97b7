package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

import wheels.ui.widget.WheelChangeListener;
import wheels.ui.widget.adapter.NumericWheelAdapter;

/**
 * Stand-in for the wheel widget's WheelView (the widget is not served). It shows its current item's
 * text from its adapter and keeps the item, which a cyclic wheel wraps around its adapter's count
 * and any other keeps within it. A change of the item, by setCurrentItem or scroll, is told to the
 * change listeners. It draws no wheel and takes no touch.
 */
public class WheelView extends TextView {
    public NumericWheelAdapter viewAdapter;
    public boolean cyclic;
    public int currentItem;
    public final ArrayList<WheelChangeListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        viewAdapter = adapter;
        setText(adapter.getItemText(currentItem));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // The library does nothing when there is no adapter or it has no items; this stub has no
        // such check.
        int count = viewAdapter.getItemsCount();
        if (cyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        setText(viewAdapter.getItemText(index));
        if (old != index) {
            for (WheelChangeListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    /** Moves the current item by itemsToScroll, as a finished turn of the wheel; time is not used. */
    public void scroll(int itemsToScroll, int time) {
        setCurrentItem(currentItem + itemsToScroll);
    }
}
