/*
 * Single mutable flag; QueryHolder creates one already set to true.
 */
package app.billing;

public final class BooleanHolder {
    public boolean enabled;
}
