package app.station;

/**
 * Mutable holder. name starts as null and count starts as 0.
 */
public final class StationEntry {
    public String name;
    public int count;
}
