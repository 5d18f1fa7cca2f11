package reflect;

import eb.a_2;

/**
 * A function that can also report how many arguments it takes.
 */
public interface ArityFunction extends a_2 {
    int getArity();
}
