/*
 * Adapts a UnaryCallback to ErrorMapper by passing each preferences parse exception to the
 * callback and returning its result.
 */
package function;

import callback.UnaryCallback;
import net.ErrorMapper;
import app.net.PreferencesParseException;

public final class InvokeAdapter implements ErrorMapper {

    public final UnaryCallback callback;

    public InvokeAdapter(UnaryCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object apply(PreferencesParseException preferencesParseException) {
        return callback.invoke(preferencesParseException);
    }
}
