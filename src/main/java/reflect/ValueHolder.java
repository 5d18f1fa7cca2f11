/*
 * Mutable holder of one value; toString uses String.valueOf, so null prints as "null".
 */
package reflect;

import java.io.Serializable;

public final class ValueHolder implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
