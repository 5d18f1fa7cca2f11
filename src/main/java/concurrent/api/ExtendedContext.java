/*
 * Joins BaseContext and eb.a_2 into one type with no members of its own.
 */
package concurrent.api;

public interface ExtendedContext extends BaseContext, eb.a_2 {}
