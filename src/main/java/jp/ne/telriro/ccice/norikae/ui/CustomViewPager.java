/*
 * A ViewPager whose swiping can be turned off and whose page changes are never animated. Touch
 * handling runs only while swipeEnabled is true. swipeable holds the requested setting.
 * swipeEnabled takes it at once when the pager is idle or settling, or otherwise when the scroll
 * state next leaves dragging; a wrapping page-change listener installed in the constructor tracks
 * that state.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    /**
     * The effective flag read by the touch handlers; it may lag behind swipeable while a drag is
     * in progress.
     */
    public boolean swipeEnabled;
    public boolean swipeable;
    public int scrollState;

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = true;
        swipeable = true;
        // Installs the wrapper even without a client listener, so scrollState is tracked from the
        // start.
        setOnPageChangeListener(null);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is disabled the super call is skipped, so the pager neither intercepts nor
        // scrolls and the touches reach its children.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
    @Override
    public final void setCurrentItem(int item, boolean smoothScroll)
    {
        // smoothScroll is ignored, so every jump happens instantly.
        super.setCurrentItem(item, false);
    }

    @Override
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener pageListener) {
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
                scrollState = state;

                // A drag in progress keeps its current setting; for example, setSwipeable(false)
                // during a drag takes effect when the state moves to settling or idle.
                if (state != SCROLL_STATE_DRAGGING) {
                    swipeEnabled = swipeable;
                }
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public final void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }
        });
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
        // While dragging, only swipeable is stored; the page listener applies it when the drag
        // ends.
        if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_SETTLING) {
            swipeEnabled = swipeable;
        }
    }

    // 常にアニメーションなしで移動する
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
