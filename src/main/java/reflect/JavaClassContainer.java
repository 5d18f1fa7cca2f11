/*
 * Container wrapping a plain Java class: equality compares the wrapped classes through f_2.a, and
 * the hash code is the class's own.
 */
package reflect;

import ib.f_2;

public final class JavaClassContainer implements ClassContainer {
    public final Class jClass;

    public JavaClassContainer(Class jClass) {
        this.jClass = jClass;
    }


    @Override
    public Class getJClass() {
        return jClass;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof JavaClassContainer && f_2.a(this.jClass, ((JavaClassContainer)obj).jClass);
    }

    @Override
    public int hashCode() {
        return jClass.hashCode();
    }

    @Override
    public String toString() {
        // The text form is the class's text followed by a note that Kotlin reflection is not
        // available.
        return jClass.toString() + " (Kotlin reflection is not available)";
    }
}
