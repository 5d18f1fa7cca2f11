// Stand-in for Google Mobile Ads' AdRequest, built from its extras.
package t4;

import r9.c_2;

public final class g_2 {
    public final c_2 builder;

    public g_2(c_2 builder) {
        this.builder = builder;
    }
}
