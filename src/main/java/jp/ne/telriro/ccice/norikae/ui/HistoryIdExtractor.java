/*
 * Raw Function that maps a SearchRecord to its int id, boxed as an Integer; any other input fails
 * the cast.
 */
package jp.ne.telriro.ccice.norikae.ui;

import java.util.function.Function;

import route.SearchRecord;

public final class HistoryIdExtractor implements Function {
    @Override
    public Object apply(Object o) {
        SearchRecord r = (SearchRecord)o;
        return r.id;
    }
}
