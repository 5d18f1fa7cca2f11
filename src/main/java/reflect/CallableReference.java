/*
 * Base for references to a named callable, holding its receiver, owning class, name, signature and
 * top-level flag. The reflected form comes from the subclass's computeReflected and can be cached
 * in the transient reflected field.
 */
package reflect;

import java.io.Serializable;

import concurrent.api.Reflective;

public abstract class CallableReference implements Reflective, Serializable {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public abstract Reflective computeReflected();

    // cached result of computeReflected()
    public transient Reflective reflected;

    /**
     * Returns null when there is no owner; top-level owners are wrapped in a JavaClassContainer
     * and other owners go through ReflectionFactoryHolder.
     */
    public final ClassContainer getContainer() {
        if (owner == null) return null;
        return isTopLevel
               ? new JavaClassContainer(owner)
               : ReflectionFactoryHolder.createClassReference(owner);
    }
}
