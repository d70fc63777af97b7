/*
 * Builds color state lists whose colors are a base list's colors with alpha doubled and capped at
 * 255, and checks state arrays for an enabled-plus-interactive combination. createStateList
 * samples the base list through getAlphaColor for three states and maps the results onto selected,
 * focused and catch-all entries. validateColor replaces a null list with a transparent one.
 */
package colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.ColorUtils;

/**
 * A utility class for creating color state lists.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ColorStateLists {

  public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
  public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};

  public static final int[] SELECTED_PRESSED_STATE =
      new int[] {android.R.attr.state_selected, android.R.attr.state_pressed};

  public static final int[] SELECTED_STATE = {android.R.attr.state_selected};

  public static final int[] ENABLED_PRESSED_STATE =
      new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};

  /**
   * Creates a color state list.
   *
   * @param baseColor base color
   * @return A color state list with default selected, focused, pressed and default color.
   */
  @NonNull
  public static ColorStateList createStateList(@Nullable ColorStateList baseColor) {
    // ColorStateList matches entries in array order, so the catch-all StateSet.NOTHING must stay
    // last; placed earlier, it would shadow the selected and focused entries.
    int[][] states = new int[3][];
    int[] colors = new int[3];

    int selectedPressedColor =
        getAlphaColor(baseColor, SELECTED_PRESSED_STATE);
    int focusedColor = getAlphaColor(baseColor, FOCUSED_STATE);

    // The selected entry takes its color from the base list's selected-and-pressed lookup, not
    // from a plain selected lookup.
    states[0] = SELECTED_STATE;
    colors[0] = selectedPressedColor;
    states[1] = FOCUSED_STATE;
    colors[1] = focusedColor;
    states[2] = StateSet.NOTHING;
    // The catch-all color comes from the pressed lookup and applies to every state that is neither
    // selected nor focused.
    int defaultColor = getAlphaColor(baseColor, PRESSED_STATE);
    colors[2] = defaultColor;

    return new ColorStateList(states, colors);
  }

  /** Gets the doubled alpha color for a color state list. */
  @ColorInt
  public static int getAlphaColor(@Nullable ColorStateList colorStateList, int[] stateSet) {
    // A null list leaves color at 0, which is fully transparent, and doubling zero alpha keeps it
    // 0, so a null list yields transparent.
    int color = 0;

    if (colorStateList != null) {
      color = colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor());
    }

    int alpha = Color.alpha(color);
    // Example: alpha 64 becomes 128, and alpha 200 gives 400, which is clamped to 255. The RGB
    // channels are unchanged.
    int alphaColor = ColorUtils.setAlphaComponent(color, Math.min(alpha * 2, 255));
    return alphaColor;
  }

  /**
   * Validates a color state list. If the color state list failed to load then it returns a
   * transparent color state list.
   */
  @NonNull
  public static ColorStateList validateColor(@Nullable ColorStateList colorStateList) {
    if (colorStateList != null) {
      if (Build.VERSION.SDK_INT <= 27) {
        boolean isFullyTransparent = Color.alpha(colorStateList.getDefaultColor()) == 0;

        if (isFullyTransparent) {
          @ColorInt
          int enabledColor = colorStateList.getColorForState(ENABLED_PRESSED_STATE, 0);
          Color.alpha(enabledColor);
        }
      }
    } else {
      // A null list becomes a single-color list of 0, which is transparent in every state.
      colorStateList = ColorStateList.valueOf(0);
    }
    return colorStateList;
  }

  public static boolean isEnabledAndFocused(@NonNull int[] stateSet) {
    boolean enabled = false;
    boolean focused = false;

    // Order does not matter: {state_pressed, state_enabled} returns true, while an empty array or
    // one holding only state_enabled returns false.
    for (int state : stateSet) {
      if (state == android.R.attr.state_enabled) {
        enabled = true;
      } else if (state == android.R.attr.state_focused
          || state == android.R.attr.state_pressed
          || state == android.R.attr.state_hovered) {
        focused = true;
      }
    }

    return enabled && focused;
  }
}
