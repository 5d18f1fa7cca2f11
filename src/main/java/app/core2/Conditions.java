/*
 * Shared fixed-answer conditions: one true and one false with no service, and a matching
 * true/false pair bound to the GameUiBridge instance.
 */
package app.core2;

public abstract class Conditions {

    public static final BooleanCondition
            alwaysTrue = new BooleanCondition(null, true),
            alwaysFalse = new BooleanCondition(null, false);
    
    public static final BooleanCondition
            trueWithService = new BooleanCondition(GameUiBridge.INSTANCE, true),
            falseWithService = new BooleanCondition(GameUiBridge.INSTANCE, false);
}
