/*
 * Reopens the last result the user viewed, using the history id and scroll offset that
 * MultiWebViewActivity.onPause stores in the default preferences. When HistoryStore has no history
 * for that id, it opens NorikaeViewer on tab index 2 instead. In both cases it starts the next
 * screen and finishes itself at once.
 */
package jp.ne.telriro.ccice.norikae;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.station.HistoryStore;

import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;

public class ShowLastHistoryActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to -1 when nothing has been saved yet; the null check below decides which
		// screen opens.
		int historyId = p.getInt("PREF_LAST_VIEWED_HISTORY_ID", -1);
		int scrollY = p.getInt("PREF_LAST_VIEWED_SCROLL_Y", 0);
		if (HistoryStore.getInstance(getApplicationContext()).getHistory(historyId) == null) {
			i.putExtra("INITIAL_TAB_INDEX", 2);
			i.setClassName(this, NorikaeViewer.class.getName());
		} else {
			i.putExtra("SHOW_LAST_RESULT", true);
			i.putExtra("rowId", historyId);
			i.putExtra("scroll_y", scrollY);
			i.putExtra("PRIOR_SHOW_HISTORY_IN_CONFIRM", true);
			// CLEAR_TOP closes any screens above an existing NorikaeViewer in the task, so the
			// result replaces them.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClassName(this, NorikaeViewer.class.getName());
		}
		startActivity(i);
		finish();
	}
}
