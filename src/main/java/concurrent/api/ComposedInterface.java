package concurrent.api;

/**
 * Composed interface.
 */
public interface ComposedInterface extends ComposedBase, ob.p_2 {
}
