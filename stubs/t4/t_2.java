// Stand-in for Google Mobile Ads' RequestConfiguration (child-directed tag a, under-age tag b, content rating, test devices, personalization).
package t4;

import java.util.List;

public final class t_2 {
    public final int a;
    public final int b;
    public final String c;
    public final List d;
    public final s_2 e;

    public t_2(int a, int b, String c, List d, s_2 e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
