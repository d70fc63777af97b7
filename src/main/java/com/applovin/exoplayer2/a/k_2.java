/*
 * Holds a callback, an int and two longs for a deferred listener call, forwarding them with the
 * listener cast to b_2 to one of two static a_2 methods.
 */
package com.applovin.exoplayer2.a;

public final class k_2 implements com.applovin.exoplayer2.l.p_2.a_2 {
    public final int a;
    public final b_2.a_2 c;
    public final int d;
    public final long e;
    public final long f;

    /**
     * The last int selects the branch; the first int is the value that gets forwarded.
     */
    public k_2(b_2.a_2 owner, int i, long j, long j2, int i2) {
        this.a = i2;
        this.c = owner;
        this.d = i;
        this.e = j;
        this.f = j2;
    }

    @Override // com.applovin.exoplayer2.l.p_2.a_2
    public final void invoke(Object obj) {
        int kind = this.a;
        b_2.a_2 callback = this.c;
        int index = this.d;
        long durationMillis = this.e;
        long totalDurationMillis = this.f;
        // 0 reaches a_2.D; anything else reaches a_2.a0.
        switch (kind) {
            case 0:
                a_2.D(callback, index, durationMillis, totalDurationMillis, (b_2) obj);
                return;
            default:
                a_2.a0(callback, index, durationMillis, totalDurationMillis, (b_2) obj);
                return;
        }
    }
}
