/*
 * Holds one mutable u0_2 reference and has no behavior.
 */
package androidx.activity;

import androidx.lifecycle.u0_2;

public final class f_2 {
    public u0_2 a;
}
