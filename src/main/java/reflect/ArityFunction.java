/*
 * Function type that also reports how many arguments it takes.
 */
package reflect;

import kotlin.Function;

public interface ArityFunction extends Function {
    int getArity();
}
