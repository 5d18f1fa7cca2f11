// Stand-in for UMP's ConsentRequestParameters.Builder.
package y0;

public final class b_2 {
    public final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }
}
