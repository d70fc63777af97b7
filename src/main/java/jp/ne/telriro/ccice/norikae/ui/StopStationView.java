package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only the attribute-taking constructors exist, so this view is created by inflating a layout, not
 * from a Context alone.
 */
public class StopStationView extends View {

    public StopStationView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public StopStationView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        Paint p = new Paint();

        p.setStrokeWidth(5);
        p.setColor(Color.TRANSPARENT);

        // Always throws a NullPointerException.
        throw null;
    }
}
