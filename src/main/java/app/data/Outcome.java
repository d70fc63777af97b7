/*
 * Read access shared by results: their Flags and their ResultsFragment state.
 */
package app.data;

public interface Outcome {
    Flags getFlags();

    ResultsFragment getState();
}
