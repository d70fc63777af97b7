/*
 * Combines an AutoCompleteTextView with a clear button laid over its right edge. initViews builds
 * both children. The attribute constructors then apply the hint from the styleable, while the
 * ContextThemeWrapper constructor skips that step, so no hint is set and the hint text color is
 * not changed. Pressing the clear button passes the current text to the registered
 * DelButtonClickedListener, if any, and then empties the field.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.holiday.KanaUtils;
import jp.ne.telriro.ccice.norikae.R;

public class AutoCompleteTextEditWithDelButton extends RelativeLayout {

    public AutoCompleteTextView inputView;
    public ImageView clearButton;
    public Context context;
    /**
     * Null until setOnDelButtonClickedListener is called; until then the clear button only clears
     * the text.
     */
    public DelButtonClickedListener delButtonListener;

    public AutoCompleteTextEditWithDelButton(ContextThemeWrapper context) {
        super(context);
        initViews(context);
    }

    public AutoCompleteTextEditWithDelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(attrs);
    }

    public AutoCompleteTextEditWithDelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        applyAttributes(attrs);
    }

    public final void initViews(Context context) {
        this.context = context;
        this.delButtonListener = null;
        inputView = new AutoCompleteTextView(context);
        // The input fills the whole layout, so the clear button added afterwards draws on top of
        // it at the right.
        inputView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inputView.setBackgroundResource(R.drawable.white_text_field);
        // The text color comes from reverse_text_color, resolved under the current theme.
        int hintColor = getResources().getColor(R.color.reverse_text_color, this.getContext().getTheme());
        inputView.setTextColor(hintColor);
        addView(inputView);

        clearButton = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Padding is 2 on the left and right and 5 on the top and bottom, each passed through
        // KanaUtils.dpToPx and truncated to int.
        clearButton.setPadding(
                (int) KanaUtils.dpToPx(this.context, 2),
                (int) KanaUtils.dpToPx(this.context, 5),
                (int) KanaUtils.dpToPx(this.context, 2),
                (int) KanaUtils.dpToPx(this.context, 5)
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButton.setLayoutParams(params);
        clearButton.setImageResource(R.drawable.ic_baseline_close_24);
        clearButton.setBackgroundResource(R.drawable.transparent_button);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delButtonListener != null) {
                    // The text is read before it is cleared, so the listener receives the value
                    // being removed.
                    delButtonListener.onDelButtonClicked(inputView.getText().toString());
                }
                inputView.setText("");
            }
        });
        addView(clearButton);
    }

    public final void applyAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AutoCompleteTextEditWithDelButton);
        // 属性値を取得して各ビューに設定するコード
        inputView.setHint(typedArray.getString(0));
        // recycle returns the TypedArray to the system and must come after every read from it.
        typedArray.recycle();

        int hintColor = getResources().getColor(R.color.reverse_hint_text_color, this.getContext().getTheme());
        inputView.setHintTextColor(hintColor);
    }

    public AutoCompleteTextView getEditText() {
        return inputView;
    }

    // インターフェース定義
    public interface DelButtonClickedListener {
        void onDelButtonClicked(String value);
    }

    // リスナー設定メソッド
    public void setOnDelButtonClickedListener(DelButtonClickedListener listener) {
        this.delButtonListener = listener;
    }
}
