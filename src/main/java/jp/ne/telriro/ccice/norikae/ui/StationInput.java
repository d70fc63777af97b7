/*
 * A horizontal row for entering a station: an AddFavoriteStationButton followed by an autocomplete
 * field with a delete button. The field's suggestions come from a StationAdapter over the station
 * database. init builds the row and both constructors run it, and the public setters forward
 * listeners to the inner text field rather than to the row. Picking a suggestion copies its text
 * into the field, and the adapter's longClickListener is a StationStarClickListener holding this
 * row.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.station.StationAdapter;
import app.station.StationDbHelper;
import jp.ne.telriro.ccice.norikae.R;

public class StationInput extends LinearLayout {
    public AutoCompleteTextView editText;
    /**
     * Wraps the field stored in editText; editText is that wrapper's inner field, kept for the
     * getters.
     */
    public AutoCompleteTextEditWithDelButton editTextWithDelButton;

    public static final int DEFAULT_INDEX = 0;
    /**
     * Set to DEFAULT_INDEX (0) by init and not changed anywhere in this class.
     */
    public int selectedIndex;

    public Context context;
    public OnClickListener textClickListener;

    public void init(Context context)
    {
        this.context = context;
        selectedIndex = DEFAULT_INDEX;

        // The ContextThemeWrapper applies ThemeForCustomDivider to this field only, not to the
        // row.
        AutoCompleteTextEditWithDelButton editTextWithDelButton = new AutoCompleteTextEditWithDelButton(new ContextThemeWrapper(context, R.style.ThemeForCustomDivider));
        // The field, the row and both sides of the star button use the same
        // button_size_search_main_height dimension, so the star is a square as tall as the row.
        editTextWithDelButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.button_size_search_main_height)));

        SQLiteDatabase database = StationDbHelper.getInstance(context).getWritableDatabase();
        StationAdapter adapter = new StationAdapter(context);
        adapter.database = database;
        adapter.longClickListener = new StationStarClickListener(this);
        adapter.itemClickListener = new StationSuggestItemClickListener(editTextWithDelButton);

        AutoCompleteTextView editText = editTextWithDelButton.getEditText();
        this.editText = editText;
        editText.setAdapter(adapter);
        // A threshold of 1 shows suggestions from the first typed character.
        editText.setThreshold(1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // IME_ACTION_NEXT makes the keyboard's action key move to the next field instead of
        // submitting.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setDropDownBackgroundResource(R.drawable.drop_down_bg);


        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.button_size_search_main_height));
        setOrientation(HORIZONTAL);
        setLayoutParams(lp);


        AddFavoriteStationButton favoriteStationButton = new AddFavoriteStationButton(context);
        LayoutParams favoriteStarParams = new LayoutParams((int)getResources().getDimension(R.dimen.button_size_search_main_height), (int)getResources().getDimension(R.dimen.button_size_search_main_height));
        favoriteStationButton.setScaleType(ImageView.ScaleType.CENTER);
        favoriteStationButton.setImageResource(R.drawable.ic_baseline_star_24);
        favoriteStationButton.setLayoutParams(favoriteStarParams);
        favoriteStationButton.setAutoCompleteTextView(editTextWithDelButton.getEditText());
        favoriteStationButton.setBackground(context.getDrawable(R.drawable.light_button));
        // The star button is added before the field, so it comes first in the horizontal row.
        addView(favoriteStationButton);

        addView(editTextWithDelButton);
        this.editTextWithDelButton = editTextWithDelButton;
    }

    public StationInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StationInput(FragmentActivity ctx)
    {
        super(ctx);
        init(ctx);
    }

    public AutoCompleteTextView getEditText()
    {
        return editText;
    }


    public void setOnDelButtonClickedListener(AutoCompleteTextEditWithDelButton.DelButtonClickedListener delTextClickListener) {
        this.editTextWithDelButton.setOnDelButtonClickedListener(delTextClickListener);

    }

    /**
     * Overridden so that focus listeners attach to the inner text field and not to this
     * LinearLayout.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener)
    {
        AutoCompleteTextView editText = getEditText();
        editText.setOnFocusChangeListener(focusChangeListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        getEditText().setOnItemClickListener(listener);
    }

    /**
     * Keeps the listener in textClickListener as well as setting it on the field.
     */
    public void setOnTextEditClickListener(OnClickListener l) {
        textClickListener = l;
        this.getEditText().setOnClickListener(l);
    }
}
