/*
 * Shows a summary of one search-history record. The static bindHistoryView fills any view with the
 * matching ids: the station chain, a date line tagged by search type, an express mark, and a star
 * toggle that is wired to FavoriteStarClickListener with the listener passed in. onCreateView
 * inflates the full or compact layout and binds entry into it.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.holiday.CalendarFormatter;
import app.station.HistoryAdapterCallback;
import route.SearchRecord;

import java.text.ParseException;

import jp.ne.telriro.ccice.norikae.R;

public class RouteInfoFragment extends Fragment {
    /**
     * Must be set before the view is created, because a null entry makes bindHistoryView return
     * and leaves the layout unfilled.
     */
    public SearchRecord entry;
    public View rootView;

    /**
     * Called after a star toggle has been saved, so the holder can redraw.
     */
    public interface NorikaeInfoListener
    {
        void refresh();
    }

    /**
     * Does nothing when the entry, the view or the context is null. A ParseException thrown inside
     * the try is printed, and the rest of the binding is skipped, so later parts such as the star
     * icon stay as they were.
     */
    public static void bindHistoryView(Context context, View v, SearchRecord entry, HistoryAdapterCallback listener)
    {
        if (entry == null )
        {
            return;
        }

        if (v == null) {
            return;
        }

        if (context == null)
        {
            return;
        }
        try {
            TextView tv = v.findViewById(R.id.historyStationText);
            String onStation = entry.onStation;
            // Example: on-station A and off-station C give "A → C"; with a by-station B they give
            // "A → B → C". A null by-station is treated as empty.
            String stationText = onStation + " → ";
            String bySstation = entry.byStation;
            if (null == bySstation) bySstation = "";
            if (bySstation.length() != 0) {

                stationText += bySstation + " → ";
            }
            String offStation = entry.offStation;
            stationText += offStation;
            tv.setText(stationText);
            TextView dateText = v.findViewById(R.id.historyTimeText);

            SpannableStringBuilder spannableStringBuilder;
            int spanStyle = 0, spanLength = 0;
            String sTitle = "";
            // searchType picks the label: 0 is 発 in orange and 1 is 着 in pink, both with the
            // record's date and time, while 2 is 終電 in aquamarine with -1 in place of hour and
            // minute. For 3 the label is 指定なし with an empty date and no styling, and any other
            // value gets an empty date and an empty label.
            switch (entry.searchType) {
                case 0:
                    sTitle = "発";
                    spanLength = 1;
                    spanStyle = R.style.TextAppearance_Orange;
                    spannableStringBuilder = CalendarFormatter.formatDate(context,
                            entry.getYear(), entry.getMonth(), entry.getDay(),
                            entry.getHour(), entry.getMinute(), true);
                    break;
                case 1:
                    sTitle = "着";
                    spanLength = 1;
                    spanStyle = R.style.TextAppearance_Pink;
                    spannableStringBuilder = CalendarFormatter.formatDate(context,
                            entry.getYear(), entry.getMonth(), entry.getDay(),
                            entry.getHour(), entry.getMinute(), true);
                    break;
                case 2:
                    sTitle = "終電";
                    spanLength = 2;
                    spanStyle = R.style.TextAppearance_Aquamarine;
                    spannableStringBuilder = CalendarFormatter.formatDate(context,
                            entry.getYear(), entry.getMonth(), entry.getDay(),
                            -1, -1, true);
                    break;
                case 3:
                    sTitle = "指定なし";
                    spannableStringBuilder = new SpannableStringBuilder();
                    break;
                default:
                    spannableStringBuilder = new SpannableStringBuilder();
                    break;
            }


            // The label is appended after a space, and spanLength counts its characters, so the
            // spans cover just the label at the end; for example, " 終電" puts both spans on the
            // last 2 characters.
            String sBullet = " " + sTitle;
            spannableStringBuilder.append(sBullet);
            if (spanLength != 0) {
                spannableStringBuilder.setSpan(new TextAppearanceSpan(context, spanStyle), spannableStringBuilder.length() - spanLength, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Sets the label to dateText's current text size in pixels.
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int) (dateText.getTextSize())), spannableStringBuilder.length() - spanLength, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            {
                // Gives two spaces and 特 when useExpress is 1, otherwise a single space; this part
                // gets no span.
                sBullet = " " + ((entry.useExpress == 1) ? " 特" : "");
            }

            spannableStringBuilder.append(sBullet);
            dateText.setText(entry.decorate(spannableStringBuilder));

            ImageView expressImageView = v.findViewById(R.id.imageViewStar);
            // Each bind sets a new listener, which replaces any earlier one. The listener holds
            // this same entry, so a toggle updates it in place.
            expressImageView.setOnClickListener(new FavoriteStarClickListener(context, entry, expressImageView, listener));
            // Only star == 1 shows the filled icon here, while the click handler treats every
            // nonzero value as starred.
            if (entry.star == 1) {
                expressImageView.setImageResource(android.R.drawable.btn_star_big_on);

            } else {
                expressImageView.setImageResource(android.R.drawable.btn_star_big_off);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws if the fragment has no arguments; a missing modeCompact key reads as false and
        // picks the full layout.
        boolean arguments = getArguments().getBoolean("modeCompact");

        View rootView;
        int layout;
        if (arguments) {
            layout = R.layout.fragment_norikae_info_compact;
        } else {
            layout = R.layout.fragment_norikae_info;
        }
        rootView = inflater.inflate(layout, container, false);
        this.rootView = rootView;
        View view = rootView;
        {
            // No refresh listener is passed, so starring here updates only the database and this
            // view.
            bindHistoryView(getActivity(), view, entry, null);
        }
        return rootView;
    }
}
