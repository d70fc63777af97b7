/*
 * Saves a result record to history and shows it in the route info header. It marks the record as
 * having no saved file and binds it to the header. History values are inserted only when findId
 * finds no matching row (a negative id). The id is then looked up again, so result.id holds the
 * stored row.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.ContentValues;

import route.SearchRecord;
import app.station.HistoryStore;

public final class SaveResultTask implements Runnable {

    public final HtmlCheckTask task;
    public final SearchRecord result;
    public final HistoryStore store;

    public SaveResultTask(HtmlCheckTask task, SearchRecord result, HistoryStore store) {
        this.task = task;
        this.result = result;
        this.store = store;
    }

    @Override
    public final void run() {
        result.htmlFilename = "nofile";
        RouteInfoFragment infoView = task.owner.infoFragment;
        infoView.entry = result;
        RouteInfoFragment.bindHistoryView(infoView.getActivity(), infoView.rootView, infoView.entry, null);
        ContentValues values = result.toContentValues();
        if (store.findId(values) < 0) {
            values = result.toHistoryValues();
            store.insertHistory(values);
        }
        int id = store.findId(result.toContentValues());
        result.id = id;
    }
}
