/*
 * Carries two untyped objects and a selector for two roles: on activity creation it passes both
 * objects and the activity to d_2.b, and as a listener action it casts them by selector and calls
 * a static a_2 method.
 */
package com.applovin.exoplayer2.a;

import android.app.Activity;

import com.applovin.exoplayer2.ak;
import com.applovin.exoplayer2.c.e_2;
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity;

public final class n_2 implements com.applovin.exoplayer2.l.p_2.a_2, com.applovin.impl.sdk.utils.b_2.a_2 {
    public final int a;
    public final Object c;
    public final Object d;

    public n_2(Object obj, Object obj2, int i) {
        this.a = i;
        this.c = obj;
        this.d = obj2;
    }

    @Override
    public final void onActivityCreated(Activity activity) {
        // An activity of any other type here throws ClassCastException.
        com.applovin.impl.mediation.debugger.ui.a.d_2.b((com.applovin.impl.mediation.debugger.b.a.a_2) this.c,
                (com.applovin.impl.sdk.o_2) this.d, (MaxDebuggerAdUnitDetailActivity) activity);
    }

    @Override
    public final void invoke(Object obj) {
        int kind = this.a;
        Object second = this.d;
        Object first = this.c;
        // Selectors 0, 1 and 2 type the second object as ak, Exception and g.a_2; any other value
        // treats it as e_2.
        switch (kind) {
            case 0:
                a_2.g0((b_2.a_2) first, (ak) second, (b_2) obj);
                return;

            case 1:
                a_2.o((b_2.a_2) first, (Exception) second, (b_2) obj);
                return;

            case 2:
                a_2.d0((b_2.a_2) first, (com.applovin.exoplayer2.g.a_2) second, (b_2) obj);
                return;

            default:
                a_2.s((b_2.a_2) first, (e_2) second, (b_2) obj);
                return;
        }
    }
}
