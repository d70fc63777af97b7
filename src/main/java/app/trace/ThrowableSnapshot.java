/*
 * Copies a throwable's class name, localized message and filtered stack trace. It then snapshots
 * the cause chain recursively with the same filter until getCause returns null.
 */
package app.trace;

import androidx.annotation.Nullable;

public final class ThrowableSnapshot {
    @Nullable public final ThrowableSnapshot cause;

    public final String className;
    public final String message;

    public final StackTraceElement[] stackTrace;

    public ThrowableSnapshot(Throwable t, StackTraceFilter trimmer) {
        this.message = t.getLocalizedMessage();
        this.className = t.getClass().getName();
        this.stackTrace = trimmer.trim(t.getStackTrace());
        this.cause = t.getCause() == null ? null : new ThrowableSnapshot(t.getCause(), trimmer);
    }
}
