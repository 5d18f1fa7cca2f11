/*
 * Reference to classSimpleName on ClassNameUtil bound to a receiver, with flag 1 marking it top
 * level; it serves as its own reflected form.
 */
package reflect;

import callback.UnaryCallback;
import concurrent.api.Reflective;
import coroutines.util.ValueCarrier;
import debug.ClassNameUtil;

public abstract class ClassSimpleNameReference extends PropertyReference implements UnaryCallback {

    public ClassSimpleNameReference( Object receiver) {
        super(receiver, ClassNameUtil.class,"classSimpleName", "getClassSimpleName(Ljava/lang/Object;)Ljava/lang/String;", 1);
    }

    @Override
    public final Reflective computeReflected() {
        return this;
    }

    @Override
    public final Object getSimpleName2() {
        // Casts this to ValueCarrier and returns the simple class name of the value it holds.
        return ((ValueCarrier) this).value.getClass().getSimpleName();
    }
}
