/*
 * Carries no state; both constructors have empty bodies, so the int argument is discarded.
 */
package app.data;

public final class Config {
    public Config() {}

    public Config(int i) {}
}
