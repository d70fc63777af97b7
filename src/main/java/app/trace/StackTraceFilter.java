/*
 * Maps a stack trace array to one that may be shorter.
 */
package app.trace;

public interface StackTraceFilter {
    StackTraceElement[] trim(StackTraceElement[] src);
}
