/*
 * Raw Predicate that passes non-null SearchRecords. HistoryAdapter uses it to filter the selected
 * records, and any input of another type throws ClassCastException.
 */
package app.station;

import java.util.function.Predicate;

import route.SearchRecord;

public final class NonNullPredicate implements Predicate {
    @Override
    public final boolean test(Object input) {
        final SearchRecord record = (SearchRecord) input;
        return record != null;
    }
}
