/*
 * Shortens traces longer than 1024 frames by trying the given filters in order and stopping once
 * one yields 1024 or fewer. If none does, a default StackTraceTrimmer that keeps 1024 frames is
 * applied.
 */
package app.trace;

public final class CompositeStackTraceTrimmer implements StackTraceFilter {
    public final StackTraceTrimmer defaultTrimmer;
    public final StackTraceFilter[] trimmers;

    public CompositeStackTraceTrimmer(StackTraceFilter... trimmers) {
        this.trimmers = trimmers;
        this.defaultTrimmer = new StackTraceTrimmer();
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] src) {
        StackTraceElement[] trimmed = src;
        if (trimmed.length <= 1024) return trimmed;

        for (StackTraceFilter trimmer : trimmers) {
            if (trimmed.length <= 1024) break;
            // Each filter receives the original src, not the previous result, so only the latest
            // filter's output is kept.
            trimmed = trimmer.trim(src);
        }
        if (trimmed.length > 1024) {
            trimmed = defaultTrimmer.trim(trimmed);
        }
        return trimmed;
    }
}
