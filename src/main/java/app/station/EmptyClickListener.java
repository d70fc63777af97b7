/*
 * A click listener whose onClick does nothing; attaching it makes a view take taps without acting
 * on them.
 */
package app.station;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
