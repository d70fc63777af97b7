/*
 * Binds a callback and a boolean so that a later listener call forwards both, with the listener
 * cast to b_2, to a static a_2 method chosen by the stored selector.
 */
package com.applovin.exoplayer2.a;

public final class m_2 implements com.applovin.exoplayer2.l.p_2.a_2 {
    public final int a;
    public final b_2.a_2 c;
    public final boolean d;

    public m_2(b_2.a_2 owner, boolean z, int i) {
        this.a = i;
        this.c = owner;
        this.d = z;
    }

    @Override // com.applovin.exoplayer2.l.p_2.a_2
    public final void invoke(Object obj) {
        int kind = this.a;
        b_2.a_2 callback = this.c;
        boolean flag = this.d;
        // Only 0 picks a_2.Y; other selectors pick a_2.i.
        switch (kind) {
            case 0:
                a_2.Y(callback, flag, (b_2) obj);
                return;
            default:
                a_2.i(callback, flag, (b_2) obj);
                return;
        }
    }
}
