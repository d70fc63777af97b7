/*
 * Immutable Outcome that pairs a timestamp and a Config with the ResultsFragment state and Flags;
 * the two getters return the stored references unchanged.
 */
package app.data;

public final class Snapshot implements Outcome {
    public final Config config;
    public final Flags flags;
    public final ResultsFragment state;
    public final long timestamp;

    /**
     * Argument order is timestamp, config, state, flags; none is checked for null.
     */
    public Snapshot(long timestamp, Config config, ResultsFragment state, Flags flags) {
        this.timestamp = timestamp;
        this.config = config;
        this.state = state;
        this.flags = flags;
    }

    @Override
    public Flags getFlags() {
        return flags;
    }

    @Override
    public ResultsFragment getState() {
        return state;
    }
}
