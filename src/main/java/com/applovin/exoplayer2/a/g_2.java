/*
 * Captures two objects and a long for a deferred call; execute and invoke cast the first field to
 * different types, so each instance suits only the interface its arguments were built for.
 */
package com.applovin.exoplayer2.a;

import l.i_2;

public final class g_2 implements com.applovin.exoplayer2.l.p_2.a_2, n.b_2.a_2 {
    public final Object c;
    public final Object d;
    public final long a;

    public g_2(Object obj, Object obj2, long j) {
        this.c = obj;
        this.d = obj2;
        this.a = j;
    }

    @Override // n.b_2.a_2
    public final Object execute() {
        Object obj = this.c;
        e.r_2 context = (e.r_2) this.d;
        long j = this.a;
        i_2 owner = (i_2) obj;
        // The stored long is added to the value read from owner.g.a(), and execute always returns
        // null.
        owner.c.m(owner.g.a() + j, context);
        return null;
    }

    @Override // com.applovin.exoplayer2.l.p_2.a_2
    public final void invoke(Object obj) {
        long j = this.a;
        a_2.z((b_2.a_2) this.c, this.d, j, (b_2) obj);
    }
}
