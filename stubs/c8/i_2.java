// Stand-in for UMP's FormError (a = error code, b = message).
package c8;

public final class i_2 {
    public final int a;
    public final String b;

    public i_2(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
