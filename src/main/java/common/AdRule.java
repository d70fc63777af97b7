/*
 * Plain data holder; its creator sets both public fields directly, as AdRules does.
 */
package common;

/**
 * One rule for a result page's ads: kind 1 is a script that removes them, kind 2 a regular
 * expression of the links not to open. Mutable; text starts as null and kind as 0.
 */
public final class AdRule {
    public String text;
    public int kind;
}
