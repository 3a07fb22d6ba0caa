/*
 * Cancels the Handler's queued val$b runnable on ON_DESTROY, then passes itself to b() on the
 * source's lifecycle; other events do nothing.
 */
package androidx.viewpager2.adapter;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.l;
import androidx.lifecycle.o;

class a$3 implements l {
    Handler val$a;
    Runnable val$b;

    // Drops the pending callback when the owner is destroyed
    @Override
    public void a(o source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            val$a.removeCallbacks(val$b);
            source.getLifecycle().b(this);
        }
    }
}
