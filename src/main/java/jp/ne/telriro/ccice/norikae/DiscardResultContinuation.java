package jp.ne.telriro.ccice.norikae;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Holds no state except the selector, which the remaining step does not read.
 */
public final class DiscardResultContinuation implements SuccessContinuation {
    public final int selector;

    public DiscardResultContinuation(int selector) {
        this.selector = selector;
    }

    /**
     * Discards the response and completes with null.
     */
    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object obj) {
        return Tasks.forResult(null);
    }
}
