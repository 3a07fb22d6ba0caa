/*
 * Every event passed to a(), of any kind, re-runs val$a.a(false).
 */
package androidx.viewpager2.adapter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.l;
import androidx.lifecycle.o;

class a$a_2$1 implements l {
    a.a_2 val$a;

    @Override
    public void a(o source, Lifecycle.Event event) {
        val$a.a(false);
    }
}
