/*
 * Holds the Activity it was made with and one GooSearchParams record: start() replaces the record
 * with a new one, and load() copies a saved record's sort order into it, so start() must run
 * before load().
 */
package transit.options;

import android.app.Activity;

import route.GooSearchParams;

/**
 * The Goo counterpart of SearchOptions and ChangeTimeOptions, for the older version's Goo search
 * screens. Goo has no detail options, so it only holds the record that a search starts from; a
 * saved search gives it its sort order.
 */
public final class GooSearcher {
    public final Activity context;
    public GooSearchParams params;

    public GooSearcher(Activity activity) {
        this.context = activity;
    }

    public final void start() {
        params = new GooSearchParams();
    }

    public final void load(GooSearchParams record) {
        // Only displaySort is copied. If start() has not run, params is null and this line throws
        // NullPointerException.
        params.displaySort = record.displaySort;
    }
}
