/*
 * Implementers supply the shown record, the result fragment, zoom application and navigation, and
 * the default methods build on those. showMap and showTextSizeDialog work from the result
 * fragment's activity or a given context. saveOnOtherEngine converts the shown record to the other
 * engine's class and stores it in history, so that switchEngine can show it by row id.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.station.HistoryStore;
import jp.ne.telriro.ccice.norikae.R;
import route.Coordinate;
import route.JorudanSearch;
import route.SearchRecord;
import route.YahooTransitSearch;

/**
 * What a ResultWebViewFragment asks of what hosts it: a result pane of the main screen
 * (BaseNorikaeFragment) or one of the older result screens (BaseNorikaeWebViewActivity). The
 * result menu's items that both show alike are here.
 */
public interface ResultHost {
    /**
     * The record of the result now on screen; showMap's fallback and saveOnOtherEngine read it.
     */
    SearchRecord getCurrentRecord();

    /**
     * The map intent in showMap is started from this fragment's activity.
     */
    ResultWebViewFragment getResultFragment();

    /**
     * Receives a zoom in percent that showTextSizeDialog has already checked to be within 10 to
     * 200.
     */
    void applyTextSize(int textZoom);

    /** Shows the next result; a host with one result has none. */
    void showNext();

    /** Shows the previous result; a host with one result has none. */
    void showPrevious();

    /** Searches the shown record again on the other engine and shows it. */
    void switchEngine();

    /**
     * Opens a geo: URI in any map app, e.g. latitude 35.68 and longitude 139.76 give
     * "geo:35.68,139.76&z=16". With no app to handle it, only a toast is shown. Any other failure,
     * such as null bounds, falls back to a query by the arrival station name.
     */
    default void showMap(Coordinate bounds) {
        // Taken outside the try, so the IllegalStateException from a detached fragment is not
        // caught by the fallback.
        Activity context = getResultFragment().requireActivity();
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:" + bounds.first +
                            "," +
                            bounds.second +
                            "&z=16")
            ));
        } catch (ActivityNotFoundException e) {
            // Only a missing map app ends here, with a short toast and no fallback.
            Toast.makeText(context, "地図を表示するためのアプリケーションが見つかりませんでした。", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // A geo: query by the record's arrival station name, used when the coordinate intent
            // fails for any reason other than a missing app.
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + getCurrentRecord().offStation)
            ));
            Toast.makeText(context, "正確な地図情報が取得できませんでした。駅名で検索します。", Toast.LENGTH_LONG).show();
        }
    }

    /** Menu item 0: asks for the text zoom in percent and applies it through applyTextSize. */
    default void showTextSizeDialog(final Context context) {
        final AlertDialog.Builder menuDialogBuilder = new ThemedAlertDialogBuilder(context);
        final AlertDialog menuDialog;
        menuDialogBuilder.setTitle("文字サイズ");
        menuDialogBuilder.setMessage("文字の倍率を％で入力して下さい（100が標準)");
        // Inflated with no parent, then handed to the builder as the dialog's content.
        View layout = LayoutInflater.from(context).inflate(R.layout.text_view_with_margin, null);
        final EditText zoomInput = (EditText) layout.findViewById(R.id.etNumber);
        zoomInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The field is prefilled from the saved zoom, 100 when none is stored.
        String curZoom = "" + PreferenceManager.getDefaultSharedPreferences(context).getInt("WEB_VIEW_TEXT_ZOOM", 100);
        zoomInput.setText(curZoom);
        // The whole prefilled value is selected on focus, so typing replaces it.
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
                // The early returns skip applyTextSize. As with any builder button, the dialog is
                // still dismissed after the click, so a rejected value is not kept for editing.
                dialog.dismiss();
            }
        });
        // The dialog is created before the focus listener is set, because the listener needs
        // its window to force the soft keyboard open.
        menuDialog = menuDialogBuilder.create();
        zoomInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // Acts only when focus is gained; losing focus leaves the soft input mode as it
                // is.
                if (isFocused) menuDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        menuDialog.show();
    }

    /**
     * Menu item 7's record: the shown one on the other engine (a Yahoo record on Jorudan, any
     * other on Yahoo), saved in history, where an equal URL reuses its row. Returns its row id.
     */
    default int saveOnOtherEngine(Context context) {
        SearchRecord currentItem = getCurrentRecord();
        HistoryStore configLoader = HistoryStore.getInstance(context.getApplicationContext());
        // A YahooTransitSearch becomes a JorudanSearch; every other class, GooSearchParams
        // included, becomes a YahooTransitSearch.
        SearchRecord newItem = currentItem instanceof YahooTransitSearch ? new JorudanSearch() : new YahooTransitSearch();
        // The shared fields are copied from the shown record before the URL is rebuilt from them.
        currentItem.copyTo(newItem);
        // The HTML file is cleared so the converted record starts as not yet loaded. The URL is
        // rebuilt for the other service.
        newItem.htmlFilename = "";
        newItem.url = newItem.buildUrl();

        // まず履歴に保存
        int rowId = configLoader.findIdByUrl(newItem.url);
        // -1 means no history row has this URL, and only then is a new row inserted, so repeated
        // switches of one record reuse one row.
        if (rowId == -1) {
            rowId = configLoader.insertHistory(newItem.toHistoryValues());
        }
        return rowId;
    }
}
