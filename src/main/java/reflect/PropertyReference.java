/*
 * Base for property references, built on CallableReference. The reflected form is computed once
 * and cached unless the reference is a synthetic Java property. Equality, hashing and text build
 * on the container, name and signature.
 */
package reflect;

import concurrent.api.Reflective;
import concurrent.api.ReflectiveProperty;
import ib.f_2;

public abstract class PropertyReference extends CallableReference implements ReflectiveProperty {
    public final boolean isSyntheticJava;

    public PropertyReference(Object receiver, Class clazz, String name, String variables, int flags) {
        // Bit 1 of flags sets isTopLevel and bit 2 sets isSyntheticJava, so flags 3 sets both and
        // flags 0 sets neither.
        super(receiver, clazz, name, variables, (flags & 1) == 1);
        isSyntheticJava = (flags & 2) == 2;
    }

    /**
     * A synthetic Java property returns itself; otherwise computeReflected runs on first use and
     * its result is stored in reflected.
     */
    public final Reflective getReflected() {
        if (isSyntheticJava) return this;
        Reflective reflected = this.reflected;
        if (reflected == null) {
            reflected = computeReflected();
            this.reflected = reflected;
        }
        return reflected;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (other instanceof PropertyReference) {
            // Two references are equal when container, name and signature match and their
            // receivers compare equal through f_2.a; any other reflective property is compared
            // with this one's reflected form.
            return getContainer().equals(((PropertyReference) other).getContainer()) &&
                    name.equals(((PropertyReference) other).name) &&
                    signature.equals(((PropertyReference) other).signature) &&
                    f_2.a(receiver, (((PropertyReference) other).receiver));
        } else if (other instanceof ReflectiveProperty) {
            return other.equals(getReflected());
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The receiver is left out of the hash, so references that differ only in receiver share a
        // hash code.
        return (getContainer().hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode();
    }

    @Override
    public final String toString() {
        Reflective reflected = getReflected();
        if (reflected != this) {
            return reflected.toString();
        } else {
            return "property " + name + " (Kotlin reflection is not available)";
        }
    }
}
