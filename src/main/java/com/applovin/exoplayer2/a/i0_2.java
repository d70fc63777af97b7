/*
 * Binds a callback and a selector so that a later listener call passes the callback and the
 * listener, cast to b_2, to a_2.q or a_2.P.
 */
package com.applovin.exoplayer2.a;

public final class i0_2 implements com.applovin.exoplayer2.l.p_2.a_2 {
    public final int a;
    public final b_2.a_2 c;

    public i0_2(b_2.a_2 owner, int i) {
        this.a = i;
        this.c = owner;
    }

    @Override // com.applovin.exoplayer2.l.p_2.a_2
    public final void invoke(Object obj) {
        int kind = this.a;
        b_2.a_2 callback = this.c;
        switch (kind) {
            case 0:
                a_2.q(callback, (b_2) obj);
                return;
            default:
                a_2.P(callback, (b_2) obj);
                return;
        }
    }
}
