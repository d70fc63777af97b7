/*
 * Binds a callback and a selector so that a later listener call passes the callback and the
 * listener, cast to b_2, to one of three static a_2 methods.
 */
package com.applovin.exoplayer2.a;

public final class o_2 implements com.applovin.exoplayer2.l.p_2.a_2 {
    public final int a;
    public final b_2.a_2 c;

    public o_2(b_2.a_2 owner, int i) {
        this.a = i;
        this.c = owner;
    }

    @Override // com.applovin.exoplayer2.l.p_2.a_2
    public final void invoke(Object obj) {
        int kind = this.a;
        b_2.a_2 callback = this.c;
        // 0 gives a_2.I, 1 gives a_2.c0, and any other value gives a_2.m.
        switch (kind) {
            case 0:
                a_2.I(callback, (b_2) obj);
                return;
            case 1:
                a_2.c0(callback, (b_2) obj);
                return;
            default:
                a_2.m(callback, (b_2) obj);
                return;
        }
    }
}
