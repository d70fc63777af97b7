package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The stop marker of one column of a station row (StationListAdapter): the line's stroke through
 * the row, from the middle only at the line's first and last station, with a dot where the
 * column's trains stop. Only the attribute-taking constructors exist, so this view is created by
 * inflating a layout, not from a Context alone.
 */
public class StopStationView extends View {
    public static final int LINE_COLOR = Color.rgb(0, 128, 64);

    public boolean isFirst;
    public boolean isLast;
    public boolean stops;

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
        if (stops) {
            p.setColor(LINE_COLOR);
        }
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 4f, p);

        p.setColor(LINE_COLOR);
        canvas.drawLine(w / 2f, isFirst ? h / 2f : 0, w / 2f, isLast ? h / 2f : h, p);
    }
}
