/*
 * Chained after a fetch task so that the next step receives a successful result of null instead of
 * the fetch's own value.
 */
package jp.ne.telriro.ccice.norikae;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The step after a remote config fetch, before activation: it keeps nothing of the fetch.
 */
public final class DiscardResultContinuation implements SuccessContinuation {
    /**
     * Discards the response and completes with null.
     */
    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object obj) {
        // The task is already complete, so the chain moves on at once.
        return Tasks.forResult(null);
    }
}
