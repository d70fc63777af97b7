/*
 * Supplies station-name suggestions to a drop-down: the Filter from getFilter merges names from
 * StationHistory with full-text matches from the station_master table, and publishResults stores
 * the list that getCount, getItem and getView read. History entries come first, and the first
 * highlightedCount positions get the highlighted background. The plainSearch flag, fixed at
 * construction from the search-engine preference, decides whether history is over-fetched and
 * names are trimmed of bracketed suffixes by dedupe, and whether getView shows the trimmed label.
 * The database field is not assigned in this class, so it must hold an open station database
 * before a query of two or more characters is filtered.
 */
package app.station;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.holiday.KanaUtils;
import jp.ne.telriro.ccice.norikae.R;

public final class StationAdapter extends SimpleCursorAdapter implements Filterable {
   /**
    * Null until the first non-empty result is published; getCount reports 0 while it is null.
    */
   public List<String> suggestions;
   public SQLiteDatabase database;
   public View.OnLongClickListener longClickListener;
   public AdapterView.OnItemClickListener itemClickListener;
   /**
    * Number of leading entries that came from history; it is written on the filtering thread and
    * read in getView.
    */
   public int highlightedCount = 0;
   public final Context context;
   public final boolean plainSearch;

   public StationAdapter(Context context) {
      super(context, android.R.layout.simple_dropdown_item_1line, null, null, null);
      this.context = context;
      String engineId = PreferenceManager.getDefaultSharedPreferences(context).getString((String) context.getText(R.string.pref_searchEngineId), "0");
      // With the preference unset, the default "0" makes plainSearch true.
      this.plainSearch = engineId.equals("0") || engineId.equals("2");
   }

   // Cuts bracketed suffixes off the first ten names and drops repeats; names starting with 羽田空港 are left as they are.
   public static void dedupe(StationAdapter adapter, ArrayList list) {
      HashMap map = new HashMap<>();
      int removed = 0;
      for (int i = 0; i < 10 && i - removed < list.size(); i++) {
         int index = i - removed;
         String name = (String) list.get(index);
         if (!name.startsWith("羽田空港")) {
            String[] brackets = {"(", "（"};
            // The ASCII bracket is tried first, and the cut is made at its first occurrence; the
            // full-width one is used only when no ASCII one is present.
            for (int j = 0; j < 2; j++) {
               String bracket = brackets[j];
               if (name.contains(bracket)) {
                  name = name.substring(0, name.indexOf(bracket));
                  break;
               }
            }
            if (i > 0 && map.containsKey(name)) {
               list.remove(index);
               removed++;
            } else {
               map.put(name, 0);
               list.set(index, name);
            }
         }
      }
   }

   @Override
   public final void bindView(View view, Context context, Cursor cursor) {
      cursor.getString(1);
   }

   @Override
   public final int getCount() {
      List<String> list = this.suggestions;
      if (list == null) {
         return 0;
      }
      return list.size();
   }

