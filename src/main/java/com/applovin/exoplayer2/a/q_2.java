/*
 * Holds a callback, a j and an h.m_2 for a deferred listener call, forwarding all three with the
 * listener, cast to b_2, to a_2.r or a_2.L.
 */
package com.applovin.exoplayer2.a;

import com.applovin.exoplayer2.h.j;

public final class q_2 implements com.applovin.exoplayer2.l.p_2.a_2 {
    public final int a;
    public final b_2.a_2 c;
    public final j d;
    public final com.applovin.exoplayer2.h.m_2 e;

    public q_2(b_2.a_2 owner, j request, com.applovin.exoplayer2.h.m_2 session, int i) {
        this.a = i;
        this.c = owner;
        this.d = request;
        this.e = session;
    }

    @Override // com.applovin.exoplayer2.l.p_2.a_2
    public final void invoke(Object obj) {
        int kind = this.a;
        j request = this.d;
        b_2.a_2 callback = this.c;
        com.applovin.exoplayer2.h.m_2 session = this.e;
        // Only selector 0 picks a_2.r; every other value, such as 1, picks a_2.L with the same
        // arguments.
        switch (kind) {
            case 0:
                a_2.r(callback, request, session, (b_2) obj);
                return;
            default:
                a_2.L(callback, request, session, (b_2) obj);
                return;
        }
    }
}
