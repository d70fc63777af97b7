/*
 * Accepts an EditText whose trimmed text is made entirely of one or more digits, so an empty field
 * fails.
 */
package app.search.time;

import android.widget.EditText;

import java.util.function.Predicate;

public final class DigitsPredicate implements java.util.function.Predicate {
    /**
     * The argument is cast without a check, so a value that is not an EditText throws
     * ClassCastException.
     */
    @Override
    public final boolean test(Object o) {
        return ((EditText) o).getText().toString().trim().matches("\\d+");
    }
}
