/*
 * Holds a raw item list, null until set, and a flag object whose enabled value starts true.
 */
package app.billing;

import java.util.ArrayList;

public final class QueryHolder {
    public ArrayList items;
    public final BooleanHolder flags;
    public QueryHolder() {
        final BooleanHolder param = new BooleanHolder();
        param.enabled = true;
        flags = param;
    }

}
