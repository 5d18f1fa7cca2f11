/*
 * Shared Function that returns the value field of a TriggerEvent argument; any other type throws
 * ClassCastException.
 */
package app.measurement;

import java.util.function.Function;

public final class ParamValueFunction implements Function {
    public static final ParamValueFunction INSTANCE = new ParamValueFunction();

    @Override
    public Object apply(Object event)
    {
        return ((TriggerEvent)event).value;
    }
}
