package com.applovin.exoplayer2.a;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Holds no state except the selector a, which the remaining step does not read.
 */
public final class p_2 implements SuccessContinuation {
    public final int a;

    public p_2(int i) {
        this.a = i;
    }

    /**
     * Discards the response and completes with null.
     */
    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object obj) {
        return Tasks.forResult(null);
    }
}
