/*
 * Holds a callback, a string and two longs, and on each listener call forwards them with the
 * listener, cast to b_2, to one of two static a_2 methods.
 */
package com.applovin.exoplayer2.a;

public final class h_2 implements com.applovin.exoplayer2.l.p_2.a_2 {
    public final int a;
    public final b_2.a_2 c;
    public final String d;
    public final long e;
    public final long f;

    public h_2(b_2.a_2 owner, String str, long j, long j2, int i) {
        this.a = i;
        this.c = owner;
        this.d = str;
        this.e = j;
        this.f = j2;
    }

    @Override // com.applovin.exoplayer2.l.p_2.a_2
    public final void invoke(Object obj) {
        int kind = this.a;
        b_2.a_2 callback = this.c;
        String tag = this.d;
        long durationMillis = this.e;
        long totalDurationMillis = this.f;
        // Selector 0 calls a_2.H; any other value, e.g. 1, calls a_2.t, with the longs kept in
        // constructor order.
        switch (kind) {
            case 0:
                a_2.H(callback, tag, durationMillis, totalDurationMillis, (b_2) obj);
                return;
            default:
                a_2.t(callback, tag, durationMillis, totalDurationMillis, (b_2) obj);
                return;
        }
    }
}