   @Override
   public final Filter getFilter() {
      return new Filter() {
         @Override
         public final Filter.FilterResults performFiltering(CharSequence constraint) {
            StationAdapter adapter = StationAdapter.this;
            StationHistory history = StationHistory.getInstance(adapter.context);
            // Spaces are stripped before any lookup, so "a b" is searched as "ab".
            String query = ("" + constraint).replace(" ", "");
            Filter.FilterResults results = new Filter.FilterResults();
            boolean plainSearch = adapter.plainSearch;
            Context context = adapter.context;
            List list;
            // Two or more characters also query station_master; shorter input is answered from
            // history alone.
            if (constraint != null && query.length() > 1) {
               // True only when every character is in the ぁ-ん range; suggest receives the
               // negation, so any other input matches on the station name instead of the kana
               // columns.
               boolean hiraganaOnly = query.matches("^(?:[ぁ-ん])+$");
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
               if (prefs.getBoolean(context.getString(R.string.pref_key_enable_station_history_limitation), true)) {
                  // The limit is stored as a string and defaults to "5"; Integer.parseInt throws
                  // if the stored text is not a number.
                  int limit = Integer.parseInt(prefs.getString(context.getString(R.string.pref_key_station_history_limit_num), "5"));
                  // Non-plain engines ask for twice the limit, so that up to limit entries can
                  // remain after dedupe drops repeats; with limit 5, ten are requested and the
                  // first five kept.
                  ArrayList found = history.suggest(!plainSearch ? limit * 2 : limit, query, !hiraganaOnly);
                  list = found;
                  if (!plainSearch) {
                     StationAdapter.dedupe(adapter, found);
                  }
                  if (found.size() > limit) {
                     list = new ArrayList<>(found.subList(0, limit));
                  }
                  // Counted before the station_master names are appended, so only history entries
                  // are highlighted.
                  adapter.highlightedCount = list.size();
               } else {
                  list = new ArrayList<>();
                  adapter.highlightedCount = 0;
               }
               String column;
               if (hiraganaOnly) {
                  if (query.length() > 0) {
                     char last = query.charAt(query.length() - 1);
                     // When the last character is a key of KanaUtils.dakutenToPlain, the raw kana
                     // is matched against st_kana; otherwise the text is converted by
                     // KanaUtils.convertKana and matched against st_norm.
                     if (KanaUtils.dakutenToPlain.containsKey(last)) {
                        column = "st_kana";
                     } else {
                        query = KanaUtils.convertKana(query);
                        column = "st_norm";
                     }
                  } else {
                     query = KanaUtils.convertKana(query);
                     column = "st_norm";
                  }
               } else {
                  column = "st_name";
               }
               // MATCH with a trailing "*" is an FTS prefix query on the chosen column; the column
               // name is concatenated into the clause, and the typed text is bound as an argument.
               // Matches are appended after the history names.
               Cursor cursor = adapter.database.query("station_master", new String[]{column, "st_name"}, column.concat(" MATCH ?"), new String[]{query + "*"}, null, null, null);
               int nameIndex = cursor.getColumnIndex("st_name");
               if (cursor.moveToFirst()) {
                  do {
                     list.add(cursor.getString(nameIndex));
                  } while (cursor.moveToNext());
               }
               if (!plainSearch) {
                  // dedupe visits only the first ten positions again, which can include the
                  // history entries at the front.
                  StationAdapter.dedupe(adapter, (ArrayList) list);
               }
               // Exact repeats are removed only when station_master returned fewer than 10 rows;
               // the first occurrence of each name is kept in its order, so a name already listed
               // from history is not shown again further down.
               if (cursor.getCount() < 10) {
                  ArrayList unique = new ArrayList<>();
                  for (String name : (List<String>) list) {
                     if (!unique.contains(name)) {
                        unique.add(name);
                     }
                  }
                  list = unique;
               }
               cursor.close();
            } else {
               // Reached for input of zero or one character after removing spaces, or for a null
               // constraint; only history is searched.
               boolean hiraganaOnly = query.matches("^(?:[ぁ-ん])+$");
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
               if (prefs.getBoolean(context.getString(R.string.pref_key_enable_station_history_limitation), true)) {
                  int limit = Integer.parseInt(prefs.getString(context.getString(R.string.pref_key_station_history_limit_num), "5"));
                  int count;
                  if (!plainSearch) {
                     count = limit * 2;
                  } else {
                     count = limit;
                  }
                  ArrayList found;
                  // An empty query is not hiragana, so suggest matches the name against "%", which
                  // accepts every station in history.
                  if (query.length() == 0) {
                     found = history.suggest(count, "", !hiraganaOnly);
                     list = found;
                  } else {
                     found = history.suggest(count, query, !hiraganaOnly);
                     list = found;
                  }
                  if (!plainSearch) {
                     StationAdapter.dedupe(adapter, found);
                  }
                  if (list.size() > limit) {
                     // subList here is a view of found, not a copy as at the other branch.
                     list = list.subList(0, limit);
                  }
                  adapter.highlightedCount = list.size();
               } else {
                  adapter.highlightedCount = 0;
                  list = new ArrayList<>();
               }
            }
            // A single suggestion identical to the query yields zero results; because
            // publishResults ignores empty results, the adapter then keeps its previous list, as
            // it does when nothing matched.
            if (list.size() == 1 && ((String) list.get(0)).equals(query)) {
               results.values = new ArrayList<>();
               results.count = 0;
            } else {
               results.values = list;
               results.count = list.size();
            }
            return results;
         }

         @Override
         public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Empty or null results leave suggestions unchanged and send no change notification.
            if (results != null && results.count > 0) {
               List values = (List) results.values;
               StationAdapter adapter = StationAdapter.this;
               adapter.suggestions = values;
               adapter.notifyDataSetChanged();
            }
         }
      };
   }

   @Override
   public final Object getItem(int position) {
      return this.suggestions.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final View getView(final int position, View view, ViewGroup group) {
      Context context = this.context;
      // A TextView is built and styled only when no recycled view is passed in: black text on
      // white, 21sp, with padding of 10dp left, 12dp top and bottom, and 0dp right.
      if (view == null) {
         TextView created = new TextView(context);
         view = created;
         created.setTextColor(-16777216);
         view.setBackgroundColor(-1);
         created.setTextSize(21.0F);
         created.setPadding((int) KanaUtils.dpToPx(context, 10.0F), (int) KanaUtils.dpToPx(context, 12.0F), (int) KanaUtils.dpToPx(context, 0.0F), (int) KanaUtils.dpToPx(context, 12.0F));
      }
      final TextView textView = (TextView) view;
      textView.setText((String) getItem(position));
      View.OnLongClickListener longClick = this.longClickListener;
      // Listeners are set on each bind; the click forwards position as both the position and the
      // id, which matches getItemId, and passes a null parent.
      if (longClick != null) {
         textView.setOnLongClickListener(longClick);
      }
      if (this.itemClickListener != null) {
         textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
               StationAdapter.this.itemClickListener.onItemClick(null, textView, position, position);
            }
         });
      }
      // The background is set on every bind because recycled views may carry the other drawable.
      if (position < this.highlightedCount) {
         textView.setBackground(context.getDrawable(R.drawable.drop_down_item_background_highlight));
      } else {
         textView.setBackground(context.getDrawable(R.drawable.drop_down_item_background));
      }
      String item = (String) getItem(position);
      // Non-plain engines show the name without its bracketed suffix, while getItem still returns
      // the stored string; entries beyond the ten that dedupe visited are trimmed only here.
      if (!this.plainSearch) {
         String label = item;
         if (!item.startsWith("羽田空港")) {
            String[] brackets = {"(", "（"};
            for (int i = 0; i < 2; i++) {
               String bracket = brackets[i];
               if (item.contains(bracket)) {
                  label = item.substring(0, item.indexOf(bracket));
                  break;
               }
            }
         }
         textView.setText(label);
      }
      // Text size is reset on every bind, since a recycled view may still have the smaller 16sp.
      if (item.startsWith("羽田空港")) {
         textView.setTextSize(16.0F);
      } else {
         textView.setTextSize(21.0F);
      }
      return view;
   }

   @Override
   public final View newView(Context context, Cursor cursor, ViewGroup group) {
      return super.newView(context, cursor, group);
   }
}
