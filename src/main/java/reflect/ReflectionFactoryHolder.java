/*
 * Holds a single reflection factory created when the class loads: the Kotlin implementation if it
 * loads and casts to q_2, otherwise a plain q_2.
 */
package reflect;

import reflect.d_2;
import reflect.q_2;

public abstract class ReflectionFactoryHolder {
    public static final q_2 factory = getKotlinReflectionFactory();

    private static q_2 getKotlinReflectionFactory() {
        q_2 reflectionFactory = null;
        try {
            Object object = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
            reflectionFactory = (q_2) object;
        } catch (ClassCastException | ClassNotFoundException | InstantiationException |
                 IllegalAccessException e) {}

        // Any of the caught failures leaves reflectionFactory null, which selects the fallback.
        return reflectionFactory != null ? reflectionFactory : new q_2();
    }

    public static d_2 createClassReference(Class jClass) {
        // Calls getClass on the factory and then returns a new d_2 for jClass, whichever factory
        // was chosen.
        factory.getClass();
        return new d_2(jClass);
    }
}
