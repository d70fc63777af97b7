package rate;

import jp.ne.telriro.ccice.norikae.R;

/** The rating prompt's bool resources (part of the rating-prompt stand-in). */
public final class RateFlags {
    public static final int appirator_test_mode = R.bool.appirator_test_mode;
}
