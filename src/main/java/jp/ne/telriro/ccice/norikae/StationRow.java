/*
 * Mutable holder with no logic; StationListAdapter turns each stops entry into one marker.
 */
package jp.ne.telriro.ccice.norikae;

/** One station of a line in RosenSearchActivity's list: its name, the line's ends, its stops by column. */
public final class StationRow {
    public String name;
    public boolean isFirst;
    public boolean isLast;
    public boolean[] stops;
}
