/*
 * Binds a callback and an index so that a later listener call forwards both, with the listener
 * cast to b_2, to a static a_2 method.
 */
package com.applovin.exoplayer2.a;

public final class h0_2 implements com.applovin.exoplayer2.l.p_2.a_2 {
    public final int a;
    public final b_2.a_2 c;
    public final int d;

    public h0_2(b_2.a_2 owner, int i, int i2) {
        this.a = i2;
        this.c = owner;
        this.d = i;
    }

    @Override
    public final void invoke(Object obj) {
        int kind = this.a;
        b_2.a_2 callback = this.c;
        int index = this.d;
        // Only 0 reaches a_2.w; every other selector, e.g. 1, reaches a_2.S.
        switch (kind) {
            case 0:
                a_2.w(callback, index, (b_2) obj);
                return;
            default:
                a_2.S(callback, index, (b_2) obj);
                return;
        }
    }
}
