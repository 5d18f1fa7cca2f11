/*
 * Reference to a dataStore property with receiver pb.a_2.a and flags 0, so it is neither top level
 * nor synthetic. It is its own reflected form, and invoking it runs callSetter.
 */
package reflect;

import concurrent.api.ComposedInterface;
import concurrent.api.Reflective;
import concurrent.api.ReflectiveProperty;
import core.ReflectionError;

public final class SetterPropertyReference extends PropertyReference implements ComposedInterface {

    public SetterPropertyReference(Class clazz) {
        super(pb.a_2.a, clazz,"dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
    }

    @Override
    public Reflective computeReflected() {
        return this;
    }

    public void callSetter() {
         // With flags 0 this check is false; getReflected then yields this object, so the r ==
         // this branch throws ReflectionError.
         if (this.isSyntheticJava) {
             throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties");
         } else {
             ReflectiveProperty r = (ReflectiveProperty)this.getReflected();
             if (r == this)
                 throw new ReflectionError();
             else
                 ((SetterPropertyReference) r).callSetter();
         }
    }

    @Override
    public Object invoke(Object s, Object n) {
        callSetter();
        // If callSetter ever returned, throw null would raise a NullPointerException.
        throw null;
    }

}
