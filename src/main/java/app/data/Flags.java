/*
 * Immutable holder for two booleans, fixed when the constructor runs.
 */
package app.data;

public final class Flags {
    public final boolean active;
    public final boolean enabled;

    public Flags(boolean active, boolean enabled) {
        this.active = active;
        this.enabled = enabled;
    }
}
