/*
 * Caps a trace at maxSize frames, 1024 by default, by keeping its head and tail. It also serves as
 * a kotlinx TaskContext whose afterTask does nothing and whose task mode is maxSize.
 */
package app.trace;

import kotlinx.coroutines.scheduling.TaskContext;

public final class StackTraceTrimmer implements StackTraceFilter, TaskContext {

    public final int maxSize;

    public StackTraceTrimmer() {
        this.maxSize = 1024;
    }

    public StackTraceTrimmer(int maxSize) {
        this.maxSize = maxSize;
    }

    /** Keeps the first and the last frames, dropping the middle. */
    @Override
    public StackTraceElement[] trim(StackTraceElement[] trace) {
        if (trace.length <= maxSize) return trace;
        // With maxSize 1024 and 3000 frames, frames 0..511 come from the start and frames
        // 2488..2999 from the end; an odd size such as 5 keeps 3 head frames and 2 tail frames.
        int halfSize = maxSize / 2;
        int a = maxSize - halfSize;
        int b = halfSize;

        StackTraceElement[] copy = new StackTraceElement[maxSize];
        System.arraycopy(trace, 0, copy, 0, a);
        System.arraycopy(trace, trace.length - b, copy, a, b);
        return copy;
    }

    @Override
    public void afterTask() {}

    @Override
    public int getTaskMode() {
        return maxSize;
    }
}
