/*
 * Routes a tap on an entry of the fragment's menu list to the fragment's own
 * onOptionsItemSelected, so list taps run the same code as options menu items.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public final class FragmentItemClickListener implements AdapterView.OnItemClickListener {
    public final BaseNorikaeFragment fragment;
    public FragmentItemClickListener(BaseNorikaeFragment fragment){this.fragment = fragment;}

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // The tapped row index i picks the MenuItem from menuAdapter.
        MenuItem item = fragment.menuAdapter.getItem(i);
        fragment.onOptionsItemSelected(item);
    }
}
