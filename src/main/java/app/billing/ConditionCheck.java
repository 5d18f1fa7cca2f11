/*
 * Abstract yes/no test; each subclass decides when its condition holds.
 */
package app.billing;

public abstract class ConditionCheck {
    public abstract boolean isSatisfied();
}
