package rate;

import jp.ne.telriro.ccice.norikae.R;

/** The rating prompt's integer resources (part of the rating-prompt stand-in). */
public final class RateNumbers {
    public static final int appirator_launches_until_prompt = R.integer.appirator_launches_until_prompt;
    public static final int appirator_days_until_prompt = R.integer.appirator_days_until_prompt;
    public static final int appirator_days_before_reminding = R.integer.appirator_days_before_reminding;
}
