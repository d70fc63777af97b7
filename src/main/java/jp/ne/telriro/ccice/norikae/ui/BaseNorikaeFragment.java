/*
 * Result panes extend this fragment and implement ResultHost's remaining methods, and the shared
 * menu handling here calls back into getCurrentRecord, getResultFragment and ResultHost's default
 * methods. A menu choice first closes any open popup, then acts through the host activity, which
 * must be a NorikaeViewer, or through the result fragment's web view. MenuAdapter shows the same
 * menu as a popup list.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.holiday.KanaUtils;
import route.SearchRecord;

/**
 * Base of the result panes. Subclasses supply the record shown, its result fragment and how text
 * zoom is applied; this class handles the result menu.
 */
public abstract class BaseNorikaeFragment extends Fragment implements ResultHost {
    /**
     * Set to the host activity in onCreateView and passed to the dialogs and to the record
     * conversion; it is null before that.
     */
    public Context context;
    public Menu menu;
    public int menuEngineId;
    public MenuAdapter menuAdapter;
    public PopupWindow popupWindow;

    /** Shows the next result; a pane with one result has none. */
    public void showNext() {
    }

    /** Shows the previous result; a pane with one result has none. */
    public void showPrevious() {
    }

    /** Hands a tab's result id and scroll position to the pane; see NorikaeViewer.showResult. */
    public void onNewIntent(Intent intent) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        return null;
    }

    /**
     * The result menu: 0 text size, 2 back to the search pane, 4/5 the earlier or later train, 7
     * the same search on the other engine.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any open popup is closed first, whatever item was chosen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Read before the branch, but only items 4 and 5 use it, and for them it must not be null.
        SearchRecord currentItem = getCurrentRecord();
        if (item.getItemId() == 0) {
            showTextSizeDialog(context);
        } else if (item.getItemId() == 2) {     // top menu
            ((NorikaeViewer) requireActivity()).showSearchPane();
        } else if (item.getItemId() == 7) {     // 検索履歴に保存して新しい画面で検索実行
            switchEngine();
        } else if (item.getItemId() == 4 || item.getItemId() == 5) {
            // 4 runs the page's link to the earlier train, 5 the one to the later train.
            String script = item.getItemId() == 4 ? currentItem.getEarlierTrainScript() : currentItem.getLaterTrainScript();
            // Runs the chosen script in the result fragment's web view; the script's result is not
            // needed, so no callback is passed.
            getResultFragment().webView.evaluateJavascript(script, null);
        }
        // Every branch, unknown ids included, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /** Shows the record that saveOnOtherEngine makes in the single result pane. */
    public void switchEngine() {
        // The record is saved or found before the intent is built, and only its row id travels as
        // "rowId"; false asks showResult for the single pane, unlike the true that the compare
        // button passes.
        Intent intent = new Intent();
        intent.putExtra("rowId", saveOnOtherEngine(context));
        ((NorikaeViewer) requireActivity()).showResult(intent, false);
    }

    /** The result menu's items as rows of icon and title, for the popup list. */
    public static final class MenuAdapter extends BaseAdapter {
        public final Context context;
        public final Menu menu;

        public MenuAdapter(Context context, Menu menu) {
            this.context = context;
            this.menu = menu;
        }

        @Override
        public int getCount() {
            return menu.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return menu.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return menu.getItem(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView; otherwise a new one is made.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            // 12 dp converted to pixels serves as both the row padding and the gap between icon
            // and title.
            int padding = (int) KanaUtils.dpToPx(context, 12);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            // 16 is in setTextSize's default unit, scaled pixels.
            row.setTextSize(16);
            MenuItem item = getItem(position);
            row.setText(item.getTitle());
            // The item's icon, which may be null, goes at the start, and the other sides get none.
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            return row;
        }
    }
}
