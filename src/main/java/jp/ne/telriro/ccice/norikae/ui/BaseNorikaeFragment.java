package jp.ne.telriro.ccice.norikae.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.holiday.KanaUtils;
import app.station.HistoryStore;
import jp.ne.telriro.ccice.norikae.R;
import route.Coordinate;
import route.JorudanSearch;
import route.SearchRecord;
import route.YahooTransitSearch;

/**
 * Base of the result panes. Subclasses supply the record shown, its result fragment and how text
 * zoom is applied; this class handles the result menu and opens maps.
 */
public abstract class BaseNorikaeFragment extends Fragment {
    public Context context;
    public Menu menu;
    public int menuEngineId;
    public MenuAdapter menuAdapter;
    public PopupWindow popupWindow;

    public abstract SearchRecord getCurrentRecord();

    public abstract ResultWebViewFragment getResultFragment();

    public abstract void applyTextSize(int textZoom);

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
     * Opens a geo: URI in any map app, e.g. latitude 35.68 and longitude 139.76 give
     * "geo:35.68,139.76&z=16". With no app to handle it, only a toast is shown. Any other failure,
     * such as null bounds, falls back to a query by the arrival station name.
     */
    public void showMap(Coordinate bounds) {
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:" + bounds.first +
                            "," +
                            bounds.second +
                            "&z=16")
            ));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "地図を表示するためのアプリケーションが見つかりませんでした。", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + getCurrentRecord().offStation)
            ));
            Toast.makeText(context, "正確な地図情報が取得できませんでした。駅名で検索します。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result menu: 0 text size, 2 back to the search pane, 4/5 the earlier or later train, 7
     * the same search on the other engine.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        SearchRecord currentItem = getCurrentRecord();
        if (item.getItemId() == 0) {
            final AlertDialog.Builder menuDialogBuilder = new ThemedAlertDialogBuilder(context);
            final AlertDialog menuDialog;
            menuDialogBuilder.setTitle("文字サイズ");
            menuDialogBuilder.setMessage("文字の倍率を％で入力して下さい（100が標準)");
            View layout = LayoutInflater.from(context).inflate(R.layout.text_view_with_margin, null);
            final EditText zoomInput = (EditText) layout.findViewById(R.id.etNumber);
            zoomInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The field is prefilled from the saved zoom, 100 when none is stored.
            String curZoom = "" + PreferenceManager.getDefaultSharedPreferences(context).getInt("WEB_VIEW_TEXT_ZOOM", 100);
            zoomInput.setText(curZoom);
            zoomInput.setSelectAllOnFocus(true);
            menuDialogBuilder.setView(layout);
            menuDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int newZoom;
                    try {
                        // Empty text or a decimal such as "1.5" (the field accepts decimals) fails
                        // to parse. It only shows a toast and leaves the zoom unchanged.
                        newZoom = Integer.parseInt("" + zoomInput.getText());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "数字を入力して下さい", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Accepted range is 10 to 200 inclusive: 200 is applied, 250 is rejected.
                    if (!(10 <= newZoom && newZoom <= 200)) {
                        Toast.makeText(context, "10~200の範囲で入力して下さい", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    applyTextSize(newZoom);
                    dialog.dismiss();
                }
            });
            // The dialog is created before the focus listener is set, because the listener needs
            // its window to force the soft keyboard open.
            menuDialog = menuDialogBuilder.create();
            zoomInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (isFocused) menuDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
            menuDialog.show();
        } else if (item.getItemId() == 2) {     // top menu
            ((NorikaeViewer) requireActivity()).showSearchPane();
        } else if (item.getItemId() == 7) {     // 検索履歴に保存して新しい画面で検索実行
            switchEngine();
        } else if (item.getItemId() == 4 || item.getItemId() == 5) {
            // 4 runs the page's link to the earlier train, 5 the one to the later train.
            String script = item.getItemId() == 4 ? currentItem.getOffStationName() : currentItem.getOnStationName();
            getResultFragment().webView.evaluateJavascript(script, null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Searches the shown record again on the other engine: a Yahoo record on Jorudan, any other on
     * Yahoo. The new record is saved in history (an equal URL reuses its row) and shown.
     */
    public void switchEngine() {
        SearchRecord currentItem = getCurrentRecord();
        HistoryStore store = HistoryStore.getInstance(context.getApplicationContext());
        SearchRecord newItem = currentItem instanceof YahooTransitSearch ? new JorudanSearch() : new YahooTransitSearch();
        currentItem.copyTo(newItem);
        // The HTML file is cleared so the converted record starts as not yet loaded. The URL is
        // rebuilt for the other service.
        newItem.htmlFilename = "";
        newItem.url = newItem.getTitle();

        // まず履歴に保存
        int rowId = store.findIdByUrl(newItem.url);
        if (rowId == -1) {
            rowId = store.insertHistory(newItem.toHistoryValues());
        }
        Intent intent = new Intent();
        intent.putExtra("rowId", rowId);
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
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            int padding = (int) KanaUtils.dpToPx(context, 12);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setTextSize(16);
            MenuItem item = getItem(position);
            row.setText(item.getTitle());
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            return row;
        }
    }
}
