// Stand-in for UMP's ConsentRequestParameters, built from its builder.
package c8;

import y0.b_2;

public final class h_2 {
    public final b_2 builder;

    public h_2(b_2 builder) {
        this.builder = builder;
    }
}
