/*
 * On a click, asks the input method manager to show the soft keyboard for the clicked field, as an
 * implicit request.
 */
package app.search.time;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class FieldClickHandler implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
}
