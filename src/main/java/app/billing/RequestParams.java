/*
 * Mutable parameter bag with public fields; both constructors leave every field at its Java
 * default, so callers set only what they need.
 */
package app.billing;

import java.io.Serializable;
import java.util.Collection;

public final class RequestParams {
    public Object sourceObject;
    public Object auxiliaryObject;
    public boolean forceRefresh;
    public String text;
    public Collection collection;
    public Serializable payload;
    public boolean enablePendingPurchases;

    public RequestParams(int zero) {
        forceRefresh = false;
    }

    public RequestParams() {
    }
}
