package com.applovin.exoplayer2.a;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.JsonReader;
import android.view.View;

import com.applovin.exoplayer2.ac;
import com.applovin.exoplayer2.am;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.internal.i_2;
import com.google.firebase.abt.component.AbtRegistrar;

import e.j;

import java.util.ArrayList;

import q2.e_2;

/**
 * Holds no state except the selector a, and each switch numbers it its own way. fromBundle uses 1,
 * 2 and 5, d uses 0, and apply uses 7.
 */
public final class p_2 implements com.applovin.exoplayer2.l.p_2.b_2, com.applovin.exoplayer2.g_2.a_2,
        com.applovin.exoplayer2.l.h_2, com.applovin.exoplayer2.g.e.g_2.a_2, m.m_2.a_2, i_2.a_2, y2.g_2.a_2, d2.a_2.a_3,
        SuccessContinuation, v1.d_2 {
    public final int a;

    public p_2(int i) {
        this.a = i;
    }

    @Override // d2.a_2.a_3
    public final Object a(JsonReader jsonReader) {
        return d2.a_2.b(jsonReader);
    }

    @Override // com.applovin.exoplayer2.l.h_2
    public final void accept(Object obj) {
        ((com.applovin.exoplayer2.d.g_2.a_2) obj).a();
    }

    /**
     * The first matching feature wins, in the order tv, watch, auto, embedded. Embedded is checked
     * only on API 26 and later. With no match the result is an empty string.
     */
    @Override // y2.g_2.a_2
    public final String c(Context context) {
        int i = Build.VERSION.SDK_INT;
        return context.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv" : context.getPackageManager().hasSystemFeature("android.hardware.type.watch") ? "watch" : context.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "auto" : i >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded") ? "embedded" : "";
    }

    @Override // com.google.android.material.internal.i_2.a_2
    public final void e(ValueAnimator valueAnimator, View view) {
        view.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }

    @Override // com.applovin.exoplayer2.g.e.g_2.a_2
    public final boolean evaluate(int i3, int i4, int i5, int i6, int i7) {
        return com.applovin.exoplayer2.g.e.g_2.c(i3, i4, i5, i6, i7);
    }

    /**
     * Any value not listed, including 0, falls through to com.applovin.exoplayer2.j.i_2.
     */
    @Override // com.applovin.exoplayer2.g_2.a_2
    public final com.applovin.exoplayer2.g_2 fromBundle(Bundle bundle) {
        switch (this.a) {
            case 1:
                return ac.b(bundle);
            case 2:
                return am.b(bundle);
            case 5:
                return com.applovin.exoplayer2.h.ac.b(bundle);
            default:
                return com.applovin.exoplayer2.j.i_2.b(bundle);
        }
    }

    @Override // com.applovin.exoplayer2.l.p_2.b_2
    public final void invoke(Object obj, com.applovin.exoplayer2.l.m_2 flags) {
        a_2.i0((b_2) obj, flags);
    }

    /**
     * Discards the response and completes with null.
     */
    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object obj) {
        com.google.firebase.remoteconfig.internal.a_2.a_3 response = (com.google.firebase.remoteconfig.internal.a_2.a_3) obj;
        return Tasks.forResult(null);
    }

    @Override // v1.d_2
    public final Object d(v1.t_2 container) {
        switch (this.a) {
            case 0:
                return AbtRegistrar.a(container);
            default:
                return new e_2(container.a(Context.class), container.a(p1.d_2.class).c(), container.d(q2.f_2.class), container.b(y2.h_2.class));
        }
    }

    /**
     * Selector 7 always throws, wrapping the timeout cause. Every other value reads the cursor row
     * by row into a list.
     */
    @Override // m.m_2.a_2
    public final Object apply(Object obj) {
        switch (this.a) {
            case 7:
                Throwable th2 = (Throwable) obj;
                throw new n.a_2("Timed out while trying to open db.", th2);
            default:
                Cursor cursor = (Cursor) obj;
                ArrayList arrayList = new ArrayList();
                while (cursor.moveToNext()) {
                    j.a_2 builder = e.r_2.a();
                    // Reads columns 1 to 3. A null column 3 stays null, and any other value is
                    // Base64-decoded with default flags.
                    builder.b(cursor.getString(1));
                    builder.c(p.a_2.b(cursor.getInt(2)));
                    String string = cursor.getString(3);
                    builder.b = string == null ? null : Base64.decode(string, 0);
                    arrayList.add(builder.a());
                }
                return arrayList;
        }
    }
}
