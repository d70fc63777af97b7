/*
 * Supplies only the layout of this search page; everything else is inherited.
 */
package app.search.time;

import jp.ne.telriro.ccice.norikae.R;

/** The route-search tab of engine 1 (Yahoo). */
public class YahooSearchFragment extends SecondarySearchFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.search_main_yahoo;
    }
}
