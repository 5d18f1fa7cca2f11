// Stand-in for the Play services parameter builder (kind 26: an analytics event's parameter Bundle; kind 18: the extras of an ad request).
package r9;

import android.os.Bundle;

public final class c_2 {
    public final int kind;
    public final Object b = new Bundle();

    public c_2(int kind) {
        this.kind = kind;
    }

    public void k(String key, String value) {
        ((Bundle) b).putString(key, value);
    }
}
